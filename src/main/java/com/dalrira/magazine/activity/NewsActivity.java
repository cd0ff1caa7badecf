/*
 * Shows the activity_news layout in a title-less window on top of OnLockscreenQKActivity; the
 * overridden onStop and onDestroy only call the base class.
 */
package com.dalrira.magazine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.NLog;

public class NewsActivity extends OnLockscreenQKActivity {

    private static final String TAG = "NewsActivity";

    /**
     * Key of an optional Intent extra carrying a scene string; onCreate looks it up only when it
     * is present.
     */
    public static final String EXTRA_SCENE = "scene";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        NLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_news);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_SCENE)) {
                intent.getStringExtra(EXTRA_SCENE);
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
