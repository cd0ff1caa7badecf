/*
 * Builds the confirmation dialog shown before data is cleared and reports the user's choice
 * through the DialogClick callback. In abroad run mode it uses the AndroidX AlertDialog; otherwise
 * it uses the QKAlertDialog builder. Both variants carry the same title, message and Cancel/OK
 * buttons. The dialog comes back unshown, so the caller must call show().
 */
package com.dalrira.magazine.dataclear;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.QKCommRunMode;

public class DialogUtil {

    /**
     * Receives the button the user pressed; each click calls exactly one of these methods, after
     * the dialog has been cancelled.
     */
    public interface DialogClick {
        void clickCancel();

        void clickOk();
    }

    /**
     * dialogClick is used without a null check inside every click listener, so a caller must pass
     * a non-null callback or the first click will throw.
     */
    public static Dialog creatClearDataTipDialog(Context context, final DialogClick dialogClick) {
       if(QKCommRunMode.getDefault().isAbroad()){
           return new AlertDialog.Builder(context)
                   .setTitle(R.string.clear_data_dlg_title)
                   .setMessage(R.string.clear_data_dlg_text)
                   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // The dialog is cancelled before the callback runs, so the callback
                           // starts with the dialog already closing.
                           dialog.cancel();
                           dialogClick.clickCancel();
                       }
                   })
                   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                           dialogClick.clickOk();
                       }
                   })
                   .create();
       }
        // Non-abroad mode falls through to this builder, which receives the second argument
        // unchanged.
        return new QKAlertDialog.Builder(context, 5)
                .setTitle(R.string.clear_data_dlg_title)
                .setMessage(R.string.clear_data_dlg_text)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialogClick.clickCancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialogClick.clickOk();
                    }
                })
                .create();
    }

}
