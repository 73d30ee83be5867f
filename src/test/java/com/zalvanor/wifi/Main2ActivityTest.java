/*
 * Checks the activation start screen against the backend stub. While the device is unlinked, the
 * screen posts Activacion.php and stays open counting down. Once linked, it fills datos from the
 * answer and opens Home2Activity; if it is never linked, it closes after 100 seconds without
 * opening anything.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.support.PrefsStore;

import backend.BackendStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Main2ActivityTest {
    @Test
    public void theStartFillsDatosFromTheActivationAndOpensTheHome() {
        String base = BackendStub.start();
        // The "rep" preference stored as "2" is expected back from datos as getPlayerChoice() 2.
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "rep", "2");
        BackendStub.setDeviceLinked(false);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Backend.await(() -> BackendStub.lastBody("Activacion.php") != null);
        // Five seconds unlinked must not close the screen; linking afterwards lets a later check
        // finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
        BackendStub.setDeviceLinked(true);
        Backend.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home2Activity.class.getName(), next.getComponent().getClassName());
        datos app = (datos) activity.getApplicationContext();
        // datos keeps the base URL the stub returned from start().
        assertEquals(base, app.getBaseUrl());
        assertEquals(12341, app.getProfileId());
        assertEquals("zv01", app.getAvatarName());
        assertEquals("X96-MAX", app.getModel());
        assertEquals(4321, app.userId);
        assertEquals("ZGVtbzpkZW1v", app.credential);
        assertEquals(100234, app.getDuration());
        assertEquals(500781, app.getPosition());
        assertEquals("Zalvanor", app.title);
        assertEquals(2, app.getPlayerChoice());
    }

    private static int secondsLeft(Main2Activity activity) {
        // Strips the label and parses the rest as seconds; any other label text makes parseInt
        // throw.
        return Integer.parseInt(activity.countdownText.getText().toString().replace("Segundos Faltantes: ", ""));
    }

    @Test
    public void beforeActivationTheCountdownRunsAndTheScreenClosesAfter100Seconds() {
        BackendStub.start();
        BackendStub.setDeviceLinked(false);
        try {
            Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
            Backend.await(() -> BackendStub.lastBody("Activacion.php") != null);
            int before = secondsLeft(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // 30 s of looper time must take exactly 30 off the shown count.
            assertEquals(before - 30, secondsLeft(activity));
            assertFalse(activity.isFinishing());
            // 30 + 71 = 101 s passes the 100 s limit by one second; no started activity shows the
            // screen closed without opening the home.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Relinked in finally because the stub's link flag is shared with later tests.
            BackendStub.setDeviceLinked(true);
        }
    }
}
