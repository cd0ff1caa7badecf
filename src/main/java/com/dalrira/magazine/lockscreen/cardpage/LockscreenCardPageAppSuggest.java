/*
 * Shows a grid of suggested apps inside a lockscreen card. The base update shows the loading state
 * and calls updateState, which runs mTask on a background pool. The task refreshes the suggestion
 * manager and fetches a list; onSuccess copies it into the shared static list and calls
 * updateView. updateView drops unusable entries, refreshes the grid through mAdapter and reports
 * the shown package names. A task failure, or an empty list before any successful load, switches
 * the card to the error state.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrira.magazine.R;
import com.dalrira.magazine.cards.appsuggestion.AppSuggest;
import com.dalrira.magazine.cards.appsuggestion.AppSuggestManager;
import com.dalrira.magazine.lockscreen.CustomWidgetHostViewC;
import com.dalrira.magazine.lockscreen.LockscreenWidget;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.welvelix.android.api.XmppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LockscreenCardPageAppSuggest extends  LockscreenCardPageImpl{


    private GridView appSuggestList;
    /**
     * Static, so one list is shared by every instance of this page; the adapter and event() both
     * read it, and only onSuccess and the filtering in updateView change it.
     */
    private static List<AppSuggest> appSuggests = new ArrayList<>();

    private CustomWidgetHostViewC.OnClickLister mOnClickLister;
    private Context mContext;
    /**
     * Passed to getAppSuggestLists when the task fetches suggestions.
     */
    public static final int MAX_RECENT_TASKS = 10;

    public LockscreenCardPageAppSuggest(@NonNull Context context) {
        super(context);
        mContext = context;
    }


    /**
     * Must run before setOnclickListner, since it creates appSuggestList; the inflated grid goes
     * into the container made by the base init, which therefore has to run first.
     */
    public void init(LockscreenWidget widget){
        super.init(widget);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.app_suggest_layout_n, null);
        appSuggestList = inflate.findViewById(R.id.app_suggest_list);
        appSuggestList.setAdapter(mAdapter);
        mContainer.addView(inflate);
        initHeadView(R.drawable.app_suggest_icon, R.string.app_suggest);
    }

    /**
     * Returns at once; the result arrives later through mTask's onSuccess or onFail.
     */
    protected void updateState() {
        ThreadPoolUtil.executeBySingle(mTask);

    }

    /**
     * Positions passed on are grid positions, which equal indexes in appSuggests because the
     * adapter maps them one to one.
     */
    public void setOnclickListner(CustomWidgetHostViewC.OnClickLister listner) {
        this.mOnClickLister=listner;
        appSuggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnClickLister.onClick(position);
            }
        });
    }

    /**
     * Cancelling the task and clearing the handler keeps a late result from updating the view and
     * stops the base class's 8-second timeout from switching to the error state.
     */
    public void onStop() {
        ThreadPoolUtil.cancel(mTask);
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void updateView(FrameLayout container) {

        // Removes each entry that is null, has no intent, or whose intent has neither an action
        // nor a component; i is stepped back after a removal so the element shifted into slot i is
        // checked too. Example: [valid, null, no action and no component] is checked at i=0, then
        // at i=1 twice, leaving [valid].
        for(int i = 0;i <  appSuggests.size();i++){
            if(appSuggests.get(i) == null || appSuggests.get(i).intent == null ||( TextUtils.isEmpty(appSuggests.get(i).intent.getAction()) && appSuggests.get(i).intent.getComponent() == null)){
                appSuggests.remove(i);
                i--;
            }
        }
        XmppLog.debug(TAG,"appSuggests.size() = " + appSuggests.size());

        // With entries left, the base updateView cancels the timeout and shows the grid; with
        // none, a card already in MODE_OK keeps its current view and any other state turns to
        // error.
        if (appSuggests.size() > 0) {
            mAdapter.notifyDataSetChanged();
            super.updateView(container);
            event();
        } else {
            if(mode==MODE_OK){
                return;
            }
            getErrorView(mDefaultView);
        }
    }

    /**
     * Background task started by updateState; doInBackground refreshes the installed list and all
     * suggestions before reading them.
     */
    private ThreadPoolUtil.Task<List<AppSuggest>> mTask = new ThreadPoolUtil.Task<List<AppSuggest>>() {

        @Override
        public List<AppSuggest> doInBackground() throws Throwable {
            List<AppSuggest> appSuggestList = null;
            XmppLog.debug(TAG,"appSuggests get data = ");
            AppSuggestManager.getInstance(mContext).reFlushInstalledlist();
            AppSuggestManager.getInstance(mContext).reFlushAll();
            try {
                // Wrapped in a synchronized list; if getAppSuggestLists throws, null is returned,
                // which onSuccess then ignores.
                appSuggestList = Collections.synchronizedList(AppSuggestManager.getInstance(mContext).getAppSuggestLists(MAX_RECENT_TASKS));
            } catch (Exception e) {
                Log.e(TAG, "doInBackground reFresh app suggest is error", e);
            }
            return appSuggestList;
        }

        @Override
        public void onSuccess(List<AppSuggest> result) {
            // A null result leaves the card unchanged, so the timeout posted by update decides
            // whether the error view appears.
            if (result == null) {
                return;
            }
            try {
                // Clearing then adding replaces the contents in place, so the adapter keeps
                // reading the same list object.
                appSuggests.clear();
                appSuggests.addAll(result);
            } catch (Exception e) {
                Log.e(TAG, "onSuccess reFresh app suggest is error", e);
            }
            updateView(mContainer);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
            // Shows the error view whatever mode the card is in.
            getErrorView(mDefaultView);
        }
    };


    /**
     * Backs the grid directly with appSuggests, so every change to that list has to be followed by
     * notifyDataSetChanged, as updateView does.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return appSuggests.size();
        }

        @Override
        public Object getItem(int position) {
            return appSuggests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView app_suggest_icon;
            TextView app_suggest_tv;

            Holder holder;
            // Rows are inflated once and their child views cached in a Holder tag, so reused rows
            // skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.app_suggest_item_layout, null);

                holder = new Holder();
                app_suggest_icon = convertView.findViewById(R.id.app_suggest_icon);
                app_suggest_tv = convertView.findViewById(R.id.app_suggest_tv);

                holder.app_suggest_icon = app_suggest_icon;
                holder.app_suggest_tv = app_suggest_tv;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            AppSuggest appSuggest = appSuggests.get(position);
            if (appSuggest != null) {
                holder.app_suggest_tv.setText(appSuggest.title);
                holder.app_suggest_icon.setImageDrawable(appSuggest.icon);
            }


            return convertView;
        }

        class Holder {
            ImageView app_suggest_icon;
            TextView app_suggest_tv;
        }
    };

    /**
     * Joins the package names of the shown entries with underscores and reports them under the
     * recent_app_module event; for packages p1, p2, p3 the parameter is p1_p2_p3, with no trailing
     * separator.
     */
    private void event() {
        //最近使用应用模块：应用列表
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < appSuggests.size(); i++) {
            names.append(appSuggests.get(i).packageName);
            if( i < appSuggests.size() - 1){
                names.append("_");
            }

        }
        Log.d(TAG,"show_app_name");
        HashMap<String,String> params = new HashMap<>();
        params.put("show_app_name",names.toString());
        ReportUtils.getInstance(mContext).onEvent("recent_app_module",params);
    }
}
