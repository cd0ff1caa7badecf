/*
 * Finishes itself right after setting its layout in onCreate, so launching it shows a window only
 * momentarily.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrira.magazine.R;

public class TransEmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_empty);
        finish();
    }
}
