package com.zalvanor.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test help: the backend stand-in, datos filled as the start fills it, and waiting for tasks. */
public final class Backend {
    private Backend() {
    }

    /** Starts the stand-in (once) and fills datos from its device activation, as Main2Activity does. */
    public static datos signIn() {
        String base = BackendStub.start();
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(base + "xml5/Activacion.php").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            datos app = (datos) RuntimeEnvironment.getApplication();
            app.setBaseUrl(base);
            app.setProfileId(answer.getInt("profileId"));
            app.setAvatarName(answer.getString("avatarName"));
            app.userName = answer.getString("userName");
            app.setUserId(answer.getInt("userId"));
            app.setVideoUrl(answer.getString("videoUrl"));
            app.setDuration(answer.getInt("duration"));
            app.setPosition(answer.getInt("position"));
            app.setTitle(answer.getString("title"));
            return app;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /** The body that the screen posted last to an endpoint, as JSON. */
    public static JSONObject posted(String endpoint) throws Exception {
        String body = BackendStub.lastBody(endpoint);
        return body == null ? null : new JSONObject(body);
    }
}
