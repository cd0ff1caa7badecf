/*
 * Opens as a 1 by 1 pixel window at the top-left corner that takes neither focus nor touches. It
 * reports a "pull_mgz_in_ac" event carrying the caller's "from" extra and finishes within
 * onCreate. onResume finishes again if it is ever reached.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.NLog;

import java.util.HashMap;

public class EmptyActivity extends Activity {

    private static final String TAG = "EmptyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.d(TAG, "onCreate start");
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // A one-pixel window keeps the activity practically invisible while it runs.
        params.height = 1;
        params.width = 1;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        window.setAttributes(params);
        report();
        finish();
        NLog.d(TAG, "onCreate end");
    }

    private void report(){
        HashMap<String, String> args = new HashMap<>(1);
        args.put("from",getFrom());
        ReportUtils.getInstance(this).onEvent("pull_mgz_in_ac", args, true);
    }

    /**
     * Returns "intent is null" without an intent, "GiftBox" when the extra is missing or empty,
     * and "error!" if reading it throws.
     */
    private String getFrom(){
        try{
            Intent intent = getIntent();
            if(intent == null){
                return "intent is null";
            }
            String from = intent.getStringExtra("from");
            return TextUtils.isEmpty(from) ? "GiftBox" : from;
        }catch(Exception e){
            return "error!";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A second finish in case the activity is resumed before finishing completes.
        finish();
    }
}
