/*
 * Shows the settings layout and nothing more; it keeps no state and handles no input.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.os.Bundle;

public class SettingsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
