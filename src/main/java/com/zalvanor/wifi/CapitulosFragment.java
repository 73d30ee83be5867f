package com.zalvanor.wifi;

import androidx.leanback.app.v_2;

/**
 * Declares no members, so all of its behavior is inherited from v_2.
 */
public class CapitulosFragment extends v_2 {
}
