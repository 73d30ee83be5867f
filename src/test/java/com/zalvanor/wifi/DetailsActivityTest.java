/*
 * Tests the details screen for movies and series against the backend reached through Backend. It
 * covers the loaded text and rows, the play actions and the PlayerActivity requests they start,
 * and positions posted back from the player. It also covers episode stepping with the countdown,
 * cards that open other screens, title requests, and a reply that arrives after the screen is
 * left. open() starts DetailsActivity with a "video" extra and waits for the title to be shown.
 * text() searches the view tree, and clickCard() and play() are built on it. forgetPositions()
 * puts the positions of titles 104 and 105 back to 0 after each test.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DetailsActivityTest {
    /** Opens the details of a title as the home screens do: extra "video" with its type and id. */
    private static VideoDetailsFragment open(int type, int id, int season, int episode) {
        datos app = Backend.signIn();
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("video", Backend.video(type, id, season, episode))).setup().get();
        VideoDetailsFragment fragment = (VideoDetailsFragment) activity.getFragmentManager().findFragmentById(R.id.details_fragment);
        // Both parts are needed: the title must be loaded and some view must already show it, so
        // tests never read half-bound views.
        Backend.await(() -> fragment.video.title != null && text(fragment.getView(), fragment.video.title) != null);
        return fragment;
    }

    /** The first view showing a text that starts with the given one. */
    private static View text(View view, String start) {
        // The search is depth-first in child order, so the first match in layout order wins;
        // prefix matching lets a test find a long description by its opening words.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        // Returns null when nothing matches yet, which is what the await conditions poll for.
        return null;
    }

    /** Brings a row into view and clicks its card with the given title. */
    private static void clickCard(VideoDetailsFragment fragment, int row, String title) {
        // Selecting the row brings it into view so its cards get views; a card without a view has
        // no TextView for text() to find.
        fragment.setSelectedPosition(row);
        Backend.await(() -> text(fragment.getView(), title) != null);
        View card = text(fragment.getView(), title);
        while (!(card instanceof ImageCardView)) card = (View) card.getParent();
        card.performClick();
    }

    /** Clicks an action button and answers the PlayerActivity request it makes, request code 1. */
    private static ShadowActivity.IntentForResult play(VideoDetailsFragment fragment, String label) {
        Backend.await(() -> text(fragment.getView(), label) != null);
        text(fragment.getView(), label).performClick();
        // The click calls startActivityForResult, which the shadow records, so the intent can be
        // checked and later answered with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        return started;
    }

    private static String headerOf(VideoDetailsFragment fragment, int row) {
        // Tests pass only rows from 1 up, which hold ListRows with a header and their own card
        // adapter.
        return ((ListRow) fragment.getAdapter().get(row)).getHeaderItem().getName();
    }

    private static VideoItem cardOf(VideoDetailsFragment fragment, int row, int index) {
        return (VideoItem) ((ListRow) fragment.getAdapter().get(row)).getAdapter().get(index);
    }

    private static boolean postedFor(String endpoint, String key, int id) {
        try {
            JSONObject posted = Backend.posted(endpoint);
            // Returns false while nothing has been posted, so it can sit inside an await
            // condition.
            return posted != null && posted.getInt(key) == id;
        } catch (Exception e) {
            // The checked exception from Backend.posted cannot leave the await lambda, so it is
            // rethrown as an assertion failure.
            throw new AssertionError(e);
        }
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The stand-in is shared by every test of the JVM: the positions stored here are set back to 0. */
    @After
    public void forgetPositions() throws Exception {
        datos app = Backend.signIn();
        // get() blocks until each reset post is done, so the next test starts with no stored
        // position for 104 or 105.
        new VideoSeenTask(app.profileId, 104, 0L, 1, 0, 0, app.baseUrl).execute().get();
        new VideoSeenTask(app.profileId, 105, 0L, 1, 0, 0, app.baseUrl).execute().get();
    }

    @Test
    public void aMoviesDetailsLoadWithItsSimilarAndRecommendedRows() {
        VideoDetailsFragment fragment = open(1, 101, 0, 0);
        assertNotNull(text(fragment.getView(), "Rescate en la Montana"));
        // Two spaces separate year and duration, and the prefix must match exactly.
        assertNotNull(text(fragment.getView(), "Año: 2019  Duración: 104 mins"));
        assertNotNull(text(fragment.getView(), "Un guia de montana busca a un grupo perdido"));
        Backend.await(() -> fragment.detailsRow.getImageDrawable() != null);
        // Three adapter entries, with the similar and recommended lists at indexes 1 and 2.
        assertEquals(3, fragment.getAdapter().size());
        assertEquals("Peliculas Similares", headerOf(fragment, 1));
        assertEquals("Persecucion Nocturna", cardOf(fragment, 1, 0).title);
        assertEquals("Recomendaciones", headerOf(fragment, 2));
        assertEquals("La Gran Ola", cardOf(fragment, 2, 0).title);
    }

    @Test
    public void aSeriesDetailsLoadWithItsSeasonCards() {
        VideoDetailsFragment fragment = open(2, 201, 0, 0);
        assertNotNull(text(fragment.getView(), "La vida de los habitantes"));
        // The season header ends with a space, and the assert keeps it.
        assertEquals("Temporadas ", headerOf(fragment, 1));
        assertEquals(2, ((ListRow) fragment.getAdapter().get(1)).getAdapter().size());
        assertEquals("Temporada 1", cardOf(fragment, 1, 0).title);
        assertEquals("Capitulos: 3", cardOf(fragment, 1, 0).subtitle);
        assertEquals("Temporada 2", cardOf(fragment, 1, 1).title);
        assertEquals("Capitulos: 2", cardOf(fragment, 1, 1).subtitle);
    }

    @Test
    public void reproducirPlaysFromTheStartAndContinuarFromTheStoredPosition() throws Exception {
        datos app = Backend.signIn();
        // A stored 7000 ms position makes the screen offer Continuar next to Reproducir;
        // Reproducir must still start at 0.
        new VideoSeenTask(app.profileId, 104, 7000L, 1, 0, 0, app.baseUrl).execute().get();
        VideoDetailsFragment fragment = open(1, 104, 0, 0);
        Intent start = play(fragment, "Reproducir").intent;
        assertEquals(104, ((VideoItem) start.getSerializableExtra("Movie")).videoId);
        assertEquals(0L, start.getLongExtra("inicio", -1));
        assertEquals(7000L, play(fragment, "Continuar").intent.getLongExtra("inicio", -1));
    }

    @Test
    public void thePositionThePlayerReturnsIsPostedAndContinuarAppears() throws Exception {
        VideoDetailsFragment fragment = open(1, 105, 0, 0);
        // With no stored position only one action is shown, and Continuar is added only after the
        // player reports a position.
        assertEquals(1, fragment.actionsAdapter.size());
        ShadowActivity.IntentForResult started = play(fragment, "Reproducir");
        // The player's answer of 42000 ms must be posted to Videos_vistosP.php and must make
        // Continuar appear; the await checks both because they may finish in either order.
        shadowOf(fragment.getActivity()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", 42000L));
        Backend.await(() -> text(fragment.getView(), "Continuar") != null && postedFor("Videos_vistosP.php", "video", 105));
        JSONObject posted = Backend.posted("Videos_vistosP.php");
        assertEquals(12341, posted.getInt("usuario"));
        assertEquals(42000L, posted.getLong("duracion"));
    }

    @Test
    public void previousAndNextEpisodePlayThoseEpisodesAndTheOneAfterTheirEndFollows() {
        // Opened at season 1 episode 1, "Capitulo Siguiente" plays episode 2 from 0, and the
        // header moves to episode 2.
        VideoDetailsFragment fragment = open(2, 201, 1, 1);
        ShadowActivity.IntentForResult next = play(fragment, "Capitulo\nSiguiente");
        assertEquals(201, ((VideoItem) next.intent.getSerializableExtra("Movie")).videoId);
        assertEquals(2, ((VideoItem) next.intent.getSerializableExtra("Movie")).episode);
        assertEquals(0L, next.intent.getLongExtra("inicio", -1));
        Backend.await(() -> text(fragment.getView(), "Temporada: 1 Capitulo: 2") != null);
        // Result 0 with "c" true marks the episode as played to its end: the header moves to
        // episode 3, and episode 3 starts when the countdown ends.
        shadowOf(fragment.getActivity()).receiveResult(next.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", 0L).putExtra("c", true));
        Backend.await(() -> text(fragment.getView(), "Temporada: 1 Capitulo: 3") != null);
        // Moving the main looper on 15 seconds runs the countdown out without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(3, ((VideoItem) shadowOf(fragment.getActivity()).getNextStartedActivityForResult()
                .intent.getSerializableExtra("Movie")).episode);

        // From episode 3, "Capitulo Anterior" plays season 1 episode 2.
        VideoItem previous = (VideoItem) play(fragment, "Capitulo\nAnterior").intent.getSerializableExtra("Movie");
        assertEquals(1, previous.season);
        assertEquals(2, previous.episode);
        Backend.await(() -> text(fragment.getView(), "Temporada: 1 Capitulo: 2") != null);
    }

    @Test
    public void anEpisodePlayedToTheEndIsPostedAndTheNextOnePlaysAfterItsCountdown() throws Exception {
        // Opened at episode 2, an end result posts episode 2 of series 201 as seen before the next
        // episode is shown.
        VideoDetailsFragment fragment = open(2, 201, 1, 2);
        ShadowActivity.IntentForResult started = play(fragment, "Reproducir");
        shadowOf(fragment.getActivity()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", 0L).putExtra("c", true));
        Backend.await(() -> text(fragment.getView(), "Temporada: 1 Capitulo: 3") != null);
        JSONObject posted = Backend.posted("Videos_vistos_seriesP.php");
        assertEquals(201, posted.getInt("serie"));
        assertEquals(2, posted.getInt("episodio"));
        // The countdown may already have ticked once when it is read, so either 14 or 15 is
        // accepted.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text1)).getText().toString().matches("Comenzara en: 1[45]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ShadowActivity.IntentForResult next = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        assertEquals(3, ((VideoItem) next.intent.getSerializableExtra("Movie")).episode);
        // The follow-on episode is started with request code 1 from position 0, so its result
        // comes back the same way.
        assertEquals(0L, next.intent.getLongExtra("inicio", -1));
    }

    @Test
    public void aSimilarCardOpensItsOwnDetails() {
        VideoDetailsFragment fragment = open(1, 101, 0, 0);
        // A similar movie card opens DetailsActivity for title 102 and finishes the current
        // details screen.
        clickCard(fragment, 1, "Persecucion Nocturna");
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, ((VideoItem) started.getSerializableExtra("video")).videoId);
        assertTrue(fragment.getActivity().isFinishing());

        VideoDetailsFragment series = open(2, 201, 1, 2);
        // On a series opened at an episode, the row 2 card opens series 202 with season and
        // episode set back to 0.
        clickCard(series, 2, "Cocina de Barrio");
        VideoItem other = (VideoItem) shadowOf(series.getActivity()).getNextStartedActivity().getSerializableExtra("video");
        assertEquals(202, other.videoId);
        assertEquals(0, other.season);
        assertEquals(0, other.episode);
    }

    @Test
    public void aSeasonCardOpensTheSeasonsScreen() {
        VideoDetailsFragment fragment = open(2, 201, 0, 0);
        // A season card starts TemporadasActivity with the series id and the chosen season, here
        // 2.
        clickCard(fragment, 1, "Temporada 2");
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(TemporadasActivity.class.getName(), started.getComponent().getClassName());
        VideoItem video = (VideoItem) started.getSerializableExtra("video");
        assertEquals(201, video.videoId);
        assertEquals(2, video.season);
    }

    @Test
    public void aTitleNotYetOfferedCanBeRequestedOnceAndAFailedRequestChangesNothing() throws Exception {
        VideoDetailsFragment fragment = open(1, 101, 0, 0);
        clickCard(fragment, 2, "La Gran Ola");
        String base = fragment.app.baseUrl;
        // The first request goes to a loopback port so it fails; drain runs it before the finally
        // restores the URL, and the dialog must still show the question.
        fragment.app.baseUrl = "https://127.0.0.1:1/";
        try {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Backend.drain();
        } finally {
            fragment.app.baseUrl = base;
        }
        assertEquals("¿Desea Agregar esta Pelicula a Lista de Peticiones?", dialogMessage());
        // With the working URL the second request posts video 901, type 1 and the title, and a
        // third request gets the "already added" answer.
        clickCard(fragment, 2, "La Gran Ola");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> dialogMessage().equals("Se ha agregado su peticion"));
        JSONObject posted = Backend.posted("Peticion.php");
        assertEquals(901, posted.getInt("video"));
        assertEquals(1, posted.getInt("tipo"));
        assertEquals("La Gran Ola", posted.getString("titulo"));

        clickCard(fragment, 2, "La Gran Ola");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> dialogMessage().equals("Su peticion habia sido agregada anteriormente"));
    }

    @Test
    public void aDetailsReplyThatArrivesAfterTheScreenIsLeftStartsNoRows() throws Exception {
        datos app = Backend.signIn();
        // The activity is finished, paused and stopped inside beforeTasks, so it is already left
        // before the details reply is handled; the empty check asserts nothing.
        ActivityController<DetailsActivity> controller = Backend.beforeTasks(() -> {
            ActivityController<DetailsActivity> left = Robolectric.buildActivity(DetailsActivity.class,
                    new Intent(app, DetailsActivity.class).putExtra("video", Backend.video(1, 101, 0, 0))).setup();
            left.get().finish();
            return left.pause().stop();
        }, left -> { });
        Backend.drain();
        // After drain has delivered the late reply, a null rowsTask shows that no row loading was
        // started for the left screen.
        assertNull(((VideoDetailsFragment) controller.get().getFragmentManager().findFragmentById(R.id.details_fragment)).rowsTask);
        controller.destroy();
    }
}
