/*
 * Presses TecladoActivity's key views by id and checks both outcomes of the send key: with fewer
 * than three characters it shows a toast and stays open; otherwise it finishes with RESULT_OK and
 * the typed text under "result".
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TecladoActivityTest {
    @Test
    public void returnsTheTypedTextOfThreeOrMore() {
        TecladoActivity keyboard = Robolectric.setupActivity(TecladoActivity.class);
        // Two keys give "ro", one short of the minimum of three.
        keyboard.findViewById(R.id.teclar).performClick();
        keyboard.findViewById(R.id.teclao).performClick();
        keyboard.findViewById(R.id.teclaenviar).performClick();
        assertEquals("El texto a buscar debe ser minimo 3 caracteres", ShadowToast.getTextOfLatestToast());
        assertFalse(keyboard.isFinishing());

        // The text survives the rejected send, so "ro" plus j and o makes "rojo".
        keyboard.findViewById(R.id.teclaj).performClick();
        keyboard.findViewById(R.id.teclao).performClick();
        assertEquals("rojo", keyboard.searchText.getText().toString());
        keyboard.findViewById(R.id.teclaenviar).performClick();
        ShadowActivity shadow = shadowOf(keyboard);
        assertTrue(keyboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("rojo", shadow.getResultIntent().getStringExtra("result"));
    }
}
