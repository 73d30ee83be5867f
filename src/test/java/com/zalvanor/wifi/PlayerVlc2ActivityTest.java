/*
 * Drives PlayerVlc2Activity under Robolectric in a landscape television configuration, against the
 * account checks and streams that BackendStub answers. Each test opens the player through open(),
 * whose active flag decides whether BackendStub counts account "1234" as paid up, and expire()
 * clears that mark after every test. playing() brings an opened player to the state the control
 * tests need: media set, a known length, and the main looper advanced. The tests then read the
 * player's fields and views, and the bodies that Backend.posted reports for an endpoint.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import app.support.VideoItem;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerVlc2ActivityTest {
    /**
     * Application object from the latest sign-in; tests read its baseUrl to build the stream
     * addresses they expect.
     */
    private datos app;

    /**
     * Without this, a mark set by open(..., true) would stay in BackendStub's static set of active
     * accounts, and later account checks in the same JVM would answer active.
     */
    @After
    public void expire() {
        BackendStub.setAccountActive("1234", false);
    }

    /**
     * Builds the player the way its callers do, with the VideoItem under "Movie" and the start
     * position in milliseconds under "inicio". Type 1 is a movie and type 2 a series in
     * BackendStub's data; season and episode only matter for series.
     */
    private PlayerVlc2Activity open(int type, int id, int season, int episode, long start, boolean active) {
        app = Backend.signIn();
        // Set before the activity is built, so the account check the player makes sees the
        // intended state.
        BackendStub.setAccountActive("1234", active);
        VideoItem movie = Backend.video(type, id, season, episode);
        movie.title = "El Faro";
        movie.posterUrl = app.baseUrl + "img/serie-" + id + ".png";
        Intent intent = new Intent(app, PlayerVlc2Activity.class).putExtra("Movie", movie).putExtra("inicio", start);
        // setup() runs the activity through create, start, resume and visible, so it is on screen
        // when returned.
        return Robolectric.buildActivity(PlayerVlc2Activity.class, intent).setup().get();
    }

    /** Playing, with the length the stand-in cannot know, and the monitor's first look done. */
    private static PlayerVlc2Activity playing(PlayerVlc2Activity player) {
        Backend.await(() -> player.mediaPlayer.media != null);
        // Ten minutes, set directly on the player object. The "00:10:00" total and the near-end
        // screen at 590000 ms both depend on this length.
        player.mediaPlayer.length = 600000L;
        // Hands an event of type 260 straight to the listener the activity registered. The
        // active-account test shows that the progress bar is gone after it.
        player.mediaPlayer.eventListener.onEvent(new MediaPlayer.Event(260));
        // One second of main-looper time runs whatever the activity has posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return player;
    }

    /**
     * Account left inactive, so BackendStub's check answers status 13, and the player shows
     * codeLayout instead of starting media.
     */
    @Test
    public void expiredAccountShowsTheAccountScreenAndCloses() throws Exception {
        PlayerVlc2Activity player = open(2, 201, 1, 2, 0L, false);
        Backend.await(() -> player.codeLayout.getVisibility() == View.VISIBLE);
        // The check body carries the account number, the series and episode from open(), and the
        // "c" code that BackendStub's activation answer gives.
        JSONObject check = Backend.posted("ChecarCuentaEWSeries.php");
        assertEquals(1234, check.getInt("num"));
        assertEquals(201, check.getInt("serie"));
        assertEquals(2, check.getInt("episodio"));
        assertEquals("zv01", check.getString("c"));
        // 12341 is account 1234 with profile digit 1 appended, the form profileId takes in
        // BackendStub's activation answer.
        assertEquals("Cuenta 12341 Expirada", player.ctaView.getText().toString());
        assertNull(player.mediaPlayer.media);
        // The expired screen closes the activity by itself within five seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }

    /**
     * Nothing listens on loopback port 1, so the account check cannot be answered, and the test
     * expects the failure toast and no media.
     */
    @Test
    public void aFailedAccountCheckSaysSoAndPlaysNothing() {
        app = Backend.signIn();
        String base = app.baseUrl;
        // Restored in finally, because the changed address would otherwise stay on the application
        // object for the next tests.
        app.baseUrl = "https://127.0.0.1:1/";
        try {
            // No "inicio" extra here, unlike open().
            Intent intent = new Intent(app, PlayerVlc2Activity.class).putExtra("Movie", Backend.video(1, 101, 0, 0));
            PlayerVlc2Activity player = Robolectric.buildActivity(PlayerVlc2Activity.class, intent).setup().get();
            Backend.await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("No se pudo cargar el video", ShadowToast.getTextOfLatestToast());
            assertNull(player.mediaPlayer.media);
        } finally {
            app.baseUrl = base;
        }
    }

    /**
     * Movie 101 with an active account: BackendStub builds the answered stream as
     * media/pelicula-101.m3u8 under the base URL the request came to.
     */
    @Test
    public void activeAccountPlaysTheAnsweredStreamAndPostsTheStart() throws Exception {
        PlayerVlc2Activity player = open(1, 101, 0, 0, 0L, true);
        Backend.await(() -> player.mediaPlayer.media != null);
        assertEquals(app.baseUrl + "media/pelicula-101.m3u8", player.mediaPlayer.media.getUri().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        // The progress bar stays visible until the player's listener receives the event below.
        assertEquals(View.VISIBLE, player.progressBar.getVisibility());
        player.mediaPlayer.eventListener.onEvent(new MediaPlayer.Event(260));
        assertEquals(View.GONE, player.progressBar.getVisibility());
        // duracion 0 matches the start of 0 ms passed to open().
        JSONObject seen = Backend.posted("Videos_vistosP.php");
        assertEquals(101, seen.getInt("video"));
        assertEquals(0L, seen.getLong("duracion"));
    }

    /**
     * Starts at 90000 ms, shown as 00:01:30; the total of 600000 ms shows as 00:10:00. Each
     * forward press adds 30 s (90000 to 120000) and each rewind takes 30 s back (120000 to 90000
     * to 60000). After five idle seconds the controls hide again.
     */
    @Test
    public void centreShowsTheControlsAndTheButtonsPauseAndSeek() {
        PlayerVlc2Activity player = playing(open(1, 102, 0, 0, 90000L, true));
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, player.controlsLayout.getVisibility());
        assertEquals("00:01:30", player.currentTimeView.getText().toString());
        assertEquals("00:10:00", player.totalTimeView.getText().toString());
        player.pauseButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.pauseButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        player.forwardButton.performClick();
        assertEquals(120000L, player.mediaPlayer.getTime());
        player.rewindButton.performClick();
        player.rewindButton.performClick();
        assertEquals(60000L, player.mediaPlayer.getTime());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.controlsLayout.getVisibility());
    }

    /**
     * Track lists are set before playing(), so the menu built on "more" sees them. Four tracks
     * give six children: index 2 is the second audio track and index 5 the second subtitle track,
     * as the asserted ids 2 and 3 show. A choice closes the menu and resumes play.
     */
    @Test
    public void moreListsTheTracksAndAChoiceSwitchesToIt() {
        PlayerVlc2Activity player = open(1, 101, 0, 0, 0L, true);
        Backend.await(() -> player.mediaPlayer.media != null);
        player.mediaPlayer.audioTracks = new MediaPlayer.TrackDescription[] {
                new MediaPlayer.TrackDescription(1, "Espanol"), new MediaPlayer.TrackDescription(2, "Ingles")};
        player.mediaPlayer.spuTracks = new MediaPlayer.TrackDescription[] {
                new MediaPlayer.TrackDescription(-1, "Desactivado"), new MediaPlayer.TrackDescription(3, "Ingles")};
        playing(player);
        player.moreButton.performClick();
        assertEquals(View.VISIBLE, player.settingsLayout.getVisibility());
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(6, player.buttonsLayout.getChildCount());
        assertEquals("Ingles", ((Button) player.buttonsLayout.getChildAt(2)).getText().toString());
        player.buttonsLayout.getChildAt(2).performClick();
        assertEquals(2, player.mediaPlayer.getAudioTrack());
        assertEquals(View.GONE, player.settingsLayout.getVisibility());
        assertTrue(player.mediaPlayer.isPlaying());
        player.buttonsLayout.getChildAt(5).performClick();
        assertEquals(3, player.mediaPlayer.getSpuTrack());
    }

    /**
     * Same menu with no audio track list set on the player: it must still open and pause.
     */
    @Test
    public void moreWithNoAudioTrackListedOpensTheMenuAndPauses() {
        PlayerVlc2Activity player = playing(open(1, 101, 0, 0, 0L, true));
        player.moreButton.performClick();
        assertEquals(View.VISIBLE, player.settingsLayout.getVisibility());
        assertFalse(player.mediaPlayer.isPlaying());
    }

    /**
     * The result carries the position under "result" (the default of -5 tells a missing extra
     * apart from any position) with the episode in "ep2" and the season in "tem2".
     */
    @Test
    public void backReturnsThePositionWithEpisodeAndSeason() {
        PlayerVlc2Activity player = open(2, 201, 1, 2, 0L, true);
        Backend.await(() -> player.mediaPlayer.media != null);
        player.mediaPlayer.setTime(42000L);
        player.onBackPressed();
        ShadowActivity shadow = shadowOf(player);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(42000L, shadow.getResultIntent().getLongExtra("result", -5L));
        assertEquals(2, shadow.getResultIntent().getIntExtra("ep2", 0));
        assertEquals(1, shadow.getResultIntent().getIntExtra("tem2", 0));
    }

    /**
     * 590000 ms is ten seconds before the 600000 ms length, which opens nextLayout within a
     * second. Fifteen more seconds start CapituloSigActivity with request code 3 for season 1,
     * episode 3. A result of -2 then loads that episode, whose stream BackendStub names
     * serie-201-1-3.
     */
    @Test
    public void nearTheEndTheNextEpisodeScreenOpensAndMinusTwoLoadsTheNextEpisode() throws Exception {
        PlayerVlc2Activity player = playing(open(2, 201, 1, 2, 0L, true));
        player.mediaPlayer.setTime(590000L);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, player.nextLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult next = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(CapituloSigActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3, next.requestCode);
        assertEquals(1, next.intent.getIntExtra("tem2", 0));
        assertEquals(3, next.intent.getIntExtra("ep2", 0));
        shadowOf(player).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("result", -2L));
        Backend.await(() -> player.mediaPlayer.media != null);
        assertEquals(app.baseUrl + "media/serie-201-1-3.m3u8", player.mediaPlayer.media.getUri().toString());
        assertEquals("Temp. 1 Cap. 3", player.subtitleView.getText().toString());
    }
}
