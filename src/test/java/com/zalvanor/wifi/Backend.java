package com.zalvanor.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;

import app.support.VideoItem;

import backend.BackendStub;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test help: the backend stand-in, datos filled as the start fills it, and waiting for tasks. */
public final class Backend {
    private Backend() {
    }

    /** Starts the stand-in (once) and runs the start screen until it has filled datos from the activation. */
    public static datos signIn() {
        BackendStub.start();
        ActivityController<Main2Activity> start = Robolectric.buildActivity(Main2Activity.class).setup();
        await(() -> start.get().isFinishing());
        shadowOf(start.get()).getNextStartedActivity();
        shadowOf(start.get()).getNextStartedActivityForResult();
        start.pause().stop().destroy();
        return (datos) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, moving its clock on a little at a time, until done or 15 s have passed. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the tasks already started finish their work and hand in their result. */
    public static void drain() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs step while the app's AsyncTasks are held back and checks what it gave before any of them runs. */
    public static <T> T beforeTasks(Supplier<T> step, Consumer<T> check) {
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            T made = step.get();
            check.accept(made);
            return made;
        } finally {
            gate.countDown();
        }
    }

    /** A title as the screens hand it on: its type (1 movie, 2 series), id, season and episode. */
    public static VideoItem video(int type, int videoId, int season, int episode) {
        VideoItem video = new VideoItem();
        video.type = type;
        video.videoId = videoId;
        video.season = season;
        video.episode = episode;
        return video;
    }

    /** The card on screen with this title, under view; null if none. */
    public static View cardView(View view, String title) {
        if (view instanceof ImageCardView && title.equals(String.valueOf(((ImageCardView) view).getTitleText()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cardView(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The body that the screen posted last to an endpoint, as JSON. */
    public static JSONObject posted(String endpoint) throws Exception {
        String body = BackendStub.lastBody(endpoint);
        return body == null ? null : new JSONObject(body);
    }
}
