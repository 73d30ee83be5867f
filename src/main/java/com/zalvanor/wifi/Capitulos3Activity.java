package com.zalvanor.wifi;

import android.os.Bundle;

/**
 * Only inflates activity_capitulos3. Any further behavior comes from FragmentActivity.
 */
public class Capitulos3Activity extends androidx.fragment.app.FragmentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capitulos3);
    }
}
