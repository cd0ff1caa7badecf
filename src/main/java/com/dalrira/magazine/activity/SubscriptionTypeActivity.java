package com.dalrira.magazine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Values;

import java.util.List;

/**
 * Subscription picker: a grid of the subscription types stored in the database, filled through
 * InternalScripe at home or AbroadScripe abroad. Each toggle is written to the database by
 * MagzSubscriptAdapter; when the screen closes with a changed choice, the content of the dropped
 * types is deleted, the lock screen is told (SS_type_changed) and the images of the new choice
 * are fetched.
 */
public class SubscriptionTypeActivity extends QKActivity {
    private static final String TAG = "SubscriptionTypeActivity";

    private ISubscription mSubscription;
    private MagzSubscriptAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_type);
        setActionBarTitle(R.string.magazine_keyguard_settings_subscription_title);

        GridView gridView = (GridView) findViewById(R.id.subscription_grid);
        mAdapter = new MagzSubscriptAdapter(this, null);
        gridView.setAdapter(mAdapter);

        boolean abroad = Helper.isAbroad();
        NLog.d(TAG, "onCreate abroad = %b", abroad);
        if (abroad) {
            mSubscription = new AbroadScripe(this);
            // The server list only arrives with the network; the stored one shows first.
            ThreadPoolUtil.execute(new ThreadPoolUtil.SimpleTask<List<SSPbean>>() {
                @Override
                public List<SSPbean> doInBackground() {
                    return mSubscription.addDefaultIfNecessary(getBeansInDb());
                }

                @Override
                public void onSuccess(List<SSPbean> list) {
                    setList(list);
                }
            });
        } else {
            mSubscription = new InternalScripe(this);
        }
        mSubscription.loadData();
    }

    public List<SSPbean> getBeansInDb() {
        return mSubscription.queryDb();
    }

    /**
     * May be called from any thread; the adapter is updated on the main thread.
     */
    public void setList(final List<SSPbean> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setList(list);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && mAdapter.isChanged()) {
            NLog.d(TAG, "subscription changed");
            mAdapter.deleteUnSubscript();
            ContextHelper.sendBroadcastAsUser(this, new Intent(Values.SS_TYPE_CHANGED));
            DownloadServiceUtil.startDownloadService(this, true);
        }
    }
}
