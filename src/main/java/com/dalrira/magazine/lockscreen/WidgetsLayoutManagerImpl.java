/*
 * Keeps the lockscreen's widget records in step with a widget host and hands the visible subset to
 * a list-based layout. The host's widget collection flows through setWidgets, which reuses
 * existing records by reference and builds new ones through addWidget. updateWidget then drops ad
 * views whose isNeedShow flag is false and passes the rest to the layout. mRecords holds every
 * record with a view, in host order, and mShowRecords holds only what the layout is given.
 * Listening changes refresh widgets, with ads on a frequency cycle, or strip ad views; click
 * handlers send report events and run launches after the host dismisses the keyguard.
 */
package com.dalrira.magazine.lockscreen;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.cards.appsuggestion.AppSuggest;
import com.dalrira.magazine.cards.appsuggestion.AppSuggestManager;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WidgetsLayoutManagerImpl implements LockscreenHost.Callback, WidgetsLayoutManager {
    private static final String TAG = "Wgt.WidgetsLayoutManager";

    /**
     * Binds one host widget to the view created for it and the callback registered on it, so that
     * exact callback can later be removed from the widget.
     */
    public static final class WidgetRecord {
        public LockscreenWidget widget;
        public LockscreenWidgetView widgetView;
        public LockscreenWidget.Callback callback;
    }

    /**
     * Contract for the view that renders records: updateWidget receives the whole ordered list to
     * show, while addWidget and removeWidget act on a single record.
     */
    public interface WidgetLayout {
        void addWidget(WidgetRecord r, int index);
        void removeWidget(WidgetRecord r);
        void updateWidget(ArrayList<WidgetRecord> widgets);
        void destroy();
        boolean updateResources();
        void setListening(boolean listen);

    }

    private final Context mContext;
    /**
     * Every record whose view was created, in the host's order; mShowRecords is rebuilt from it on
     * each updateWidget call.
     */
    private final ArrayList<WidgetRecord> mRecords = new ArrayList<WidgetRecord>();
    private final ArrayList<WidgetRecord> mShowRecords = new ArrayList<WidgetRecord>();
    private LockscreenWidgetHost mHost;
    private WidgetLayout mWidgetLayout;
    private boolean mListening;
    private ViewGroup mContainer;
    private ScrollView mScrollView;
    /**
     * Receives accessibility announcement messages posted by the widget callbacks created in
     * addWidget.
     */
    private final AnnounceHandler mHandler = new AnnounceHandler();
    private boolean adHasClose;

    public WidgetsLayoutManagerImpl(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;
        setupWidgetLayout();
    }

    /**
     * Inflates without attaching and then adds the view itself; the layout must hold a ListView
     * with android.R.id.list and a ScrollView with R.id.scroll_view. Calling it again adds a
     * second copy and replaces mWidgetLayout.
     */
    public void setupWidgetLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.lockscreen_widgets_list_layout,
                mContainer, false);
        mContainer.addView(v);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        mWidgetLayout = new WidgetListViewWrapper(mContext, listView);
        mScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
    }

    @Override
    public void start() {
        Log.d(TAG, "start");
        if (mHost != null) {
            mHost.removeCallback(this);
            mHost.addCallback(this);
            setWidgets(mHost.getWidgets());
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        mWidgetLayout.destroy();
        if(mHost != null) {
            mHost.removeCallback(this);
        }
        for (WidgetRecord r : mRecords) {
            r.widget.removeCallbacks();
            r.widgetView.onStop();
        }
        mRecords.clear();
        mShowRecords.clear();
    }

    @Override
    public void onWidgetsChanged() {
        setWidgets(mHost.getWidgets());
    }

    @Override
    public void setHost(LockscreenWidgetHost host) {
        mHost = host;
        mHost.addCallback(this);
        setWidgets(mHost.getWidgets());
    }

    @Override
    public void setListening(boolean listening) {
        if (mListening == listening) {
            return;
        }
        mListening = listening;
        Log.d(TAG, "setListening " + listening);
        if (mWidgetLayout != null) {
            mWidgetLayout.setListening(listening);
        }
        if (mListening) {
            // Needs mHost to be set by the time listening first turns on.
            mHost.updateReaperStatus();
            refreshAllWidgets();
            if (mScrollView != null) {
                mScrollView.smoothScrollTo(0, 0);
            }
        } else {
            removeAdFromView();
        }
    }

    /**
     * Non-ad widgets refresh on every call. Each ad widget first hides its view, then refreshes
     * only when frequencyIndex is 0. Example: frequency 3 and index 0 give 1, 2, 0 on successive
     * calls, so the ad refreshes every third call. With frequency 0 the index never moves.
     */
    public void refreshAllWidgets() {

        for (WidgetRecord r : mRecords) {

            if (r.widget instanceof CustomWidgetAd) {
                // The ad view stays out of mShowRecords until it reports isNeedShow(true) through
                // AdOnClickListner, which re-runs updateWidget.
                r.widgetView.isNeedShow = false;
                CustomWidgetAd customWidgetAd = (CustomWidgetAd) r.widget;
                if (customWidgetAd.frequency != 0) {
                    customWidgetAd.frequencyIndex++;
                    if (customWidgetAd.frequencyIndex == customWidgetAd.frequency) {
                        customWidgetAd.frequencyIndex = 0;
                    }
                }
                if (customWidgetAd.frequencyIndex == 0) {
                    r.widget.refreshState();
                }
            } else {
                r.widget.refreshState();
            }

        }
        updateWidget();
    }

    /**
     * Records stay in mRecords; only the layout entry goes and the flag is cleared, so an ad
     * returns only when its view asks again while listening.
     */
    private void removeAdFromView() {
        for (WidgetRecord r : mRecords) {
            if (r.widget instanceof CustomWidgetAd) {
                mWidgetLayout.removeWidget(r);
                r.widgetView.isNeedShow = false;
            }
        }
    }

    /**
     * Reconciles records with the host collection in its iteration order. When records exist, each
     * widget is matched by reference against a copy of the old records. Matches move back into
     * mRecords, unmatched widgets get a fresh record, and old records left unmatched are removed
     * from the layout and stopped.
     */
    public void setWidgets(Collection<LockscreenWidget> widgets) {
        if(mRecords.size() > 0){
            int index1 = 0;
            ArrayList<WidgetRecord> widgetRecords;
            // The copy lets mRecords be rebuilt from scratch while the old records are still
            // searched.
            widgetRecords = new ArrayList<WidgetRecord>(mRecords);
            mRecords.clear();
            for (LockscreenWidget w : widgets) {
                boolean find = false;
                Log.d(TAG, "setWidgets widgetRecords size:" + widgetRecords.size());
                Iterator<WidgetRecord> iterator = widgetRecords.iterator();
                while (iterator.hasNext()){
                    WidgetRecord r = iterator.next();
                    if(r.widget == w){
                        // index1 tracks how many records have been placed, so inserting there
                        // appends in host order.
                        mRecords.add(index1,r);
                        Log.d(TAG, "setWidgets widgetRecords record:" + r);
                        // Removing matches leaves widgetRecords holding only widgets the host no
                        // longer lists.
                        iterator.remove();
                        find = true;
                    }
                }
                if(!find){
                    WidgetRecord record = addWidget(w,index1);
                    // addWidget returns null when the host gives no view; stepping back before the
                    // increment below keeps index1 equal to the records placed. Example: A, B
                    // without a view, then C: A goes to 0, index1 is 1; B leaves it at 1; C goes
                    // to 1.
                    if(null == record){
                        index1--;
                    }
                    Log.d(TAG, "setWidgets index1 = "
                            + index1 + "     record = " + record);
                }
                index1++;
            }
            for (WidgetRecord r : widgetRecords) {
                if (mWidgetLayout != null) {
                    mWidgetLayout.removeWidget(r);
                }
                // Removes only the callback this record registered, leaving others on the widget.
                r.widget.removeCallback(r.callback);
                r.widgetView.onStop();
            }
            widgetRecords.clear();
            Log.d(TAG, "setWidgets mRecords = " + mRecords);
        }else{
            // First fill uses the same rule: a null record does not advance the insert index.
            int index = 0;
            for(LockscreenWidget w : widgets) {
                WidgetRecord record = addWidget(w, index);
                index++;
                if(null == record){
                    index--;
                }
                Log.d(TAG, "setWidgets index2 = "
                        + index + "     record = " + record);
            }
        }
        if (mWidgetLayout != null) {
            updateWidget();
        }
    }

    /**
     * Non-ad views are always shown; ad views only while isNeedShow is true. The layout receives
     * mShowRecords itself, which the next call clears and refills.
     */
    private void updateWidget() {
        mShowRecords.clear();
        for (WidgetRecord r : mRecords) {
            if (r.widgetView instanceof CustomWidgetHostViewAd) {
                if (r.widgetView.isNeedShow) {
                    mShowRecords.add(r);
                }
            } else {
                mShowRecords.add(r);
            }

        }
        mWidgetLayout.updateWidget(mShowRecords);
    }

    /**
     * Reached from the state callback registered in addWidget; subclasses may override it.
     */
    protected void drawWidget(WidgetRecord r) {
        r.widgetView.onStateChanged();
    }

    /**
     * May return null, in which case addWidget skips the widget entirely.
     */
    protected LockscreenWidgetView createWidgetView(LockscreenWidget widget) {
        return mHost.createWidgetView(widget);
    }


    /**
     * Intercepts RemoteViews clicks on custom widget views to send report events and to run
     * activity launches only after the keyguard is dismissed.
     */
    private class OnClickHandler implements RemoteViews.InteractionHandler {
        private CustomWidget mCustomWidget;

        OnClickHandler(CustomWidget customWidget) {
            mCustomWidget = customWidget;
        }

        @Override
        public boolean onInteraction(final View view,
                final PendingIntent pendingIntent,
                final RemoteViews.RemoteResponse response) {
            Log.v(TAG, "Widget click handler invoked for intent: " + pendingIntent);
            ComponentName componentName = pendingIntent.getIntent().getComponent();
            ComponentName customComponent = null;
            if (null != mCustomWidget) {
                customComponent = mCustomWidget.getComponent();
            }

            if (componentName != null) {
                // String.contains is true when the clicked package name occurs inside this
                // constant; such clicks are reported as recent-app clicks.
                if ("com.dalrira.magazine".contains(componentName.getPackageName())) {
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("click_app_name", componentName.getPackageName());
                    ReportUtils.getInstance(mContext).onEvent("recent_app_module", maps);
                }
            }

            if (componentName != null || customComponent != null) {
                Log.d(TAG, "MODULE_CLICK =" + customComponent);
                HashMap<String, String> maps = new HashMap<>();
                // The module event names the custom widget's own component package when it has
                // one, otherwise the clicked intent's target package.
                String packageName = customComponent != null ? customComponent.getPackageName() : componentName.getPackageName();
                maps.put("module_name", packageName);
                ReportUtils.getInstance(mContext).onEvent("module_click", maps);
            }
            // Activities are started only after the keyguard is dismissed
            if (pendingIntent.isActivity()) {
                mHost.startRunnableDismissingKeyguard(new Runnable() {

                    @Override
                    public void run() {
                        superOnClickHandler(view, pendingIntent, response);
                    }
                });
                // Returning true tells RemoteViews the click was handled, even though the launch
                // happens later inside the runnable.
                return true;
            } else {
                return superOnClickHandler(view, pendingIntent, response);
            }
        }

        /**
         * What the platform does by default, launched in fullscreen windowing mode (1).
         */
        private boolean superOnClickHandler(final View view,
                final PendingIntent pendingIntent,
                final RemoteViews.RemoteResponse response) {
            // getLaunchOptions supplies the fill-in intent and activity options for this view;
            // startPendingIntent then sends the intent with them.
            Pair<Intent, ActivityOptions> options = response.getLaunchOptions(view);
            options.second.setLaunchWindowingMode(1);
            return RemoteViews.startPendingIntent(view, pendingIntent, options);
        }
    }
    /**
     * Returns null without registering anything when the host gives no view. Otherwise registers a
     * callback, initialises the view, attaches the click listener matching the view type,
     * refreshes once, and inserts at index, which must lie between 0 and the size of mRecords.
     */
    protected WidgetRecord addWidget(final LockscreenWidget widget, int index) {
        Log.d(TAG, "addWidget widget:" + widget.getWidgetSpec());
        final WidgetRecord record = new WidgetRecord();
        record.widget = widget;
        record.widgetView = createWidgetView(widget);
        if(null == record.widgetView){
            return null;
        }
        // The callback captures this record, so a state change redraws exactly this record's view.
        LockscreenWidget.Callback callback = new LockscreenWidget.Callback() {

            @Override
            public void onStateChanged() {
                drawWidget(record);
            };

            @Override
            public void onAnnouncementRequested(CharSequence announcement) {
                if (announcement != null) {
                    mHandler.obtainMessage(AnnounceHandler.ANNOUNCE_FOR_ACCESSIBILITY,
                            announcement).sendToTarget();
                }
            }
        };
        // Kept on the record so setWidgets can later remove this exact callback.
        record.widget.addCallback(callback);
        record.callback = callback;
        record.widgetView.init(record.widget);
        if (record.widgetView instanceof CustomWidgetHostView) {
            // The cast requires that a CustomWidgetHostView always wraps a CustomWidget, or a
            // ClassCastException is thrown.
            OnClickHandler onClickHandler = new OnClickHandler(((CustomWidget) (record.widget)));
            ((CustomWidgetHostView)record.widgetView).setOnClickHandler(onClickHandler);
        }

        if (record.widgetView instanceof CustomWidgetHostViewAd) {
            ((CustomWidgetHostViewAd)record.widgetView).setOnclickListner(new AdOnClickListner(record));
        }

        if (record.widgetView instanceof CustomWidgetHostViewC) {
            ((CustomWidgetHostViewC)record.widgetView).setOnclickListner(new CardOnClickListener((CustomWidgetC)record.widget));
        }

        // The first refresh runs before the record is in mRecords; the callback already holds the
        // record, so drawing still reaches its view.
        record.widget.refreshState();
        mRecords.add(index, record);

        return record;
    }

    /**
     * Ties one ad view's close, click and visibility events to its record.
     */
    private class AdOnClickListner implements CustomWidgetHostViewAd.OnClickLister {

        private WidgetRecord r;

        public AdOnClickListner(WidgetRecord record) {
            this.r = record;
        }

        /**
         * The record stays in mRecords with its isNeedShow flag cleared, so a later updateWidget
         * leaves it out until the ad view asks to be shown again.
         */
        @Override
        public void clickClose() {
            r.widgetView.onStop();
            r.widgetView.isNeedShow = false;
            mWidgetLayout.removeWidget(r);
            adHasClose = true;
        }

        @Override
        public void clickAd() {
            // Only dismisses the keyguard; no launch happens in this method.
            mHost.startRunnableDismissingKeyguard(new Runnable() {

                @Override
                public void run() {
                    // only dismisses the keyguard
                }
            });
        }

        @Override
        public void isNeedShow(boolean need) {

            if (!mListening) {
                return;
            }
            r.widgetView.isNeedShow = need;
            updateWidget();
        }
    }

    /**
     * Reports a card click at once, then runs the matching launch once the host dismisses the
     * keyguard.
     */
    private class CardOnClickListener implements CustomWidgetHostViewC.OnClickLister {
        CustomWidgetC mCustomWidgetC;
        /**
         * At most this many suggestions are fetched; the click data is an index into that list.
         */
        private static final int MAX_RECENT_TASKS = 10;

        public CardOnClickListener(CustomWidgetC customWidget) {
            mCustomWidgetC = customWidget;
        }

        @Override
        public void onClick(final Object data) {
            final ComponentName componentName = mCustomWidgetC.getComponent();
            if (null == componentName) {
                Log.d(TAG, "onClick  ((CustomWidgetC) record.widget).getComponent() = null");
                return;
            }

            // Reported before the keyguard is dismissed, so the event is sent even if the launch
            // later finds nothing.
            event(componentName,  data);

            mHost.startRunnableDismissingKeyguard(new Runnable() {
                @Override
                public void run() {
                    String packageName = componentName.getPackageName();
                    Log.d(TAG, "dismissKeyguard runnable pkgName:" + packageName);
                    if ("com.dalrira.magazine".equals(packageName)) {
                        // For the app's own package, the click data must be an Integer, or the
                        // cast throws.
                        int index = (Integer)data;
                        appSuggestClick(index);
                    } else if ("com.dalrira.android.calendar".equals(packageName)
                            || "com.schedule.calendar".equals(packageName)
                            || "com.android.calendar".equals(packageName)) {
                        // Tries the clicked package first, then three fixed calendar packages in
                        // order; nothing starts if none resolves.
                        Intent intent = CommonUtil.getLaunchAppIntent(mContext, packageName, true);
                        if (null == intent) {
                            intent = CommonUtil.getLaunchAppIntent(mContext, "com.android.calendar", true);
                        }
                        if (null == intent) {
                            intent = CommonUtil.getLaunchAppIntent(mContext, "com.dalrira.android.calendar", true);
                        }
                        if (null == intent) {
                            intent = CommonUtil.getLaunchAppIntent(mContext, "com.schedule.calendar", true);
                        }
                        if (null != intent) {
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Re-fetches the suggestions at click time, so the index refers to the list as it is then;
         * an index past the end is ignored. On SecurityException it falls back to the package's
         * launch intent, and other exceptions are only logged.
         */
        private void appSuggestClick(int index) {
            List<AppSuggest> appSuggests = AppSuggestManager.getInstance(mContext).getAppSuggestLists(MAX_RECENT_TASKS);
            if (index >= appSuggests.size()) {
                return;
            }
            AppSuggest appSuggest = appSuggests.get(index);
            try {
                mContext.startActivity(appSuggest.intent);
            } catch (SecurityException e) {
                try {
                    NLog.w(TAG, "SecurityException", e.getMessage());
                    mContext.startActivity(mContext.getPackageManager().getLaunchIntentForPackage(appSuggest.packageName));

                } catch (Exception ee) {
                    NLog.w(TAG, "start launch intent exception", ee);
                }
            } catch (Exception e) {
                NLog.w(TAG, "appSuggestClick exception", e);
            }
        }

        /**
         * Uses the same index lookup as appSuggestClick: own-package clicks are recorded with the
         * suggested app's package, all other clicks with the card's package as module_click.
         */
        private void event(ComponentName componentName, Object data) {
         String packageName = componentName.getPackageName();
            Log.d(TAG, "dismissKeyguard runnable pkgName:" + packageName);
            if ("com.dalrira.magazine".equals(packageName)) {
                int index = (Integer) data;
                List<AppSuggest> appSuggests = AppSuggestManager.getInstance(mContext).getAppSuggestLists(MAX_RECENT_TASKS);
                if (index >= appSuggests.size()) {
                    return;
                }
                AppSuggest appSuggest = appSuggests.get(index);
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("click_app_name", appSuggest.packageName);
                ReportUtils.getInstance(mContext).onEvent("recent_app_module", maps);
            } else {
                HashMap<String, String> maps = new HashMap<>();
                maps.put("module_name", packageName);
                ReportUtils.getInstance(mContext).onEvent("module_click", maps);
            }
        }


    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs this manager.
     */
    private class AnnounceHandler extends Handler {
        /**
         * The what value of the announcement messages posted by the callbacks created in
         * addWidget.
         */
        private static final int ANNOUNCE_FOR_ACCESSIBILITY = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    }


}
