/*
 * Hosts the magazine lockscreen as a FrameLayout and turns raw touches and system events into
 * calls on its helpers. load() must run first: it loads the lifecycle manager, takes the shared
 * OuterReceivers instance, and registers the smart lockscreen and the magazine controller with it.
 * It also creates the MagazineImp that the MagazineUI methods forward to. Until load() runs, those
 * fields are null and the null-checked forwarders do nothing. Touches pass through
 * dispatchTouchEvent into the gesture handler, which was built with this view as its listener, so
 * taps and slides come back through onSingleTap and the slide callbacks.
 */
package com.dalrira.magazine.newimpl.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrira.common.utils.ViewUtil;
import com.dalrira.magazine.R;
import com.dalrira.magazine.internalR;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.LockscreenInterface;
import com.dalrira.magazine.keyguard.MagazineBottomView;
import com.dalrira.magazine.keyguard.MagazineViewPager;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.lockscreen.SmartLockscreenController;
import com.dalrira.magazine.lockscreen.overlay.SmartLockscreenActivityController;
import com.dalrira.magazine.newimpl.CustomEventHandler;
import com.dalrira.magazine.newimpl.GestureDetectorHandler;
import com.dalrira.magazine.newimpl.ILifeCycle;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.newimpl.LifeCycleManager;
import com.dalrira.magazine.newimpl.MagazineCallback;
import com.dalrira.magazine.newimpl.MagazineImp;
import com.dalrira.magazine.newimpl.MagazineUI;
import com.dalrira.magazine.newimpl.OuterReceivers;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class MagazineView extends FrameLayout 
								implements CustomEventHandler.OnCommonEventListener, 
								ILifeCycle, IOuterEvent, MagazineUI {
	private static final String TAG = "MagazineView";
	private static final boolean DEBUG_TOUCH = false;
	
	/**
	 * Stored by load(); onInterceptTouchEvent reports user activity through it on each
	 * ACTION_DOWN.
	 */
	private LockscreenInterface mLockscreenInterface;
	
	protected OuterReceivers mOuterEvents;
	private SmartLockscreenController mSmartLockscreen;
	protected KeyguardMagazineController mMagazineController;
	
	private MagazineUI mImp;
	
	/**
	 * Records on ACTION_DOWN whether the gesture began inside the bottom view. dispatchTouchEvent
	 * reads it on ACTION_UP to decide whether to hand the gesture back, then clears it.
	 */
	private boolean mStartInView = false;
	
    /**
     * Built with this view as its listener. setLongPressEnable casts it to GestureDetectorHandler,
     * so it has to stay that type.
     */
    protected CustomEventHandler mEventHandler = new GestureDetectorHandler(this);
	
    /**
     * Does the real load/show/hide/unload work. getSmartLockscreen and getMgzController cast it to
     * LifeCycleManager to reach the controllers it creates.
     */
    private ILifeCycle mLifeCycle = new LifeCycleManager(this);
    
	/**
	 * Status bar height in pixels. A touch whose raw Y is below it is ignored: with a height of
	 * 72, an ACTION_DOWN at rawY 40 makes dispatchTouchEvent return false.
	 */
	protected int mStatusBarMinHeight;
	
	public MagazineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStatusBarMinHeight = context.getResources().getDimensionPixelSize(internalR.dimen.status_bar_height);
	}
	private View mActionMenu;
	private View mNextButtonView;
	private View mLastButtonView;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate new");
		// Looked up once after inflation. If the layout lacks any of these views, the matching
		// area check returns false.
		mActionMenu = findViewById(R.id.magazine_action_menu);
		mLastButtonView = findViewById(R.id.magazine_item_last_iv);
		mNextButtonView = findViewById(R.id.magazine_item_next_iv);
	}
	
	public void setLongPressEnable(boolean longPressEnable) {
	    if (mEventHandler == null) {
	        return;
	    }
	    GestureDetectorHandler handler = (GestureDetectorHandler) mEventHandler;
	    handler.setLongPressEnable(longPressEnable);
	}
	
	/**
	 * True only when the touch falls inside the bottom view, as judged by the gesture handler, and
	 * that view has a link. onSingleTap then stops, so the tap is not treated as a middle click.
	 */
	private boolean handlerLinkTap(MotionEvent event) {
	    MagazineBottomView bottomView = getMagazineBottomView();
	    boolean inBottomView = mEventHandler != null && mEventHandler.inArea(event, bottomView);
	    
	    boolean isHasLink = bottomView != null ? bottomView.isHasLink() : false;
	    
	    NLog.d(TAG, "handlerLinkTap :isInBottomView = %b isHasLink = %b",inBottomView,isHasLink);
	    
	    return inBottomView && isHasLink;
	}
	
	/**
	 * Tests raw screen coordinates against the bottom view's menu and also requires the menu to be
	 * visible. A null bottom view, as before load(), gives false.
	 */
	private boolean isInMgzMenu(MotionEvent event) {
	    MagazineBottomView bottomView = getMagazineBottomView();
	    if (bottomView == null) {
	        return false;
	    }
	    View menuView = bottomView.getMenuView();
	    boolean isinMenu = ViewUtil.isTouchPointInView(menuView, (int)event.getRawX(), (int)event.getRawY()) 
	                            && menuView.getVisibility() == View.VISIBLE;
	    NLog.d(TAG, "isInMgzMenu:in menu = %b (vis: %b)",isinMenu,menuView.getVisibility() == View.VISIBLE);
	    return isinMenu;
	}
	
	/**
	 * Unlike the other area checks, this passes view-local getX/getY to ViewUtil.getTouchTarget,
	 * so the coordinates are relative to this view and not to the screen.
	 */
	protected boolean isInMgzActionMenu(MotionEvent event) {
	    View menuView = mActionMenu;
	    if (menuView == null) {
	        return false;
	    }
	    int x = (int)event.getX();
	    int y = (int)event.getY();
	    boolean isinMenu = ViewUtil.getTouchTarget(menuView, x, y) 
	                            && menuView.getVisibility() == View.VISIBLE;
	    NLog.d(TAG, "isInMgzActionMenu:in menu = %b %d %d",isinMenu,x,y);
	    return isinMenu;
	}
	
	/**
	 * Asks the callback which touch area lies at the raw position; only results 1 and 2 count.
	 * With no callback yet, as before load() or setCallback, it returns false.
	 */
	private boolean isInSystemTouchAreaView(MotionEvent event) {
	    MagazineCallback callback = getCallback();
	    if (callback == null) {
            return false;
        }
	    int testArea = callback.getTouchAreaViewAtPosition(event.getRawX(), event.getRawY());
	    // areas 1 and 2 belong to the system UI touch views
	    return 1 == testArea || 2 == testArea;
	}
	
	/**
	 * Runs ordered filters, each of which ends the tap early: status bar band, bottom-view link,
	 * bottom menu, action menu, system UI areas, last/next buttons. If the smart lockscreen does
	 * not consume what is left, the controller gets a middle click. When no menu is showing, the
	 * smart lockscreen first advances with onSingleTapNext.
	 */
	@Override
	public void onSingleTap(MotionEvent e) {
	    if ((int)e.getRawY() < mStatusBarMinHeight) {
	        NLog.d(TAG, "onSingleTap:min bar height area!");
	        return ;
	    }
	    
	    if (handlerLinkTap(e)) {
	        NLog.d(TAG, "onSingleTap:with link of bottom area!");
	        return ;
	    }
	    
	    if (isInMgzMenu(e)) {
	        NLog.d(TAG, "onSingleTap:in no response of menu area!");
	        return ;
	    }
	    
	    if (isInMgzActionMenu(e)) {
            NLog.d(TAG, "onSingleTap:in no response of action menu area!");
            return ;
        }
	    
	    if (isInSystemTouchAreaView(e)) {
            NLog.d(TAG, "onSingleTap:in no response of systemUi touch view area!");
            return ;
        }
	    
	    if (isInNextButtonArea(e)) {
            NLog.d(TAG, "onSingleTap:in no response of next view area!");
            return ;
        }
	    
        boolean consumed = mSmartLockscreen != null ? mSmartLockscreen.onSingleTap() : false;

	    if (consumed) {
	        return;
	    }
	    
	    if (mMagazineController != null) {
        	if (!mMagazineController.isMenuShowing() && mSmartLockscreen != null) {
        		mSmartLockscreen.onSingleTapNext();
        	}
        	
            mMagazineController.onMiddleClicked(e);
        }
	}
	
	/**
	 * Needs both buttons to have been found. A hit on either visible button, by raw coordinates,
	 * counts.
	 */
	protected boolean isInNextButtonArea(MotionEvent event) {
	    if (mLastButtonView == null || mNextButtonView == null) {
	        return false;
	    }
	    int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        boolean isInLastArea = ViewUtil.isTouchPointInView(mLastButtonView, x, y) 
                && mLastButtonView.getVisibility() == View.VISIBLE;
        boolean isInNextAre = ViewUtil.isTouchPointInView(mNextButtonView, x, y)
                && mNextButtonView.getVisibility() == View.VISIBLE;
        NLog.d(TAG, "isInNextButtonArea:in isInLastArea = %b, isInNextAre= %b, %d %d",
                isInLastArea,isInNextAre,x,y);
        return isInLastArea || isInNextAre;
    }

    @Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	/**
	 * Returning true claims the up slide, which happens only for an ad page whose view pager is
	 * idle (see isInterceptedUpEvent).
	 */
	@Override
	public boolean onUpSlide() {
	    NLog.d(TAG, "onUpSlide");
		return isInterceptedUpEvent();
	}
	
	@Override
	public void onDownSlide() {
		
	}
	
	@Override
	public void onLeftSlide() {
		// Acts only for the activity-based smart lockscreen, and only while it is showing.
		Log.d(TAG, "onLeftSlide");
		if (mSmartLockscreen != null && mSmartLockscreen.isShowing()
		        && mSmartLockscreen instanceof SmartLockscreenActivityController) {
			mSmartLockscreen.slideToWidgetsPage(false);
		}
	}
	
	@Override
	public void onRightSlide() {
		Log.d(TAG, "onRightSlide");
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow");
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
	}

	@Override
	public void onElderModeChanged() {
		if (mOuterEvents!=null) {
			mOuterEvents.onElderModeChanged();
		}
	}

	@Override
	public void onConfigChanged() {
		if (mOuterEvents!=null) {
			mOuterEvents.onConfigChanged();
		}
	}

	@Override
	public void onScreenTurnedOn() {
	    // The pull-down tip is hidden before forwarding, for both screen on and screen off.
	    SwipeViewHelper.hidePullDownTipView(this);
		if (mOuterEvents!=null) {
			mOuterEvents.onScreenTurnedOn();
		}
	}

	@Override
	public void onScreenTurnedOff() {
	    SwipeViewHelper.hidePullDownTipView(this);
		if (mOuterEvents!=null) {
			mOuterEvents.onScreenTurnedOff();
		}
	}

	@Override
	public void updateWallpaper() {
		if (mOuterEvents!=null) {
			mOuterEvents.updateWallpaper();
		}
	}

	@Override
	public void onUnlock(boolean onDestroyed) {
		if (mOuterEvents!=null) {
			mOuterEvents.onUnlock(onDestroyed);
		}
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
	}

	@Override
	public void load(Context mContext, Handler uiHandler, LockscreenInterface itf) {
		Log.d(TAG, "load");
		mLockscreenInterface = itf;
		if (mLifeCycle!=null) {
			mLifeCycle.load(mContext, uiHandler, itf);			
		}
		
		// Shared instance; registering both controllers lets the outer-event forwarders below
		// reach them.
		mOuterEvents = OuterReceivers.getInstance();

		mSmartLockscreen = getSmartLockscreen();
		mOuterEvents.register(mSmartLockscreen);
		
		mMagazineController = getMgzController();

        mImp = new MagazineImp(this);
		mOuterEvents.register(mMagazineController);
	}

	public SmartLockscreenController getSmartLockscreen() {
		return mLifeCycle==null? null : ((LifeCycleManager)mLifeCycle).getSmartLockscreen();
	}
	
	public KeyguardMagazineController getMgzController() {
		return mLifeCycle==null? null : ((LifeCycleManager)mLifeCycle).getMgzController();
	}
	

	/**
	 * Null until load() creates mImp.
	 */
	public MagazineCallback getCallback() {
		return mImp!=null? ((MagazineImp)mImp).getCallback() : null;
	}

	@Override
	public synchronized void setImageDrawable(Drawable drawable) {
		if (mImp!=null) {
			mImp.setImageDrawable(drawable);
		}
	}

	@Override
	public Drawable getDrawable() {
		return mImp!=null? mImp.getDrawable() : null;
	}

	@Override
	public synchronized void setCallback(Object callback) {
		if (mImp!=null) {
			mImp.setCallback(callback);
		}
	}
	
	@Override
	public void setNotificationStatus(Bundle args) {
		if (mImp!=null) {
			mImp.setNotificationStatus(args);
		}
	}

	@Override
	public boolean isScrolling() {
		return mImp!=null && mImp.isScrolling();
	}

	@Override
	public void setSideStatus(boolean isLeftSlide) {
		if (mImp!=null) {
			mImp.setSideStatus(isLeftSlide);
		}
	}
	
	@Override
	public void setIconAnim(int index, boolean status){
		if(mImp!=null){
			mImp.setIconAnim(index,status);
		}		
	}
	@Override
	public void show() {
		if (mLifeCycle!=null) {
			mLifeCycle.show();	
		}		
	}

	@Override
	public void hide() {
		if (mLifeCycle!=null) {
			mLifeCycle.hide();	
		}		
	}

	@Override
	public void unload() {
		if (mLifeCycle!=null) {
			mLifeCycle.unload();	
		}
		
		mOuterEvents.unregister(mMagazineController);
		mOuterEvents.unregister(mSmartLockscreen);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    int action = event.getActionMasked();
	    // touches starting in the status bar area are not handled here
	    if (action == MotionEvent.ACTION_DOWN && (int)event.getRawY() < mStatusBarMinHeight) {
	        NLog.d(TAG, "dispatchTouchEvent:top:StatusBar min height  out of mgz handler!");
	        return false;
	    }
	    
	    MagazineBottomView bottomView = getMagazineBottomView();
	    boolean inBottomArea = mEventHandler != null && mEventHandler.inArea(event, bottomView);
	    if (action == MotionEvent.ACTION_DOWN) {
	        mStartInView = inBottomArea;
	    }
	    boolean showingSmartLockscreen = mSmartLockscreen != null && mSmartLockscreen.isShowing();
	    
	    boolean eventToSystemui = !isScrolling() && mStartInView
	            && action == MotionEvent.ACTION_UP && !inBottomArea;
	    //EventToSystemui has highest priority,it can not be expand 
        if (!showingSmartLockscreen && eventToSystemui) {
            NLog.d(TAG, "dispatchTouchEvent:Event to systemui handler!");
            mStartInView = false;
            return false;
        }
        
        // If the gesture handler claims the event, the short-circuit skips super, so child views
        // never see it.
        boolean dealed = (mEventHandler != null ? mEventHandler.onAttachEvent(event) : false) || super.dispatchTouchEvent(event);
	    
		return dealed;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // Reports user activity on each ACTION_DOWN but otherwise keeps the default intercept
	    // behaviour.
	    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mLockscreenInterface != null) {
	        mLockscreenInterface.userActivity();
        }
		return super.onInterceptTouchEvent(ev);
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
	    try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Log.d(TAG, "dispatchDraw e:" + e);
        }
	}
	/**
	 * Null before load() or when there is no controller.
	 */
	public Bitmap getLockscreenBitmap() {
		Bitmap bitmap = mMagazineController != null ? mMagazineController.getCurrentBitmap() : null;
		return bitmap;
	}
	
	public String getCurrentImageUrl() {
		String imageUrl = mMagazineController != null ? mMagazineController.getCurrentImageUrl() : null;
		return imageUrl;
	}
	
	public MagazineBottomView getMagazineBottomView() {
		return mMagazineController != null ? mMagazineController.getMagazineBottomView() : null;
	}
	
	/**
	 * The view pager is found by its tag and cast. A cast failure is logged and yields false, as
	 * do a non-ad page or a pager that is not idle.
	 */
	private boolean isInterceptedUpEvent() {
        if (mMagazineController == null) {
            return false;
        }
        
        boolean isAd = mMagazineController.isAd();
        
        if (!isAd) {
            return false;
        }
        
        NLog.d(TAG, "isInterceptedUpEvent:Ad to intercepted!");
        
        boolean interceptedUpEvent = false;
        
        try {
            MagazineViewPager viewPager = (MagazineViewPager) findViewWithTag("Mgz_viewpager");
            if (viewPager != null && viewPager.idle()) {
                interceptedUpEvent = true;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        
        return interceptedUpEvent;
	}
	
	/**
	 * Forwards to the controller; does nothing before load().
	 */
	public void onUserUnlock() {
	    if (mMagazineController != null) {
	        mMagazineController.onUserUnlock();
	    }
	}
	
}
