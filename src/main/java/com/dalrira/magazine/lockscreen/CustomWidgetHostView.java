/*
 * Shows a CustomWidget's RemoteViews on the lock screen. State changes are posted to a main-looper
 * handler, which reads the widget's component and RemoteViews and applies them. A layout is reused
 * when its id matches, and otherwise inflated. Null views show a loading placeholder, and any
 * failure shows an invisible error view. A delayed message turns a placeholder still shown after
 * DELAY_TIME into the error view and reports a failure, while successful content reports a
 * throttled "module_show" event.
 */
package com.dalrira.magazine.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.cards.appsuggestion.AppSuggestUtils;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Hosts the RemoteViews of a {@link CustomWidget} on the lock screen.
 */

public class CustomWidgetHostView extends LockscreenWidgetView {


    static final String TAG = "Wgt.CustomWidgetHostView";
    static final boolean DEBUG = true;
    static final boolean CROSSFADE = false;

    static final int FADE_DURATION = 1000;

    View mView;
    /**
     * Tracks what mView holds: NOINIT before the first update, then CONTENT, ERROR or DEFAULT (the
     * loading placeholder); several early returns compare against it.
     */
    int mViewMode = VIEW_MODE_NOINIT;
    /**
     * Layout id of the RemoteViews last applied; -1 never matches a real id, so the first update
     * and any update after the placeholder inflate fresh.
     */
    int mLayoutId = -1;
    Bitmap mOld;
    Paint mOldPaint = new Paint();
    Context mContext;
    Context mRemoteContext;
    long mFadeStartTime = -1;

    static final int VIEW_MODE_NOINIT = 0;
    static final int VIEW_MODE_CONTENT = 1;
    static final int VIEW_MODE_ERROR = 2;
    static final int VIEW_MODE_DEFAULT = 3;

    /**
     * Milliseconds the placeholder may stay before the handler replaces it with the error view and
     * reports a failure.
     */
    static final int DELAY_TIME = 10000;

    static final LayoutInflater.Filter sInflaterFilter = new LayoutInflater.Filter() {
        public boolean onLoadClass(Class clazz) {
            return clazz.isAnnotationPresent(RemoteViews.RemoteView.class);
        }
    };

    private RemoteViews.InteractionHandler mOnClickHandler;
    private CancellationSignal mLastExecutionSignal;
    private CustomWidget mWidget;
    private final H mHandler = new H();
    private Executor mAsyncExecutor;
    private ComponentName mComponentName;

    public CustomWidgetHostView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void init(LockscreenWidget widget) {
        // widget must be a CustomWidget, or the cast throws.
        mWidget = (CustomWidget) widget;

        Log.d(TAG,getLogBody()+ "init "+ mWidget.getComponent());
    }

    @Override
    public void onStateChanged() {
        // Only a message is posted here; the views are read and applied on the main looper in
        // handleStateChanged.
        mHandler.obtainMessage(H.STATE_CHANGED).sendToTarget();
    }

    private void handleStateChanged() {
        // mComponentName is set before applying so the placeholder and the report events can use
        // it.
        mComponentName = mWidget.getComponent();
        updateAppWidget(mWidget.getRemoteViews());
    }

    /**
     * Set the handler for user touch interactions
     *
     * The object that will be used to handle user interactions in the remoteView
     * hierarchy. Defaults to the autonomous actions hadled by the RemoteViews
     * object itself.
     *
     * @param handler RemoteViews.InteractionHandler instance
     */
    public void setOnClickHandler(RemoteViews.InteractionHandler handler) {
        mOnClickHandler = handler;
    }

    @Override
    public void onStop() {
        mOnClickHandler = null;
        if (mLastExecutionSignal != null) {
            mLastExecutionSignal.cancel();
        }
        // Clears every pending message, so no queued timeout, failure report or show event runs
        // after stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (final RuntimeException e) {
            // A RuntimeException from a child's layout replaces the remote view with the error
            // view, measured exactly to this view's current size, and sets ERROR mode.
            Log.e(TAG, getLogBody()+ "Remote provider threw runtime exception, using error view instead.", e);
            removeViewInLayout(mView);
            View child = getErrorView();
            prepareView(child);
            addViewInLayout(child, 0, child.getLayoutParams());
            measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            child.layout(0, 0, child.getMeasuredWidth() + mPaddingLeft + mPaddingRight,
                    child.getMeasuredHeight() + mPaddingTop + mPaddingBottom);
            mView = child;
            mViewMode = VIEW_MODE_ERROR;
        }
    }

    /*
     * Creates a restricted context of the widget's package for inflating its updates.
     * @return the package context, or mContext if the package is not found
     */
    protected Context getRemoteContext() {
        try {
            String packageNameof= mWidget.getComponent().getPackageName();
            ApplicationInfo info= mContext.getPackageManager().getApplicationInfo(packageNameof, 0);
            // The result is kept in mRemoteContext; a missing package falls back to the host
            // context.
            return mContext.createApplicationContext(info,
                    Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, getLogBody()+ "Package name " + mWidget.getComponent().getPackageName() + " not found");
            return mContext;
        }
    }

    /**
     * Prepare the given view to be shown. This might include adjusting
     * {@link FrameLayout.LayoutParams} before inserting.
     */
    protected void prepareView(View view) {
        // Take requested dimensions from child, but apply default gravity.
        FrameLayout.LayoutParams requested = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The child's params must be FrameLayout params or null; null becomes MATCH_PARENT in both
        // directions, and gravity is always forced to center.
        if (requested == null) {
            requested = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }

        requested.gravity = Gravity.CENTER;
        view.setLayoutParams(requested);
    }

    public void setExecutor(Executor executor) {
        // Cancels pending async inflation so an older request cannot deliver its view after the
        // executor changes.
        if (mLastExecutionSignal != null) {
            // Cancel pending async inflation.
            mLastExecutionSignal.cancel();
            mLastExecutionSignal = null;
        }
        mAsyncExecutor = executor;
    }

    public void updateAppWidget(RemoteViews remoteViews) {
        // Always takes the synchronous path, whatever executor is set.
        applyRemoteViews(remoteViews, false /* allowAsync */);
    }

    protected void applyRemoteViews(RemoteViews remoteViews, boolean useAsyncIfPossible) {
        Log.d(TAG, getLogBody()+ "updateAppWidget called remoteViews:"+remoteViews);
        boolean recycled = false;
        View content = null;
        Exception exception = null;

        // A newer update always wins: an in-flight async apply is cancelled first.
        if (mLastExecutionSignal != null) {
            mLastExecutionSignal.cancel();
            mLastExecutionSignal = null;
        }
        if (remoteViews == null) {
            // Repeated null updates while the placeholder is up return early without rebuilding it
            // or restarting the timeout.
            if (mViewMode == VIEW_MODE_DEFAULT) {
                // We've already done this -- nothing to do.
                return;
            }
            content = getDefaultView();
            mLayoutId = -1;
            mViewMode = VIEW_MODE_DEFAULT;
        } else if (useAsyncIfPossible && mAsyncExecutor != null) {
            inflateAsync(remoteViews);
            return;
        } else {
            mRemoteContext = getRemoteContext();
            int layoutId = remoteViews.getLayoutId();

            // If our stale view has been prepared to match active, and the new
            // layout matches, try recycling it
            if (content == null && layoutId == mLayoutId) {
                try {
                    remoteViews.reapply(mContext, mView, mOnClickHandler);
                    content = mView;
                    mHandler.sendEmptyMessage(H.STATE_TIME_SHOW);
                    mViewMode = VIEW_MODE_CONTENT;
                    if (DEBUG) Log.d(TAG, getLogBody()+ "was able to recycle existing layout");
                    recycled = true;
                } catch (RuntimeException e) {
                    exception = e;
                }
            }

            // Try normal RemoteView inflation
            if (content == null) {
                try {
                    content = remoteViews.apply(mContext, this, mOnClickHandler);
                    mViewMode = VIEW_MODE_CONTENT;
                    if (DEBUG) Log.d(TAG, getLogBody()+ "had to inflate new layout");
                } catch (RuntimeException e) {
                    exception = e;
                }
            }

            // Mode is set to CONTENT even if both attempts failed; content then stays null and
            // applyContent swaps in the error view.
            mLayoutId = layoutId;
            mViewMode = VIEW_MODE_CONTENT;
        }

        applyContent(content, recycled, exception);

        updateContentDescription(mWidget);
        // Only one timeout is ever pending: the old one is removed and a new one, carrying any
        // exception, fires DELAY_TIME later; the handler acts on it only if the mode then is
        // DEFAULT or ERROR.
        mHandler.removeMessages(H.STATE_DEFUALT_CHANGE);
        Message msg = Message.obtain();
        msg.what = H.STATE_DEFUALT_CHANGE;
        msg.obj = exception;
        mHandler.sendMessageDelayed(msg,DELAY_TIME);
    }

    private void applyContent(View content,boolean recycled,Exception exception) {
        // Null content means inflation failed; if the error view is already up nothing changes,
        // otherwise it is built and mode becomes ERROR.
        if (content == null) {
            if (mViewMode == VIEW_MODE_ERROR) {
                // We've already done this -- nothing to do.
                return;
            }
            Log.w(TAG, getLogBody()+ "updateAppWidget couldn't find any view, using error view", exception);
            content = getErrorView();
            mViewMode = VIEW_MODE_ERROR;
        }
        // A recycled view is already mView and attached, so only new views are prepared and added.
        if (!recycled) {
            Log.d(TAG, getLogBody()+ "applyContent addView");
            prepareView(content);
            addView(content);
        }

        // Leaving the placeholder cancels its timeout, so content that arrives asynchronously
        // before DELAY_TIME prevents the failure report.
        if (mViewMode != VIEW_MODE_DEFAULT) {
            mHandler.removeMessages(H.STATE_DEFUALT_CHANGE);
        }

        if (mViewMode==VIEW_MODE_CONTENT){
            Log.d(TAG, getLogBody()+ "applyContent module_show = " + mComponentName);
            mHandler.sendEmptyMessage(H.STATE_TIME_SHOW);
        }

        // The previous view is removed only after the new one is added, and only if they differ.
        if (mView != content) {
            Log.d(TAG, getLogBody()+ "applyContent removeView");
            removeView(mView);
            mView = content;
        }
    }

    /**
     * Reports which package's module became visible; nothing is sent until a component is known.
     */
    private void eventModuleShow() {
        if (mComponentName==null)return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("module_name", mComponentName.getPackageName());
        ReportUtils.getInstance(mContext).onEvent("module_show", map);
    }


    private class ViewApplyListener implements RemoteViews.OnViewAppliedListener {
        private final RemoteViews mViews;
        private final int mLayoutId;
        private final boolean mIsReapply;

        public ViewApplyListener(RemoteViews views, int layoutId, boolean isReapply) {
            mViews = views;
            mLayoutId = layoutId;
            mIsReapply = isReapply;
        }

        @Override
        public void onViewApplied(View v) {
            if (DEBUG) Log.d(TAG, getLogBody()+ "onViewApplied");
            // Records the id from when the request began, so the next update with that layout can
            // reapply.
            CustomWidgetHostView.this.mLayoutId = mLayoutId;
            mViewMode = VIEW_MODE_CONTENT;
            // For a reapply the listener passes recycled=true, because the view is mView already
            // attached, and it is not added again.
            applyContent(v, mIsReapply, null);
        }

        @Override
        public void onError(Exception e) {
            // A failed async reapply falls back to a full async inflate; a failed inflate shows
            // the error view.
            if (mIsReapply) {
                mLastExecutionSignal = mViews.applyAsync(mContext, CustomWidgetHostView.this,
                        mAsyncExecutor, new ViewApplyListener(mViews, mLayoutId, false),
                        mOnClickHandler);
            } else {
                applyContent(null, false /* recycled */, e);
            }
        }
    }

    private void inflateAsync(RemoteViews remoteViews) {
        // Prepare a local reference to the remote Context.
        mRemoteContext = getRemoteContext();

        // Try recycling existing RemoteViews
        int layoutId = remoteViews.getLayoutId();
        // Async reapply is tried only with a matching layout and an existing view; a synchronous
        // exception here is ignored so the inflate below runs.
        if (layoutId == mLayoutId && mView != null) {
            try {
                mLastExecutionSignal = remoteViews.reapplyAsync(mContext, mView, mAsyncExecutor,
                        new ViewApplyListener(remoteViews, mLayoutId, true), mOnClickHandler);
            } catch (Exception e) {
                // Reapply failed. Try apply
            }
        }

        // applyRemoteViews always cleared the signal beforehand, so null here means no reapply was
        // started.
        if (mLastExecutionSignal == null) {
            mLastExecutionSignal = remoteViews.applyAsync(mContext, this, mAsyncExecutor,
                    new ViewApplyListener(remoteViews, layoutId, false),
                    mOnClickHandler);
        }
    }

    /**
     * Process data-changed notifications for the specified view in the specified
     * set of RemoteViews.
     */
    void viewDataChanged(int viewId) {
        View v = findViewById(viewId);
        // Plain adapters are told directly; an AdapterView with no adapter yet defers the
        // notification until its remote adapter connects.
        if ((v != null) && (v instanceof AdapterView<?>)) {
            AdapterView<?> adapterView = (AdapterView<?>) v;
            Adapter adapter = adapterView.getAdapter();
            if (adapter instanceof BaseAdapter) {
                BaseAdapter baseAdapter = (BaseAdapter) adapter;
                baseAdapter.notifyDataSetChanged();
            } else if (adapter == null && adapterView instanceof RemoteViewsAdapter.RemoteAdapterConnectionCallback) {
                // If the adapter is null, it may mean that the RemoteViewsAdapter
                // has not yet connected to its associated service, and hence the
                // adapter hasn't been set. In this case, we need to defer the
                // notify call until a successful connection has been made.
                RemoteViewsAdapter.RemoteAdapterConnectionCallback callback =
                        (RemoteViewsAdapter.RemoteAdapterConnectionCallback) adapterView;
                callback.deferNotifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    protected View getDefaultView() {
        // Placeholder with a progress bar and the loading text, plus the module's icon and label
        // when the component resolves to a service.
        View defaultView = LayoutInflater.from(mContext).inflate(R.layout.app_widget_default_and_failed_layout, null);
        ProgressBar progressBar = (ProgressBar) defaultView.findViewById(R.id.data_progress);
        progressBar.setVisibility(VISIBLE);

        TextView describe_tv = (TextView) defaultView.findViewById(R.id.describe_tv);
        describe_tv.setText(R.string.data_loading);
        describe_tv.setVisibility(VISIBLE);

        ServiceInfo serviceInfo = getServiceInfo();
        Log.d(TAG, getLogBody()+ "getDefaultView serviceInfo = " + serviceInfo);
        if (serviceInfo!=null){
            final PackageManager pm = mContext.getPackageManager();
            String moduleTile = (String) serviceInfo.loadLabel(pm);
            Drawable icon = serviceInfo.loadIcon(pm);
            ImageView iconView = (ImageView) defaultView.findViewById(R.id.app_module_icon);
            TextView titleView = (TextView) defaultView.findViewById(R.id.app_module_title);
            iconView.setImageDrawable(icon);
            titleView.setText(moduleTile);
        }
        return defaultView;
    }

    protected View getErrorView() {
        // The error view is invisible and transparent, so a failed module takes no space instead
        // of showing an error.
        View tv = new View(mContext);
        tv.setVisibility(GONE);
        tv.setBackgroundColor(Color.argb(0,0,0,0));
        return tv;
    }

    private void updateContentDescription(CustomWidget cw) {
    }

    private ServiceInfo getServiceInfo(){
        // The component is resolved through AppSuggestUtils; a null ResolveInfo gives a null
        // ServiceInfo and the placeholder keeps its default icon and title.
        ResolveInfo resolveInfo = AppSuggestUtils.getResolveInfo(mContext, mComponentName);
        Log.d(TAG, getLogBody()+ "getServiceInfo resolveInfo = "+resolveInfo);
        return resolveInfo == null ? null : resolveInfo.serviceInfo;
    }

    private void eventFail(){
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends a "modules_request" event whose "fail" value is the component's package.
        map.put("fail", mComponentName.getPackageName());
        ReportUtils.getInstance(mContext).onEvent("modules_request", map);
    }


    /**
     * Runs on the main looper, so view changes and report events stay on the UI thread whatever
     * thread posts the messages.
     */
    private class H extends Handler {
        private static final int STATE_CHANGED = 1;
        private static final int STATE_DEFUALT_CHANGE = 2;
        private static final int STATE_TIME_SHOW = 3;

        private static final long ASYNC_EVENT_DELAY_TIME = 3000L;

        private long lastTime;

        public H() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATE_CHANGED) {
                handleStateChanged();
            } else if (msg.what == STATE_DEFUALT_CHANGE) {
                Log.d(TAG, getLogBody()+ "STATE_DEFUALT_CHANGE mViewMode:" + mViewMode);
                // After the timeout, a placeholder still showing becomes the error view; any mode
                // other than CONTENT, including ERROR, then reports a failure.
                if (mViewMode == VIEW_MODE_DEFAULT){
                    Exception exception = (Exception) msg.obj;
                    applyContent(null /* content */, false /* recycled */, exception);
                }
                if (mViewMode!=VIEW_MODE_CONTENT){
                    eventFail();
                }
            } else if (msg.what == STATE_TIME_SHOW){
                long now = System.currentTimeMillis();
                // Throttles show events to one per 3000 ms: lastTime starts at 0 so the first
                // fires, and a second message 1000 ms later is dropped; a reapply posts two
                // messages, and the second is dropped this way.
                if (now-lastTime>ASYNC_EVENT_DELAY_TIME){
                    eventModuleShow();
                    lastTime = now;
                }
            }
        }
    }

    private String getLogBody() {
        // Identity hash in hex, prefixed to log lines to tell host view instances apart.
        return Integer.toHexString(System.identityHashCode(this)) + " ";
    }

}
