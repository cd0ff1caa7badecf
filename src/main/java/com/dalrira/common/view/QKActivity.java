/*
 * Base activity that replaces the platform action bar with a custom bar drawn under a transparent
 * status bar, and can switch the window to immersive full screen. onCreate sets the status bar
 * mode first and then builds the bar in initActionBar. That method inflates qk_actionbar, adds it
 * to the decor view over the content, and pads android.R.id.content by the bar's measured height.
 * The setters and getters below act on the views cached there, so they work only after onCreate.
 * Subclasses steer behaviour by overriding getStatusBarColor, isFullScreen or hasActionBar, and
 * full-screen flags are shared between makeFullScreen and the visibility listener through
 * mLastSystemUiVis.
 */
package com.dalrira.common.view;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.common.utils.StyleUtil;

import java.lang.reflect.Field;

/**
 * 所有Activity需要继承的基类，实现一些通用的样式定制和业务处理
 * 如：标题栏，全屏模式等
 */
public class QKActivity extends Activity {
    /**
     * Views looked up from the inflated bar in initActionBar; they stay null when the bar is
     * disabled or could not be built, and the right-button methods below do not check for null, so
     * use them only once the bar exists.
     */
    private TextView mTitle;
    private ImageView mBack;
    public View viewActionBar;
    private LinearLayout tabBar;
    private TextView tabView1, tabView2;
    private LinearLayout mRightButtonlayout;
    private TextView mRightButtonText;
    private ImageView mRightButtonIcon;
    private FrameLayout layoutContent;
    private LinearLayout layoutStatusBar;

    /**
     * Full-screen flag set last written by makeFullScreen; the visibility listener writes it back
     * when the system shows the navigation bar. It stays zero until makeFullScreen has run.
     */
    private int mLastSystemUiVis;

    /**
     * Light-status-bar flag kept as a constant and combined with the decor view's current flags by
     * bitwise OR and AND-NOT.
     */
    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;

    /**
     * Read by initActionBar during onCreate, so disableActionBar must be called before
     * super.onCreate for the bar to be skipped.
     */
    private boolean mHasActionBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made transparent and drawn under first; the bar built next reserves
        // its own status-bar-height strip to sit below it.
        initStatusBarMode();
        initActionBar();
        StyleUtil.setNavigationBarStyle(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initStatusBarMode() {
        Window window = getWindow();
        // Translucent status must be cleared, and DRAWS_SYSTEM_BAR_BACKGROUNDS added, for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getStatusBarColor());
        // Runs last because it ORs onto the flags just set instead of replacing them, asking for
        // dark icons on the light status bar.
        setDarkStatusIcon(true);
    }

    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean hasActionBar() {
        return mHasActionBar;
    }

    protected void disableActionBar() {
        mHasActionBar = false;
    }

    /**
     * Each early return leaves the cached bar views null, which the null-checking setters
     * tolerate.
     */
    private void initActionBar() {
        if (!hasActionBar()) {
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Hides the platform bar so only the custom bar is visible.
            actionBar.hide();
        }
        layoutContent = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        if (layoutContent == null) {
            return;
        }
        viewActionBar = getLayoutInflater().inflate(R.layout.qk_actionbar, null);
        if (viewActionBar == null) {
            return;
        }
        layoutStatusBar = (LinearLayout) viewActionBar.findViewById(R.id.status_bar_layout);
        // The strip at the top of the bar gets the status bar's height, so the title row starts
        // just below the system status bar that the content is drawn under.
        layoutStatusBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
        mTitle = (TextView) viewActionBar.findViewById(R.id.topbar_title);
        mBack = (ImageView) viewActionBar.findViewById(R.id.topbar_back);
        tabBar = (LinearLayout) viewActionBar.findViewById(R.id.tabbar);
        tabView1 = (TextView) viewActionBar.findViewById(R.id.tv_guid1);
        tabView2 = (TextView) viewActionBar.findViewById(R.id.tv_guid2);
        mRightButtonlayout = (LinearLayout) viewActionBar.findViewById(R.id.topbar_rightbuttonlayout);
        mRightButtonIcon = (ImageView) viewActionBar.findViewById(R.id.topbar_rightbuttonIcon);
        mRightButtonText = (TextView) viewActionBar.findViewById(R.id.topbar_rightbuttontext);
        mTitle.setText(getTitle());
        // Attaches the back action to a fresh lookup of the same view id that the field mBack
        // holds.
        ImageView mBack = (ImageView) viewActionBar.findViewById(R.id.topbar_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // UNSPECIFIED specs give the bar's natural height before it has a parent; for example, a
        // 24px strip plus a 48px row measures 72.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewActionBar.measure(w, h);
        int measuredHeight = viewActionBar.getMeasuredHeight();
        viewActionBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
        View view = this.getWindow().getDecorView();
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Index 1 places the bar after the decor view's first child, so it is drawn over the
            // content.
            viewGroup.addView(viewActionBar, 1);
        }
        // Top padding equal to the bar's height pushes content below the overlaid bar; with the
        // 72px example content starts at y=72.
        layoutContent.setPadding(0, measuredHeight, 0, 0);
    }

    public void setActionBarBackButtonVisibility(boolean who) {
        if (mBack == null) {
            return;
        }
        if (who) {
            mBack.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the left margin and resets the others to zero; the title's parent in qk_actionbar
     * must be a RelativeLayout for the cast to succeed.
     */
    public void setTitleToRight(int margin){
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
        lp1.setMargins(margin, 0, 0, 0);
        mTitle.setLayoutParams(lp1);
    }

    public LinearLayout getActionBarRightButton() {
        return mRightButtonlayout;
    }

    public void setActionBarTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setActionBarTitle(int resId) {
        if (mTitle != null) {
            mTitle.setText(resId);
        }
    }

    public void setActionBarRightButtonVisibility(boolean who) {
        if (who) {
            mRightButtonlayout.setVisibility(View.VISIBLE);
        } else {
            mRightButtonlayout.setVisibility(View.GONE);
        }
    }

    public void setActionBarRightButtonIcon(Drawable drawableId) {
        mRightButtonIcon.setImageDrawable(drawableId);
    }

    public void setActionBarRightButtonIcon(int resId) {
        mRightButtonIcon.setImageResource(resId);
    }

    /**
     * Showing the icon also makes the enclosing layout visible, but hiding it leaves the layout as
     * it is.
     */
    public void setActionBarRightButtonIconVisibility(boolean who) {
        if (who) {
            if (mRightButtonlayout.getVisibility() != View.VISIBLE) {
                mRightButtonlayout.setVisibility(View.VISIBLE);
            }
            mRightButtonIcon.setVisibility(View.VISIBLE);
        } else {
            mRightButtonIcon.setVisibility(View.GONE);
        }
    }

    public void setActionBarRightButtonText(String text) {
        mRightButtonText.setText(text);
    }

    public void setActionBarRightButtonText(int resId) {
        mRightButtonText.setText(resId);
    }

    public String getActionBarRightButtonText() {
        return mRightButtonText.getText().toString();
    }

    public TextView getActionBarRightTextView() {
        return mRightButtonText;
    }

    public void setActionBarRightButtonTextVisibility(boolean who) {
        if (who) {
            if (mRightButtonlayout.getVisibility() != View.VISIBLE) {
                mRightButtonlayout.setVisibility(View.VISIBLE);
            }
            mRightButtonText.setVisibility(View.VISIBLE);
        } else {
            mRightButtonText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the layout with the icon alone; the text variant below mirrors this with the roles
     * swapped.
     */
    public void setOnlyActionBarRightButtonIconVisible() {

        if (mRightButtonlayout.getVisibility() != View.VISIBLE) {
            mRightButtonlayout.setVisibility(View.VISIBLE);
        }
        mRightButtonIcon.setVisibility(View.VISIBLE);
        mRightButtonText.setVisibility(View.GONE);
    }

    public void setOnlyActionBarRightButtonTextVisible() {

        if (mRightButtonlayout.getVisibility() != View.VISIBLE) {
            mRightButtonlayout.setVisibility(View.VISIBLE);
        }
        mRightButtonIcon.setVisibility(View.GONE);
        mRightButtonText.setVisibility(View.VISIBLE);
    }

    public void setActionBarTabStyleVisible() {
        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
        if (tabBar != null) {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getBackIcon() {
        return mBack;
    }

    public TextView getTabTxt1() {
        return tabView1;
    }

    public TextView getTabTxt2() {
        return tabView2;
    }

    /**
     * Adds or removes the light-status-bar flag on the current decor flags while keeping every
     * other bit; true asks for dark icons.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (bDark) {
                systemUiVisibility |= SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Takes the top of the window's visible frame as the status bar height. When that is 0, as it
     * can be before the window is laid out, the framework's status_bar_height dimension id is read
     * by reflection and converted to pixels. On any of the caught failures the trace is printed
     * and 0 is returned.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field holds a resource id; it is turned into an int through its string form
                // before the dimension is resolved.
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the full-screen flags each time the window regains focus, restoring them
        // after another window held focus.
        if (hasFocus)
            makeFullScreen();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isFullScreen()) {
            return;
        }
        final View content = getWindow().getDecorView();
        content.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The XOR isolates bits that changed since the saved set, so the restore fires
                // only when hide-navigation just turned off. For example, saved flags contain
                // HIDE_NAVIGATION and the new visibility lacks it, so both tests pass and the
                // saved flags are written back.
                if (0 != ((mLastSystemUiVis ^ visibility) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                        && 0 == (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
                    getWindow().getDecorView().setSystemUiVisibility(mLastSystemUiVis);
                }
            }
        });
    }

    /**
     * Builds an immersive-sticky flag set: content lays out under both system bars, and the
     * navigation bar stays hidden except while the user swipes it into view.
     */
    private void makeFullScreen() {
        if (!isFullScreen())
            return;
        Window window = getWindow();
        // Clears both translucent flags and then re-adds only translucent navigation, so the
        // status bar can take the transparent colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mLastSystemUiVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLastSystemUiVis &= ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        // Writing the whole set replaces the flags from initStatusBarMode, including the
        // light-status flag.
        window.getDecorView().setSystemUiVisibility(mLastSystemUiVis);
    }
}
