/*
 * Exercises PlayerActivity against the backend stub. open() builds the screen with the item as
 * "Movie" and a start position as "inicio", then waits for the account check to end in either a
 * player or a visible code layout. playing() signs in and marks account "1234" active first, and
 * expireAgain resets that after each test, so the default answer is expired. The tests cover the
 * posted check bodies, each refusal, stream setup, the subtitle and audio toggles, the results
 * returned on back and at the end, and errors that arrive around close.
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
import android.view.View;
import android.widget.ImageButton;

import app.support.VideoItem;
import backend.BackendStub;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerActivityTest {
    @After
    public void expireAgain() {
        // The stub's account flag is shared; without this reset an active account would carry into
        // the expired-account test.
        BackendStub.setAccountActive("1234", false);
    }

    private static VideoItem item(int type, int id, int season, int episode) {
        // Backend.video builds the item from type, id, season and episode; only the title is set
        // here.
        VideoItem item = Backend.video(type, id, season, episode);
        item.title = "Titulo";
        return item;
    }

    /** Opens the player for the item from the position and waits for the account check's answer. */
    private static PlayerActivity open(VideoItem item, long start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("Movie", item).putExtra("inicio", start);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The check has two outcomes and this waits for either: a created player, or codeLayout
        // shown for a refused account.
        Backend.await(() -> activity.player != null || activity.codeLayout.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static PlayerActivity playing(VideoItem item, long start) {
        Backend.signIn();
        BackendStub.setAccountActive("1234", true);
        return open(item, start);
    }

    private static int icon(ImageButton button) {
        // Reads which drawable resource the button's image was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingPostsTheAccountCheckForAMovieAndForAnEpisode() throws Exception {
        Backend.signIn();
        open(item(1, 101, 0, 0), 0);
        JSONObject movie = Backend.posted("ChecarCuentaEWP-2.php");
        // Compared as whole JSON strings, so field order and every field count; stb and unico
        // carry the same numbers Main2ActivityTest reads as getDuration and getPosition.
        assertEquals("{\"num\":1234,\"stb\":100234,\"unico\":500781,\"video\":101,\"tipo\":1,\"c\":\"zv01\"}", movie.toString());
        // A type 2 item with season 1 and episode 2 goes to the series endpoint, sending serie,
        // temporada and episodio in place of video and tipo.
        open(item(2, 201, 1, 2), 0);
        JSONObject episode = Backend.posted("ChecarCuentaEWSP-2.php");
        assertEquals("{\"num\":1234,\"stb\":100234,\"unico\":500781,\"serie\":201,\"temporada\":1,\"episodio\":2,\"c\":\"zv01\"}",
                episode.toString());
    }

    @Test
    public void anExpiredAccountIsShownAndClosesAfterFiveSecondsPlayingNothing() {
        Backend.signIn();
        // With the account left inactive, the screen shows the text for account 12341 and hides
        // the player view; 5 s later it finishes, with no player ever built.
        PlayerActivity activity = open(item(1, 101, 0, 0), 0);
        assertEquals("Cuenta 12341 Expirada", activity.ctaText.getText().toString());
        assertEquals("soporte@example.com", activity.codeText.getText().toString());
        assertEquals(View.GONE, activity.playerView.getVisibility());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertNull(activity.player);
    }

    @Test
    public void anUnlinkedDeviceOrADeactivatedAccountIsShownAndCloses() {
        // Setting position to 1 on datos gives the unlinked answer, and the screen then finishes
        // by itself.
        Backend.signIn().position = 1;
        PlayerActivity activity = open(item(1, 101, 0, 0), 0);
        assertEquals("Cuenta 12341 Desligada", activity.ctaText.getText().toString());
        Backend.await(activity::isFinishing);
        assertNull(activity.player);

        Backend.signIn();
        // The deactivated flag is reset in finally so later tests get the usual answer.
        BackendStub.setAccountDeactivated(true);
        try {
            activity = open(item(1, 101, 0, 0), 0);
            assertEquals("Cuenta 12341 Desactivada", activity.ctaText.getText().toString());
            Backend.await(activity::isFinishing);
            assertNull(activity.player);
        } finally {
            BackendStub.setAccountDeactivated(false);
        }
    }

    @Test
    public void anActiveAccountHandsTheStreamWithItsCredentialFromTheStart() {
        PlayerActivity activity = playing(item(1, 101, 0, 0), 60000L);
        // The stream URI is the stub base plus media/pelicula-101.m3u8, and the Authorization
        // header is "Basic " followed by the credential Main2ActivityTest expects in datos.
        assertEquals(BackendStub.start() + "media/pelicula-101.m3u8", activity.player.mediaItem.uri.toString());
        assertEquals("Basic ZGVtbzpkZW1v", ((DefaultHttpDataSource) activity.player.dataSource).requestProperties.get("Authorization"));
        // The inicio extra of 60000 ms becomes the start position, and playback starts without a
        // press.
        assertEquals(60000L, activity.player.getCurrentPosition());
        assertTrue(activity.player.playWhenReady);
        assertEquals(View.VISIBLE, activity.audioButton.getVisibility());
        assertEquals(View.VISIBLE, activity.subtitlesButton.getVisibility());
        // Item 102 hides the subtitles button that item 101 shows.
        PlayerActivity noSubtitles = playing(item(1, 102, 0, 0), 0);
        assertEquals(View.GONE, noSubtitles.subtitlesButton.getVisibility());
    }

    @Test
    public void theSubtitleButtonTogglesTheSubtitlesAndItsIcon() {
        PlayerActivity activity = playing(item(1, 101, 0, 0), 0);
        // Item 101 starts with subtitles hidden: one click shows them with subtitulos8, and
        // another hides them with subtitulos9.
        activity.subtitlesButton.performClick();
        assertEquals(View.VISIBLE, activity.subtitlesView.getVisibility());
        assertEquals(R.drawable.subtitulos8, icon(activity.subtitlesButton));
        activity.subtitlesButton.performClick();
        assertEquals(View.GONE, activity.subtitlesView.getVisibility());
        assertEquals(R.drawable.subtitulos9, icon(activity.subtitlesButton));
        // Item 103 starts with subtitles shown, so its first click hides them.
        PlayerActivity subtitlesOn = playing(item(1, 103, 0, 0), 0);
        assertEquals(View.VISIBLE, subtitlesOn.subtitlesView.getVisibility());
        subtitlesOn.subtitlesButton.performClick();
        assertEquals(View.GONE, subtitlesOn.subtitlesView.getVisibility());
        assertEquals(R.drawable.subtitulos9, icon(subtitlesOn.subtitlesButton));
    }

    @Test
    public void theAudioButtonSwitchesTheLanguageAndItsIcon() {
        PlayerActivity activity = playing(item(1, 101, 0, 0), 0);
        // Each click flips the preferred audio language between "fre" and "esp", with icons
        // speakeri and speakere2.
        activity.audioButton.performClick();
        assertEquals("fre", activity.trackSelector.parameters.preferredAudioLanguage);
        assertEquals(R.drawable.speakeri, icon(activity.audioButton));
        activity.audioButton.performClick();
        assertEquals("esp", activity.trackSelector.parameters.preferredAudioLanguage);
        assertEquals(R.drawable.speakere2, icon(activity.audioButton));
    }

    @Test
    public void backReturnsThePosition() {
        PlayerActivity activity = playing(item(1, 101, 0, 0), 0);
        // After a seek to 123000 ms, back must finish with RESULT_OK and that position in
        // "result"; the -1 default tells a missing extra apart from position 0.
        activity.player.seekTo(123000L);
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(123000L, shadow.getResultIntent().getLongExtra("result", -1));
    }

    @Test
    public void theEndReturnsTheNextEpisode() {
        PlayerActivity activity = playing(item(2, 201, 1, 3), 0);
        // playbackState is set before the listeners hear STATE_ENDED, so a read of the state
        // during the callback already sees the end.
        activity.player.playbackState = Player.STATE_ENDED;
        for (Player.EventListener listener : activity.player.listeners) listener.onPlayerStateChanged(true, Player.STATE_ENDED);
        // Season 1 episode 3 ends and the result asks for season 2 episode 1 (temsig 2, epsig 1),
        // so in the stub's series the third episode closes the first season.
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        assertTrue(result.getBooleanExtra("c", false));
        assertEquals(2, result.getIntExtra("temsig", 0));
        assertEquals(1, result.getIntExtra("epsig", 0));
    }

    @Test
    public void aFailedAccountCheckSaysSoAndPlaysNothing() {
        datos app = Backend.signIn();
        String base = app.baseUrl;
        // An unreachable base makes the check request fail, so the toast shows and no player is
        // made; baseUrl is restored in finally because datos is shared.
        app.baseUrl = "https://127.0.0.1:1/";
        try {
            Intent intent = new Intent(app, PlayerActivity.class).putExtra("Movie", item(1, 101, 0, 0));
            PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            Backend.await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("No se pudo cargar el video", ShadowToast.getTextOfLatestToast());
            assertNull(activity.player);
        } finally {
            app.baseUrl = base;
        }
    }

    @Test
    public void aSourceErrorsReloadIsDroppedWhenTheScreenClosesWithinTheSecond() {
        Backend.signIn();
        BackendStub.setAccountActive("1234", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("Movie", item(1, 101, 0, 0));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        Backend.await(() -> activity.player != null);
        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new IOException("source"));
        // The listeners are copied first, so a listener that adds or removes listeners while
        // handling the error does not break the loop.
        for (Player.EventListener listener : new ArrayList<>(activity.player.listeners)) listener.onPlayerError(error);
        // The screen is destroyed within the second before the source error's reload; after 2 s
        // the player must still be the released one.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.player.released);
    }
}
