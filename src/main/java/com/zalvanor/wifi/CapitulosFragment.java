package com.zalvanor.wifi;

import androidx.leanback.app.RowsFragment;

/**
 * Declares no members, so all of its behavior is inherited from RowsFragment.
 */
public class CapitulosFragment extends RowsFragment {
}
