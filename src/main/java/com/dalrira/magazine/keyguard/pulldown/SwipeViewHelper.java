/*
 * Static helpers around the pull-down SlidingLayout. attachPullDownContainer wraps the content
 * view in a SlidingLayout with an inflated background when needPullDown allows it. Later calls
 * find that layout either directly or by R.id.sliding_id through the window root, then toggle its
 * background, reset it, update the tip text, or block its touches. The two report methods send one
 * pulldown_to_detail event for each state other than 2, carrying a reason, a target type and a
 * result. The tags "Mgz_rootview" and "Mgz_Communication" show which view is the outer root.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.KeyguardRootView;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.util.HashMap;
import java.util.Locale;

/*****************************
 * 推广View辅助类、配置类
 ******************************/
public class SwipeViewHelper {

    private static final String TAG = "SwipeViewHelper";

    private SwipeViewHelper() {
    }

    /**
     * The event name and the detail keys are shared by both report methods.
     */
    public static final String PULLDOWN_EVENT = "pulldown_to_detail";
    public static final String PULLDOWN_REASON = "pulldown_msg";
    public static final String PULLDOWN_TARGET_TYPE = "pulldown_target_type";
    public static final String PULLDOWN_RESULT = "pulldown_result";
    public static final String PULLDOWN_TAG = "pulldown";

    /**
     * swipe上报message监听事件
     *
     * @param controller
     * @param isSuccess
     * @param isAd
     */
    protected static void reportPullDownUsers(KeyguardMagazineController controller, boolean isSuccess,
                                              boolean isAd, int state, float distance) {
        if (controller == null || controller.mContext == null) {
            NLog.d(TAG, "reportPullDownUsers context is null!");
            return;
        }
        NLog.d(TAG, "reportPullDownUsers ");
        // State 2 produces no event.
        if (state == 2) {
            return;
        }

        HashMap<String, String> detailInfo = new HashMap<>();

        String result;
        if (isSuccess) {
            result = "success";
        } else {
            // The failure reason carries the reached and the required distances through %f; for
            // example, 80 of 100 gives "smaller,distance = 80.000000 / 100.000000". Locale.CHINA
            // keeps "." as the decimal point.
            result = "smaller,distance = %f / %f";
            result = String.format(Locale.CHINA, result, distance, controller.getSwipeMinDistance());
        }
        detailInfo.put(PULLDOWN_REASON, result);

        // The target type is "ad" or "img"; the result key holds "success" or "fail" apart from
        // the reason text.
        detailInfo.put(PULLDOWN_TARGET_TYPE, isAd ? "ad" : "img");

        String tag = isSuccess ? "success" : "fail";
        detailInfo.put(PULLDOWN_RESULT, tag);

        ReportUtils.getInstance(controller.mContext).onEvent(PULLDOWN_EVENT, detailInfo);
        NLog.d(TAG, "reportPullDownUsers upload");
    }

    /**
     * Sends the same event as reportPullDownUsers, but with the fixed reason "no link" and the
     * result "fail", whatever the distance.
     */
    protected static void reportNoLink(KeyguardMagazineController controller, boolean isAd, int state) {
        if (controller == null || controller.mContext == null) {
            NLog.d(TAG, "reportPullDownUsers context is null!");
            return;
        }

        if (state == 2) {
            return;
        }
        String tag = "no link";
        HashMap<String, String> detailInfo = new HashMap<>();
        detailInfo.put(PULLDOWN_REASON, tag);

        detailInfo.put(PULLDOWN_TARGET_TYPE, isAd ? "ad" : "img");

        tag = "fail";
        detailInfo.put(PULLDOWN_RESULT, tag);

        ReportUtils.getInstance(controller.mContext).onEvent(PULLDOWN_EVENT, detailInfo);
        NLog.d(TAG, "reportPullDownUsers upload");
    }

    /**
     * 更新swipeTip显示内容(anim/img/noLink)
     *
     * @param context
     * @param container
     * @param isNoLink
     */
    public static void updateSwipeTip(final Context context, final View container, boolean isNoLink) {
        if (context == null || container == null) {
            NLog.d(TAG, "updateSwipeTip context is error!");
            return;
        }

        // Only a SlidingLayout has a background to update; other containers are ignored.
        if (!(container instanceof SlidingLayout)) {
            NLog.d(TAG, "type is not match!");
            return;
        }
        SlidingLayout sl = (SlidingLayout) container;
        View bg = sl.getBackgroundView();
        if (bg == null) {
            // When no background is registered, the first child is tried, unless that child is the
            // KeyguardRootView content itself.
            NLog.d(TAG, "Try to get bgView again! ");
            if (sl.getChildCount() == 0) {
                NLog.d(TAG, "No child in Sliding View! ");
                return;
            }
            bg = sl.getChildAt(0);
            if (bg instanceof KeyguardRootView) {
                NLog.d(TAG, "This child do not needed!");
                return;
            }
        }
        // Assumes tv_tip is a TextView when present; if it is missing, only the text update is
        // skipped.
        TextView tv = (TextView) bg.findViewById(R.id.tv_tip);
        // This resolves to the private View overload. With a link, the background is shown;
        // without one, it is shown only when the sliding distance truncates to a non-zero int, so
        // 0.7 hides it.
        setBGViewVisiable(bg, !isNoLink ? true : (int) sl.getSlidingDistance() == 0 ? false : true);

        String textID = context.getString(isNoLink ? R.string.swipe_no_link : R.string.swipe_read_more);
        if (tv != null) {
            tv.setText(textID);
        }
    }


    /**
     * 拦截下拉监听
     *
     * @param view
     * @param blockFlag
     */
    public static void showBGTipView(SlidingLayout view, boolean blockFlag) {
        // True installs a listener that returns true for every event, consuming touches before the
        // layout sees them; false removes that listener.
        if (view == null) {
            return;
        }

        view.setOnTouchListener(blockFlag ? new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        } : null);
    }

    /**
     * Returns the view to add as the root. That is either the content itself tagged
     * "Mgz_rootview", or a new SlidingLayout that wraps it, takes that tag, and leaves the content
     * retagged "Mgz_Communication".
     */
    public static View attachPullDownContainer(Context context, View contentView) {
        if (context == null) {
            contentView.setTag("Mgz_rootview");
            return contentView;
        }
        // Any exception while building the wrapper falls back to the unwrapped content, so the
        // caller still gets a usable view.
        try {
            boolean needPullDown = needPullDown();
            if (!needPullDown) {
                contentView.setTag("Mgz_rootview");
                return contentView;
            }
            SlidingLayout sl = new SlidingLayout(context);
            // Inflated with sl as the parent for its layout params but not attached; the
            // SlidingLayout receives it through setBackgroundView.
            View bg = LayoutInflater.from(context).inflate(R.layout.view_bg, sl, false);

            sl.setBackgroundView(bg);
            sl.setOnConfigurationChanged(new SLOnConfigurationChanged(bg));
            // Mode 1 with a distance equal to the tip height; reset restores the same pair.
            sl.setSlidingMode(1);
            sl.setSlidingDistance(context.getResources().getDimensionPixelSize(R.dimen.swipe_tip_height));
            // This id lets the lookups by R.id.sliding_id find the wrapper through the window root
            // later.
            sl.setId(R.id.sliding_id);
            contentView.setTag("Mgz_Communication");
            sl.setTargetView(contentView);
            // Starts with no blocking listener; showBGTipView may install one.
            sl.setOnTouchListener(null);
            sl.setTag("Mgz_rootview");
            return sl;
        } catch (Exception e) {
            NLog.printStackTrace(e);
            contentView.setTag("Mgz_rootview");
            return contentView;
        }
    }

    //判断是否需要下拉
    public static boolean needPullDown() {
        // All three conditions are required: isLEOS is true, the build is not abroad, and the
        // device is not a tablet.
        return QKCommRunMode.getDefault().isLEOS() && !Helper.isAbroad() && !QKCommRunMode.getDefault().isTablet();
    }

    /**
     * view曾级，isSlidingLayout
     *
     * @param layout
     * @return
     */
    public static SlidingLayout findSlidingLayout(View layout) {
        // Only casts: it does not search children or parents, so any view that is not a
        // SlidingLayout yields null.
        if (layout == null || (!(layout instanceof SlidingLayout))) {
            return null;
        }
        return (SlidingLayout) layout;
    }

    /**
     * 获取slidingLayout
     *
     * @param rootView
     * @return
     */
    private static SlidingLayout findSlidingLayout(KeyguardRootView rootView) {

        if (rootView == null) {
            NLog.d(TAG, "KeyguardRootView or context is null!");
            return null;
        }

        // Searches the whole window from its root by id, so rootView may sit anywhere under the
        // wrapper. Calls with a KeyguardRootView argument bind to this overload.
        View parent = rootView.getRootView().findViewById(R.id.sliding_id);
        if (parent != null && (parent instanceof SlidingLayout)) {
            return (SlidingLayout) parent;
        }
        NLog.d("SWIPE_AD", "parent is null or type is not match! ");
        return null;

    }

    /**
     * 推广View隐藏
     */
    public static void hidePullDownTipView(KeyguardRootView rootView) {
        NLog.d(TAG, "hidePullDownTipView");
        // Reset runs before the hide; if the distance still truncates to non-zero afterwards, the
        // SlidingLayout overload keeps the background visible.
        SlidingLayout sl = findSlidingLayout(rootView);
        if (sl == null) {
            return;
        }
        //reset slidingLayout
        reset(sl);
        //reset AdBGView
        setBGViewVisiable(sl, false);
    }

    /**
     * 推广View隐藏
     */
    public static void hidePullDownTipView(View view) {
        NLog.d(TAG, "hidePullDownTipView");
        if (view == null) {
            NLog.d(TAG, "KeyguardRootView or context is null!  %s", view);
            return;
        }

        // Same id lookup as the KeyguardRootView overload, but it can start from any view in the
        // window.
        View parent = view.getRootView().findViewById(R.id.sliding_id);
        if (parent != null && (parent instanceof SlidingLayout)) {
            SlidingLayout sl = (SlidingLayout) parent;
            //reset slidingLayout
            reset(sl);
            //reset AdBGView
            setBGViewVisiable(sl, false);
        } else {
            NLog.d("SWIPE_AD", "parent is null or type is not match! ");
            return;
        }
    }


    public static void setBGViewVisiable(SlidingLayout sl, boolean visiable) {
        if (sl == null) {
            return;
        }

        //若layout被滑动了，必须显示透明的背景
        if ((int) sl.getSlidingDistance() != 0) {
            visiable = true;
        }

        setBGViewVisiable(sl.getBackgroundView(), visiable);
    }

    /**
     * 背景隐藏只需要隐藏view
     *
     * @param bgView
     * @param visiable
     */
    private static void setBGViewVisiable(View bgView, boolean visiable) {
        if (bgView == null) {
            NLog.w(TAG, "current bg view is null!");
            return;
        }

        // INVISIBLE keeps the background's layout space, unlike GONE.
        bgView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }

    private static void reset(SlidingLayout currentSliding) {

        if (currentSliding == null) {
            NLog.d(TAG, "reset: sl is missing! ");
            return;
        }

        NLog.d(TAG, "reset:dis = %f ", currentSliding.getSlidingDistance());
        // Only a non-zero truncated distance triggers a smooth scroll back to 0.
        boolean isZero = (int) currentSliding.getSlidingDistance() == 0 ? true : false;
        if (!isZero) {
            currentSliding.smoothScrollTo(0);
        }

        // Restores the same mode and distance that attachPullDownContainer sets.
        currentSliding.setSlidingMode(1);
        currentSliding.setSlidingDistance(currentSliding.getResources().getDimensionPixelSize(R.dimen.swipe_tip_height));
    }
}
