/*
 * Displays the activity_capitulos layout and adds no behavior beyond what Activity provides.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.os.Bundle;

public class CapitulosActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capitulos);

    }

}
