/*
 * Drives the leanback home screen under Robolectric on a landscape TV configuration. Each test
 * signs in through Backend, builds the activity and then checks the rows, posted requests and
 * player state it produces. The static helpers build on each other: cards flattens every ListRow
 * adapter into one list, card finds a title in it, select moves the rows fragment's selection and
 * waits for the fragment to record it, and clickCard clicks the matching card view after selecting
 * it. Screens opened for a result are built as separate activities, and answer hands their result
 * back. Timed behaviour is reached by idling the main looper for set durations.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import app.support.VideoItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

/**
 * The qualifiers give a 960 by 540 dp landscape screen in television UI mode at xhdpi, so the
 * activity inflates the layouts a TV would get.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Home2ActivityTest {
    /**
     * Static so the static helpers and the tests share the controller of the latest start; each
     * start replaces it. Tests that pause, resume or destroy the activity drive it through this
     * field.
     */
    private static ActivityController<Home2Activity> controller;

    /**
     * Signs in before building, because the activity's first requests carry the account fields.
     * setup runs create, start and resume, and the wait leaves the fragment holding a rows adapter
     * before any test reads it.
     */
    private static Home2Activity start() {
        Backend.signIn();
        controller = Robolectric.buildActivity(Home2Activity.class).setup();
        Home2Activity home = controller.get();
        Backend.await(() -> home.home2Fragment.rowsAdapter != null);
        return home;
    }

    /**
     * Collects the cards of every row in row order, left to right within a row. An adapter not yet
     * set gives an empty list, so await conditions can call this before the rows arrive.
     */
    private static List<VideoItem> cards(Home2Activity home) {
        List<VideoItem> cards = new ArrayList<>();
        ArrayObjectAdapter rows = home.home2Fragment.rowsAdapter;
        for (int r = 0; rows != null && r < rows.size(); r++) {
            // Every row must be a ListRow over an ArrayObjectAdapter of VideoItem; any other row
            // or item type fails these casts.
            ArrayObjectAdapter row = (ArrayObjectAdapter) ((ListRow) rows.get(r)).getAdapter();
            for (int i = 0; i < row.size(); i++) cards.add((VideoItem) row.get(i));
        }
        return cards;
    }

    private static VideoItem card(Home2Activity home, String title) {
        // Exact title match; the first card wins when titles repeat, and null means no row holds
        // the title.
        for (VideoItem card : cards(home)) if (card.title.equals(title)) return card;
        return null;
    }

    /** Presses a button and waits until the rows hold the given title. */
    private static void press(Home2Activity home, int button, String title) {
        // The adapter in place before the click is kept so that the wait also needs a new adapter.
        // Otherwise a title already on screen in the old rows would end the wait at once.
        ArrayObjectAdapter before = home.home2Fragment.rowsAdapter;
        home.findViewById(button).performClick();
        Backend.await(() -> home.home2Fragment.rowsAdapter != before && card(home, title) != null);
    }

    /** Moves the rows' selection to a card, as the D-pad does. */
    private static VideoItem select(Home2Activity home, String title) {
        VideoItem card = card(home, title);
        // false asks for no smooth scroll, and the task selects the card's column once its row is
        // selected. The title must exist, since a null card throws on card.rowIndex.
        home.home2Fragment.getRowsFragment().setSelectedPosition(card.rowIndex, false, new ListRowPresenter.SelectItemViewHolderTask(card.itemIndex));
        // Waits until the fragment's own selectedRow and selectedItem hold the card's indexes, so
        // later reads see state the fragment set for this selection.
        Backend.await(() -> home.home2Fragment.selectedRow == card.rowIndex && home.home2Fragment.selectedItem == card.itemIndex);
        return card;
    }

    private static void clickCard(Home2Activity home, String title) {
        select(home, title);
        // Selecting first puts the card in view with the focus, as on the device; Backend.cardView
        // then looks the view up from the fragment's view and the title.
        Backend.cardView(home.home2Fragment.getView(), title).performClick();
    }

    /** Hands a screen's answer back to the home screen, as Android does when that screen finishes. */
    private static void answer(Home2Activity home, ShadowActivity.IntentForResult started, Activity screen) {
        // Sends the result code and intent that the finished screen set on itself, matched to the
        // intent the home screen started, so the home screen receives the request code recorded
        // with that start.
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void homeRowsLoadAtStart() throws Exception {
        Home2Activity home = start();
        // The rows request must carry account 12341 and code zv01. The device model goes in a
        // separate RecabaModelos.php request, checked at the end.
        assertEquals(12341, Backend.posted("Home4P.php").getInt("cta"));
        assertEquals("zv01", Backend.posted("Home4P.php").getString("c"));
        assertEquals("Accion", ((ListRow) home.home2Fragment.rowsAdapter.get(0)).getHeaderItem().getName());
        assertNotNull(card(home, "Rescate en la Montana"));
        assertNotNull(card(home, "El Faro"));
        assertEquals("X96-MAX", Backend.posted("RecabaModelos.php").getString("modelo"));
    }

    @Test
    public void eachMenuButtonLoadsItsSectionAndSettingsOpens() throws Exception {
        Home2Activity home = start();
        // Each press waits for a title only the new section has. The assertNull after it shows
        // that the previous section's rows were replaced, not added to.
        press(home, R.id.boton3J, "Cocina de Barrio");
        assertNull(card(home, "Rescate en la Montana"));
        press(home, R.id.boton4J, "Persecucion Nocturna");
        assertNull(card(home, "El Faro"));
        // Pressing boton4J posts category 1 to Peliculas-n2P.php.
        assertEquals(1, Backend.posted("Peliculas-n2P.php").getInt("cate"));
        press(home, R.id.boton5J, "Robots de Carton");
        assertNull(card(home, "Persecucion Nocturna"));
        // The section behind boton7J asks Tv-epg1.php with the device model.
        press(home, R.id.boton7J, "Noticias 24");
        assertEquals("X96-MAX", Backend.posted("Tv-epg1.php").getString("modelo"));
        press(home, R.id.boton10J, "Futbol Total");
        assertNull(card(home, "Noticias 24"));
        // A sports card asks for its own channel's guide.
        Backend.await(() -> backend.BackendStub.lastBody("programacion7.php").contains("\"futboltotal\""));
        press(home, R.id.boton2J, "Cartas al Mar");
        assertEquals(2, home.section);

        // Settings starts with a plain startActivity, so it is read from getNextStartedActivity
        // rather than the for-result queue.
        home.findViewById(R.id.boton8J).performClick();
        assertEquals(AjustesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchGoesThroughTheKeyboard() throws Exception {
        Home2Activity home = start();
        // Two searches run on the same screen. "faro" must leave exactly two cards, one of them El
        // Faro, while "xyz" finds nothing and must leave those rows in place.
        for (String text : new String[] {"faro", "xyz"}) {
            home.findViewById(R.id.boton1J).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            // Search must open the keyboard with request code 1.
            assertEquals(1, started.requestCode);
            TecladoActivity keyboard = Robolectric.buildActivity(TecladoActivity.class, started.intent).setup().get();
            for (char c : text.toCharArray()) {
                // Each key is found by the resource id named "tecla" plus the character, so the
                // texts may only use characters that have such a key. getIdentifier gives 0 for a
                // missing name, and findViewById then returns null.
                keyboard.findViewById(keyboard.getResources().getIdentifier("tecla" + c, "id", keyboard.getPackageName())).performClick();
            }
            keyboard.findViewById(R.id.teclaenviar).performClick();
            answer(home, started, keyboard);
            // Only the first round waits, because the second round's outcome is seen through its
            // toast.
            if (text.equals("faro")) Backend.await(() -> cards(home).size() == 2 && card(home, "El Faro") != null);
        }
        // The empty search is seen only as a toast, and the last body posted to buscarVideos3P.php
        // must hold "xyz".
        Backend.await(() -> "No hay resultados de busqueda con ese texto".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(card(home, "El Faro"));
        assertEquals("xyz", Backend.posted("buscarVideos3P.php").getString("nombre"));
    }

    @Test
    public void adultsOpenThePinAndOnlyTheRightPinLoadsTheirChannels() throws Exception {
        Home2Activity home = start();
        home.findViewById(R.id.boton9J).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The adult button must open the PIN screen with request code 3.
        assertEquals(3, started.requestCode);
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, started.intent).setup().get();
        // One wrong digit must not close the PIN screen. Back is then pressed and whatever result
        // it left is handed back, and two seconds of looper time pass with no adult rows.
        pin.button1.performClick();
        pin.submitButton.performClick();
        assertFalse(pin.isFinishing());
        pin.onBackPressed();
        answer(home, started, pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(card(home, "Canal Nocturno"));

        home.findViewById(R.id.boton9J).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        pin = Robolectric.buildActivity(PinActivity.class, started.intent).setup().get();
        Button[] keys = {pin.button0, pin.button1, pin.button2, pin.button3, pin.button4, pin.button5, pin.button6, pin.button7, pin.button8, pin.button9};
        // c - '0' turns each digit character into the index of its key, so an id of 42 presses key
        // 4 and then key 2.
        for (char c : String.valueOf(((datos) home.getApplication()).userId).toCharArray()) keys[c - '0'].performClick();
        pin.submitButton.performClick();
        answer(home, started, pin);
        Backend.await(() -> card(home, "Canal Nocturno") != null);
        assertEquals(12341, Backend.posted("Tv-Adultos.php").getInt("cta"));
        // Loading the adult channels also sets the player playing.
        assertTrue(home.player.isPlaying());
    }

    @Test
    public void aFocusedCardShowsItsTextsAndPosterThenItsTrailer() {
        Home2Activity home = start();
        VideoItem series = select(home, "El Faro");
        assertEquals("El Faro", home.titleText.getText().toString());
        assertEquals(series.description, home.descText.getText().toString());
        assertEquals("Temporadas: 2", home.seasonsText.getText().toString());
        assertEquals(View.VISIBLE, home.seasonsText.getVisibility());
        assertFalse(home.player.isPlaying());
        // Before the trailer, the poster layout shows with its image loaded and the player is not
        // yet playing.
        Backend.await(() -> home.posterLayout.getVisibility() == View.VISIBLE && home.videoPoster.getDrawable() != null);

        // After four more seconds of looper time, the player plays the card's trailer URI and the
        // video layout takes the poster's place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(home.player.isPlaying());
        assertEquals(series.trailer, home.player.media.getUri().toString());
        assertEquals(View.GONE, home.videoPoster.getVisibility());
        assertEquals(View.VISIBLE, home.videoLayout.getVisibility());

        select(home, "Rescate en la Montana");
        // A movie card hides the seasons line that the series showed.
        assertEquals(View.GONE, home.seasonsText.getVisibility());
    }

    @Test
    public void aClickedMovieOrSeriesOpensItsDetails() {
        Home2Activity home = start();
        clickCard(home, "Rescate en la Montana");
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the clicked card as the Serializable "video" extra.
        assertEquals(101, ((VideoItem) details.getSerializableExtra("video")).videoId);

        clickCard(home, "El Faro");
        details = shadowOf(home).getNextStartedActivity();
        VideoItem series = (VideoItem) details.getSerializableExtra("video");
        // The series travels with type 2 and seasonCount 0 in the extra, although its focused text
        // read two seasons.
        assertEquals(201, series.videoId);
        assertEquals(2, series.type);
        assertEquals(0, series.seasonCount);
    }

    @Test
    public void aLiveChannelPlaysShowsItsGuideTogglesItsStarAndGoesFullScreenWithTracks() throws Exception {
        Home2Activity home = start();
        press(home, R.id.boton7J, "Cine Clasico");
        // Opening the live section plays the first channel, canal-1, at once, and the guide
        // request names noticias24.
        assertTrue(home.player.isPlaying());
        assertTrue(home.player.media.getUri().toString().endsWith("media/canal-1.m3u8"));
        Backend.await(() -> home.programsLayout.getVisibility() == View.VISIBLE);
        assertEquals("noticias24", Backend.posted("programacion7.php").getString("canal"));
        assertFalse(home.program1Text.getText().toString().isEmpty());

        // A click on a card that is not playing switches to its stream, canal-2, and sets
        // decoderFlag to 1. A second click on the same card then goes full screen.
        clickCard(home, "Cine Clasico");
        Backend.await(() -> home.player.media.getUri().toString().endsWith("media/canal-2.m3u8"));
        assertEquals(1, home.decoderFlag);
        assertTrue(home.player.isPlaying());

        clickCard(home, "Cine Clasico");
        assertTrue(home.fullscreen);
        // In full screen the side layout hides, the video spans the width, and the controls show
        // the channel title.
        assertEquals(View.GONE, home.fullScreenLayout.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, home.videoLayout.getLayoutParams().width);
        Backend.await(() -> home.controlsLayout.getVisibility() == View.VISIBLE);
        assertEquals("Cine Clasico", home.controlsTitleText.getText().toString());

        home.guideButton.performClick();
        assertEquals(View.VISIBLE, home.guideLayout.getVisibility());
        // The guide's first title must equal the program line shown beside the rows.
        assertEquals(home.program1Text.getText().toString(), ((TextView) home.findViewById(R.id.programaTitulo1J)).getText().toString());

        home.favoritesButton.performClick();
        // The star moves favoriteState from 1 to 2 and posts channel 2 to AgregarMiListaTvP.php; a
        // second press returns it to 1.
        Backend.await(() -> home.favoriteState == 2);
        assertEquals(2, Backend.posted("AgregarMiListaTvP.php").getInt("canal"));
        home.favoritesButton.performClick();
        Backend.await(() -> home.favoriteState == 1);

        // Tracks are set on the player directly so the panel has entries: two audio tracks with
        // audio 1 current, and two subtitle entries.
        home.player.audioTracks = new MediaPlayer.TrackDescription[] {new MediaPlayer.TrackDescription(1, "Espanol"), new MediaPlayer.TrackDescription(2, "Ingles")};
        home.player.audioTrack = 1;
        home.player.spuTracks = new MediaPlayer.TrackDescription[] {new MediaPlayer.TrackDescription(-1, "Desactivar"), new MediaPlayer.TrackDescription(5, "Espanol")};
        home.videoLayout.performClick();
        home.moreButton.performClick();
        assertEquals(View.VISIBLE, home.settingsLayout.getVisibility());
        // Six buttons are built for four tracks. Child 2 is Ingles and child 5 is the subtitle
        // with id 5, so clicking either sets that id on the player, and the audio pick closes the
        // panel.
        assertEquals(6, home.buttonsLayout.getChildCount());
        assertEquals("Ingles", ((Button) home.buttonsLayout.getChildAt(2)).getText().toString());
        home.buttonsLayout.getChildAt(2).performClick();
        assertEquals(2, home.player.getAudioTrack());
        assertEquals(View.GONE, home.settingsLayout.getVisibility());
        home.moreButton.performClick();
        home.buttonsLayout.getChildAt(5).performClick();
        assertEquals(5, home.player.getSpuTrack());

        // Back from full screen restores the normal layout instead of leaving.
        home.onBackPressed();
        assertFalse(home.fullscreen);
        assertEquals(View.VISIBLE, home.fullScreenLayout.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Home2Activity home = start();
        select(home, "El Faro");
        // Selecting a card hides the menu. The first Back shows it again, the second only sets
        // menuState to 1 without a dialog, and the third asks to leave.
        assertEquals(View.GONE, home.menuLayout.getVisibility());
        home.onBackPressed();
        Backend.await(() -> home.menuLayout.getVisibility() == View.VISIBLE);
        home.onBackPressed();
        assertEquals(1, home.menuState);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿ Desea Salir ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the dialog's queued click work before isFinishing is read; the negative button
        // keeps the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());

        press(home, R.id.boton7J, "Noticias 24");
        select(home, "Noticias 24");
        // menuState reaches 3 once a live card is selected, and from there one Back goes straight
        // to the menu at state 1.
        Backend.await(() -> home.menuState == 3);
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.menuLayout.getVisibility());
        assertEquals(1, home.menuState);
        home.onBackPressed();
        // The next Back must build a new dialog, and its positive button finishes the screen.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theIdleDialogOpensAfterFiveHoursWithoutAKey() {
        Home2Activity home = start();
        press(home, R.id.boton7J, "Noticias 24");
        // The key at 299 minutes restarts the five-hour count. 299 more minutes make 598 in all
        // but only 299 since the key, so no dialog opens, while two more reach 301 since the key,
        // past 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(299));
        home.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(299));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DialogoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The idle dialog uses request code 2, and a "result" extra of 2 finishes the home screen.
        assertEquals(2, started.requestCode);

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", 2));
        assertTrue(home.isFinishing());
    }

    @Test
    public void myListIsAskedForTheAccountAndAReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        Home2Activity home = start();
        // The task is built on the fragment instance as an inner class. With these arguments it
        // must post to Milista.php with the account fields.
        Home2Fragment.VideoListTask myList = home.home2Fragment.new VideoListTask(5, 1, "nada");
        myList.execute();
        Backend.await(() -> myList.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(12341, Backend.posted("Milista.php").getInt("cta"));
        assertEquals("zv01", Backend.posted("Milista.php").getString("c"));

        Home2Fragment.VideoListTask late = home.home2Fragment.new VideoListTask(0, 0, "nada");
        late.execute();
        // The activity is destroyed while the second task is running, and that task must still
        // reach FINISHED.
        controller.pause().stop().destroy();
        Backend.await(() -> late.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void nothingReplaysOnThePlayerAPauseReleased() {
        Home2Activity home = start();
        press(home, R.id.boton7J, "Noticias 24");
        home.player.eventListener.onEvent(new MediaPlayer.Event(MediaPlayer.Event.Stopped));
        // The Stopped event is fed straight to the player's listener before the pause, and
        // afterwards retryRunnable must not remain queued on retryHandler.
        controller.pause();
        assertFalse(home.retryHandler.hasCallbacks(home.retryRunnable));
        // A channel check already on its way when the player went has nothing to replay on.
        Home2Activity.ApiRequestTask check = home.new ApiRequestTask(11, "no", 0);
        check.execute();
        Backend.await(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        // The pause leaves player null, and the late check must finish without setting it again.
        assertNull(home.player);
    }

    @Test
    public void aResumeWithoutAPlayerOrBeforeTheFirstChannelKeepsTheScreenWorking() {
        Home2Activity home = start();
        select(home, "El Faro");
        // Four seconds start the trailer. After a pause and resume the player has no tracks, so
        // the settings panel opens with no buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, home.videoLayout.getVisibility());
        controller.pause().resume();
        home.videoLayout.performClick();
        home.moreButton.performClick();
        assertEquals(View.VISIBLE, home.settingsLayout.getVisibility());
        assertEquals(0, home.buttonsLayout.getChildCount());

        // Left and back before the live rows came: the first channel plays once they come.
        home.findViewById(R.id.boton7J).performClick();
        controller.pause().resume();
        Backend.await(() -> home.player != null && home.player.isPlaying());
        // Once the live rows load, the first channel's URL, canal-1, becomes currentUrl.
        assertTrue(home.currentUrl.endsWith("media/canal-1.m3u8"));
    }
}
