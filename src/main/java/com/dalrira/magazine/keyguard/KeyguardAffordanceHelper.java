/*
 * Turns touches on a host view into vertical swipes. ACTION_DOWN picks one of three touch areas:
 * the right icon, the left icon, or anywhere below the status bar height. The view tied to that
 * area then follows the finger upward. The host forwards both its intercept and its touch events
 * here, and both paths store the area in mOnTouchAreaViewState and feed one shared
 * VelocityTracker. On release, drag distance and velocity choose between sliding the view off the
 * top and bouncing it back to zero. The Callback supplies every view and hears about swipe start,
 * progress, abort and finish, long presses and taps.
 */
package com.dalrira.magazine.keyguard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dalrira.magazine.R;
import com.dalrira.magazine.internalR;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Utils;

public class KeyguardAffordanceHelper {
	private static final String TAG = "kg_AffordanceHelper";
	public static final int ON_TOUCH_INVALID_AREA = 0;
	public static final int ON_TOUCH_CAMERA_AREA = 1;
	public static final int ON_TOUCH_LEFT_AREA = 2;
	public static final int ON_TOUCH_UNLOCK_AREA = 3;
	/**
	 * Equals 4, one above the last public area code, so it cannot collide with the values
	 * getTouchAreaViewAtPosition returns.
	 */
	private static final int ON_TOUCH_VIEW_PAGER_CLICK_AREA = ON_TOUCH_UNLOCK_AREA + 1;

	/**
	 * Area chosen by the most recent ACTION_DOWN. Every later branch and the animation listeners
	 * read it, so a new press changes how an animation still running from an earlier press
	 * finishes.
	 */
	private int mOnTouchAreaViewState;
	/**
	 * Running vertical offset of the translated view, in pixels, where negative means up.
	 * rootViewTranslate never lets it stay above 0, so downward drags past the rest position are
	 * not followed.
	 */
	private float mDragOverTranslateY;
	private int mVerticalMinDistance;//快速滑动超过该值直接响应上滑
	private int mInVelocity;//快速滑动速度超过该值响应上滑
	private int UP_DISTANCE_VELOCITY;//快速上滑的速度要求
	private float mLastY;

	private Animator mUpDownAnimator;
	private boolean isAnimating;//按下后的上移动画是否进行中
	private ValueAnimator mBounceValueAnimator;
	private KeyguardBottomAreaView mKeyguardBottomAreaView;

	private View mCameraPreview;
	private View mLeftPhoneCallPreview;
	private Callback mCallback;
	private int mStatusBarMinHeight;
	private int mTouchTargetSize;
	private Context mContext;
	private int mTouchSlop;
	private ImageView mRightIcon;
	private ImageView mLeftIcon;
	private View mAffordanceTranslateView;
	private View mUnlockTranslateView;
	/**
	 * Raw screen coordinates of the press, used to decide when the movement becomes a vertical
	 * drag.
	 */
	private float mDownX = 0;
	private float mDownY = 0;
	/**
	 * Obtained lazily on the first ACTION_DOWN and cleared on later ones, so a move or up with no
	 * prior down would reach it while still null.
	 */
	private VelocityTracker mVelocityTracker = null;

	/**
	 * True once the vertical movement passes mTouchSlop and exceeds the horizontal movement; reset
	 * on every up or cancel.
	 */
	boolean isDrag;
	/**
	 * False only between an up/cancel and the next down or move; the lift animation reads it to
	 * decide whether to bounce back when it ends.
	 */
	boolean isPressed;
	private boolean hasDownAnimationStarted = false;
	private boolean hasUpAnimationStarted = false;
	private Handler mHandler;
	private float mPagingTouchSlop;
	private Runnable mWatchLongPress;
	private long mLongPressTimeout;
	private boolean mLongPressExecuted;
	/**
	 * Set by an ACTION_DOWN in the invalid area or by reset(); while set, both touch entry points
	 * ignore every event except the next ACTION_DOWN.
	 */
	private boolean mTouchCancelled;
	ObjectAnimator mClickCameraObjectAnimator;
	private ImageView mFingerView;
	/**
	 * Tracks whether onSwipingStarted was reported without a matching abort, so reset() only calls
	 * onSwipingAborted when one is pending.
	 */
	private boolean mSwipingInProgress;

	/**
	 * Host hooks: the getters supply the views this helper animates, and the remaining methods are
	 * notified of swipe progress and outcomes.
	 */
	public interface Callback {
		void onSwipingStarted(int TouchAreaViewState);
		void onSwipingFinished(int TouchAreaViewState);
		void onAnimationToSideStarted(int TouchAreaViewState, float rot, float vel);
		void onAnimationToSideEnded();
		boolean onLongPress();
		boolean isInViewPagerClickArea(int x, int y);
		boolean onMiddleClicked(MotionEvent up);
		void onSwipingAborted();
		boolean supportLongPress();
		void onSwipeProgress(int TouchAreaViewState, float progress);
		View getAffordanceTranslateView();
		View getUnlockTranslateView();
		ImageView getRightIcon();
		View getRightPreview();
		View getLeftPreview();
		ImageView getLeftIcon();
	}

	/** Notifies that the animation to the side has ended. */
	private Runnable mAnimationEndRunnable = new Runnable() {

		@Override
		public void run() {
			mCallback.onAnimationToSideEnded();
		}
	};

	/**
	 * Runs the short lift on press; it is also removed from the target view's queue whenever a
	 * drag starts, so no queued lift can fire mid-drag.
	 */
	private Runnable startDownAnimationRun = new Runnable() {
		@Override
		public void run() {
			startDownAnimation();
		}
	};

	/**
	 * The callback must be stored before initIcons, which queries it. The Handler on the main
	 * looper is what schedules the long-press check.
	 */
	public KeyguardAffordanceHelper(Callback callback, Context context) {
		mContext = context;
		mCallback = callback;
		initIcons();
		initDimens();
		mHandler = new Handler(mContext.getMainLooper());
	}

	/**
	 * initialize icons;
	 */
	private void initIcons() {
		// Icons and translate views are fetched once here; the left icon is fetched again on every
		// hit test by leftSwipePossible.
		mRightIcon = mCallback.getRightIcon();
		mLeftIcon = mCallback.getLeftIcon();
		mAffordanceTranslateView = mCallback.getAffordanceTranslateView();
		mUnlockTranslateView = mCallback.getUnlockTranslateView();
	}

	@Nullable
	private View getTranslateView() {
		// The camera and left areas share the affordance view, the unlock area has its own view,
		// and the invalid area has none, so callers must handle null.
		if (mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA){
			return mUnlockTranslateView;
		} else if (mOnTouchAreaViewState == ON_TOUCH_LEFT_AREA){
			return mAffordanceTranslateView;
		} else if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
			return mAffordanceTranslateView;
		}else {
			return null;
		}
	}

	/**
	 * Initializes all dimensions required for this helper
	 */
	private void initDimens() {
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		// The paging slop is used both as the drag threshold and as mPagingTouchSlop.
		mTouchSlop = configuration.getScaledPagingTouchSlop();
		mTouchTargetSize = mContext.getResources().getDimensionPixelSize(R.dimen.keyguard_affordance_touch_target_size);
		// The three thresholds are given in dp and converted here. For example, at density 3, 160,
		// 700 and 300 dp become 480, 2100 and 900 pixels.
		mVerticalMinDistance = dip2px(mContext, 160);
		mInVelocity = dip2px(mContext, 700);
		UP_DISTANCE_VELOCITY = dip2px(mContext, 300);
		mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
		mStatusBarMinHeight = mContext.getResources().getDimensionPixelSize(
				internalR.dimen.status_bar_height);
	}

	/**
	 * Rounds to the nearest pixel. For example, 160 dp at density 2.75 gives 440 + 0.5 = 440.5,
	 * which truncates to 440.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void updatePreviews(){
		mCameraPreview = mCallback.getRightPreview();
	}
	public void updatePhoneCallPreviews(){
		mLeftPhoneCallPreview = mCallback.getLeftPreview();
	}
	/**
	 * Re-fetches the preview first because the callback may return a different view than at the
	 * last call.
	 */
	private void showCameraPreView(){
		updatePreviews();
		if (mCameraPreview != null) {
			mCameraPreview.setBackgroundColor(Color.BLACK);
			mCameraPreview.setVisibility(View.VISIBLE);	
		}
	}
	private void showPhoneCallPreView(){
		updatePhoneCallPreviews();
		Log.d(TAG,"showPhoneCallPreView");
		if (mLeftPhoneCallPreview != null){
			mLeftPhoneCallPreview.setBackgroundColor(Color.BLACK);
			mLeftPhoneCallPreview.setVisibility(View.VISIBLE);	
		}		
	}
	public void hideCameraPreView() {
		if (mCameraPreview != null){
			mCameraPreview.setVisibility(View.GONE);
		}
	}
	public void hidePhoneCallPreView() {
		if (mLeftPhoneCallPreview != null){
			mLeftPhoneCallPreview.setVisibility(View.GONE);
		}
	}

	private float getViewHeight(View view) {
		return view.getHeight();
	}

	/**
	 * Lifts the area's view from 0 to -150 pixels over 200 ms as feedback for a press, mirroring
	 * each frame into mDragOverTranslateY so a drag that takes over continues from the lifted
	 * position.
	 */
	private void startDownAnimation() {
		final View translateView = getTranslateView();
		if (translateView == null){
			return;
		}
		mClickCameraObjectAnimator = ObjectAnimator.ofFloat(translateView, "translationY",
				new float[] { 0, -150 }).setDuration(200);
		mClickCameraObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = (Float) animation.getAnimatedValue();
				mDragOverTranslateY = progress;
				mCallback.onSwipeProgress(mOnTouchAreaViewState, progress);
			}
		});
		mClickCameraObjectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Bounces back only if the finger was already lifted when the lift finished; a
				// release during the lift skips its own bounce because isAnimating is still true.
				if (isAnimating && !isPressed) {
					downAnimationStart(-100, translateView);//执行回弹动画
				}
				isAnimating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAnimating = false;
			}
		});
		mClickCameraObjectAnimator.start();
	}
	/**
	 * Bounces the translated view back to its original position.
	 */
	private void downAnimationStart(float progress, View translateView) {
		// A null argument means the view is resolved from the current touch area instead.
		View targetView = translateView;
		if (targetView == null) {
			targetView = getTranslateView();
		}
		// Any bounce counts as an aborted swipe, so the host is told before anything moves.
		setSwipingInProgres(false);
		mCallback.onSwipingAborted();
		// Nothing to animate when the view is already at rest; the camera preview shown on press
		// is still hidden here.
		if (targetView == null || targetView.getTranslationY() == 0) {
			if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
				hideCameraPreView();
			}
			return;
		}
		final View translateViewCur = targetView;
		float mCury = translateViewCur.getTranslationY();
		// Eases to full travel by t = 0.4 (6.25 * 0.16 = 1.0), dips back to 0.8785 at t = 0.7, and
		// returns to 1.0 at t = 1.0 (4.5 * 0.027 + 0.8785), so the view overshoots past rest and
		// settles. Inputs above 1 map to 0.
		Interpolator scrollInterpolator = new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				if(t < 0.4) {
					return bounce(t);
				} else {
					return (t <=1.0f) ? bounce1(t-0.7f)+0.8785f : 0.0f;
				}
			}

			private float bounce1(float t) {
				return Math.abs(t*t*t) * 4.5f;
			}

			private float bounce(float t) {
				return t * t * 6.25f;
			}
		};
		// Duration grows with the square root of the distance to cover, with a 480 ms floor. For
		// example, -150 gives sqrt(72000) ≈ 268, so 480 ms is used, while -1000 gives sqrt(480000)
		// ≈ 692 ms.
		long time = (long)Math.sqrt((int)(-mCury) * 480);
		mBounceValueAnimator = ValueAnimator.ofFloat(1.0f);
		mBounceValueAnimator.setDuration(time>480 ? time:480);
		mBounceValueAnimator.setInterpolator(scrollInterpolator);
		mBounceValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Maps the animated value onto the distance, so 0 leaves the view at mCury and 1
				// puts it at 0; the interpolator's dip to 0.8785 shows as a brief rebound of about
				// 12 percent of the distance.
				float offsetvalue = (int)(mCury + (-mCury * value) + 0.5f);
				translateViewCur.setTranslationY(offsetvalue);
				mCallback.onSwipeProgress(mOnTouchAreaViewState, offsetvalue);
			}
		});
		mBounceValueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				hasDownAnimationStarted = true;
				if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
					showCameraPreView();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mUpDownAnimator = null;
				// The nested ifs snap the view to exactly 0 at the end, since the per-frame
				// positions are rounded to whole pixels.
				if (hasDownAnimationStarted)
				if(translateViewCur.getTranslationY() != 0){
					translateViewCur.setTranslationY(0f);
					mCallback.onSwipeProgress(mOnTouchAreaViewState, 0f);
				}
				Log.d(TAG,"down onAnimationEnd");
				if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
					hideCameraPreView();
				}
				hasDownAnimationStarted = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				Log.d(TAG,"down onAnimationCancel");
				if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
					hideCameraPreView();
				}
				hasDownAnimationStarted = false;
			}
		});			
		mBounceValueAnimator.start();
		// Stored so reset() can cancel whichever up or down animation is current.
		mUpDownAnimator = mBounceValueAnimator;
	}

	/**
	 * Moves the translated view up and out of the screen.
	 */
	private void upAnimationStart(float progress, float vel) {
		View targetView = getTranslateView();
		if (targetView == null){
			return;
		}
		// With finger unlock on, the unlock area neither animates off screen nor notifies the
		// callback.
		if (mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA && Utils.getInstance(mContext).isFingerUnlockOn()){
			return;
		}
		// Both branches report the absolute drag distance and the release velocity for their area.
		if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
			mCallback.onAnimationToSideStarted(ON_TOUCH_CAMERA_AREA,
					Math.abs(targetView.getTranslationY()), vel);
		} else if (mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA
				|| mOnTouchAreaViewState == ON_TOUCH_LEFT_AREA) {
			mCallback.onAnimationToSideStarted(mOnTouchAreaViewState,
					Math.abs(targetView.getTranslationY()), vel);
		}
		// Falls back first to the real display size and then to CommonUtil when the view has not
		// been laid out and reports a height of 0.
		float screenHeight = getViewHeight(targetView);
		if (screenHeight == 0){
			Log.d(TAG, "upAnimationStart screenHeight is zero");
			Point mRealDisplaySize = SystemUIHook.getInstance()
					.getDisplayRealSize();
			if (mRealDisplaySize != null){
				screenHeight = mRealDisplaySize.y;
			}
		}
		if (screenHeight == 0) {
			screenHeight = CommonUtil.getScreenHeight(mContext);
		}
		Log.d(TAG, "upAnimationStart screenHeight:" + screenHeight);
		ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY",
				new float[] { targetView.getTranslationY(), -screenHeight});
		long duration = 300;
		// A fast fling sets the duration from the distance left to travel and the speed. For
		// example, height 2000, translation -400 and speed 5000 px/s give 1600 * 1000 / 5000 = 320
		// ms; at 4000 px/s the result is 400 ms, which falls outside the range and becomes 300 ms.
		if(Math.abs(vel) > UP_DISTANCE_VELOCITY){//根据控件高度加速度计算上滑时间
			duration = (long)((getViewHeight(targetView)+targetView.getTranslationY())*1000
					/Math.abs(vel));
		}else{
			duration = 300; //默认300
		}
		//时长不在200~400之间时使用300
		animator.setDuration(duration>200?(duration<400?duration:300):300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = (Float) animation.getAnimatedValue();
				mCallback.onSwipeProgress(mOnTouchAreaViewState, progress);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			// Per-animation flag, so a cancel skips only this animator's end actions; Android
			// calls onAnimationEnd after onAnimationCancel.
			private boolean mCancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				hasUpAnimationStarted = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				Log.d(TAG, "up onAnimationEnd");
				mUpDownAnimator = null;
				if (mCancelled) {
					return;
				}
				// Only the camera and unlock areas report completion; for the left area the view
				// stays off screen with nothing reported.
				if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
					mAnimationEndRunnable.run();
				} else if (mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA) {
					mCallback.onSwipingFinished(mOnTouchAreaViewState);
					mAnimationEndRunnable.run();
				} else if (mOnTouchAreaViewState == ON_TOUCH_LEFT_AREA) {
					Log.d(TAG,"up onAnimationEnd mOnTouchAreaViewState == ON_TOUCH_LEFT_AREA");
				}
				hasUpAnimationStarted = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
				hasUpAnimationStarted = false;
			}
		});
		animator.start();
		mUpDownAnimator = animator;
	}

	private void startSwiping(int onTouchAreaViewState) {
		mCallback.onSwipingStarted(onTouchAreaViewState);
		setSwipingInProgres(true);
	}

	private void setSwipingInProgres(boolean swipingInProgres) {
		mSwipingInProgress = swipingInProgres;
	}

	/**
	 * Applies mDragOverTranslateY to the view, rounded to whole pixels, and keeps the matching
	 * preview visible while the view is above rest.
	 */
	private void rootViewTranslate(View translateView){
		View targetView = translateView;
		if (targetView == null){
			return;
		}
		// Same finger-unlock rule as upAnimationStart: the unlock view is not moved.
		if (mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA && Utils.getInstance(mContext).isFingerUnlockOn()){
			return;
		}
		// A downward overshoot is clamped to the rest position rather than moving the view below
		// it.
		if (mDragOverTranslateY > 0) {
			mDragOverTranslateY = 0;	
			targetView.setTranslationY(0f);
			mCallback.onSwipeProgress(mOnTouchAreaViewState, 0f);
		} else {
			int offsetY = (int) (mDragOverTranslateY + 0.5f);
			targetView.setTranslationY(offsetY);
			mCallback.onSwipeProgress(mOnTouchAreaViewState, offsetY);
			if (mCameraPreview != null && mCameraPreview.getVisibility() != View.VISIBLE
				&& mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA) {
				mCameraPreview.setVisibility(View.VISIBLE);
			} else if (mLeftPhoneCallPreview != null 
				&& mLeftPhoneCallPreview.getVisibility() != View.VISIBLE
				&& mOnTouchAreaViewState == ON_TOUCH_LEFT_AREA){
				mLeftPhoneCallPreview.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hit test against a circle of radius mTouchTargetSize / 2 (integer division) around the
	 * icon's centre in window coordinates.
	 */
	private boolean isOnIcon(View icon, float x, float y) {
		if (icon == null) {
			return false;
		}
		int[] location = new int[2];
		icon.getLocationInWindow(location);
		float touchSlop = mTouchTargetSize / 2;
		return Math.hypot(x - (location[0] + icon.getWidth() / 2.0f),
				y - (location[1] + icon.getHeight() / 2.0f)) <= touchSlop;
	}

	/**
	 * Returns whether the view and all of its parents are visible and not fully transparent.
	 */
	private boolean isVisibleToUser(View view) {
		// A null view fails the instanceof test and counts as visible here; isOnIcon rejects null
		// separately.
		if (view instanceof View) {
			View v = view;
			do {
				if (v.getAlpha() <= 0f ||
						v.getVisibility() != View.VISIBLE) {
					return false;
				}
			} while ((v.getParent()) instanceof View && (v = (View) v.getParent()) != null);
		}
		return true;
	}

	private boolean rightSwipePossible() {
		return isVisibleToUser(mRightIcon);
	}

	private boolean leftSwipePossible() {
		mLeftIcon = mCallback.getLeftIcon();
		if (mLeftIcon == null){
			Log.d(TAG,"KeyguardAffordanceHelper mLeftIcon == null");
			return false;
		}
		boolean isVisibleToUser = isVisibleToUser(mLeftIcon);
		Log.d(TAG,"leftSwipePossible isVisibleable = " + isVisibleToUser);
		return isVisibleToUser;
	}

	/**
	 * Returns the touch area at the given position:
	 * right icon: ON_TOUCH_CAMERA_AREA
	 * left icon: ON_TOUCH_LEFT_AREA
	 * below the status bar: ON_TOUCH_UNLOCK_AREA
	 * otherwise: ON_TOUCH_INVALID_AREA
	 */
	private int getTouchAreaViewAtPosition(float x, float y) {
		Log.d(TAG,"getTouchAreaViewAtPosition Y:" + y + " mStatusBarMinHeight:" + mStatusBarMinHeight);
		// Order gives the right icon priority where the two icons' touch circles overlap; any
		// other point below the status bar height falls to the unlock area.
		if (rightSwipePossible() && isOnIcon(mRightIcon,x, y)) {
			return ON_TOUCH_CAMERA_AREA;
		} else if (leftSwipePossible() && isOnIcon(mLeftIcon,x, y)) {
			return ON_TOUCH_LEFT_AREA;
		} else if (y > mStatusBarMinHeight) {
			return ON_TOUCH_UNLOCK_AREA;
		} else {
			return ON_TOUCH_INVALID_AREA;
		}
	}

	/**
	 * Only the unlock area is intercepted here: a press on either icon or on an invalid area
	 * returns false at ACTION_DOWN. Once a vertical drag starts, every later event is claimed.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mTouchCancelled && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN && isDrag){
			Log.v(TAG, "Being dragged, intercept returning true!");
			return true;
		}
		// While a view is leaving the screen, or a lift is running and a new press arrives, events
		// are swallowed so no new gesture starts.
		if (hasUpAnimationStarted
				|| (isAnimating && event.getActionMasked() == MotionEvent.ACTION_DOWN)){
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		// A copy is shifted by the drag offset before it reaches the velocity tracker, so the
		// original event is left untouched; each return path must recycle it.
		MotionEvent cancellation = MotionEvent.obtain(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int onTouchAreaViewState = getTouchAreaViewAtPosition(x, y);
			Log.d(TAG,"onInterceptTouchEvent MotionEvent.ACTION_DOWN onTouchAreaViewState:"+
					onTouchAreaViewState);
			mOnTouchAreaViewState = onTouchAreaViewState;
			if (onTouchAreaViewState == ON_TOUCH_UNLOCK_AREA) {
				mTouchCancelled = false;
				isDrag = false;
				isPressed = true;
				mDragOverTranslateY = 0;
				mDownX = event.getRawX();
				mLastY = mDownY = event.getRawY();
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				} else {
					mVelocityTracker.clear();
				}
				cancellation.offsetLocation(0, mDragOverTranslateY);
				mVelocityTracker.addMovement(cancellation);
			} else {
				cancellation.recycle();
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isPressed = true;
			cancellation.offsetLocation(0, mDragOverTranslateY);
			mVelocityTracker.addMovement(cancellation);
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			View targetView = getTranslateView();
			// A drag starts only when the raw vertical travel passes the slop and beats the
			// horizontal travel. For example, with a slop of 16, moving 20 up and 5 across
			// qualifies, while 20 up and 25 across does not.
			if (!isDrag
				&& Math.abs(rawY - mDownY) > Math.abs(mTouchSlop) 
				&& Math.abs(rawY - mDownY) > Math.abs(rawX - mDownX)) {
				isDrag = true;
				cancellation.recycle();
				if (targetView == null) {
					return true;
				} else {
					targetView.removeCallbacks(startDownAnimationRun);
					if (mClickCameraObjectAnimator != null && mClickCameraObjectAnimator.isStarted()){
						mClickCameraObjectAnimator.cancel();
						mClickCameraObjectAnimator = null;
					}
					mLastY = rawY;
					startSwiping(ON_TOUCH_UNLOCK_AREA);
					return true;
				}
			}
			break;
		}
		cancellation.recycle();
		return false;
	}

	private boolean supportLongPress() {
		return mCallback.supportLongPress();
	}

	public void removeLongPressCallback() {
		if (mWatchLongPress != null) {
			mHandler.removeCallbacks(mWatchLongPress);
			mWatchLongPress = null;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchCancelled && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		if (hasUpAnimationStarted
				|| (isAnimating && event.getActionMasked() == MotionEvent.ACTION_DOWN)){
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		MotionEvent cancellation = MotionEvent.obtain(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int onTouchAreaViewState = getTouchAreaViewAtPosition(x, y);
			Log.d(TAG,"onTouchEvent MotionEvent.ACTION_DOWN onTouchAreaViewState:"
					+ onTouchAreaViewState);
			mOnTouchAreaViewState = onTouchAreaViewState;

			// Marks the rest of this gesture as ignored, since every non-down event is dropped
			// until the next ACTION_DOWN.
			if (onTouchAreaViewState == ON_TOUCH_INVALID_AREA) {
				mTouchCancelled = true;
				cancellation.recycle();
				return false;
			}
			mTouchCancelled = false;

			// Icon presses report a swipe start at once, while the unlock area waits until the
			// drag threshold in ACTION_MOVE is passed.
			if (onTouchAreaViewState == ON_TOUCH_CAMERA_AREA
					|| onTouchAreaViewState == ON_TOUCH_LEFT_AREA) {
				mCallback.onSwipingStarted(onTouchAreaViewState);
			}
			isDrag = false;
			isPressed = true;
			mDragOverTranslateY = 0;
			mDownX = event.getRawX();
			mLastY = mDownY = event.getRawY();
			if (onTouchAreaViewState == ON_TOUCH_CAMERA_AREA){
				showCameraPreView();
			} else if (onTouchAreaViewState == ON_TOUCH_LEFT_AREA) {
				Log.d(TAG,"onTouchEvent MotionEvent.ACTION_DOWN showPhoneCallPreView");
				showPhoneCallPreView();
			}
			View targetView = getTranslateView();
			if (mOnTouchAreaViewState != ON_TOUCH_UNLOCK_AREA) {
				if (targetView == null) {
					cancellation.recycle();
					return true;
				} else {
					targetView.removeCallbacks(startDownAnimationRun);
					// With no lift or bounce running, the lift starts. Otherwise both animators
					// are stopped and the drag continues from wherever the view currently is.
					if (!hasDownAnimationStarted && !isAnimating){
						startDownAnimationRun.run();
					} else {
						if (mBounceValueAnimator != null && mBounceValueAnimator.isStarted()){
							mBounceValueAnimator.cancel();
							mBounceValueAnimator = null;
						}
						hasDownAnimationStarted = false;
						if (mClickCameraObjectAnimator != null&& mClickCameraObjectAnimator.isStarted()){
							mClickCameraObjectAnimator.cancel();
							mClickCameraObjectAnimator = null;
						}
						isAnimating = false;
						mDragOverTranslateY = targetView.getTranslationY();
						rootViewTranslate(targetView);
					}
				}
			}
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} else {
				mVelocityTracker.clear();
			}
			cancellation.offsetLocation(0, mDragOverTranslateY);
			mVelocityTracker.addMovement(cancellation);
			mLongPressExecuted = false;
			// The long-press check fires at most once per press; a drag starting first removes it,
			// and once it has fired, a drag can no longer start in this gesture.
			if(supportLongPress()){
				if (mWatchLongPress == null) {
					mWatchLongPress = new Runnable() {
						@Override
						public void run() {
							if (!mLongPressExecuted) {
								mLongPressExecuted = true;
								mCallback.onLongPress();
							}
						}
					};
				}
				mHandler.postDelayed(mWatchLongPress, mLongPressTimeout);
			}
			cancellation.recycle();
			return true;
		case MotionEvent.ACTION_MOVE:
			isPressed = true;
			cancellation.offsetLocation(0, mDragOverTranslateY);
			mVelocityTracker.addMovement(cancellation);
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			View dragView = getTranslateView();
			if (!mLongPressExecuted
					&& !isDrag
					&& Math.abs(rawY - mDownY) > Math.abs(mTouchSlop) 
					&& Math.abs(rawY - mDownY) > Math.abs(rawX - mDownX)) {
				removeLongPressCallback();
				isDrag = true;
				if (dragView == null) {
					return true;
				} else {
					dragView.removeCallbacks(startDownAnimationRun);
					if (mClickCameraObjectAnimator != null&& mClickCameraObjectAnimator.isStarted()){
						mClickCameraObjectAnimator.cancel();
						mClickCameraObjectAnimator = null;
					}
					mLastY = rawY;
					if (mOnTouchAreaViewState == ON_TOUCH_CAMERA_AREA || mOnTouchAreaViewState ==ON_TOUCH_LEFT_AREA) {
						setSwipingInProgres(true);
					} else if (mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA) {
						startSwiping(ON_TOUCH_UNLOCK_AREA);
					}
				}
			}
			if (isDrag) {
				// Moves by the raw change since the last event, so the offset builds up step by
				// step, and rootViewTranslate clamps it to 0 or below.
				float snap = rawY - mLastY;
				mDragOverTranslateY += snap;
				rootViewTranslate(dragView);
			}
			mLastY = rawY;
			break;
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL falls through into the ACTION_UP handling with the drag cleared, so it
			// always bounces back and never counts as a tap.
			isDrag = false;
		case MotionEvent.ACTION_UP:
			isPressed = false;
			Log.d(TAG,"onTouchEvent MotionEvent.ACTION_UP isDrag:" + isDrag);
			cancellation.offsetLocation(0, mDragOverTranslateY);
			mVelocityTracker.addMovement(cancellation);
			// Velocity is in pixels per second, and negative Y means upward.
			mVelocityTracker.computeCurrentVelocity(1000);
			if (isDrag) {
				//上滑距离或速度足够时执行上滑动画
				if (((mDragOverTranslateY < -mVerticalMinDistance)
						&& mVelocityTracker.getYVelocity() < UP_DISTANCE_VELOCITY) 
						|| mVelocityTracker.getYVelocity() < -mInVelocity) {
					upAnimationStart(mDragOverTranslateY, mVelocityTracker.getYVelocity());
				} else {
					//回弹
					downAnimationStart(mDragOverTranslateY, null);
				}
			} else {
				//回弹
				if (!isAnimating){
					downAnimationStart(-100, null);
				}
				// A plain release in the unlock area, with no long press and outside the view
				// pager click region, is reported as a tap.
				if (event.getActionMasked() != MotionEvent.ACTION_CANCEL 
					&& mOnTouchAreaViewState == ON_TOUCH_UNLOCK_AREA 
					&& !mLongPressExecuted ){
					if (!mCallback.isInViewPagerClickArea((int)x, (int)y)){
						mCallback.onMiddleClicked(event);
					}
				}
			}
			isDrag = false;
			mLongPressExecuted = false;
			removeLongPressCallback();
			break;
		}
		if (cancellation != null) {
			cancellation.recycle();
		}
		return true;
	}

	/**
	 * Cancels the current up or down animation and hides the camera preview, then zeroes both
	 * translate views and ignores input until the next press. Both translate views from the
	 * callback must be non-null.
	 */
	public void reset() {
		if (mUpDownAnimator != null) {
			mUpDownAnimator.cancel();
		}
		hideAllPreview();
		mTouchCancelled = true;
		mAffordanceTranslateView.setTranslationY(0);
		mUnlockTranslateView.setTranslationY(0);
		// A swipe that was started but not finished is reported as aborted, so the host does not
		// wait for a result.
		if (mSwipingInProgress) {
			mCallback.onSwipingAborted();
			setSwipingInProgres(false);
		}
		showLeftRightIcon();
	}

	/**
	 * Only the camera preview is hidden; the left preview keeps its visibility.
	 */
	public void hideAllPreview(){
		hideCameraPreView();
	}
	/**
	 * Only the right icon's alpha is changed, which also makes isVisibleToUser reject it for
	 * right-icon hits.
	 */
	public void hideLeftRightIcon(){
		if (mRightIcon != null){
			mRightIcon.setAlpha(0f);
		}
	}
	/**
	 * Restores full opacity so the right icon can be hit-tested again after hideLeftRightIcon.
	 */
	public void showLeftRightIcon(){
		if (mRightIcon != null){
			mRightIcon.setAlpha(1f);
		}
	}
}
