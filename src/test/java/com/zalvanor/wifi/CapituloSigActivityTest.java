/*
 * Tests the screen that takes over after an episode ends, opened for episode 1 of season 2 of
 * series 203. It posts that episode as seen at position 0, shows the series poster, fills its
 * progress bar and finishes with result -2. Back instead finishes at once with -1. open() signs in
 * and starts the activity with the "Movie", "tem2" and "ep2" extras, and both tests use it.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.support.VideoItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CapituloSigActivityTest {
    private CapituloSigActivity open() {
        datos app = Backend.signIn();
        VideoItem movie = Backend.video(2, 203, 0, 0);
        // The poster URL is built on the signed-in base URL so the image request goes to the same
        // backend; the first test waits for that drawable.
        movie.posterUrl = app.baseUrl + "img/serie-203.png";
        Intent intent = new Intent(app, CapituloSigActivity.class).putExtra("Movie", movie).putExtra("tem2", 2).putExtra("ep2", 1);
        return Robolectric.buildActivity(CapituloSigActivity.class, intent).setup().get();
    }

    @Test
    public void postsTheNextEpisodeAtZeroShowsItsImageAndAnswersMinusTwoAfterTheWait() throws Exception {
        CapituloSigActivity screen = open();
        // Waiting for the image first gives the seen request time to be posted before its body is
        // read below.
        Backend.await(() -> screen.imageView.getDrawable() != null);
        JSONObject seen = Backend.posted("Videos_vistos_seriesP.php");
        assertEquals(203, seen.getInt("serie"));
        assertEquals(2, seen.getInt("temporada"));
        assertEquals(1, seen.getInt("episodio"));
        assertEquals(0L, seen.getLong("duracion"));
        // The -2 answer comes only after the wait runs out, so the progress and result checks must
        // follow this await.
        Backend.await(screen::isFinishing);
        assertEquals(100, screen.progressBar.getProgress());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(-2L, shadow.getResultIntent().getLongExtra("result", 0L));
    }

    @Test
    public void backAnswersMinusOne() {
        CapituloSigActivity screen = open();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(-1L, shadowOf(screen).getResultIntent().getLongExtra("result", 0L));
    }
}
