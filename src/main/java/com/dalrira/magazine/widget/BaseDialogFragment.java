package com.dalrira.magazine.widget;

import android.app.DialogFragment;

/**
 * Base of the app's dialog fragments, shown through an Activity's getFragmentManager().
 */
public class BaseDialogFragment extends DialogFragment {
}
