/*
 * Shows a news page on the lock screen for one LockScreenNewsEntry. start() launches it only when
 * the phone is idle and the helper returns an entry, which travels as the "entry" extra. onCreate
 * inflates the layout, wires the views, applies the entry and reports the show. The collapsing
 * toolbar's slide progress drives onScrollProgress, which pushes the slide-to-unlock bar off the
 * bottom and, at either end, switches between the folded card and the full-screen list through
 * updateListView. The resulting isOpen flag decides whether toolbar clicks collapse the bar and
 * whether back or home keys are swallowed.
 */
package com.dalrira.magazine.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.SmoothCollapsingToolbarLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.OnLockscreenQKActivity;
import com.dalrira.magazine.activity.news.model.LockScreenNewsEntry;
import com.dalrira.magazine.activity.news.model.LockScreenNewsHelper;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.lock.timedate.CustomTextClock;
import com.dalrira.magazine.lock.timedate.DisplayTimeDateUtil;
import com.dalrira.magazine.network.report.LockScreenNewsReportUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.widget.GestureLayout;
import com.dalrira.magazine.widget.SrcOutView;
import com.dalrira.magazine.widget.behavior.AppBarLayoutOptionScrollBehavior;

public class LockScreenNewsActivity extends OnLockscreenQKActivity {
    private static final String TAG = "LockScreenNewsActivity";

    private static final String DATA_ENTRY = "entry";

    private static final float FLOAT_THRESHOLD = 0.0001f;
    /**
     * Progress at or above PROGRESS_MAX snaps to 1 and at or below PROGRESS_MIN snaps to 0, so the
     * exact comparisons in onScrollProgress can reach the ends.
     */
    private static final float PROGRESS_MAX = 0.98f;
    private static final float PROGRESS_MIN = 0.02f;

    private AppBarLayout mAppBarLayout;
    private ViewGroup.MarginLayoutParams mListViewLp;
    private ViewGroup.MarginLayoutParams mToolbarLp;
    private int mListMargin;
    /**
     * True once the list has been unfolded to full screen; only updateListView changes it.
     */
    private boolean isOpen = false;

    private Toolbar mToolbar;
    private TextView mTitleTv;
    private SrcOutView mLeftBottomCornerView;
    private SrcOutView mRightBottomCornerView;
    private CoordinatorLayout mContentLayout;
    private AppBarLayoutOptionScrollBehavior mBehavior;
    private GestureLayout mSlideUnlockLayout;
    private TextView mSlideUnlockTv;

    /**
     * Height of the slide-to-unlock layout, read on the first scroll because a view has no height
     * before layout.
     */
    private int mSlideUnlockHeight;

    /**
     * Entry type from the intent, sent with every report; stays null if the intent carried no
     * entry.
     */
    private String mType;

    private ImageView mBackIv;
    private ImageView mRefreshIv;

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_lock_screen_layout);
        NLog.d(TAG, "onCreate");

        init();
    }

    /**
     * initViews must run first because initData writes into the views it looks up; the show report
     * then uses the mType that initData set.
     */
    private void init() {
        initViews();
        initData();
        LockScreenNewsReportUtil.show(this, mType);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        LockScreenNewsEntry entry = intent.getParcelableExtra(DATA_ENTRY);
        if (entry == null) {
            NLog.d(TAG, "data is null");
            return;
        }
        mType = entry.getType();
        mTitleTv.setText(entry.getTitle());
        mContentLayout.setBackgroundResource(entry.getBgId());
        mSlideUnlockTv.setBackgroundResource(entry.getBottomColor());
        // The same bottom-color resource is the unlock bar's background and, resolved to a color
        // int, paints both corner views so they match it.
        int trueColor = getResources().getColor(entry.getBottomColor());
        mLeftBottomCornerView.setColor(trueColor);
        mRightBottomCornerView.setColor(trueColor);
    }

    private void initViews() {
        mContentLayout = findViewById(R.id.news_content_layout);
        mSlideUnlockLayout = findViewById(R.id.sidle_unlock_layout);
        mSlideUnlockTv = findViewById(R.id.sidle_unlock_tv);
        mToolbar = findViewById(R.id.news_title_tb);
        mTitleTv = findViewById(R.id.news_title_tv);
        mLeftBottomCornerView = findViewById(R.id.news_list_left_bottom_sov);
        mRightBottomCornerView = findViewById(R.id.news_list_right_bottom_sov);
        ImageView close = findViewById(R.id.news_close_iv);
        CustomTextClock timeTv = findViewById(R.id.news_time_tv);
        TextView solarCalTv = findViewById(R.id.news_calendar_solar_tv);
        TextView lunarCalTv = findViewById(R.id.news_calendar_lunar_tv);
        mRefreshIv = findViewById(R.id.news_refresh_iv);
        mBackIv = findViewById(R.id.news_back_iv);

        initNewsView();

        SmoothCollapsingToolbarLayout ctl = findViewById(R.id.news_title_sl);
        ctl.setOnSlideProgressChanged(new SmoothCollapsingToolbarLayout.OnSlideProgressChanged() {
            @Override
            public void onProgressChanged(float progress, int orientation) {
                onScrollProgress(progress);
            }
        });

        mAppBarLayout = findViewById(R.id.news_title_abl);
        // The layout must give the app bar an AppBarLayoutOptionScrollBehavior, since this cast
        // and the later setAllowScroll calls depend on it.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout
                .getLayoutParams();
        mBehavior = (AppBarLayoutOptionScrollBehavior) layoutParams.getBehavior();

        timeTv.setStyleResId(R.style.amode_shadow_time_text);
        solarCalTv.setText(DisplayTimeDateUtil.getFormatedDate(getResources()));

        lunarCalTv.setVisibility(View.GONE);

        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToolbar();
            }
        });
        mSlideUnlockLayout.setOnSlideListener(new GestureLayout.OnSlideListener() {
            @Override
            public void onSlideUp(float ratioY) {
                LockScreenNewsActivity.this.onSlideUp(ratioY);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockScreenNewsActivity.this.disableToday();
            }
        });

        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockScreenNewsActivity.this.close();
            }
        });

        mRefreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockScreenNewsActivity.this.refresh();
            }
        });
    }

    /**
     * Stores the opt-out for today, reports the close with the current type, then finishes.
     */
    private void disableToday() {
        LockScreenNewsHelper.get(this).disableToday(this);
        LockScreenNewsReportUtil.pageClosed(this, mType);
        close();
    }

    private void clickToolbar() {
        // While unfolded the click is ignored; while folded it collapses the app bar.
        if (isOpen) {
            NLog.d(TAG, "current state is open");
            return;
        }

        mAppBarLayout.setExpanded(false);
    }

    /**
     * The slide ratio is not used: any upward slide dismisses the keyguard, with no callback, and
     * finishes.
     */
    private void onSlideUp(float ratioY) {
        MagazineKeyguardHelper.dismissKeyguard(this, null);
        close();
        NLog.d(TAG, "onSlideUp");
    }

    private void onScrollProgress(float progress) {
        if (progress >= PROGRESS_MAX) {
            progress = 1;
        } else if (progress <= PROGRESS_MIN) {
            progress = 0;
        }
        // Retried on every call while the stored height is zero, for instance when the first
        // progress event arrives before layout.
        if (mSlideUnlockHeight <= 0) {
            mSlideUnlockHeight = mSlideUnlockLayout.getHeight();
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSlideUnlockLayout
                .getLayoutParams();
        // A negative bottom margin slides the bar down out of view in proportion to progress; with
        // a height of 120 px and progress 0.5 the margin is -60, and a snapped progress of 1 hides
        // it fully.
        lp.setMargins(0, 0, 0, - (int)(progress * mSlideUnlockHeight));
        mSlideUnlockLayout.setLayoutParams(lp);

        // Only the snapped end values switch state; intermediate progress leaves isOpen unchanged.
        if (progress == 1) {
            unfold();
        } else if (progress == 0) {
            fold();
        }
    }

    /**
     * Collapses the app bar only when it has been found and the page is not open.
     */
    private void expand() {
        if (mAppBarLayout != null && !isOpen) {
            mAppBarLayout.setExpanded(false);
        }
    }

    private void fold() {
        updateListView(false);
    }

    private void unfold() {
        // The full-screen report is checked before updateListView flips isOpen, so it fires once
        // per change from folded, not on each repeated progress of 1.
        if (!isOpen) {
            LockScreenNewsReportUtil.fullScreen(this, mType);
        }
        updateListView(true);
    }

    private void updateListView(boolean open) {
        NLog.d(TAG, "updateListView:%b", open);
        // Repeated calls with the same state return here, so the layout changes below run only on
        // a real transition.
        if (isOpen == open) {
            return;
        }
        isOpen = open;

        // The dimension is read lazily; if it resolves to 0 it is simply read again on the next
        // call.
        if (mListMargin == 0) {
            mListMargin = (int) getResources().getDimension(R.dimen.news_lock_screen_list_margin);
        }
        int margin = open ? 0 : mListMargin;
        // While open, the behavior stops the app bar scrolling and the margins drop to 0 so the
        // toolbar spans the full width; folding restores the side margins and the rounded
        // background.
        mBehavior.setAllowScroll(!open);
        if (mToolbarLp == null) {
            mToolbarLp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
        }
        mToolbarLp.setMarginStart(margin);
        mToolbarLp.setMarginEnd(margin);
        mToolbar.setLayoutParams(mToolbarLp);
        mBackIv.setVisibility(open ? View.VISIBLE : View.GONE);
        mRefreshIv.setVisibility(open ? View.VISIBLE : View.GONE);

        mToolbar.setBackgroundResource(open ? R.color.color_white : R.drawable.shape_lock_screen_news_toolbar_corner_bg);
    }

    private void close() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NLog.d(TAG, "key down:%d", keyCode);
        // Returning false without calling super keeps the default key handling from closing the
        // page while folded.
        if (disableBack(keyCode)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean disableBack(int keyCode) {
        // True only for back or home while the page is folded; once open, these keys go to the
        // default handling.
        return !isOpen && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME);
    }

    @Override
    protected void onCallStateRinging() {
        super.onCallStateRinging();

        // An incoming ringing call closes the page after the base class has handled it.
        finish();
    }

    /**
     * Returns true only after launching; a null context, a phone that is not idle, or no available
     * entry each return false without starting anything.
     */
    public static boolean start(Context context) {
        NLog.d(TAG, "start news activity");
        if (context == null) {
            NLog.w(TAG, "context is null");
            return false;
        }
        if (!Utils.isTelephoneStatusIdle(context)) {
            NLog.w(TAG, "The phone is now in call status.");
            return false;
        }
        LockScreenNewsEntry entry = LockScreenNewsHelper.get(context).getNewsEntry(context);
        if (entry == null) {
            NLog.d(TAG, "entry is null");
            return false;
        }

        Intent intent = new Intent(context, LockScreenNewsActivity.class);
        intent.putExtra(DATA_ENTRY, entry);
        // NEW_TASK is required because callers may pass a non-activity context; setFlags replaces
        // any other flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;
    }

    private void initNewsView() {
    }

    private void refresh() {
    }
}
