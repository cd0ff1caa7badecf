/*
 * Shows a row of action buttons (subscription, collect, share, delete, pin, upgrade) on the
 * keyguard magazine and sends each tap to the KeyguardMagazineController given through
 * setMagazineController, or, for subscription, to an EnableSubBtn. After inflation the buttons are
 * looked up and wired. Each layout pass works out, for every button, its offset from a start point
 * near the bottom-right of the screen, and show() and hide() slide buttons between that point and
 * their laid-out place. Callers switch single buttons on or off, swap the collect and pin icons,
 * and block taps while quick settings are expanded. On a configuration change it writes the system
 * locale and the display's initial density back into the resources.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.ISubscribeBtn;
import com.dalrira.magazine.activity.EnableSubBtn;
import com.dalrira.magazine.delete.DeleteHelper;
import com.dalrira.magazine.network.autocheck.InternalHelper;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.NLog;

/**
 * edit view api: hide() & show()
 */
public class MagazineContextMenuView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "kg_MagazineContextMenu";

    private ImageView mSubscription;
    private ImageView mDelete;
    private ImageView mShare;
    private ImageView mCollect;
    private ImageView mPin;

    private ViewGroup mUpgrade;

    /**
     * Number of buttons whose offsets are kept, indexed in the order subscription, collect, share,
     * delete, pin, upgrade.
     */
    private final int CHILD_SIZE = 6;

    /**
     * Offset from each button's laid-out position to the animation start point; refreshed on every
     * onLayout.
     */
    private int[] transX;
    private int[] transY;

    private int mAnimStartCenterX;
    private int mAnimStartCenterY;
    /**
     * Must be set before any tap other than subscription reaches onClick, since those branches
     * call it directly.
     */
    private KeyguardMagazineController mMagazineController;
    private ISubscribeBtn iSubscribe;

    public MagazineContextMenuView(Context context) {
        this(context, null);
    }

    public MagazineContextMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagazineContextMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        transX = new int[CHILD_SIZE];
        transY = new int[CHILD_SIZE];

        // drawer expand anim start point position: (right - a / 2, bottom - b / 2)
        int iconMarginRight = getResources().getDimensionPixelSize(R.dimen.magazine_action_bar_margin_right);
        int iconwidth = getResources().getDimensionPixelSize(R.dimen.magazine_edit_more_icon_width);

        // Both axes subtract the same right-margin dimension; e.g. width 1080, margin 48, icon 96
        // gives 1080 - 48 - 48 = 984.
        mAnimStartCenterX = DensityUtil.screenWidth(getContext()) - iconMarginRight - iconwidth / 2;
        mAnimStartCenterY = DensityUtil.screenHeight(getContext()) - iconMarginRight - iconwidth / 2;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Creates the subscribe handler that onClick passes the controller to.
        initSubBtn();

        mSubscription = (ImageView) findViewById(R.id.subscription);
        mCollect = (ImageView) findViewById(R.id.collect);
        mShare = (ImageView) findViewById(R.id.share);
        mDelete = (ImageView) findViewById(R.id.delete);
        mPin = (ImageView) findViewById(R.id.pin);

        mUpgrade = (ViewGroup) findViewById(R.id.update);

        // Every button shares this view as listener, and onClick tells them apart by identity.
        mSubscription.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mPin.setOnClickListener(this);
        mUpgrade.setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // anim start, end position diff
        // start: center - w / 2, center - h / 2 (measured from the subscription icon)
        // end: child::show
        int startLeft = mAnimStartCenterX - mSubscription.getWidth() / 2;
        // startLeft is the left edge a subscription-sized icon would have if centred on the start
        // point; e.g. centre 984 and width 96 give 936, so a child at left 100 gets 936 - 100 =
        // 836.
        transX[0] = startLeft - mSubscription.getLeft();
        transX[1] = startLeft - mCollect.getLeft();
        transX[2] = startLeft - mShare.getLeft();
        transX[3] = startLeft - mDelete.getLeft();
        transX[4] = startLeft - mPin.getLeft();

        // The subscription icon's height is used for every button, so all start at one shared top.
        int startTop = mAnimStartCenterY - mSubscription.getHeight() / 2;
        transY[0] = startTop - mSubscription.getTop();
        transY[1] = startTop - mCollect.getTop();
        transY[2] = startTop - mShare.getTop();
        transY[3] = startTop - mDelete.getTop();
        transY[4] = startTop - mPin.getTop();
        transY[5] = startTop - mUpgrade.getTop();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NLog.d(TAG, "onConfigurationChanged");
        // Any Throwable from the reconfiguration is swallowed so the two clears below still run.
        try {
            setDefaultConfig();
        } catch (Throwable t) {

        }
        // The stored last times are reset after every configuration change, whether or not the
        // resources were updated.
        InternalHelper.clearDetailLastTime(getContext());
        DeleteHelper.clearDeleteLastTime(getContext());
    }

    private void setDefaultConfig() {
        // Takes the first system locale, if any, and pushes it into this context's resources
        // together with the current display metrics.
        if(Build.VERSION.SDK_INT >= 24){
            Resources res = getContext().getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            Configuration configuration = res.getConfiguration();
            LocaleList systemLocales = LocaleList.getDefault();
            if (systemLocales.size() != 0) {
                NLog.d(TAG, "onConfigurationChanged setDefaultConfig local= %s",systemLocales);
                configuration.setLocale(systemLocales.get(0));
            }

            res.updateConfiguration(configuration, metrics);
        }

        // The density is reset only when it differs from the display's initial density by less
        // than 160 dpi; e.g. 480 against an initial 420 differs by 60, so densityDpi becomes 420.
        if(Build.VERSION.SDK_INT > 23){
            Resources res = getContext().getResources();
            Configuration configuration = res.getConfiguration();
            // A failed lookup yields -1, which a current density of 160 or more differs from by at
            // least 161, so no change is made.
            int density = getDefaultDisplayDensity(Display.DEFAULT_DISPLAY);
            if (configuration.densityDpi != density
                    && sizeEffective(configuration.densityDpi, density)) {
                NLog.d(TAG, "onConfigurationChanged setDefaultConfig: densityDpi from %d to %d", configuration.densityDpi,density);
                configuration.densityDpi = density;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
    }


    private boolean sizeEffective(int size1, int size2) {
        // Strict comparison: a gap of exactly 160 counts as not effective.
        return Math.abs(size1 - size2) < 160;
    }


    private int getDefaultDisplayDensity(int displayId) {
            try {
                // Asks the window manager for the density the display started with, not its
                // current override.
                return WindowManagerGlobal.getWindowManagerService().getInitialDisplayDensity(displayId);
            } catch (Exception e) {
            }
        return -1;
    }

    /**
     * 设置是否已收藏
     * @param isCollect
     */
    public final void setIsCollect(int isCollect) {
        // Only the value 1 shows the favorite icon; 0, negative or any other number shows the
        // unfavorite one.
        if(1 == isCollect) {
            mCollect.setImageDrawable(getContext().getDrawable(R.drawable.magazine_edit_favorite_icon));
        } else {
            mCollect.setImageDrawable(getContext().getDrawable(R.drawable.magazine_edit_unfavorite_icon));
        }
    }

    /**
     * 设置是否已置顶
     * @param isPinned
     */
    public final void setIsPinned(int isPinned) {
        // As with collect, only 1 counts as pinned.
        if(1 == isPinned) {
            mPin.setImageDrawable(getContext().getDrawable(R.drawable.magazine_edit_pin_icon));
        }else {
            mPin.setImageDrawable(getContext().getDrawable(R.drawable.magazine_edit_unpin_icon));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSubscription) {
            // Subscription is the one action not handled by the controller itself; the handler
            // receives the controller to act on.
            iSubscribe.onClick(mMagazineController);
        } else if (v == mCollect) {
            mMagazineController.collectCurrent();
        } else if (v == mShare) {
            mMagazineController.shareCurrent();
        } else if (v == mDelete) {
            mMagazineController.deleteCurrent();
        } else if (v == mPin) {
            mMagazineController.togglePinCurrent();
        } else if (v == mUpgrade) {
            // Starts the install, records the confirm event, then hides the upgrade entry until
            // showUpgradeView is called again.
            mMagazineController.upgradeInstall();
            UpgradeManager.getInstance().report(v.getContext(), "upgrade_red_dot_confirm");

            mUpgrade.setVisibility(GONE);
        }
    }

    private void initSubBtn() {

        Context context = getContext();

        // A new handler is built on each inflation, replacing any earlier one.
        iSubscribe = new EnableSubBtn(context);
    }

    public void setMagazineController(KeyguardMagazineController controller) {
        mMagazineController = controller;
    }

    @Deprecated
    public void setColor(int pivotColor) {
        // Only logs the colour; nothing is drawn with it.
        NLog.d(TAG, "#setColor:%d", pivotColor);
    }

    public void setQsExpanded(boolean qsExpanded) {
        // While quick settings are expanded none of the six buttons accept taps; visibility is
        // left as is.
        mSubscription.setClickable(!qsExpanded);
        mCollect.setClickable(!qsExpanded);
        mShare.setClickable(!qsExpanded);
        mDelete.setClickable(!qsExpanded);
        mPin.setClickable(!qsExpanded);

        mUpgrade.setClickable(!qsExpanded);
    }

    public void show() {
        // The animations below read indexes up to 5, so both arrays need CHILD_SIZE entries.
        if (transX.length < CHILD_SIZE) return;

        NLog.d(TAG, "#show transX: %d, %d, %d, %d, %d",
                transX[0], transX[1], transX[2], transX[3], transX[4]);

        // Only subscription, delete and upgrade are animated, each along Y from its start offset
        // back to its laid-out place.
        animateShowTransY(mSubscription, transY[0]);
        animateShowTransY(mDelete, transY[3]);
        animateShowTransY(mUpgrade, transY[5]);

        NLog.d(TAG, "#show transY: %d, %d, %d, %d, %d, %d",
                transY[0], transY[1], transY[2], transY[3], transY[4], transY[5]);
    }

    public void hide() {
        if (transX.length < CHILD_SIZE) return;

        // Sends the same three buttons back toward the start point while fading them out.
        animateHideTransY(mSubscription, transY[0]);
        animateHideTransY(mDelete, transY[3]);
        animateHideTransY(mUpgrade, transY[5]);
    }

    public void showFavoriteView() {
        visibleView(mCollect, true);
    }

    /**
     * 收藏按钮隐藏
     */
    public void hideFavoriteView() {
        visibleView(mCollect, false);
    }

    /**
     * 删除按钮显示
     */
    public void showDeleteView() {
        visibleView(mDelete, true);
    }

    /**
     * 分享按钮隐藏
     */
    public void hideShareView() {
        visibleView(mShare, false);
    }

    /**
     * 删除按钮隐藏
     */
    public void hideDeleteView() {
        visibleView(mDelete, false);
    }

    public void showPinView() {
        visibleView(mPin, true);
    }

    /**
     * 置顶按钮隐藏
     */
    public void hidePinView() {
        visibleView(mPin, false);
    }

    public void showUpgradeView() {
        visibleView(mUpgrade, true);
    }

    /**
     * 升级按钮隐藏
     */
    public void hideUpgradeView() {
        visibleView(mUpgrade, false);
    }

    private void visibleView(View view, boolean visible) {
        // GONE rather than INVISIBLE, so the button stops taking space and the next layout
        // recomputes the offsets.
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    private void animateShowTransX(View view, float translationX) {
        // Makes the whole menu visible first, since a finished hide leaves it INVISIBLE.
        setVisibility(View.VISIBLE);
        // Cancelling stops a running hide, and an end action does not run on cancel, so the menu
        // is not made invisible after this show starts.
        view.animate().cancel();
        view.setAlpha(0);
        view.setTranslationX(translationX);
        // The button starts transparent at its start offset and moves to zero translation and full
        // opacity over 300 ms.
        view.animate()
                .alpha(1f)
                .translationX(0)
                .setDuration(300)
                .setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN)
                .setStartDelay(0)
                .withEndAction(null);
    }

    private void animateHideTransX(View view, float translationX) {
        view.animate().cancel();
        // Fades the button out while moving it to the given offset, starting from wherever it
        // currently is.
        view.animate()
                .alpha(0)
                .translationX(translationX)
                .setDuration(300)
                .setStartDelay(0)
                .setInterpolator(Interpolators.FAST_OUT_LINEAR_IN)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the whole menu, not only this button, once the animation ends
                        // normally.
                        setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void animateShowTransY(View view, float translationY) {
        // Same sequence as the X variant, but moving along Y; the null end action means a finished
        // show changes no visibility.
        setVisibility(View.VISIBLE);
        view.animate().cancel();
        view.setAlpha(0);
        view.setTranslationY(translationY);
        view.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(300)
                .setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN)
                .setStartDelay(0)
                .withEndAction(null);
    }

    private void animateHideTransY(View view, float translationY) {
        view.animate().cancel();
        view.animate()
                .alpha(0)
                .translationY(translationY)
                .setDuration(300)
                .setStartDelay(0)
                .setInterpolator(Interpolators.FAST_OUT_LINEAR_IN)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Each of the three hide animations sets the menu INVISIBLE when it ends;
                        // the calls repeat the same state.
                        setVisibility(View.INVISIBLE);
                    }
                });
    }
}
