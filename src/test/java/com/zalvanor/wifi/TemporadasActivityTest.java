/*
 * Tests TemporadasActivity against the series data BackendStub serves for ids 201, 202 and 203.
 * open() signs in on profile 12342, builds the screen with a series VideoItem for season 1, and
 * waits until episode cards exist; cards() finds them by walking the view tree. A card click is
 * expected to start the player for a result. playerReturns() answers as the player would, with a
 * position and an ended flag, and that answer drives stored positions, posts to BackendStub and
 * the next-episode countdown.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import app.support.VideoItem;
import app.support.VideoSeenTask;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TemporadasActivityTest {
    /**
     * cards(), started() and playerReturns() all act on this field, so open() or a direct build
     * must set it first.
     */
    private TemporadasActivity activity;

    /** Signed in on the account's second profile, so the positions stored here stay apart from other screens' tests. */
    private static datos signIn() {
        datos app = Backend.signIn();
        // Profile digit 2 of account 1234; the theReturnedPositionIsStoredAndPosted test asserts
        // this code as the "usuario" of posted positions.
        app.setProfileId(12342);
        return app;
    }

    /** Opens the seasons screen as the details screen does, for season 1 of a series, and waits for its episodes. */
    private TemporadasActivity open(int seriesId, int seasonCount) {
        signIn();
        // Season 1, episode 0. seasonCount is set separately; with 2 the season list holds two
        // entries.
        VideoItem video = Backend.video(2, seriesId, 1, 0);
        video.seasonCount = seasonCount;
        activity = Robolectric.buildActivity(TemporadasActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("video", video)).setup().get();
        // The episodes must have been answered and bound into card views before any test clicks or
        // focuses one.
        Backend.await(() -> cards().size() > 0);
        return activity;
    }

    private List<ImageCardView> cards() {
        List<ImageCardView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Collects in child order, so cards().get(0) is the first episode of the row. An
     * ImageCardView's own children are not searched.
     */
    private static void collect(View view, List<ImageCardView> found) {
        if (view instanceof ImageCardView) found.add((ImageCardView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Takes the next start off the shadow's queue, so each call sees a different start; it gives
     * null when nothing more was started.
     */
    private IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static VideoItem movie(IntentForResult started) {
        return (VideoItem) started.intent.getSerializableExtra("Movie");
    }

    private static long inicio(IntentForResult started) {
        // Read as any Number and widened, so an int or a long extra both compare with the expected
        // values.
        return ((Number) started.intent.getExtras().get("inicio")).longValue();
    }

    /**
     * Delivers a result to the screen for the request that started the player: the position under
     * "result" and the ended flag under "c".
     */
    private void playerReturns(IntentForResult started, long position, boolean ended) {
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", position).putExtra("c", ended));
    }

    /**
     * Checks that the last body posted to Videos_vistos_seriesP.php is about this series; JSON
     * errors become test failures.
     */
    private static boolean postedFor(int seriesId) {
        try {
            JSONObject body = Backend.posted("Videos_vistos_seriesP.php");
            return body != null && body.getInt("serie") == seriesId;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Series 201 has two seasons and three episodes in season 1. BackendStub appends season 2
     * episode 1 to the season's list, which is why episodes holds four entries while the row shows
     * three.
     */
    @Test
    public void listsTheSeasonsAndTheChosenSeasonsEpisodes() {
        open(201, 2);
        assertEquals(2, activity.seasonList.getAdapter().getItemCount());
        ListRow row = (ListRow) activity.fragment.getAdapter().get(0);
        assertEquals("Temporada 1", row.getHeaderItem().getName());
        assertEquals(3, row.getAdapter().size());
        assertEquals("La luz", ((VideoItem) row.getAdapter().get(0)).title);
        // The season's three episodes and, hidden, the first of season 2.
        assertEquals(4, activity.fragment.episodes.size());
        VideoItem lookahead = activity.fragment.episodes.get(3);
        assertEquals(2, lookahead.season);
        assertEquals(1, lookahead.episode);
    }

    /**
     * Card 1 is the second episode; one idle second lets the focus change update the texts.
     */
    @Test
    public void focusingAnEpisodeShowsItsTexts() {
        open(201, 2);
        cards().get(1).requestFocus();
        idle(1);
        assertEquals("El guardian", activity.chapterTitle.getText().toString());
        assertEquals("Llega al pueblo un nuevo guardian del faro.", activity.chapterDescription.getText().toString());
    }

    /**
     * Episode 1 has no stored position, so its click starts the player at once with request code 1
     * and inicio 0. Episode 2 has 90000 ms stored, so its click asks first: the positive button
     * resumes at 90000 and the negative starts at 0.
     */
    @Test
    public void clickPlaysFromTheStartOrAsksWhereToResume() {
        datos app = signIn();
        // Episode 2 of Los Exploradores was watched up to 90 s.
        new VideoSeenTask(app.profileId, 203, 90000, 2, 1, 2, app.baseUrl).execute();
        // BackendStub must hold the position before open(), so that the episode list it answers
        // carries 90000 for episode 2.
        Backend.await(() -> postedFor(203));
        open(203, 2);

        cards().get(0).performClick();
        IntentForResult first = started();
        assertEquals(1, first.requestCode);
        assertEquals(1, movie(first).episode);
        assertEquals(0, inicio(first));

        cards().get(1).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        IntentForResult resumed = started();
        assertEquals(2, movie(resumed).episode);
        assertEquals(90000, inicio(resumed));

        cards().get(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1);
        IntentForResult fromStart = started();
        assertEquals(2, movie(fromStart).episode);
        assertEquals(0, inicio(fromStart));
    }

    /**
     * Series 202 with one season; card 2 is episode 3. The returned 42000 ms lands at index 2 of
     * the fragment's durations and is posted with season 1 and episode 3.
     */
    @Test
    public void theReturnedPositionIsStoredAndPosted() throws Exception {
        open(202, 1);
        cards().get(2).performClick();
        playerReturns(started(), 42000, false);
        assertEquals(42000L, (long) activity.fragment.durations.get(2));
        Backend.await(() -> postedFor(202));
        JSONObject body = Backend.posted("Videos_vistos_seriesP.php");
        assertEquals(12342, body.getInt("usuario"));
        assertEquals(42000, body.getLong("duracion"));
        assertEquals(1, body.getInt("temporada"));
        assertEquals(3, body.getInt("episodio"));
    }

    /**
     * The countdown starts at 15 and each idle(16) outlasts it. The OK button stops the first
     * countdown, so nothing starts. After that, four ended results in a row autoplay (1,2), (1,3),
     * (2,1) and (2,2), the third crossing into season 2 through the hidden entry. A fifth ended
     * result brings no new dialog and no start.
     */
    @Test
    public void theCountdownPlaysTheNextEpisodeAtMostFourTimesAndItsButtonStopsIt() {
        open(201, 2);
        cards().get(0).performClick();
        playerReturns(started(), 0, true);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals("Comenzara en: 15", ((TextView) countdown.findViewById(R.id.text1)).getText().toString());
        countdown.findViewById(R.id.dialogButtonOK).performClick();
        idle(16);
        assertNull(started());

        cards().get(0).performClick();
        IntentForResult playing = started();
        int[][] next = {{1, 2}, {1, 3}, {2, 1}, {2, 2}};
        for (int[] episode : next) {
            Dialog before = ShadowDialog.getLatestDialog();
            playerReturns(playing, 0, true);
            // The previous countdown dialog stays the latest until a new one is created, so the
            // wait needs a different dialog that is also showing.
            Backend.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            idle(16);
            playing = started();
            assertEquals(episode[0], movie(playing).season);
            assertEquals(episode[1], movie(playing).episode);
        }
        Dialog last = ShadowDialog.getLatestDialog();
        playerReturns(playing, 0, true);
        idle(16);
        assertTrue(ShadowDialog.getLatestDialog() == last);
        assertNull(started());
    }

    /**
     * Choosing season 2 makes three entries: BackendStub's two episodes plus the season 0 entry it
     * adds after the last season, which the row does not show.
     */
    @Test
    public void choosingAnotherSeasonLoadsItsEpisodes() {
        open(201, 2);
        Backend.await(() -> activity.seasonList.getChildCount() == 2);
        activity.seasonList.getChildAt(1).performClick();
        Backend.await(() -> activity.fragment.episodes.size() == 3);
        ListRow row = (ListRow) activity.fragment.getAdapter().get(0);
        assertEquals("Temporada 2", row.getHeaderItem().getName());
        assertEquals(2, row.getAdapter().size());
        assertEquals(2, ((VideoItem) row.getAdapter().get(0)).season);
    }

    /**
     * Episode 3 is the last of season 1. Stopping its countdown must not move the screen to season
     * 2, so the next ended result (episode 2) still autoplays season 1 episode 3.
     */
    @Test
    public void stoppingTheCountdownAfterASeasonsLastEpisodeKeepsTheNextAutoplayInItsSeason() {
        open(201, 2);
        cards().get(2).performClick();
        playerReturns(started(), 0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        cards().get(1).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        playerReturns(started(), 0, true);
        Backend.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        idle(16);
        IntentForResult next = started();
        assertEquals(1, movie(next).season);
        assertEquals(3, movie(next).episode);
    }

    /**
     * With the unreachable address the season list never arrives, and after Backend.drain no
     * episodes exist. Later the season 2 entry plays after the countdown; when it ends while the
     * address is broken, the next season's list cannot be fetched, so no new dialog appears,
     * nothing starts and the adapter ends up empty.
     */
    @Test
    public void aFailedSeasonRequestShowsNoEpisodesAndStartsNoCountdown() throws Exception {
        datos app = signIn();
        String base = app.baseUrl;
        app.baseUrl = "https://127.0.0.1:1/";
        try {
            activity = Robolectric.buildActivity(TemporadasActivity.class,
                    new Intent(Intent.ACTION_VIEW).putExtra("video", Backend.video(2, 201, 1, 0))).setup().get();
            // Backend.drain is called before checking that no episodes arrived, since the failing
            // request is handled off the main thread.
            Backend.drain();
            assertEquals(0, activity.fragment.episodes.size());
        } finally {
            app.baseUrl = base;
        }
        open(201, 2);
        cards().get(2).performClick();
        playerReturns(started(), 0, true);
        idle(16);
        IntentForResult lookahead = started();
        assertEquals(2, movie(lookahead).season);
        Dialog before = ShadowDialog.getLatestDialog();
        app.baseUrl = "https://127.0.0.1:1/";
        try {
            playerReturns(lookahead, 0, true);
            Backend.drain();
        } finally {
            app.baseUrl = base;
        }
        idle(16);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(started());
        assertEquals(0, activity.fragment.getAdapter().size());
    }
}
