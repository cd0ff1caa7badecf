/*
 * Builds and shows a dialog listing the package, fixed version strings, install directory, device
 * identifiers and vendor properties in one TextView. A COPY button puts that text on the
 * clipboard. The dialog is shown first; its width and text are set afterwards on the live window.
 * The identifier lines come from DeviceInfoUtils and the "imeiu" preference.
 */
package com.dalrira.magazine.utils;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 对话框工具类
 */
public class DialogUtils {

    public static void createDeviceInfoDialog(Context context) {
        final TextView textView = new TextView(context);
        textView.setPadding(20, 20, 10, 20);
        textView.setTextSize(12);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(textView)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    // OK adds nothing beyond the dialog's own dismissal on a button click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("COPY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboardManager = (ClipboardManager)
                                context.getApplicationContext().getSystemService(
                                        Context.CLIPBOARD_SERVICE);

                        // Copies whatever the view shows at click time, which is empty if building
                        // the text failed.
                        clipboardManager.setText(textView.getText());

                    }
                }).create();
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();
        dialog.getWindow().getWindowManager().getDefaultDisplay();
        // Attributes are read and rewritten after show(). The width becomes 90% of the default
        // display width, so 1080 px gives 972 px.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        p.width = (int) (dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);
        // Touches outside do not close the dialog; its buttons still do.
        dialog.setCanceledOnTouchOutside(false);

        StringBuilder sb = new StringBuilder();
        try {
            // The whole string is built before one setText call, so an exception anywhere leaves
            // the view empty. The path line keeps everything before the last '/', so
            // "/data/app/x/base.apk" gives "/data/app/x". The m1 line runs getImei, which
            // refreshes "imeiu" before that key is read below. A null raw slot value prints as
            // "null".
            textView.setText(sb.append("[pkg] " + context.getPackageName())
                    .append("\n" + "\n")
                    .append("[ver] 2.00.56(SL)_VER_32556908305709")
                    .append("\n" + "\n")
                    .append("[verc] 56")
                    .append("\n" + "\n")
                    .append("[qv] 2.14.3_1eb2f943")
                    .append("\n" + "\n")
                    .append("[path] " + context.getPackageCodePath().substring(0, context.getPackageCodePath().lastIndexOf("/")))
                    .append("\n" + "\n")
                    .append("[m1] " +         DeviceInfoUtils.getDeviceId(context.getApplicationContext()))
                    .append("\n" + "\n")
                    .append("[m2] " +   DeviceInfoUtils.getM2(context))
                    .append("\n" + "\n")
                    .append("[imei1] " +       DeviceInfoUtils.getIMEIsub(context.getApplicationContext(), 0))
                    .append("\n" + "\n")
                    .append("[imei2] " +        DeviceInfoUtils.getIMEIsub(context.getApplicationContext(), 1))
                    .append("\n" + "\n")
                    .append("[imeiu] " +        PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("imeiu", ""))
                    .append("\n" + "\n")
                    .append("[hwv] " +       DeviceInfoUtils.getHardwareVersion())
                    .append("\n" + "\n")
                    .append("[cpb] " +       DeviceInfoUtils.getSoftVersion())
                    .append("\n" + "\n")
                    .append("[osid] " +         DeviceInfoUtils.getChannel())
                    .append("\n" + "\n")
                    .append("[brand] " +         Build.BRAND)
                    .append("\n" + "\n")
                    .append("[model] " +         Build.MODEL)
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
