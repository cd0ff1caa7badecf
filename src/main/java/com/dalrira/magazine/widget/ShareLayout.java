package com.dalrira.magazine.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Share picker: lists the apps that accept a share intent (R.id.share_grid, one R.layout.share_item
 * per app) under a title (R.id.share_title) and sends the intent to the one picked. A tap outside
 * the layout's children reports a dismissal.
 */
public class ShareLayout extends FrameLayout {
    private static final String TAG = "ShareLayout";

    public interface Callback {
        void onItemClick();

        void onDismiss();
    }

    private final List<ResolveInfo> mTargets = new ArrayList<>();
    private final TargetAdapter mAdapter = new TargetAdapter();
    private TextView mTitleView;
    private Intent mIntent;
    private Callback mCallback;
    private Activity mActivity;
    private boolean mDownOutside;

    public ShareLayout(Context context) {
        super(context);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.share_title);
        GridView gridView = (GridView) findViewById(R.id.share_grid);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startTarget(mTargets.get(position));
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * With an activity set, the picked app is started from it and the activity then finishes.
     */
    public void setActivityHandler(Activity activity) {
        mActivity = activity;
    }

    public void launchByIntent(Intent intent, String title) {
        mIntent = intent;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        List<ResolveInfo> targets = getContext().getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Log.d(TAG, "launchByIntent targets = " + targets.size());
        mTargets.clear();
        mTargets.addAll(targets);
        mAdapter.notifyDataSetChanged();
    }

    private void startTarget(ResolveInfo target) {
        Intent intent = new Intent(mIntent);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.d(TAG, "startTarget " + intent.getComponent());
        if (mActivity != null) {
            mActivity.startActivity(intent);
            mActivity.finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        if (mCallback != null) {
            mCallback.onItemClick();
        }
    }

    /**
     * A tap that starts and ends outside every child (outside the content panel) dismisses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownOutside = ResolverDrawerLayout.isOutsideChildren(this, event.getX(), event.getY());
                return mDownOutside || super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                if (mDownOutside && ResolverDrawerLayout.isOutsideChildren(this, event.getX(), event.getY())) {
                    mDownOutside = false;
                    if (mCallback != null) {
                        mCallback.onDismiss();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownOutside = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private class TargetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTargets.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return mTargets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.share_item, parent, false);
            }
            PackageManager pm = getContext().getPackageManager();
            ResolveInfo target = mTargets.get(position);
            ((ImageView) view.findViewById(R.id.share_item_icon)).setImageDrawable(target.loadIcon(pm));
            ((TextView) view.findViewById(R.id.share_item_label)).setText(target.loadLabel(pm));
            return view;
        }
    }
}
