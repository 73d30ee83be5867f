/*
 * Tests a dialog activity that answers its caller with an int "result". A key press finishes it at
 * once with 1. With no key, a seconds counter runs down on the main looper and it finishes with 2.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogoActivityTest {
    @Test
    public void aKeyAnswersOne() {
        DialogoActivity activity = Robolectric.setupActivity(DialogoActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void thirtySecondsAnswerTwo() {
        DialogoActivity activity = Robolectric.setupActivity(DialogoActivity.class);
        // The counter runs on the main looper, so idleFor moves it on without real waiting; ten
        // seconds in, the label reads 19.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("Segundos: 19", activity.t_dialogo.getText().toString());
        // 21 more seconds makes 31 in all, past the end of the count, so the activity must have
        // finished with 2.
        shadowOf(Looper.getMainLooper()).idleFor(21, TimeUnit.SECONDS);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("result", 0));
    }
}
