/*
 * Shows the activity_details layout with no behavior of its own; onResume only calls the base
 * class.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.os.Bundle;

public class DetailsActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
