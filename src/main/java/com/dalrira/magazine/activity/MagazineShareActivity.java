/*
 * Starts the system image share flow from a lock-screen activity. onCreate inflates the share UI,
 * hands the activity to the ShareLayout, and registers for drawer dismissal. It then reads the
 * image Uri from the launching intent and passes an image/png ACTION_SEND intent to the layout.
 * When the resolver drawer is dismissed, the locked flag from the drawer decides, through
 * finishWhenLocked, how the activity closes.
 */
package com.dalrira.magazine.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.widget.ResolverDrawerLayout;
import com.dalrira.magazine.widget.ShareLayout;

public class MagazineShareActivity extends OnLockscreenActivity implements
        ResolverDrawerLayout.OnDismissedListener {
    private static final String TAG = "MagazineShareActivity";
    private Context mContext;
    private ShareLayout mShareLayout;
    private ResolverDrawerLayout mResolverDrawerLayout;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;

        setContentView(R.layout.global_screenshot_share_ui);

        mShareLayout = (ShareLayout)findViewById(R.id.share_resolver_container);
        // The share layout needs the activity before launchByIntent runs in initData, so this call
        // must stay ahead of initData.
        mShareLayout.setActivityHandler(this);
        mResolverDrawerLayout = (ResolverDrawerLayout)findViewById(R.id.resolver_drawer_layout);
        mResolverDrawerLayout.setOnDismissedListener(this);

        initData();
    }

    private void initData() {
        // A missing EXTRA_STREAM gives a null Uri, which is still put into the share intent
        // unchanged.
        Uri uri = (Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        showShareLayout(uri);
    }

    private void showShareLayout(Uri uri) {
        String title = mContext.getResources().getString(R.string.share);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        mShareLayout.launchByIntent(intent, title);
    }

    @Override
    public void onDismissed(boolean locked) {
        Log.d(TAG, "onDismissed");
        finishWhenLocked(locked);
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered before super.onDestroy, so the drawer stops holding this
        // activity as its callback.
        mResolverDrawerLayout.unRegisterOnDismissedListener();
        super.onDestroy();
    }
}
