package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Shows the widget records in a ListView, one row per record holding the record's own widget
 * view. Records shown in the list listen while the page listens.
 */
public class WidgetListViewWrapper implements WidgetsLayoutManagerImpl.WidgetLayout {

    private final ListView mListView;
    private final WidgetAdapter mAdapter = new WidgetAdapter();

    private boolean mListening;

    protected final ArrayList<WidgetsLayoutManagerImpl.WidgetRecord> mRecords = new ArrayList<>();

    public WidgetListViewWrapper(Context context, ListView listView) {
        mListView = listView;
        mListView.setAdapter(mAdapter);

        updateResources();
    }

    @Override
    public boolean updateResources() {
        return false;
    }

    @Override
    public void setListening(boolean listening) {
        if (mListening == listening) return;
        mListening = listening;

        for (WidgetsLayoutManagerImpl.WidgetRecord r : mRecords) {
            r.widget.setListening(this, mListening);
        }
    }

    @Override
    public void addWidget(WidgetsLayoutManagerImpl.WidgetRecord record, int position) {
        mRecords.add(Math.min(position, mRecords.size()), record);
        record.widget.setListening(this, mListening);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeWidget(WidgetsLayoutManagerImpl.WidgetRecord widgetRecord) {
        mRecords.remove(widgetRecord);
        widgetRecord.widget.setListening(this, false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The caller reuses its list, so the records are copied. Records leaving the list stop
     * listening, records joining it follow the page's listening state.
     */
    @Override
    public void updateWidget(ArrayList<WidgetsLayoutManagerImpl.WidgetRecord> records) {
        for (WidgetsLayoutManagerImpl.WidgetRecord r : mRecords) {
            if (!records.contains(r)) {
                r.widget.setListening(this, false);
            }
        }
        for (WidgetsLayoutManagerImpl.WidgetRecord r : records) {
            if (!mRecords.contains(r)) {
                r.widget.setListening(this, mListening);
            }
        }
        mRecords.clear();
        mRecords.addAll(records);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        for (WidgetsLayoutManagerImpl.WidgetRecord r : mRecords) {
            r.widget.setListening(this, false);
        }
        mRecords.clear();
        mAdapter.notifyDataSetChanged();
    }

    private class WidgetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public WidgetsLayoutManagerImpl.WidgetRecord getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is its record's own view, so the list must not hand rows to other records.
         */
        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mRecords.get(position).widgetView;
        }
    }
}
