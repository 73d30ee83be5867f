/*
 * Tests the profile-creation screen and its on-screen keyboard. Typing a name and pressing done
 * posts it to agregarUsuarioPerfil.php and opens EditarPerfilActivity for the new profile. A
 * request that fails leaves the screen open, and delete on an empty name changes nothing. Each
 * test signs in first, because the posted body carries account fields.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CrearPerfilActivityTest {
    @Test
    public void doneCreatesTheProfileAndOpensItsEditor() throws Exception {
        Backend.signIn();
        // The check passed to beforeTasks sees the avatar still empty just after setup, and the
        // await below needs it loaded, so together they show the avatar arrives after creation.
        CrearPerfilActivity screen = Backend.beforeTasks(() -> Robolectric.buildActivity(CrearPerfilActivity.class, new Intent()).setup().get(),
                s -> assertNull(s.avatarView.getDrawable()));
        Backend.await(() -> screen.avatarView.getDrawable() != null);
        // These clicks must spell "Ana", the name asserted in the posted body: shift, a, shift, n,
        // a.
        screen.findViewById(R.id.teclamayusa).performClick();
        screen.findViewById(R.id.teclaaa).performClick();
        screen.findViewById(R.id.teclamayusa).performClick();
        screen.findViewById(R.id.teclana).performClick();
        screen.findViewById(R.id.teclaaa).performClick();
        screen.findViewById(R.id.teclahechoa).performClick();
        Backend.await(screen::isFinishing);

        JSONObject body = Backend.posted("agregarUsuarioPerfil.php");
        assertEquals(1234, body.getInt("cta"));
        assertEquals("zv01", body.getString("c"));
        assertEquals("Ana", body.getString("usuario"));
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditarPerfilActivity.class.getName(), editor.getComponent().getClassName());
        // The new profile id must split back into the account, e.g. 12341 / 10 is 1234 and 12341 %
        // 10 is 1, which is above zero.
        int profile = editor.getIntExtra("perfil", 0);
        assertEquals(1234, profile / 10);
        assertTrue(profile % 10 > 0);
        assertEquals("Ana", editor.getStringExtra("navatar"));
        assertEquals("avatar11.png", editor.getStringExtra("savatar"));
    }

    @Test
    public void aFailedRequestLeavesTheScreenOpen() {
        datos app = Backend.signIn();
        CrearPerfilActivity screen = Robolectric.buildActivity(CrearPerfilActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.teclaaa).performClick();
        String baseUrl = app.baseUrl;
        // A loopback port makes the create request fail; the finally restores the base URL because
        // the application object outlives this test.
        app.baseUrl = "https://127.0.0.1:1/";
        try {
            screen.findViewById(R.id.teclahechoa).performClick();
            // No reply is expected here, so the wait is a fixed two seconds rather than a
            // condition on the screen.
            long end = System.currentTimeMillis() + 2000;
            Backend.await(() -> System.currentTimeMillis() > end);
        } finally {
            app.baseUrl = baseUrl;
        }
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deleteOnAnEmptyNameChangesNothing() {
        Backend.signIn();
        CrearPerfilActivity screen = Robolectric.buildActivity(CrearPerfilActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.teclaeliminara).performClick();
        assertEquals("", screen.typedText);
        assertEquals("", ((TextView) screen.findViewById(R.id.usuarioa)).getText().toString());
    }
}
