/*
 * Checks that PinActivity, started with no extras, accepts only the signed-in userId typed on its
 * digit buttons. A wrong PIN shows a toast and leaves the screen open; the right one finishes it
 * with "entro".
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PinActivityTest {
    /**
     * Maps each character to its button by c - '0', so only strings made of the digits 0 to 9 can
     * be typed.
     */
    private static void type(PinActivity pin, String digits) {
        Button[] keys = {pin.button0, pin.button1, pin.button2, pin.button3, pin.button4,
                pin.button5, pin.button6, pin.button7, pin.button8, pin.button9};
        for (char c : digits.toCharArray()) keys[c - '0'].performClick();
    }

    @Test
    public void onlyTheAccountsPinAnswersEntro() {
        datos app = Backend.signIn();
        // As the home screens start it for request code 3: no extras.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, new Intent(app, PinActivity.class)).setup().get();
        // 1234 must differ from the signed-in userId for this to be refused: the toast shows and
        // the screen stays open.
        type(pin, "1234");
        pin.submitButton.performClick();
        assertEquals("Pin Incorrecto", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());

        // Cleared first so the correct digits are entered on their own.
        pin.clearButton.performClick();
        type(pin, String.valueOf(app.userId));
        pin.submitButton.performClick();
        ShadowActivity shadow = shadowOf(pin);
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("entro", shadow.getResultIntent().getStringExtra("result"));
    }
}
