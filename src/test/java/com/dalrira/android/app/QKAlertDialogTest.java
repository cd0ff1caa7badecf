package com.dalrira.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QKAlertDialog: a single-choice list as the settings screen builds it. */
@RunWith(RobolectricTestRunner.class)
public class QKAlertDialogTest {

    private DialogInterface clickedDialog;
    private int clickedWhich = -1;

    @Test
    public void clickingAnItemChecksItAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QKAlertDialog dialog = new QKAlertDialog.Builder(activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("Refresh rate", 1)
                .setSingleChoiceItems(new String[]{"never", "hourly", "daily"}, 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                clickedDialog = d;
                                clickedWhich = which;
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        assertTrue(dialog.isShowing());

        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, list.getCheckedItemPosition());

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(2, clickedWhich);
        assertSame(dialog, clickedDialog);
        assertEquals(2, list.getCheckedItemPosition());
        assertTrue(dialog.isShowing());
    }
}
