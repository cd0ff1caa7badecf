/*
 * Drives a two-page lockscreen pager whose second page hosts an overlay run by a LockscreenClient.
 * A settings observer computes an enabled flag from device provisioning, the magazine switch and
 * whether the current user is 0, and calls onCreate or onDestroy whenever that flag flips.
 * onCreate builds a new client and attaches the pager adapter. Scrolling flows both ways: pager
 * progress goes to the client through setScroll, and the client's onOverlayScrollChanged moves
 * three animated views and snaps the pager to a page at progress 0 or 1. Pager visibility depends
 * on mShowing, the keyguard's own showing state and whether the overlay service is attached.
 */
package com.dalrira.magazine.lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nightonke.wowoviewpager.Animation.ViewAnimation;
import com.nightonke.wowoviewpager.Animation.b;
import com.nightonke.wowoviewpager.Animation.c;
import com.nightonke.wowoviewpager.Animation.d;
import com.nightonke.wowoviewpager.Animation.e;
import com.nightonke.wowoviewpager.WoWoViewPager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.async.RetryScheduler;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.LockscreenInterface;
import com.dalrira.magazine.lockscreen.client.IScrollCallback;
import com.dalrira.magazine.lockscreen.client.LockscreenClient;
import com.dalrira.magazine.lockscreen.client.StaticInteger;
import com.dalrira.magazine.network.report.ReportEvent;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.MagazineCallback;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

import java.util.HashMap;

public class SmartLockscreenControllerImpl implements SmartLockscreenController {
    public static final boolean LOCKSCREEN_WINDOW_OVERLAY_EABLE =true;
    private static final String TAG = "SmartLockscreen";

    /**
     * Makes addAnimations register the three pager animations only once. It stays false while the
     * container has no callback, so a later onShow tries again.
     */
    private boolean mAnimationAdded = false;
    /**
     * Set once the page-change listener is added. A later onCreate, after a disable and re-enable,
     * reattaches the adapter without stacking a second listener.
     */
    private boolean mPageListenerAdded = false;
    private Handler mHandler = new Handler();

    private Context mContext;
    private Context mSysUIContext;
    private MagazineView mContainer;
    private LockscreenInterface mLockscreenInterface;

    private View mMgzBottomView;
    private WoWoViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private b mLockscreenViewInterface;
    private b mMgzBottomViewInterface;
    private b mViewPagerBgInterface;

    private LockscreenClient mLockscreenClient;
    private LockscreenWidgetsPage mWidgetsPage;
    private boolean isSetListening;           // 通知AppWidget开始或停止响应




    /**
     * Last result of the settings observer. onCreate, onShow and onSingleTapNext do nothing while
     * it is false.
     */
    private boolean mEnabled;

    /**
     * Mirrors the client's service state from onServiceStateChanged. While it is false, onShow
     * hides the pager and single taps are not consumed.
     */
    private boolean mOverlayAttached = false;

    public static final int DEFAULT_PAGE_INDEX = 0;

    public static final int WIDGETS_PAGE_INDEX = 1;
    /**
     * Whether the pager layer is meant to be shown. It changes only through setShowing, and
     * updateVisibilities ANDs it with the keyguard's isShowing.
     */
    private boolean mShowing;
    private OnShowListener mOnShowListener;

    private final ContentObserver mSettingsObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            boolean isDeviceProvisioned = Settings.Global.getInt(
                    mContext.getContentResolver(),Settings.Global.DEVICE_PROVISIONED, 0) != 0;
            // Only user 0 counts, so a secondary user gets false even on a provisioned device with
            // the switch on.
            boolean isSystemUser = ActivityManager.getCurrentUser() == 0;
            final boolean enabled = isDeviceProvisioned && Utils.isMagazineOn(mContext) && isSystemUser;
            Log.d(TAG, "Observer onChange enabled:" + enabled + " mEnabled:" + mEnabled
                    + " provisioned:" + isDeviceProvisioned +", isSystemUser:"+ isSystemUser);
            // Only a change of result acts, so repeated notifications with the same outcome
            // neither create a second client nor stop the same client twice.
            if (enabled != mEnabled) {
                mEnabled = enabled;
                if (mEnabled) {
                    onCreate();
                } else {
                    onDestroy();
                }
            }
        }
    };

    public SmartLockscreenControllerImpl(Context context, Context sysContext, MagazineView container,
            LockscreenInterface keyguardView, OnShowListener onShowListener) {
        mContext = context;
        mSysUIContext = sysContext;
        mContainer = container;
        mLockscreenInterface = keyguardView;
        setOnShowListener(onShowListener);
        setupViews(mContainer);
        // The first check is run through RetryScheduler. doInBackground throws RetryException
        // while DPreference.inspectExist reports no provider, and once the provider exists it
        // calls the observer directly so mEnabled gets its first value.
        RetryScheduler.retry(new RetryScheduler.Task() {
            @Override
            public Object doInBackground() throws Throwable {
                if (!DPreference.inspectExist(mContext)) {
                    NLog.d(TAG, "load provider not exist");
                    throw new RetryScheduler.RetryException();
                }
                mSettingsObserver.onChange(true);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                NLog.d(TAG, "load provider onSuccess");
            }

            @Override
            public void onFail(Throwable throwable) {
                NLog.d(TAG, "load provider onFail", throwable);
            }
        }, mHandler, 5, 500L);
        // Later changes to the magazine switch URI, or to DEVICE_PROVISIONED including its
        // descendants, re-run the same check.
        mContext.getContentResolver().registerContentObserver(Utils.getMagazineOnUri(), false,
                mSettingsObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), true,
                mSettingsObserver);
    }

    private void setCurrentPage(int position, float positionOffset) {
        switch (position) {
            case DEFAULT_PAGE_INDEX:
                if (positionOffset > 0) {
                    if (!isSetListening) {
                        Log.d(TAG, "setCurrentPage listening:" + true);
                        mWidgetsPage.setListening(true);
                        isSetListening = !isSetListening;
                    }
                } else {
                    if (isSetListening) {
                        Log.d(TAG, "setCurrentPage listening:" + false);
                        mWidgetsPage.setListening(false);
                        isSetListening = !isSetListening;
                    }
                }
                break;
        }
    }

    /**
     * Each enabled transition builds a new LockscreenClient starting at DEFAULT_PAGE_INDEX. It
     * calls onStart before onAttachedToWindow, and then sets the adapter so pages exist for the
     * client's scroll callbacks.
     */
    @Override
    public void onCreate() {
        if (!mEnabled) return;
        Log.d(TAG, "onCreate");
        LockscreenScrollCallback rec = new LockscreenScrollCallback();
        mLockscreenClient = new LockscreenClient(mSysUIContext, rec, new StaticInteger(DEFAULT_PAGE_INDEX));
        mLockscreenClient.onStart();
        mLockscreenClient.onAttachedToWindow();
        initViewPager();
    }

    /**
     * The widgets-page container from generateWidgetsPage. Its width turns overlay progress into
     * pixels.
     */
    private View mOvlayPage;

    class LockscreenScrollCallback implements IScrollCallback {

        @Override
        public void onOverlayScrollChanged(float progress) {
            Log.d(TAG, "onOverlayScrollChanged progress:" + progress);
            // Example: a width of 1080 and progress 0.5 give translationX -540, so all three views
            // move left by half a page. Until the page exists, the screen width is used instead.
            float width = (mOvlayPage != null ? mOvlayPage.getWidth() : CommonUtil.getScreenWidth(mContext));
            float translationX = -1.0f * width * progress;
            if (mLockscreenViewInterface != null) {
                mLockscreenViewInterface.setTranslationX(translationX);
            }
            if (mMgzBottomViewInterface != null) {
                mMgzBottomViewInterface.setTranslationX(translationX);
            }
            if (mViewPagerBgInterface != null) {
                mViewPagerBgInterface.setTranslationX(translationX);
            }

            // Exact comparisons mean the pager snaps, without animation, only when progress lands
            // on exactly 1 or 0. Values in between only translate the views.
            if (Float.compare(progress, 1.0f) == 0) {
                showWidgetsPage();
            } else if (Float.compare(progress, 0.0f) == 0) {
                showDefaultPage();
            }
        }

        @Override
        public void onServiceStateChanged(boolean start) {
            Log.d(TAG, "onServiceStateChanged overlayAttached:" + start);
            // Only a real change acts. When the service starts while the keyguard shows,
            // onShow(true) resets the showing state and page. Any other change, including a stop,
            // calls onHide(true).
            if (start != mOverlayAttached) {
                mOverlayAttached = start;
                if (mLockscreenInterface.isShowing() && start) {
                    onShow(true);
                } else {
                    onHide(true);
                }
            }
        }

        @Override
        public void onStartUnlockAndRun() {
            Log.d(TAG, "onStartUnlockAndRun");
            // The keyguard is dismissed first. The client hears onUnlockComplete only from the
            // runnable, and only if a client still exists by then.
            mLockscreenInterface.startRunnableDismissingKeyguard(new Runnable() {
                @Override
                public void run() {
                    if (mLockscreenClient != null) {
                        mLockscreenClient.onUnlockComplete();
                    }
                }
            });
        }
    }

    /**
     * addAnimations runs before the attach check, so animations are registered as soon as the
     * container has a callback. Without an attached overlay, onHide(false) hides the pager but
     * keeps mShowing. With sleep true, mShowing is set and the page returns to default.
     */
    @Override
    public void onShow(boolean sleep) {
        if (!mEnabled) return;
        Log.d(TAG, "onShow sleep:" + sleep);
        addAnimations();
        if (!mOverlayAttached) {
            Log.d(TAG, "onShow overlay not attached");
            onHide(false);
        } else {
            if (mLockscreenClient != null) {
                mLockscreenClient.onResume();
            }
            boolean changed = false;
            if (sleep) {
                changed = setShowing(true, false);
                showDefaultPage();
            }
            // setShowing already calls updateVisibilities, so this call only runs when setShowing
            // was not called.
            if (!changed) {
                updateVisibilities();
            }
        }
    }

    /**
     * Unlike onShow, this does not check mEnabled. It always returns the pager to the default
     * page, and only with sleep does it clear mShowing and notify onHidden.
     */
    @Override
    public void onHide(boolean sleep) {
        if (mLockscreenClient != null) {
            mLockscreenClient.onPause();
        }
        boolean changed = false;
        if (sleep) {
            changed = setShowing(false, false);
        }
        showDefaultPage();
        if (!changed) {
            updateVisibilities();
        }
    }

    /**
     * Detaches the client and then stops it, the reverse of onCreate. The field keeps the stopped
     * client, so later callbacks still reach it.
     */
    @Override
    public void onDestroy() {
        if (mLockscreenClient != null) {
            mLockscreenClient.onDetachedFromWindow();
            mLockscreenClient.onStop();
        }
    }

    private void setupViews(View v) {
        mViewPager = (WoWoViewPager) v.findViewById(R.id.smart_lockscreen_view_pager);
        // The pager background starts fully transparent.
        mViewPager.getBackground().setAlpha(0);
        mMgzBottomView = v.findViewById(R.id.magazine_bottom_view);
    }

    private void initViewPager() {
        // The adapter is created once and reused. Only setAdapter repeats on each onCreate.
        if (mPagerAdapter == null) {
            mPagerAdapter = new SmartLockscreenPagerAdapter(this);
        }
        mViewPager.setAdapter(mPagerAdapter);
        if (mPageListenerAdded) {
            return;
        }
        mPageListenerAdded = true;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private static final String TAG = "OverlayPager";

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled position:" + position + " positionOffset:" + positionOffset);
                // Example: dragging halfway from page 0 gives position 0 and offset 0.5, so
                // progress is 0.5. Only values up to 1 reach the client.
                float progress = position + positionOffset;
                if (progress <= 1 && mLockscreenClient != null) {
                    mLockscreenClient.setScroll(progress);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                // tab_show reports use the third TAB_TYPES entry here, the second on a consuming
                // single tap, and the first on every screen-on.
                if(position == 1){
                    // 埋点widget tab显示
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tab_type", ReportEvent.TAB_TYPES[2]);
                    ReportUtils.getInstance(mContext).onEvent("tab_show", map);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged state:" + state);
                // Dragging starts a client scroll and idle ends it. Settling is passed over, so a
                // fling ends the scroll only once it comes to rest.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mLockscreenClient != null) {
                            mLockscreenClient.endScroll();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (mLockscreenClient != null) {
                            mLockscreenClient.startScroll();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The adapter calls this for position 1. Each call replaces mOvlayPage with a new empty
     * FrameLayout, so the scroll math uses the latest page.
     */
    @Override
    public View generateWidgetsPage() {
        Log.d(TAG, "generateWidgetsPage");
        mOvlayPage = new FrameLayout(mContext);
        return mOvlayPage;
    }

    /**
     * Consumes a tap only when the overlay is attached, the pager is idle, and the layer is
     * showing on the default page. It then reports and hides the layer with animation. Otherwise
     * it returns false so the caller handles the tap.
     */
    @Override
    public boolean onSingleTap() {
        if (!mOverlayAttached) {
            Log.d(TAG, "onSingleTap overlay not attached");
            return false;
        } else if (mViewPager.getScrollState() != ViewPager.SCROLL_STATE_IDLE) {
            return false;
        }
        if (mShowing && isDefaultPage()) {
            // 埋点widget tab显示
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tab_type", ReportEvent.TAB_TYPES[1]);
            ReportUtils.getInstance(mContext).onEvent("tab_show", map);

            setShowing(false, true);
            return true;
        }
        return false;
    }

    /**
     * The counterpart to onSingleTap: it shows the layer with animation when it is hidden, and
     * returns true only in that case.
     */
    @Override
    public boolean onSingleTapNext() {
        if (!mEnabled) return false;
        if (!mOverlayAttached) {
            Log.d(TAG, "onSingleTapNext overlay not attached");
            return false;
        }
        if (!mShowing) {
            setShowing(true, true);
            return true;
        }
        return false;
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    @Override
    public boolean isWidgetsPage() {
        return mViewPager.getCurrentItem() == WIDGETS_PAGE_INDEX;
    }

    @Override
    public boolean isDefaultPage() {
        return mViewPager.getCurrentItem() == DEFAULT_PAGE_INDEX;
    }

    @Override
    public void slideToWidgetsPage(boolean animated) {
    }

    private void showWidgetsPage() {
        mViewPager.setCurrentItem(WIDGETS_PAGE_INDEX, false);
    }

    private void showDefaultPage() {
        mViewPager.setCurrentItem(DEFAULT_PAGE_INDEX, false);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden pager takes no layout space and receives no touches.
     */
    private void updateVisibilities() {
        boolean visible = mLockscreenInterface.isShowing() && mShowing;
        Log.d(TAG, "updateVisibilities " + visible);
        mViewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only entering the bouncer acts. It resumes the client if the overlay is attached and snaps
     * back to the default page; leaving the bouncer changes nothing.
     */
    @Override
    public void onBouncerChanged(boolean bouncer) {
        Log.d(TAG, "onBouncerChanged " + bouncer);
        if (bouncer) {
            if (mLockscreenClient != null && mOverlayAttached) {
                mLockscreenClient.onResume();
            }
            showDefaultPage();
        }
    }

    /**
     * Re-runs the observer's check, including its create or destroy when the result changes.
     */
    @Override
    public void onSmartLockScreenChanged() {
        mSettingsObserver.onChange(true);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    /**
     * onHidden fires before the views are reset and visibility is recomputed, while onShown fires
     * after. It always returns true, which callers use to skip a second updateVisibilities.
     * mOnShowListener must be non-null here.
     */
    private boolean setShowing(boolean showing, boolean animated) {
        Log.d(TAG, "setShowing showing:" + showing);
        mShowing = showing;
        if (!mShowing) {
            mOnShowListener.onHidden(animated);
        }
        resetAnimationViews();
        updateVisibilities();
        if (mShowing) {
            mOnShowListener.onShown(animated);
        }
        return true;
    }

    /**
     * Needs the container's MagazineCallback; without one it returns early with the flag still
     * false. The same translation, minus the screen width in pixels, goes into each of the three
     * builders. ready is called after all three are added, and only then is the flag set.
     */
    private void addAnimations() {
        if (mAnimationAdded) {
            return;
        }
        MagazineCallback callback = mContainer.getCallback();
        if (callback == null) {
            return;
        }
        int width = CommonUtil.getScreenWidth(mContext);
        mLockscreenViewInterface = new LockscreenAnimateView(callback);
        ViewAnimation va = mViewPager.addAnimation(mLockscreenViewInterface);

        e.a_2 builder = e.c().a(0).a(0.0F);
        float translation = (float) -width;
        va.a(builder.b(translation).c(0.0F).d(0.0F).b(30).b());
        mMgzBottomViewInterface = new d(mMgzBottomView);
        mViewPager.addAnimation(mMgzBottomViewInterface)
                .a(((e.a_2) ((e.a_2) e.c().a(0).a(0.0F).b(translation).c(0.0F).d(0.0F)).b(30)).b());
        mViewPagerBgInterface = new c(mViewPager, width, null);
        mViewPager.addAnimation(mViewPagerBgInterface)
                .a(((e.a_2) ((e.a_2) e.c().a(0).a(0.0F).b(translation).c(0.0F).d(0.0F)).b(30)).b());

        mViewPager.ready();
        mAnimationAdded = true;
    }

    private void resetAnimationViews() {
        // ready is called only once an adapter is set, which happens in initViewPager during
        // onCreate.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.ready();
        }
    }

    private Bitmap changeBitmapScale(Bitmap bitmap,float factor) {
        Bitmap bmp_dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp_dest);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(factor, factor, factor, 1.0f);
        paint.setColorFilter	(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        bitmap.recycle();
        return bmp_dest;
    }

    @Override
    public void updateWallpaper() {
        Log.d(TAG, "updateWallpaper");
    }

    @Override
    public void onUnlock(boolean isSecure) {
        Log.d(TAG, "onUnlock canSkipBouncer:" + isSecure);
    }

    @Override
    public void onScreenTurnedOn() {
        // The tab_show report is sent on every screen-on, whether or not the controller is enabled
        // or attached. The attach check only changes the log line.
        if (mLockscreenClient != null) {
            mLockscreenClient.onScreenTurnedOn();
        }
        // 埋点widget tab显示
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tab_type", ReportEvent.TAB_TYPES[0]);
        ReportUtils.getInstance(mContext).onEvent("tab_show", map);

        if (!mOverlayAttached) {
            Log.d(TAG, "onScreenTurnedOn overlay not attached");
        } else {
            Log.d(TAG, "onScreenTurnedOn");
        }
    }

    @Override
    public void onScreenTurnedOff() {
        Log.d(TAG, "onScreenTurnedOff");
        if (mLockscreenClient != null) {
            mLockscreenClient.onScreenTurnedOff();
        }
    }

    @Override
    public void onElderModeChanged() {
        Log.d(TAG, "onElderModeChanged");
    }

    @Override
    public void onConfigChanged() {
        Log.d(TAG, "onConfigChanged");
    }

    public void setDraggable(boolean draggable) {
        NLog.d(TAG, "setDraggable %b", draggable);
        // Forwards to the pager when it exists.
        if (mViewPager != null) {
            mViewPager.setDraggable(draggable);
        }
    }
}
