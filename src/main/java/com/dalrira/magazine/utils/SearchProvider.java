/*
 * Serves the system settings search one raw index row, so that searching the title of the magazine
 * settings screen opens that screen. The XML-resource and non-indexable-key queries return null.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.MagazineSettingActivity;

/**
 * 系统搜索时，将设置中的miagzine包含进去
 */
public class SearchProvider extends SearchIndexablesProvider {

    @Override
    public boolean onCreate() {
        // Returns true to report a successful start; there is nothing to set up.
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] strings) {
        return null;
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        final MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);

        final Context appContext = getContext();

         // Sized to the full raw column list, so every column not set below stays null.
         final Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
        // raw columns: 12 key, 1 title, 9 intent action, 10 target package, 11 target class
        ref[12] = appContext.getString(R.string.activity_magazine_title);
        ref[1] = appContext.getString(R.string.activity_magazine_title);

        // Together with the package and class name below, this names the component the search
        // result launches.
        ref[9] = Intent.ACTION_MAIN;
        ref[10] = getContext().getApplicationInfo().packageName;
        ref[11] = MagazineSettingActivity.class.getName();
        cursor.addRow(ref);

        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] strings) {
        return null;
    }

}
