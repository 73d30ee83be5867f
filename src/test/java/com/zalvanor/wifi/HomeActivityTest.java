/*
 * Drives the home screen under Robolectric at a television landscape configuration, talking to a
 * backend stub through the Backend helpers. Each test calls start() to sign in and launch the
 * screen. It then uses load() to fire a menu button or a returned result and waits until a new
 * rows adapter replaces the old one. row, card and rowOf read the loaded rows, click focuses a
 * card before clicking its bound view, and Backend.posted reads back the JSON each section sent.
 * start() stores its controller in a static field, so lifecycle calls always act on the screen
 * started last.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import app.support.VideoItem;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeActivityTest {
    /**
     * Overwritten by every start(); in the replay test the second start() makes the later pause
     * and resume calls reach the second screen, not the first.
     */
    private static ActivityController<HomeActivity> controller;

    /** The screen as an Intent starts it, with its home rows loaded. */
    private static HomeActivity start() {
        datos app = Backend.signIn();
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // Tests read rows right after start(), so this waits for both an adapter on the fragment
        // and the sectionLoaded flag, not the adapter alone.
        Backend.await(() -> home.homeFragment.rowsAdapter != null && home.sectionLoaded);
        return home;
    }

    /** Runs an action that loads a section and waits until its rows replace the others. */
    private static void load(HomeActivity home, Runnable action) {
        // The old adapter is kept by reference and the wait compares identity, so it passes only
        // when the action installs a new adapter object; a reload that refilled the same adapter
        // would never satisfy it.
        ArrayObjectAdapter old = home.homeFragment.rowsAdapter;
        action.run();
        Backend.await(() -> home.homeFragment.rowsAdapter != old && home.sectionLoaded);
    }

    private static ListRow row(HomeActivity home, int index) {
        return (ListRow) home.homeFragment.rowsAdapter.get(index);
    }

    private static VideoItem card(HomeActivity home, int row, int column) {
        return (VideoItem) row(home, row).getAdapter().get(column);
    }

    /**
     * Returns the first row whose header name equals the text exactly; a missing header fails the
     * test with an AssertionError naming it, instead of an index error later.
     */
    private static int rowOf(HomeActivity home, String header) {
        for (int i = 0; i < home.homeFragment.rowsAdapter.size(); i++) {
            if (row(home, i).getHeaderItem().getName().equals(header)) return i;
        }
        throw new AssertionError("no row " + header);
    }

    /** Moves the rows' selection to a card, as the D-pad does, and clicks it. */
    private static void click(HomeActivity home, VideoItem card) {
        // The selection is set again on every poll because card views are bound after the adapter
        // fills; rowIndex and itemIndex on the VideoItem must match its place in the rows, or no
        // view with its title ever appears.
        Backend.await(() -> {
            home.homeFragment.getRowsFragment().setSelectedPosition(card.rowIndex, false, new ListRowPresenter.SelectItemViewHolderTask(card.itemIndex));
            return Backend.cardView(home.homeFragment.getView(), card.title) != null;
        });
        // The click goes to the bound view found by title, as a D-pad press on it would, not to
        // the adapter item.
        Backend.cardView(home.homeFragment.getView(), card.title).performClick();
    }

    @Test
    public void theHomeRowsLoad() throws Exception {
        HomeActivity home = start();
        JSONObject sent = Backend.posted("Home3P-pruebas.php");
        // 12341 and "zv01" are the profile id and avatar name that Main2ActivityTest expects the
        // activation to store in datos; the home request must carry them as cta and c.
        assertEquals(12341, sent.getInt("cta"));
        assertEquals("zv01", sent.getString("c"));
        // Cards are picked by position, so the stub's order within the Accion row decides which
        // item these fields are checked against.
        VideoItem first = card(home, rowOf(home, "Accion"), 1);
        assertEquals("Rescate en la Montana", first.title);
        assertEquals(101, first.videoId);
        assertEquals(1, first.type);
        assertTrue(first.posterUrl.endsWith("img/pelicula-101.png"));
        // Checks the card was bound into a view on screen, not only present in the adapter.
        assertNotNull(Backend.cardView(home.homeFragment.getView(), first.title));
    }

    @Test
    public void eachMenuButtonLoadsItsSection() throws Exception {
        HomeActivity home = start();
        // Each menu press is checked by the endpoint it posts to and a known title in the new
        // section's rows; the two movie buttons share one endpoint and differ only in cate, 1 for
        // boton4H and 16 for boton5H.
        load(home, () -> home.boton3H.performClick());
        assertEquals(12341, Backend.posted("Series-n2P.php").getInt("cta"));
        assertEquals("El Faro", card(home, rowOf(home, "Drama"), 1).title);

        load(home, () -> home.boton4H.performClick());
        assertEquals(1, Backend.posted("Peliculas-n2P.php").getInt("cate"));
        assertEquals("Cartas al Mar", card(home, rowOf(home, "Drama"), 1).title);

        load(home, () -> home.boton5H.performClick());
        assertEquals(16, Backend.posted("Peliculas-n2P.php").getInt("cate"));
        assertEquals("El Dragon Dormilon", card(home, rowOf(home, "Infantil"), 1).title);

        // Live sections also set pantalla to the button's number, 7 here and 10 for boton10H, and
        // their rows hold channels, read by id at row 0, column 0.
        load(home, () -> home.boton7H.performClick());
        assertEquals(12341, Backend.posted("Tv-epg1.php").getInt("cta"));
        assertEquals("noticias24", card(home, 0, 0).id);
        assertEquals(7, home.pantalla);

        load(home, () -> home.boton10H.performClick());
        assertEquals(12341, Backend.posted("Tv-deportes.php").getInt("cta"));
        assertEquals("futboltotal", card(home, 0, 0).id);
        assertEquals(10, home.pantalla);

        // Only the section's shape is checked here: pantalla 2 and exactly 3 cards in its Drama
        // row.
        load(home, () -> home.boton2H.performClick());
        assertEquals(2, home.pantalla);
        assertEquals(3, row(home, rowOf(home, "Drama")).getAdapter().size());

        // Adults: the PIN screen, given the account's PIN, answers "entro".
        home.boton9H.performClick();
        // The PIN screen is started for a result; the test builds it from that same intent and
        // later hands its result back with receiveResult, as the framework would.
        Intent toPin = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PinActivity.class.getName(), toPin.getComponent().getClassName());
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, toPin).setup().get();
        Button[] keys = {pin.button0, pin.button1, pin.button2, pin.button3, pin.button4,
                pin.button5, pin.button6, pin.button7, pin.button8, pin.button9};
        // The PIN typed is the digits of datos.userId; c - '0' maps each character to its key, so
        // a userId of 4321 presses keys 4, 3, 2 and 1, and any non-digit character would index
        // outside the array.
        for (char c : String.valueOf(((datos) home.getApplication()).userId).toCharArray()) keys[c - '0'].performClick();
        pin.submitButton.performClick();
        // The result is delivered inside load() because the accepted PIN makes the home load the
        // section whose rows are checked next.
        load(home, () -> shadowOf(home).receiveResult(toPin, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent()));
        assertEquals(12341, Backend.posted("Tv-Adultos.php").getInt("cta"));
        assertEquals(9, home.pantalla);
        assertEquals("nocturno", card(home, 0, 0).id);

        // Search: the keyboard screen answers the typed text.
        home.boton1H.performClick();
        Intent toKeyboard = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TecladoActivity.class.getName(), toKeyboard.getComponent().getClassName());
        TecladoActivity keyboard = Robolectric.buildActivity(TecladoActivity.class, toKeyboard).setup().get();
        // The four key ids are pressed in order and then teclaenviar; the typed text must reach
        // the search request as nombre "faro".
        for (int key : new int[] {R.id.teclaf, R.id.teclaa, R.id.teclar, R.id.teclao}) keyboard.findViewById(key).performClick();
        keyboard.findViewById(R.id.teclaenviar).performClick();
        load(home, () -> shadowOf(home).receiveResult(toKeyboard, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent()));
        assertEquals("faro", Backend.posted("buscarVideos2P.php").getString("nombre"));
        assertEquals("El Faro", card(home, rowOf(home, "Series"), 1).title);
    }

    @Test
    public void aFocusedCardShowsItsPoster() throws Exception {
        HomeActivity home = start();
        int drama = rowOf(home, "Drama");
        VideoItem chosen = card(home, drama, 2);
        Bitmap poster;
        // The poster is fetched straight from its URL to learn its colour at pixel (0, 0) before
        // the card is focused.
        try (InputStream in = new URL(chosen.posterUrl).openStream()) {
            poster = BitmapFactory.decodeStream(in);
        }
        int colour = poster.getPixel(0, 0);
        // Selects row drama, column 2 without smooth scrolling, as a D-pad move would.
        home.homeFragment.getRowsFragment().setSelectedPosition(drama, false, new ListRowPresenter.SelectItemViewHolderTask(2));
        // The empty card focused at start left the placeholder there (its poster is "nada").
        Backend.await(() -> home.imageViewH.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) home.imageViewH.getDrawable()).getBitmap().getWidth() == 1200
                && ((BitmapDrawable) home.imageViewH.getDrawable()).getBitmap().getPixel(600, 350) == colour);
        // The wait above accepts the drawable only once its bitmap is 1200 wide and its centre
        // pixel (600, 350) matches the poster's corner colour, which holds when the served poster
        // is one flat colour; with the 700 height this shows the poster scaled to 1200 by 700.
        Bitmap shown = ((BitmapDrawable) home.imageViewH.getDrawable()).getBitmap();
        assertEquals(700, shown.getHeight());
        assertEquals(View.VISIBLE, home.cuadro.getVisibility());
    }

    @Test
    public void aClickedMovieOrSeriesCardOpensTheDetails() {
        HomeActivity home = start();
        // Clicking a movie card opens DetailsActivity with the clicked item as the serializable
        // extra "video".
        VideoItem movie = card(home, rowOf(home, "Accion"), 1);
        click(home, movie);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(101, ((VideoItem) details.getSerializableExtra("video")).videoId);

        // The third card of Drama is a type 2 item; its extra keeps the same videoId and reaches
        // the details screen with seasonCount 0.
        VideoItem series = card(home, rowOf(home, "Drama"), 2);
        assertEquals(2, series.type);
        click(home, series);
        details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        VideoItem sent = (VideoItem) details.getSerializableExtra("video");
        assertEquals(series.videoId, sent.videoId);
        assertEquals(0, sent.seasonCount);
    }

    @Test
    public void aLiveChannelPlaysItsStarTogglesFullScreenAndBack() throws Exception {
        HomeActivity home = start();
        load(home, () -> home.boton7H.performClick());
        // Entering Live TV plays the first channel without any click, so the VLC media URI must
        // equal its streamUrl.
        VideoItem first = card(home, 0, 0);
        Backend.await(() -> home.vlcPlayer.playing && home.vlcPlayer.media != null);
        assertEquals(first.streamUrl, home.vlcPlayer.media.getUri().toString());
        // Its guide, from the guide host.
        Backend.await(() -> home.programa1H.getText().length() > 0);
        // The guide request posts the playing channel's id as canal.
        assertEquals(first.id, Backend.posted("programacion6.php").getString("canal"));

        VideoItem second = card(home, 1, 0);
        // Clicking a card that is not playing only switches the stream.
        click(home, second);
        assertEquals(second.streamUrl, home.vlcPlayer.media.getUri().toString());

        // The card already playing goes full screen.
        click(home, second);
        assertEquals(second.title, home.tituloK.getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, home.tv.getLayoutParams().width);
        // Full screen also posts ChecarCanalTvP.php and moves focus to iguide; verificaFav is read
        // as 1 once that answer has come.
        Backend.await(() -> backend.BackendStub.lastBody("ChecarCanalTvP.php") != null && home.iguide.hasFocus());
        assertEquals(1, home.verificaFav);

        // Each favoritos press flips verificaFav between 1 and 2 and posts a tipo equal to the
        // value before the press: 1 when going to 2, then 2 when going back to 1.
        home.favoritos.performClick();
        Backend.await(() -> home.verificaFav == 2);
        assertEquals(1, Backend.posted("AgregarMiListaTvP.php").getInt("tipo"));
        home.favoritos.performClick();
        Backend.await(() -> home.verificaFav == 1);
        assertEquals(2, Backend.posted("AgregarMiListaTvP.php").getInt("tipo"));

        // The first back leaves full screen: pagcanalhoy clears, the width returns to videoWidth
        // and controles hide.
        home.onBackPressed();
        assertFalse(home.pagcanalhoy);
        assertEquals(home.videoWidth, home.tv.getLayoutParams().width);
        assertEquals(View.GONE, home.controles.getVisibility());
        // Back again, on the channel last chosen, opens the menu at Live TV.
        home.onBackPressed();
        assertEquals(1, home.menutodo);
        assertEquals(View.VISIBLE, home.menu.getVisibility());
        assertTrue(home.boton7H.hasFocus());
    }

    @Test
    public void backInLiveTvReturnsToTheChosenChannel() {
        HomeActivity home = start();
        load(home, () -> home.boton7H.performClick());
        // Clicking row 1 makes it the chosen channel; the selection then moves to row 0, so back
        // has somewhere to return from.
        VideoItem chosen = card(home, 1, 0);
        click(home, chosen);
        home.homeFragment.getRowsFragment().setSelectedPosition(0, false, new ListRowPresenter.SelectItemViewHolderTask(0));
        Backend.await(() -> home.homeFragment.focusedRow == 0);
        // Back must bring focus to the chosen card, row 1 column 0, and leave channel on its id.
        home.onBackPressed();
        Backend.await(() -> home.homeFragment.focusedRow == 1 && home.homeFragment.focusedColumn == 0);
        assertEquals(chosen.id, home.channel);
    }

    @Test
    public void theIdleDialogComesAfterFiveHours() {
        HomeActivity home = start();
        load(home, () -> home.boton7H.performClick());
        // The key goes through onKeyDown, and the two looper idles split five hours at the last
        // second: at 5 h minus 1 s no dialog has started, and one second later DialogoActivity is
        // started with request code 2.
        home.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5).minusSeconds(1));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult dialog = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(dialog);
        assertEquals(DialogoActivity.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(2, dialog.requestCode);
        // Left alone for 30 s, the dialog answers 2 and the screen closes.
        shadowOf(home).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("result", 2));
        assertTrue(home.isFinishing());
    }

    @Test
    public void liveTvStillPlaysAfterAnotherSection() {
        HomeActivity home = start();
        // Passing through a series section first must not release the VLC player or mLibVLC, and
        // playback must run again once Live TV returns.
        load(home, () -> home.boton3H.performClick());
        load(home, () -> home.boton7H.performClick());
        Backend.await(() -> home.vlcPlayer.media != null);
        assertFalse(home.vlcPlayer.released);
        assertFalse(home.mLibVLC.released);
        assertTrue(home.vlcPlayer.playing);
    }

    @Test
    public void settingsOpenFromLiveTv() {
        HomeActivity home = start();
        load(home, () -> home.boton7H.performClick());
        // boton8H works while Live TV is showing and starts AjustesActivity.
        home.boton8H.performClick();
        assertEquals(AjustesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQueuedRetryOrReplayLeavesTheReleasedPlayerAlone() throws Exception {
        HomeActivity home = start();
        // A renderer error with no cause is sent straight to the player's first listener; then
        // Live TV replaces the section.
        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_RENDERER, null);
        home.player.listeners.get(0).onPlayerError(error);
        load(home, () -> home.boton7H.performClick());
        // The 3 s and 4 s idles let work queued by the error, the pause and resume, and the second
        // live section run; by the end the ExoPlayer is gone and VLC still plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().resume();
        load(home, () -> home.boton10H.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(home.player);
        assertTrue(home.vlcPlayer.playing);

        // A live section whose rows never came has no channel for the replay that a resume queues.
        HomeActivity empty = start();
        // The base URL is swapped for an unreachable one so the live section's request fails and
        // no rows arrive; finally restores it because datos serves every later request.
        String base = empty.Datos.baseUrl;
        empty.Datos.baseUrl = "https://127.0.0.1:1/";
        try {
            empty.boton7H.performClick();
            // Backend.drain() runs while the unreachable base is still set, so the failing request
            // is not retried against the real one.
            Backend.drain();
        } finally {
            empty.Datos.baseUrl = base;
        }
        // controller now holds this second screen, so this pause and resume queue its replay;
        // after 5 s url must still be null, since no channel was ever chosen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(empty.url);
    }

    @Test
    public void backWhileASectionLoadsStillWorks() {
        HomeActivity home = start();
        // The back key arrives as a down and up pair while the series request is still running;
        // menutodo 1 shows the menu opened anyway.
        home.boton3H.performClick();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, home.menutodo);
    }

    @Test
    public void myListIsAskedForTheAccountAndAReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        HomeActivity home = start();
        // Tasks are built as inner objects of the fragment; with 5, 1 and "nada" the task posts
        // Milista.php, which must carry the account's cta.
        HomeFragment.VideoLoadTask myList = home.homeFragment.new VideoLoadTask(5, 1, "nada");
        myList.execute();
        Backend.await(() -> myList.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(12341, Backend.posted("Milista.php").getInt("cta"));

        // This task is started and the screen destroyed before it answers; the test passes only if
        // the task still reaches FINISHED without throwing.
        HomeFragment.VideoLoadTask late = home.homeFragment.new VideoLoadTask(0, 0, "nada");
        late.execute();
        controller.pause().stop().destroy();
        Backend.await(() -> late.getStatus() == AsyncTask.Status.FINISHED);
    }
}
