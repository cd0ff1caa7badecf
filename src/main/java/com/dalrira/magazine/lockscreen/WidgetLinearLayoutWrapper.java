/*
 * Adapts a LinearLayout to the widget layout interface. It keeps the widget records, adds and
 * removes their views, and passes this layout's listening state on to each record's widget, both
 * when the state changes and when a widget is added.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WidgetLinearLayoutWrapper implements WidgetsLayoutManagerImpl.WidgetLayout {

    private LinearLayout mLinearLayout;

    private boolean mListening;

    protected final ArrayList<WidgetsLayoutManagerImpl.WidgetRecord> mRecords = new ArrayList<>();

    public WidgetLinearLayoutWrapper(Context context, LinearLayout linearLayout) {
        this.mLinearLayout = linearLayout;

        updateResources();
    }

    @Override
    public boolean updateResources() {
        return false;
    }

    @Override
    public void setListening(boolean listening) {
        // Repeating the current state sends nothing to the widgets.
        if (mListening == listening) return;
        mListening = listening;

        for (WidgetsLayoutManagerImpl.WidgetRecord r: mRecords) {
            r.widget.setListening(this, mListening);
        }
    }

    @Override
    public void addWidget(WidgetsLayoutManagerImpl.WidgetRecord record, int position) {
        mRecords.add(record);
        // A new record adopts the layout's current listening state before its view is added.
        record.widget.setListening(this, mListening);
        mLinearLayout.addView(record.widgetView);
    }

    @Override
    public void removeWidget(WidgetsLayoutManagerImpl.WidgetRecord widgetRecord) {
        mRecords.remove(widgetRecord);
        // A removed record's widget always gets false from this layout, even if the layout is
        // listening.
        widgetRecord.widget.setListening(this, false);
        mLinearLayout.removeView(widgetRecord.widgetView);
    }

    @Override
    public void updateWidget(ArrayList<WidgetsLayoutManagerImpl.WidgetRecord> records) {
        // Replaces the record list only; views and listening states are left as they are.
        mRecords.clear();
        mRecords.addAll(records);
    }

    @Override
    public void destroy() {

    }
}
