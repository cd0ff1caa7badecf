/*
 * Shows the introduction screen for turning the magazine lock screen on. The intro layout chosen
 * by IntroHelper is inflated into a container, and the current wallpaper bitmap is shown in it
 * when one is available. The open button turns the feature on, returns RESULT_OK and closes the
 * screen. The action-bar button reports a click event and opens MagazineSettingActivity. openMgz
 * stores the on flag, asks a system content provider to enable the lock screen, then starts
 * MagazineIntentService with the open action.
 */
package com.dalrira.magazine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.WallpaperMonitor;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

public class MagazineOpenActivity extends QKActivity {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    private static final String TAG = "MagazineOpenActivity";
    private static final String TABLE_IMGS = "t_imgs";
    private static final String QIKU_MAGAZINE_IMGS_TABLE =
            "content://com.dalrira.magazine.utils.provider.MagazineContentProvider/"
                    + TABLE_IMGS;
    private FrameLayout overlayView;
    private LayoutInflater mInflater;
    private View mRightButton;
    private int introLayoutId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_open_layout);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {

        setActionBarTitle(R.string.magazine_keyguard_settings_switch_title);
        setActionBarRightButtonVisibility(true);
        setActionBarRightButtonIconVisibility(true);
        setActionBarRightButtonTextVisibility(false);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        mInflater = LayoutInflater.from(this);
        introLayoutId = IntroHelper.getIntroduceLayoutId();
        overlayView = findViewById(R.id.show_container);
        // With attachToRoot true, inflate returns the container rather than the inflated view, so
        // the lookups below search the whole container.
        View introductionView = mInflater.inflate(introLayoutId, overlayView, true);
        IntroHelper.setLinkListener2(introductionView);
        ImageView introImage = introductionView.findViewById(R.id.introduction_image);
        TextView mOpenButton = introductionView.findViewById(R.id.open_magazine);
        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMgz();
                // The result is set before finish, so the calling screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        WallpaperMonitor mWallpaperMonitor = WallpaperMonitor.getInstance(MagazineOpenActivity.this);
        Bitmap bitmap = mWallpaperMonitor.getBitmap();
        // With no wallpaper bitmap, the image keeps what the layout defines.
        if (bitmap != null) {
            introImage.setImageBitmap(bitmap);
        }

        setActionBarRightButtonIcon(R.drawable.mgz_settings);
        mRightButton = getActionBarRightButton();
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportUtils.getInstance(MagazineOpenActivity.this).onEvent("magazine_click_settings", 1);
                startActivity(new Intent(MagazineOpenActivity.this, MagazineSettingActivity.class));
            }
        });
    }

    private void openMgz() {
        NLog.d(TAG, "openMgz");
        Utils.setMagazineOn(this, true);
        // A failing provider call is only logged, and the service below is still started.
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("enable_lockscreen_type", 1);
            getContentResolver().call(Uri.parse("content://com.dalrira.android.provider.show"), "enable_lockscreen", "", bundle);
        } catch (Exception e) {
            Log.d(TAG, "click mOpenButton e:" + e);
        }
        // The service is told to open the magazine through both the action and the openMgz extra.
        Intent mIntent = new Intent(this, MagazineIntentService.class);
        mIntent.setAction("com.dalrira.magazine.action_open_mgz");
        mIntent.putExtra("openMgz", true);
        startService(mIntent);
    }

    @Override
    public void finish() {
        // Any exception from the base finish is printed rather than thrown back into the click
        // handler.
        try {
            super.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
