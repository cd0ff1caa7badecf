/*
 * Shows a short text in an untitled, transparent, non-dimming dialog at the bottom of the screen
 * and closes it with a Timer, in the manner of a toast. Each show() cancels any pending close task
 * and schedules a new one after showTime milliseconds, so repeated shows restart the countdown.
 * The task closes the dialog only while it is still showing and, for an Activity context, only
 * when the owner activity allows it. stopTimer ends the timer thread, and the next show creates a
 * fresh Timer.
 */
package com.dalrira.magazine.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.lock.MagazineKeyguardActivity;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.NLog;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends AlertDialog {
    public static final int LENGTH_SHORT = 1500;
    public static final int LENGTH_LONG = 3500;

    private CharSequence mText;
    private int showTime = 1500;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Context mContext;

    public ToastDialog(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window type comes from CommonUtil, which is passed the keyguard-dialog type.
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
            window.setType(CommonUtil.getWindowType(getContext(), WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // Lifts the dialog 24 dp above the bottom edge, converted to pixels for the current
            // density.
            params.y = DensityUtil.dip2px(getContext(), 24);
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_toast_layout);

        TextView mTextView = (TextView) findViewById(R.id.toast_tv);

        // A Dialog runs onCreate just once, on first show; show(CharSequence) updates later text.
        mTextView.setText(mText);
    }

    public void show(CharSequence text) {
        mText = text;
        show();
        TextView textView = (TextView) findViewById(R.id.toast_tv);
        if (textView != null) {
            textView.setText(mText);
        }
    }


    @Override
    public void show() {
        // If scheduling fails, the error is logged and the dialog still shows, but it then has no
        // automatic close.
        try {
            dismissDialog();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        super.show();
    }

    /**
     * Schedules the dialog to be dismissed after the show time.
     */
    private void dismissDialog() {
        // The Timer is created lazily so it can be rebuilt after stopTimer has nulled it.
        // Cancelling the old task keeps an earlier show from closing this one early.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread. The flag starts true, so with a non-Activity
                // context the dialog closes outright. With an Activity context, a missing or
                // finishing owner activity blocks the close, and for MagazineKeyguardActivity its
                // isExistFlag decides.
                if (isShowing() && mContext!=null) {
                    try {
                        boolean flag = true;
                        if (mContext instanceof Activity) {
                            Activity activity = getOwnerActivity();
                            if (activity != null) {
                                if (activity instanceof MagazineKeyguardActivity) {
                                    MagazineKeyguardActivity magazineKeyguardActivity = (MagazineKeyguardActivity) activity;
                                    flag = magazineKeyguardActivity.isExistFlag;
                                } else {
                                    if (activity.isFinishing()) {
                                        flag = false;
                                    }
                                }
                            } else {
                                flag = false;
                            }
                        }
                        if (flag) {
                            ToastDialog.this.dismiss();
                        }
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            }
        };
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, getShowTime());
        }
    }

    private int getShowTime() {
        return showTime;
    }

    /**
     * 显示的时间 毫秒 单位
     */
    public void setShowTime(int showTime) {
        // The new time applies from the next show; a countdown already running keeps its delay.
        this.showTime = showTime;
    }


    /**
     * Left empty so the back key does not close the dialog, in line with setCancelable(false).
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Both fields are cancelled and nulled, so the next show builds a new Timer, since a cancelled
     * Timer cannot schedule again.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


}
