package com.dalrira.magazine.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalrira.magazine.R;

public class WindowUtilities {

    private WindowUtilities() {
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks before a download over mobile data; the listener runs only when the user agrees.
     */
    public static void showDataNetNetworkDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.magazine_mobile_data_warning_title)
                .setMessage(R.string.magazine_mobile_data_warning_content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .show();
    }
}
