/*
 * Fills a ten-slot app-suggestion widget layout. When the host starts listening, refresh rebuilds
 * the suggestion list through AppSuggestManager into a static field, binds icons, titles and
 * launch intents into RemoteViews, reports the shown package names, and then pushes the views with
 * updateWidget. The list must be fetched before binding and reporting, because both read that
 * shared field.
 */
package com.dalrira.magazine.service;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrira.magazine.R;
import com.dalrira.magazine.cards.appsuggestion.AppSuggest;
import com.dalrira.magazine.cards.appsuggestion.AppSuggestManager;
import com.dalrira.magazine.lockscreen.libraries.WidgetService;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;

import java.util.HashMap;
import java.util.List;

public class AppSuggestionsWidgetService extends WidgetService {
    private static final String TAG = "AppSuggestionsWidgetService";
    /**
     * Slot count; each of the three id arrays below must hold this many entries, because refresh
     * indexes them up to it.
     */
    private static final int MAX_RECENT_TASKS = 10;
    /**
     * Static, so every instance shares the latest list, and event reads it after refresh has
     * stored it.
     */
    private static List<AppSuggest> appSuggests;
    private int[] itemIds = {R.id.app_suggest_item_1, R.id.app_suggest_item_2, R.id.app_suggest_item_3, R.id.app_suggest_item_4, R.id.app_suggest_item_5,
            R.id.app_suggest_item_6, R.id.app_suggest_item_7, R.id.app_suggest_item_8, R.id.app_suggest_item_9, R.id.app_suggest_item_10};
    private int[] iconIds = {R.id.app_suggest_icon_1, R.id.app_suggest_icon_2, R.id.app_suggest_icon_3, R.id.app_suggest_icon_4, R.id.app_suggest_icon_5, R.id.app_suggest_icon_6,
            R.id.app_suggest_icon_7, R.id.app_suggest_icon_8, R.id.app_suggest_icon_9, R.id.app_suggest_icon_10};
    private int[] tvIds = {R.id.app_suggest_tv_1, R.id.app_suggest_tv_2, R.id.app_suggest_tv_3, R.id.app_suggest_tv_4, R.id.app_suggest_tv_5,
            R.id.app_suggest_tv_6, R.id.app_suggest_tv_7, R.id.app_suggest_tv_8, R.id.app_suggest_tv_9, R.id.app_suggest_tv_10};

    public AppSuggestionsWidgetService() {
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Log.d(TAG, "onStartListening");
        refresh(this);
    }

    public void refresh(Context context) {
        getAppSuggests(context);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_suggest_layout);
        views.setTextViewText(R.id.app_suggest_title, getString(R.string.app_suggest));
        views.setImageViewResource(R.id.app_suggest_title_icon, R.drawable.app_suggest_icon);
        // An empty list shows the empty text and hides both rows.
        if (appSuggests.size() > 0) {
            views.setViewVisibility(R.id.empty_tv, View.GONE);
            views.setViewVisibility(R.id.add_suggest_lay_1, View.VISIBLE);
            for (int i = 0; i < MAX_RECENT_TASKS; i++) {
                if (i < appSuggests.size()) {
                    views.setViewVisibility(itemIds[i], View.VISIBLE);
                    AppSuggest appSuggest = appSuggests.get(i);
                    // The suggestion's Drawable icon is converted to a Bitmap for
                    // setImageViewBitmap.
                    Bitmap iconBitmap = CommonUtil.drawable2Bitmap(appSuggest.icon);
                    views.setImageViewBitmap(iconIds[i], iconBitmap);
                    views.setTextViewText(tvIds[i], appSuggest.title);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 200, appSuggests.get(i).intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(itemIds[i], pendingIntent);
                } else {
                    // With five or fewer apps, unused slots six to ten are GONE, so the second row
                    // collapses; other unused slots stay INVISIBLE and keep their space. For
                    // example, 3 apps leave slots 4–5 invisible and 6–10 gone, and 7 apps leave
                    // slots 8–10 invisible.
                    if (appSuggests.size() <= MAX_RECENT_TASKS / 2 && i >= MAX_RECENT_TASKS / 2) {
                        views.setViewVisibility(itemIds[i], View.GONE);
                    } else {
                        views.setViewVisibility(itemIds[i], View.INVISIBLE);
                    }
                }
            }
        } else {
            views.setViewVisibility(R.id.empty_tv, View.VISIBLE);
            views.setViewVisibility(R.id.add_suggest_lay_1, View.GONE);
            views.setViewVisibility(R.id.add_suggest_lay_2, View.GONE);
        }

        event();
        updateWidget(views);
    }

    private void getAppSuggests(Context context) {
        // The installed list and then the suggestion data are refreshed before at most
        // MAX_RECENT_TASKS suggestions are requested.
        AppSuggestManager.getInstance(context).reFlushInstalledlist();
        AppSuggestManager.getInstance(context).reFlushAll();
        appSuggests = AppSuggestManager.getInstance(context).getAppSuggestLists(MAX_RECENT_TASKS);
    }

    private void event() {
        // Joins package names with underscores, so a, b and c give a_b_c, and an empty list sends
        // an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < appSuggests.size(); i++) {
            stringBuilder.append(appSuggests.get(i).packageName);
            if (i < appSuggests.size() - 1) {
                stringBuilder.append("_");
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("show_app_name", stringBuilder.toString());
        ReportUtils.getInstance(this).onEvent("recent_app_module", params);
    }
}
