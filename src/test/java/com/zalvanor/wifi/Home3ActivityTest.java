/*
 * Drives the second home screen under Robolectric on a landscape TV configuration. Each test
 * starts the activity from an explicit Intent after Backend sign-in and waits until the first
 * row's view holder exists. The helpers compare rows by their header names without "Continuar
 * Viendo", read cards by row and column, move the selection and wait for the fragment's
 * selectedRow and selectedCol, and click a card through its grid view holder. Screens opened for a
 * result never run: answer checks the started class and request code, then returns RESULT_OK with
 * chosen data. Player states are simulated by calling the player's first listener directly, and
 * timing by idling the main looper.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import app.support.VideoItem;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Home3ActivityTest {
    /**
     * A per-test instance field set by start, used by the tests that pause, stop, restart and
     * resume the activity.
     */
    private ActivityController<home3Activity> controller;

    /** Started by an Intent, as nothing in this version starts it; the first rows are in. */
    private home3Activity start() {
        // Sign-in returns the datos application, which serves as the Context for the explicit
        // Intent.
        datos app = Backend.signIn();
        controller = Robolectric.buildActivity(home3Activity.class, new Intent(app, home3Activity.class)).setup();
        home3Activity home = controller.get();
        // Waiting for row 0's view holder as well as the adapter means the rows are laid out, so
        // select and click can reach row views straight away.
        Backend.await(() -> home.homeFragment.rowsAdapter != null && home.homeFragment.getRowsFragment().getRowViewHolder(0) != null);
        return home;
    }

    /** The row headers on screen (the "continue watching" row depends on what other tests saw). */
    private static List<String> rows(home3Activity home) {
        List<String> out = new ArrayList<>();
        // Reads the fragment's current adapter, so the list follows whichever section loaded last.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) home.homeFragment.getAdapter();
        for (int i = 0; i < adapter.size(); i++) out.add(((ListRow) adapter.get(i)).getHeaderItem().getName());
        // remove(Object) drops only the first "Continuar Viendo" header. The list's toString then
        // gives text such as [Accion, Comedia] for comparison.
        out.remove("Continuar Viendo");
        return out;
    }

    private static void awaitRows(home3Activity home, String expected) {
        // An exact text match, so order and every header count, and the wait ends only once the
        // new section's rows have replaced the old.
        Backend.await(() -> rows(home).toString().equals(expected));
    }

    private static VideoItem card(home3Activity home, int row, int col) {
        // row is the position in rowsAdapter and col the position within that row's adapter; an
        // item that is not a VideoItem fails the cast.
        return (VideoItem) ((ListRow) home.homeFragment.rowsAdapter.get(row)).getAdapter().get(col);
    }

    /** Moves the focus to a card as the D-pad does. */
    private static void select(home3Activity home, int row, int col) {
        // false asks for no smooth scroll, and the task selects column col once row row is
        // selected.
        home.homeFragment.getRowsFragment().setSelectedPosition(row, false, new ListRowPresenter.SelectItemViewHolderTask(col));
        Backend.await(() -> home.homeFragment.selectedRow == row && home.homeFragment.selectedCol == col);
    }

    /** Presses OK on a card view. */
    private static void click(home3Activity home, int row, int col) {
        select(home, row, col);
        // The row's view holder, and then the item's view holder at col, may be bound only after
        // layout passes, so each is awaited before use. The click goes to the inner presenter view
        // held by the bridge view holder.
        Backend.await(() -> home.homeFragment.getRowsFragment().getRowViewHolder(row) != null);
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) home.homeFragment.getRowsFragment().getRowViewHolder(row);
        Backend.await(() -> holder.getGridView().findViewHolderForAdapterPosition(col) != null);
        ((ItemBridgeAdapter.ViewHolder) holder.getGridView().findViewHolderForAdapterPosition(col)).getViewHolder().view.performClick();
    }

    /** Answers the screen the activity opened for a result. */
    private static void answer(home3Activity home, Class<?> screen, int requestCode, Intent data) {
        // Takes the next start queued for a result, checks its target class and request code, and
        // delivers RESULT_OK with data. The target screen itself is never built.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void homeRowsLoad() throws Exception {
        home3Activity home = start();
        assertEquals("[Accion, Comedia, Drama, Infantil]", rows(home).toString());
        JSONObject sent = Backend.posted("Home4P.php");
        assertEquals(12341, sent.getInt("cta"));
        assertEquals("zv01", sent.getString("c"));
        // Column 1 of the first row is the movie whose id, 101, the click test checks.
        assertEquals("Rescate en la Montana", card(home, 0, 1).title);
    }

    @Test
    public void eachMenuButtonLoadsItsSection() throws Exception {
        home3Activity home = start();
        home.seriesButton.performClick();
        // Each button is checked by its header list. The movies and kids buttons post categories 1
        // and 16 to Peliculas-n2P.php.
        awaitRows(home, "[Drama, Comedia, Infantil]");
        home.moviesButton.performClick();
        awaitRows(home, "[Accion, Comedia, Drama]");
        assertEquals(1, Backend.posted("Peliculas-n2P.php").getInt("cate"));
        home.kidsButton.performClick();
        awaitRows(home, "[Infantil]");
        assertEquals(16, Backend.posted("Peliculas-n2P.php").getInt("cate"));
        home.liveTvButton.performClick();
        awaitRows(home, "[Noticias, Entretenimiento]");
        assertEquals("X96-MAX", Backend.posted("Tv-epg1.php").getString("modelo"));
        // Live TV shows the programs panel and hides the contents panel; homeButton shows contents
        // again at the end.
        Backend.await(() -> home.programsLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.contentsLayout.getVisibility());
        home.sportsButton.performClick();
        awaitRows(home, "[Deportes]");
        // A sports card asks for its own channel's guide.
        Backend.await(() -> backend.BackendStub.lastBody("programacion7.php").contains("\"futboltotal\""));

        // Built on the fragment instance with the same arguments the other home test uses for my
        // list, and it posts to Milista.php with the account.
        Home3Fragment.FetchVideosTask myList = home.homeFragment.new FetchVideosTask(5, 1, "nada");
        myList.execute();
        Backend.await(() -> myList.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(12341, Backend.posted("Milista.php").getInt("cta"));

        home.adultsButton.performClick();
        // A PIN answer of "entro" loads the adult rows, and the keyboard answer carries the search
        // text that goes to buscarVideos3P.php.
        answer(home, PinActivity.class, 3, new Intent().putExtra("result", "entro"));
        awaitRows(home, "[Adultos]");

        home.searchButton.performClick();
        answer(home, TecladoActivity.class, 1, new Intent().putExtra("result", "faro"));
        awaitRows(home, "[Series]");
        assertEquals("faro", Backend.posted("buscarVideos3P.php").getString("nombre"));

        home.settingsButton.performClick();
        assertEquals(AjustesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.homeButton.performClick();
        awaitRows(home, "[Accion, Comedia, Drama, Infantil]");
        assertEquals(View.VISIBLE, home.contentsLayout.getVisibility());
    }

    @Test
    public void aFocusedCardShowsItsPosterAndPlaysItsTrailer() {
        home3Activity home = start();
        // Row 2, column 2 is the series El Faro; its poster and frame show while the player view
        // stays hidden.
        select(home, 2, 2);
        VideoItem series = card(home, 2, 2);
        assertEquals("El Faro", home.titleView.getText().toString());
        assertEquals("Temporadas: 2", home.seasonsView.getText().toString());
        Backend.await(() -> home.posterView.getVisibility() == View.VISIBLE && home.channelFrame.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.playerView.getVisibility());

        // 4000 ms of looper time starts the trailer: the player holds the card's trailer URI with
        // playWhenReady set, and its view replaces the poster.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(series.trailer, home.player.mediaItem.uri.toString());
        assertTrue(home.player.playWhenReady);
        assertEquals(View.VISIBLE, home.playerView.getVisibility());
        // The trailer ends: the poster comes back.
        home.player.listeners.get(0).onPlayerStateChanged(true, Player.STATE_ENDED);
        assertEquals(View.GONE, home.playerView.getVisibility());
        assertEquals(View.VISIBLE, home.posterView.getVisibility());
    }

    @Test
    public void aClickedMovieOrSeriesCardOpensTheDetails() {
        home3Activity home = start();
        click(home, 0, 1);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        VideoItem movie = (VideoItem) details.getSerializableExtra("video");
        assertEquals(101, movie.videoId);
        assertEquals(1, movie.type);

        click(home, 2, 2);
        VideoItem series = (VideoItem) shadowOf(home).getNextStartedActivity().getSerializableExtra("video");
        assertEquals(201, series.videoId);
        assertEquals(0, series.seasonCount);
    }

    @Test
    public void aLiveChannelPlaysWithItsGuideAndFavouriteStar() throws Exception {
        home3Activity home = start();
        home.liveTvButton.performClick();
        awaitRows(home, "[Noticias, Entretenimiento]");
        // The first live card's stream plays as soon as the rows load. The HTTP data source sends
        // a fixed Basic Authorization header.
        String stream = card(home, 0, 0).streamUrl;
        assertEquals(stream, home.player.mediaItem.uri.toString());
        assertTrue(home.player.playWhenReady);
        assertEquals("Basic ZGVtbzpkZW1v", ((DefaultHttpDataSource) home.player.dataSource).requestProperties.get("Authorization"));

        // The stream stalls: the spinner shows and the channel is loaded again 5 s later; ready hides it.
        home.player.listeners.get(0).onPlayerStateChanged(true, Player.STATE_BUFFERING);
        assertEquals(View.VISIBLE, home.progressBar.getVisibility());
        // mediaItem is cleared so the check after five seconds can pass only if the retry set the
        // stream again.
        home.player.mediaItem = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(stream, home.player.mediaItem.uri.toString());
        home.player.listeners.get(0).onPlayerStateChanged(true, Player.STATE_READY);
        assertEquals(View.GONE, home.progressBar.getVisibility());

        // OK on the playing channel: full screen, its guide and its star.
        click(home, 0, 0);
        assertTrue(home.isFullscreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, home.playerView.getLayoutParams().width);
        Backend.await(() -> home.guideButton.hasFocus());
        JSONObject asked = Backend.posted("programacion7.php");
        assertEquals("noticias24", asked.getString("canal"));
        // The guide request names the channel by its key, noticias24, and with canal2 set to 1.
        assertEquals(1, asked.getInt("canal2"));
        assertFalse(home.program1View.getText().toString().isEmpty());
        assertEquals(home.program1View.getText(), home.programTitle1View.getText());

        home.guideButton.performClick();
        assertEquals(View.VISIBLE, home.guideLayout.getVisibility());
        // The guide panel closes by itself after five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, home.guideLayout.getVisibility());

        // The state before the press is read, not assumed. The toggle posts that old state as tipo
        // for channel 1, and a second press restores it.
        int star = home.favoriteState;
        home.favoritesButton.performClick();
        Backend.await(() -> home.favoriteState != star);
        JSONObject toggled = Backend.posted("AgregarMiListaTvP.php");
        assertEquals(1, toggled.getInt("canal"));
        assertEquals(star, toggled.getInt("tipo"));
        home.favoritesButton.performClick();
        Backend.await(() -> home.favoriteState == star);
    }

    @Test
    public void backFromALiveChannelReturnsToTheMenuThenAsksToLeave() {
        home3Activity home = start();
        home.liveTvButton.performClick();
        awaitRows(home, "[Noticias, Entretenimiento]");
        click(home, 0, 0);
        home.onBackPressed();
        assertFalse(home.isFullscreen);
        // Back from full screen restores the saved playerWidth. The next Back returns to the menu
        // at state 1 with live TV focused, and a third opens the "Salida" dialog.
        assertEquals(home.playerWidth, home.playerView.getLayoutParams().width);
        home.onBackPressed();
        assertEquals(1, home.menuState);
        assertEquals(View.VISIBLE, home.menuLayout.getVisibility());
        assertTrue(home.liveTvButton.isFocused());
        home.onBackPressed();
        assertEquals("Salida", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aCardFocusedAfterTheAdultPinWasRefusedShowsItsTexts() {
        home3Activity home = start();
        home.adultsButton.performClick();
        // The PIN screen covers the home screen, which releases its player; Back there answers "no".
        controller.pause().stop();
        answer(home, PinActivity.class, 3, new Intent().putExtra("result", "no"));
        controller.restart().resume();
        // The adapter is kept so the wait needs a fresh one from homeButton, not the rows already
        // shown.
        ArrayObjectAdapter shown = home.homeFragment.rowsAdapter;
        home.homeButton.performClick();
        Backend.await(() -> home.homeFragment.rowsAdapter != shown);
        awaitRows(home, "[Accion, Comedia, Drama, Infantil]");
        select(home, 0, 2);
        assertEquals("Persecucion Nocturna", home.titleView.getText().toString());
        // After the restart a player exists, but focusing the movie shows its title without
        // setting the player to play.
        assertFalse(home.player.playWhenReady);
    }

    @Test
    public void theIdleDialogComesAfterFiveHoursAndMayCloseTheScreen() {
        home3Activity home = start();
        home.liveTvButton.performClick();
        awaitRows(home, "[Noticias, Entretenimiento]");
        click(home, 0, 0);
        // Ten seconds short of five hours nothing has been started. Ten more seconds reach five
        // hours and queue the idle dialog, which peek left in place for answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5).minusSeconds(10));
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The dialog covers the full-screen channel; back from it, the channel is full screen again.
        controller.pause().stop();
        // A result of 1 brings back the full-screen channel with the same stream.
        answer(home, DialogoActivity.class, 2, new Intent().putExtra("result", 1));
        controller.restart().resume();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, home.playerView.getLayoutParams().width);
        assertEquals(card(home, 0, 0).streamUrl, home.player.mediaItem.uri.toString());
        // A key answered it, so the next dialog comes 5 h later; its timeout closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        // A result of 2 finishes the screen.
        answer(home, DialogoActivity.class, 2, new Intent().putExtra("result", 2));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLiveSectionLeftBeforeItsRowsOrWhileStalledPlaysAgainOnReturn() {
        home3Activity home = start();
        home.liveTvButton.performClick();
        // Pause and resume come right after the press, before the rows arrive; the first channel
        // must still play once they do.
        controller.pause().resume();
        awaitRows(home, "[Noticias, Entretenimiento]");
        String stream = card(home, 0, 0).streamUrl;
        Backend.await(() -> home.player != null && home.player.mediaItem != null);
        assertEquals(stream, home.player.mediaItem.uri.toString());

        // The stream stalls and the screen is left: the retry goes with the released player.
        home.player.listeners.get(0).onPlayerStateChanged(true, Player.STATE_BUFFERING);
        // The pause comes inside the five-second retry window, and after resume the same stream is
        // set again with playWhenReady.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.resume();
        assertEquals(stream, home.player.mediaItem.uri.toString());
        assertTrue(home.player.playWhenReady);
    }
}
