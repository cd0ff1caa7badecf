/*
 * Manages the two advert slots in the lockscreen bottom area: a left icon, which shows an
 * emergency-call button instead when the customised emergency option is on, and a floating center
 * image. On screen-on a background handler thread gets message 273 and, one second later, runs an
 * interstitial ad request whose JSON comes back through AdCallBack to that same handler. The
 * main-thread handler builds the views in initAdViews when it receives message 546. Enable flags
 * are read from preferences on a pool thread in onConfigChanged. Screen-off and the end of the
 * hide transition release the views and clear image loads, and hideKeyguard also quits the thread.
 */
package com.dalrira.magazine.keyguard.advert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import androidx.core.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.KeyguardRootView;
import com.dalrira.magazine.keyguard.StatUtils;
import com.dalrira.magazine.utils.ImageLoader;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.widget.ControllDisplayedView;

import java.util.List;

public class AdController {
    private static final String TAG = "AdController";
    /**
     * Left slot: inflated root, its image view and the container in the bottom area it is added
     * to.
     */
    private View mleftRootView;
    private ControllDisplayedView mleftView;
    private ViewGroup mleftViewContainer;

    /**
     * Center slot: the floating image, its root (which also holds the arrow) and its container.
     */
    private View mCenterRootView;
    private ControllDisplayedView mCenterView;
    private ViewGroup mCenterViewContainer;
    private ImageView mLeftFloatingArrow;

    private KeyguardRootView mKeyguardRootView;
    private Context mContext;
    private HandlerThread mHandlerThread;
    protected Context mSysuiContext;
    protected StatUtils mStatUtils;

    protected DispatcherHandler mBGHandler;
    private Runnable mRequestRunnable = new Runnable() {
        @Override
        public void run() {
            NLog.d(TAG, "requestAffordanceAdRunnable: run");
            request();
        }
    };
    /**
     * Written on a ThreadPoolUtil thread by onConfigChanged and read on the background and main
     * threads; they are false until that read completes, then hold the stored value or true when
     * the key is absent.
     */
    private boolean mleftViewEnable;
    private boolean mCenterViewEnable;
    /**
     * Consecutive network-unavailable checks, capped at 20 and reset to 0 by release; it scales
     * the retry delay in checkPremise.
     */
    private int mTryTimes;

    /**
     * Bound to the main looper because initAdViews touches views.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 546:
                    // arg1 of 0 marks a cached result; arg2 is passed on as isSame, where 1 skips
                    // reloading the center image.
                    boolean isCached = msg.arg1 == 0 ? true : false;
                    InterstitialAdBean bean = (InterstitialAdBean) msg.obj;
                    NLog.d(TAG, "UIHandler:handleMessage isCached = %b,bean = %s", isCached, bean);
                    initAdViews(isCached, msg.arg2, bean);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initBackGroundThread runs last so that mBGHandler is non-null before release or
     * onScreenTurnedOn use it; the containers are looked up before the ad layouts are inflated
     * into separate roots.
     */
    public AdController(Context context, KeyguardRootView rootView) {
        NLog.d(TAG, "constructor");
        mContext = context;
        mSysuiContext = rootView.getSysUIContext();
        mKeyguardRootView = rootView;
        View bottomView = rootView.findViewById(R.id.keyguard_bottom_area);
        mleftViewContainer = (ViewGroup) bottomView.findViewById(R.id.keyguard_left_affordance_ad_view);
        // The center slot lives in the view with the left-floating id.
        mCenterViewContainer = (ViewGroup) bottomView.findViewById(R.id.keyguard_left_floating_ad_view);
        mStatUtils = StatUtils.getInstance(mContext);
        ensureView();
        onConfigChanged();
        initBackGroundThread();
    }

    private void ensureView() {
        // Both layouts are inflated together whenever either root is missing, so the four child
        // references always come from the same inflation.
        if (mleftRootView == null || mCenterRootView == null) {
            inflateView();
        }
    }

    private void inflateView() {
        // Inflated with a null parent so each root can later be added to its container with
        // explicit LayoutParams.
        mleftRootView = LayoutInflater.from(mContext).inflate(R.layout.keyguard_left_affordance_ad_view, null);
        mleftView = (ControllDisplayedView) mleftRootView.findViewById(R.id.left_affordance_image);
        mCenterRootView = LayoutInflater.from(mContext).inflate(R.layout.keyguard_left_floating_ad_view, null);
        mCenterView = (ControllDisplayedView) mCenterRootView.findViewById(R.id.left_floating_image);
        mLeftFloatingArrow = (ImageView) mCenterRootView.findViewById(R.id.affordance_arrow_down);
    }

    /**
     * Puts the left root, with its icon refreshed, into the left container sized by the affordance
     * ad dimensions and makes a click on the container start an emergency call; any exception is
     * logged rather than thrown.
     */
    public void showEmergencycallIfNecessary() {
        try {
            if (mleftView != null && mleftViewContainer != null && mKeyguardRootView!=null) {
                updateLeftViewIcon();
                // A View can have only one parent, so the container is emptied before the root is
                // added again.
                mleftViewContainer.removeAllViews();
                int width = mleftViewContainer.getContext().getResources().
                        getDimensionPixelSize(R.dimen.keyguard_affordance_ad_icon_width);
                int height = mleftViewContainer.getContext().getResources().
                        getDimensionPixelSize(R.dimen.keyguard_affordance_ad_icon_height);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.gravity = Gravity.CENTER;
                mleftViewContainer.addView(mleftRootView, lp);
                mleftViewContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mKeyguardRootView.emergencyCall();
                    }
                });
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Acts only when the customised emergency button is enabled: it copies the root view's left
     * icon, or falls back to a phone drawable when there is none, and shows it tinted and
     * centered.
     */
    private void updateLeftViewIcon() {
        if(mKeyguardRootView==null||mleftView==null){
            return;
        }
        NLog.d("Call", "EmergencycallEnable = %b,isEmergencycall = %b,leftView = %s",
                mKeyguardRootView.isCustomedEmergencyEnable(),mKeyguardRootView.isEmergency(),mKeyguardRootView.getLeftIcon());
        boolean show = mKeyguardRootView.isCustomedEmergencyEnable();
        if (!show) {
            NLog.d(TAG, "showEmergencycall = %b", mKeyguardRootView.isCustomedEmergencyEnable());
            return;
        }
        ImageView icon = mKeyguardRootView.getLeftIcon();
        Drawable archor;
        if (null == icon) {
            archor = mContext.getResources().getDrawable(R.drawable.ic_phone_24dp);
        } else {
            Drawable.ConstantState state = icon.getDrawable() == null ? null : icon.getDrawable().getConstantState();
            // A new, mutated drawable from the constant state keeps the tint below from changing
            // the original icon's shared state; without a constant state the original drawable
            // itself is used.
            archor = state != null ? state.newDrawable(mContext.getResources()).mutate() : icon.getDrawable();
        }
        mleftView.setImageDrawable(archor);
        // #73ffffff is white at alpha 0x73, about 45% opacity.
        DrawableCompat.setTint(mleftView.getDrawable(), Color.parseColor("#73ffffff"));
        mleftView.setScaleType(ImageView.ScaleType.CENTER);
    }

    public void onScreenTurnedOn() {
        NLog.d(TAG, "onScreenTurnedOn ");
        // hideKeyguard may have quit the thread, so it is started again here when it is not alive.
        boolean isRunnig = mHandlerThread!=null&&mHandlerThread.isAlive();
        if(!isRunnig){
            NLog.w(TAG,"Thread not prepare,begin to init!");
            initBackGroundThread();
        }
        mBGHandler.sendMessage(mBGHandler.obtainMessage(273));
        // Removing before posting keeps a single pending request, even when the screen turns on
        // again within the second or a network retry is already queued.
        mBGHandler.removeCallbacks(mRequestRunnable);
        mBGHandler.postDelayed(mRequestRunnable, 1000);
        updateLeftViewIcon();
    }

    public void onScreenTurnedOff() {
        NLog.d(TAG, "onScreenTurnedOff ");
        release();
    }

    private void initBackGroundThread() {
        // Replaces both the thread and its handler; the callers that run after construction check
        // isAlive first, so a running thread is not replaced.
        mHandlerThread = new HandlerThread("long-time");
        mHandlerThread.start();
        mBGHandler = new DispatcherHandler(mHandlerThread.getLooper(), this);
    }

    public void showKeyguard() {
    }

    public void hideKeyguard(boolean endTransition) {
        // Only at the end of the transition; release removes the pending request before the thread
        // is quit, and onScreenTurnedOn starts a fresh thread later.
        if (endTransition) {
            release();
            boolean isRunning = mHandlerThread!=null&&mHandlerThread.isAlive();
            if(isRunning){
                mHandlerThread.quit();
            }
        }
    }


    /**
     * Removes the pending request, empties both slots, clears Glide loads on the image views and
     * resets the retry count, so the next network wait starts again at 3 s.
     */
    protected void release() {
        NLog.d(TAG, "release");
        mBGHandler.removeCallbacks(mRequestRunnable);
        releaseLeftView();
        mCenterViewContainer.removeAllViews();
        if (mCenterView != null) {
            Glide.with(mCenterView).clear(mCenterView);
        }
        mTryTimes = 0;

    }

    private void releaseLeftView() {
        boolean isCutomerShow = mKeyguardRootView!=null&&
                mKeyguardRootView.isCustomedEmergencyEnable();
        // The left slot is left in place while it shows the customised emergency button.
        if (!isCutomerShow) {
            mleftViewContainer.removeAllViews();
            if (mleftView != null) {
                Glide.with(mleftView).clear(mleftView);

            }
        }
    }

    public void onConfigChanged() {
        // The preference read runs on a pool thread, off the caller's thread; a missing key counts
        // as enabled.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                DPreference dPreference = new DPreference(mContext, "com.dalrira.magazine");
                mleftViewEnable = dPreference.getPrefBoolean("af_ad_icon_enable", true);
                mCenterViewEnable = dPreference.getPrefBoolean("af_ad_float_enable", true);
                NLog.d(TAG, "onConfigChanged mleftViewEnable:" + mleftViewEnable + " mCenterViewEnable:" + mCenterViewEnable);
            }
        });
    }

    /**
     * Ads are off when the express-dialog system property is 1 and mobile data use is disallowed,
     * or when recommendations are turned off; a missing preference or an unset property leaves ads
     * allowed.
     */
    private boolean isAdDisable() {
        boolean ret = true;
        int isExpressDialog = SystemProperties.getInt("persist.qiku.express.dialog", 0);
        DPreference mDP = new DPreference(mContext, "com.dalrira.magazine_preferences");
        if (isExpressDialog == 1 && !mDP.getPrefBoolean("allow_use_mobile_data", true)) {
            Log.d(TAG, "isAdDisable: !allow_use_mobile_data");
        } else if (!mDP.getPrefBoolean("show_recommendation", true)) {
            Log.d(TAG, "isAdDisable: !show_recommendation");
        } else ret = false;
        return ret;
    }

    private void request() {
        boolean checkOk = checkPremise();
        if (checkOk) {
            // The callback sends the JSON back to mBGHandler, so the response is handled on the
            // background thread.
            AdvertManager.getInstance(mSysuiContext).requestInterstitialAd("14", "407", new AdCallBack(mBGHandler));
        }
    }

    /**
     * Returns true only when ads are allowed, at least one slot is enabled and the network is
     * available. Without a network it schedules its own retry after mTryTimes × 3000 ms: 3 s, 6 s,
     * 9 s and so on, staying at 60 s from the twentieth consecutive failure on.
     */
    private boolean checkPremise() {
        boolean ret = false;
        if (isAdDisable()) {
            Log.d(TAG, "request: isAdDisable");
        } else {
            NLog.d(TAG, "request mleftViewEnable: %b  mCenterViewEnable: %b", mleftViewEnable, mCenterViewEnable);
            if(!mleftViewEnable&&!mCenterViewEnable){
                Log.d(TAG, "request: forbid by configcenter");
            }else if (!AdvertManager.isNetworkAvailable(mContext)) {
                // retry with a growing delay, capped at 20 * 3s
                mTryTimes++;
                if (mTryTimes > 20) {
                    mTryTimes = 20;
                }
                mBGHandler.postDelayed(mRequestRunnable, mTryTimes * 3000);
                Log.d(TAG, "request: !isNetworkAvailable");
            } else {
                ret = true;
            }
        }
        return ret;
    }

    protected KeyguardRootView getKeyguardView() {
        return mKeyguardRootView;
    }

    /**
     * Compares against the view's bounds in its parent's coordinates, with left and top inclusive
     * and right and bottom exclusive; for example, with left 10 and right 50, x 10 is inside and x
     * 50 is not.
     */
    private boolean pointInside(int x, int y, View v) {
        final int l = v.getLeft();
        final int r = v.getRight();
        final int t = v.getTop();
        final int b = v.getBottom();
        return x >= l && x < r && y >= t && y < b;
    }


    /**
     * Hides the floating center slot when a touch lands outside the content view: an
     * ACTION_OUTSIDE event, or an ACTION_DOWN whose point lies outside the content's bounds. Those
     * events are consumed and every other event is passed on.
     */
    public class TouchOutsideListener implements View.OnTouchListener {
        private View mContent;

        public TouchOutsideListener(View content) {
            mContent = content;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            final boolean isInSide = pointInside((int) event.getX(), (int) event.getY(), mContent);
            NLog.d(TAG, "onTouch:action = %d isInSide = %b", action,isInSide);
            if (action == MotionEvent.ACTION_OUTSIDE || (action == MotionEvent.ACTION_DOWN && !pointInside((int) event.getX(), (int) event.getY(), mContent))) {
                dismissFloating();
                return true;
            }
            return false;
        }
    }

    private void dismissFloating() {
        NLog.d(TAG, "dismissFloating");
        animateHide(mCenterViewContainer, true);
    }


    /**
     * Cancelling first stops a running show animation from competing with the hide; when animated,
     * GONE is set only after the 160 ms fade, so the view stays laid out while it fades.
     */
    private void animateHide(final View v, boolean animate) {
        NLog.d(TAG, "animateHide ");
        v.animate().cancel();
        if (!animate) {
            v.setAlpha(0f);
            v.setVisibility(View.GONE);
        } else {
            v.animate()
                    .alpha(0f)
                    .setDuration(160)
                    .setStartDelay(0)
                    .setInterpolator(Interpolators.ALPHA_OUT)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Visibility is set before the fade, and the alpha animates from its current value, so a show
     * that interrupts a hide continues from the partly faded state.
     */
    private void animateShow(View v, boolean animate) {
        NLog.d(TAG, "animateShow ");
        v.animate().cancel();
        v.setVisibility(View.VISIBLE);
        if (!animate) {
            v.setAlpha(1f);
        } else {
            v.animate()
                    .alpha(1f)
                    .setDuration(320)
                    .setInterpolator(Interpolators.ALPHA_IN)
                    .setStartDelay(50)
                    .withEndAction(null);
        }
    }


    /**
     * A colour of 0 hides the arrow through image alpha 0, and any other colour makes it opaque
     * and tints it; initAdViews passes 0, so the arrow is hidden whenever a new center image is
     * shown.
     */
    private void updateArrowColor(int color) {
        NLog.d(TAG, "updateArrowColor color:" + Integer.toHexString(color));
        mLeftFloatingArrow.setImageAlpha(color != 0 ? 255 : 0);
        mLeftFloatingArrow.setColorFilter(color);
    }

    /**
     * Runs on the main thread. It re-checks the premise, then walks the image list: type 2 entries
     * fill the left slot and type 1 entries the center slot, each only when its slot is enabled; a
     * later entry of the same type replaces an earlier one in its slot.
     */
    private void initAdViews(boolean isCached, int isSame, InterstitialAdBean bean) {
        boolean checkpass = checkPremise();
        if (!checkpass) {
            return;
        }
        NLog.d(TAG, "initAdViews isCached = %b,isSame = %d,bean = %s", isCached, isSame, bean);

        if (bean == null) {
            NLog.d(TAG, "bean is null");
            return;
        }
        Context context = mSysuiContext;
        if (context == null) {
            NLog.d(TAG, "get system ui context is null!");
            return;
        }


        List<InterstitialAdBean.ImgListBean> iconList = bean.getImgList();

        if (CollectionUtils.isEmpty(iconList)) {
            NLog.d(TAG, "icon list is empty!");
            return;
        }

        for (InterstitialAdBean.ImgListBean imgListBean : iconList) {
            boolean showLeft = false;
            if (imgListBean.getType() == 2) {
                showLeft = true && mleftViewEnable;
            }

            boolean showCenter = false;
            if (imgListBean.getType() == 1) {
                showCenter = true && mCenterViewEnable;
            }

            if (showLeft) {
                NLog.d(TAG, "show left ui!");
                boolean isCutomerShow = mKeyguardRootView!=null&&
                        mKeyguardRootView.isCustomedEmergencyEnable();
                // The customised emergency button keeps the left slot, so this advert entry is
                // skipped.
                if(isCutomerShow){
                    NLog.d(TAG, "EmergencyCall is %b",mKeyguardRootView.isCustomedEmergencyEnable());
                    continue;
                }
                ImageLoader.load(context, mleftView, imgListBean.getUrl());
                mleftViewContainer.removeAllViews();
                int width = mleftViewContainer.getContext().getResources().
                        getDimensionPixelSize(R.dimen.keyguard_affordance_ad_icon_width);
                int height = mleftViewContainer.getContext().getResources().
                        getDimensionPixelSize(R.dimen.keyguard_affordance_ad_icon_height);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.gravity = Gravity.CENTER;
                TagBean tagBean = new TagBean();
                tagBean.mBean = bean;
                // mWhich is -1 for a left-slot tag and 0 for a center one; ClickCallBack and
                // DisplayCallBack receive the whole bean together with it.
                tagBean.mWhich = -1;
                mleftRootView.setOnClickListener(new ClickCallBack(this, tagBean));
                mleftView.setDisplayedListener(new DisplayCallBack<TagBean>(this, tagBean));
                mleftViewContainer.addView(mleftRootView, lp);
            }

            if (showCenter) {
                NLog.d(TAG, "show center ui!");
                TagBean tagBean = new TagBean();
                tagBean.mBean = bean;
                tagBean.mWhich = 0;
                // Listeners are refreshed even when isSame is 1, so clicks report the current bean
                // while the displayed image is left as it is.
                mCenterView.setOnClickListener(new ClickCallBack(this, tagBean));
                mCenterRootView.setOnTouchListener(new TouchOutsideListener(mCenterView));
                if (isSame == 1) {
                    NLog.d(TAG, "same data no need to update!");
                    continue;
                }
                ImageLoader.load(context, mCenterView, imgListBean.getUrl());
                // The root is re-added and the container faded in on every new center image, after
                // the image load has been started.
                mCenterViewContainer.removeAllViews();
                mCenterViewContainer.addView(mCenterRootView);
                updateArrowColor(0);
                animateShow(mCenterViewContainer, true);
            }
        }

    }
}
