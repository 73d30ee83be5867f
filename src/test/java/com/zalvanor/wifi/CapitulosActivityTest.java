/*
 * Checks that two episode-list activities inflate their layouts: each must put exactly one child
 * in the content frame, and CapitulosActivity must also host a visible CapitulosFragment in
 * R.id.capitulos_fragment.
 */
package com.zalvanor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapitulosActivityTest {
    private static void assertShowsItsLayout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content holds what setContentView added, so a count of one means a layout
        // was set and the frame is not empty.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void capitulosShowsItsRowsFragment() {
        Activity activity = Robolectric.setupActivity(CapitulosActivity.class);
        assertShowsItsLayout(activity);
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.capitulos_fragment);
        assertTrue(fragment instanceof CapitulosFragment);
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void capitulos3ShowsItsLayout() {
        assertShowsItsLayout(Robolectric.setupActivity(Capitulos3Activity.class));
    }
}
