/*
 * Shows a popup either below an anchor or rising from the bottom of the window, animates its
 * content view in and out, and dims the rest of the host window with a black shade view laid over
 * the decor view. The shade and the enter animation are produced only when a host Window was
 * passed to setParentWindow before showing. isDropDown is set by whichever show method ran last
 * and tells dismiss which exit animation to load. The framework dismissal and the removal of the
 * shade wait until that exit animation ends.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dalrira.android.common.R;

public class QKPopouWindow extends PopupWindow {

    private Context mContext;

    /**
     * Decor view of the host window, cast to FrameLayout; it holds the shade so the shade can be
     * removed on the next show or after dismissal.
     */
    FrameLayout mParent;
    private View mShade;

    /**
     * Reused buffer for the anchor's position in its window, filled by getLocationInWindow on each
     * drop-down show that has a parent window.
     */
    private int[] mAnchorLoc;

    private int mStartShadeAlpha = 0;
    private int mEndShadeAlpha = 123;

    private View mContentView;

    private Window mAttatchWindow;

    /**
     * Uptime in milliseconds of the last accepted dismiss call; calls within 185 ms of it are
     * ignored.
     */
    private long mLastDismissTime;

    /**
     * Chooses the exit animation in dismiss: true after showAsDropDown, false after showRiseUp.
     */
    private boolean isDropDown;

    public QKPopouWindow() {
        super();
    }

    public QKPopouWindow(Context context) {
        super(context);
        init(context);
    }

    public QKPopouWindow(Context context, int width, int height) {
        super(width, height);
        init(context);
    }

    public QKPopouWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QKPopouWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QKPopouWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public QKPopouWindow(Context context, View contentView) {
        super(contentView);
        init(context);
        mContentView = contentView;
    }

    public QKPopouWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        init(context);
        mContentView = contentView;
    }

    public QKPopouWindow(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        init(context);
    }


    public void init(Context context) {
        mContext = context;
        // Style 0 turns off the window's own enter and exit animations, so the view animations
        // started in the show methods and in dismiss are the only visible transition.
        setAnimationStyle(0);
        mAnchorLoc = new int[2];
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * The framework's shorter showAsDropDown overloads forward to this four-argument one, so
     * drop-down shows all pass through the shade logic here.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);

        isDropDown = true;

        if (mAttatchWindow != null) {
            mParent = (FrameLayout) mAttatchWindow.getDecorView();
            // Removing the previous shade first keeps repeated shows from stacking several shades
            // in the decor view.
            if (mShade != null) {
                mParent.removeView(mShade);
            }

            mShade = new View(mContext);
            mShade.setBackgroundColor(Color.BLACK);
            FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            anchor.getLocationInWindow(mAnchorLoc);
            // The top margin puts the shade's top edge at the anchor's bottom, so only the area
            // below the anchor is dimmed; an anchor at y=200 with measured height 48 gives a shade
            // starting at 248.
            mlp.topMargin = mAnchorLoc[1] + anchor.getMeasuredHeight();
            mParent.addView(mShade,mlp);

            // The show animation is loaded on the first show and kept in the field for later
            // shows.
            if (mWindowShowAnim == null) {
                mWindowShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.popou_view_drop_down_show);
            }
            mContentView.startAnimation(mWindowShowAnim);
            startShadeShowAnimation();
        }
    }

    public void setParentWindow(Window window) {
        mAttatchWindow = window;
    }

    public void showRiseUp(View anchor) {
        isDropDown = false;
        // Anchored to the bottom of the window and lifted by the anchor's height.
        showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
        if (mAttatchWindow != null) {
            mParent = (FrameLayout) mAttatchWindow.getDecorView();
            if (mShade != null) {
                mParent.removeView(mShade);
            }

            mShade = new View(mContext);
            mShade.setBackgroundColor(Color.BLACK);
            FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The bottom margin leaves a strip as tall as the anchor undimmed at the bottom; a
            // 56-pixel anchor keeps the lowest 56 pixels clear.
            mlp.bottomMargin = anchor.getHeight();
            mParent.addView(mShade,mlp);

            if (mWindowShowAnim == null) {
                mWindowShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.popou_view_rise_up_show);
            }
            mContentView.startAnimation(mWindowShowAnim);
            startShadeShowAnimation();
        }
    }

    Animation mWindowShowAnim, mWindowExitAnim;
    @Override
    public void dismiss() {
        // Debounce against repeat calls: with an accepted dismiss at 1000 ms, a call at 1100
        // (difference 100) returns at once, while one at 1200 (difference 200) proceeds and
        // becomes the new reference.
        long now = SystemClock.uptimeMillis();
        if (now - mLastDismissTime < 185) {
            return;
        } else {
            mLastDismissTime = now;
        }

        if (isDropDown) {
            mWindowExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.popou_view_drop_down_exit);
        } else {
            mWindowExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.popou_view_rise_up_exit);
        }

        // Fill-after holds the content at the animation's final frame until the window is actually
        // dismissed, so it does not jump back to its resting state in between.
        mWindowExitAnim.setFillAfter(true);
        mWindowExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real dismissal runs only after the exit animation ends; then the shade is
                // detached from the decor view.
                QKPopouWindow.super.dismiss();
                if (mShade != null) {
                    mParent.removeView(mShade);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(mWindowExitAnim);

        // The shade's exit animation runs at the same time as the content's exit animation.
        startShadeExitAnimation();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // Tracked here because the show methods and dismiss start their animations on this view.
        mContentView = contentView;
    }

    private void startShadeShowAnimation() {
        // Skipped when no shade has been created, which is the case when no parent window was set.
        if (mShade == null) {
            return;
        }
        Animation shaderEnter = AnimationUtils.loadAnimation(mContext, R.anim.popou_shader_show);
        // Fill-after keeps the shade at the animation's last frame while the popup is shown.
        shaderEnter.setFillAfter(true);
        mShade.startAnimation(shaderEnter);
    }

    private void startShadeExitAnimation() {
        if (mShade == null) {
            return;
        }
        Animation popupShaderExit = AnimationUtils.loadAnimation(mContext, R.anim.popou_shader_exit);
        // Fill-after keeps the shade at the exit animation's last frame until onAnimationEnd
        // removes it.
        popupShaderExit.setFillAfter(true);
        mShade.startAnimation(popupShaderExit);
    }
}
