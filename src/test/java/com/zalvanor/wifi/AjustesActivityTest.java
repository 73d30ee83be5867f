/*
 * Robolectric tests of the settings screen on a landscape TV configuration. They use datos filled
 * through Backend.signIn, as the start screen fills it, and check the shown account details, the
 * player choice, and the update toast.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;

import app.support.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AjustesActivityTest {
    @Test
    public void showsAccountAndModelAndStoresThePlayerChoice() {
        datos app = Backend.signIn();
        // Set to 2 first so the assertion of 1 after the click proves the click changed it.
        app.playerChoice = 2;
        AjustesActivity settings = Robolectric.setupActivity(AjustesActivity.class);
        assertEquals("Cuenta: 12341", settings.cta.getText().toString());
        assertEquals("Modelo: X96-MAX", settings.modelo.getText().toString());
        assertEquals("Software: 1.6", settings.software.getText().toString());
        assertEquals("5 Hrs", settings.horario2.getText().toString());

        settings.radio_vlc.performClick();
        assertEquals(1, app.playerChoice);
        assertEquals("1", PrefsStore.getString(app, "rep", null));
    }

    @Test
    public void updateCheckReportsTheNewerVersion() {
        Backend.signIn();
        AjustesActivity settings = Robolectric.setupActivity(AjustesActivity.class);
        settings.buttonActualiza.performClick();
        // Runs the main looper until the latest toast is the update-available text, which the
        // check shows only when the served version is above the app's version code. Fails after 15
        // s.
        Backend.await(() -> "Hay una actualizacion disponible".equals(ShadowToast.getTextOfLatestToast()));
    }
}
