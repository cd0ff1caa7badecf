/*
 * Turns horizontal touch drags into a horizontal translation of a host view, clamped between 0 and
 * the host width, and settles it to one end with a Scroller on release. Both touch entry points
 * share the motion coordinates, drag flags, active pointer and VelocityTracker. Each starts a drag
 * once the finger passes the paging touch slop, then feeds raw x to performDrag. On release or
 * cancel, isForwordGesture picks width or 0, and smoothSlideTo starts the Scroller. computeScroll
 * applies its positions step by step until completeScroll snaps to the end and reports idle. All
 * view effects go through Callback, which also gets state changes and progress from 0 to 1.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dalrira.magazine.utils.Log;

public class OverlayScrollHelper {

    private Callback mCallback;

    private final Context mContext;
    private final Scroller mScroller;

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;
    /**
     * Pixel gap under which a settling scroll counts as finished when a new touch lands, instead
     * of being caught mid-flight.
     */
    private final int mCloseEnough;

    private static final int CLOSE_ENOUGH = 2; // dp

    /**
     * mIsBeingDragged means the gesture belongs to the overlay's drag; mIsUnableToDrag records
     * that this gesture went vertical first, so later moves are not intercepted until the next
     * DOWN, UP or CANCEL resets it.
     */
    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;

    private static final int MIN_FLING_VELOCITY = 400; // dips

    private static final String TAG = "OverlayScrollHelper";
    private static final boolean DEBUG = true;

    /**
     * Raw screen coordinates; mLastMotionX is the reference performDrag moves from, while the
     * initial values keep the ACTION_DOWN point.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;

    /**
     * Values passed to Callback.updateScrollState, and only when the state actually changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Run at once or posted to the next animation frame by completeScroll to report that settling
     * has ended.
     */
    private final Runnable mEndScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    private int mScrollState = SCROLL_STATE_IDLE;

    /*********************************Time Interpolator**********************************************/
    private static final int MAX_SETTLE_DURATION = 600;

    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips

    /**
     * Quintic ease-out, (t-1)^5 + 1: maps 0 to 0 and 1 to 1 and rises steeply first, so settling
     * starts fast and slows into the end; at t = 0.5 it already gives about 0.97.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public OverlayScrollHelper(Callback callback, Context context) {
        mCallback = callback;
        mContext = context;
        mScroller = new Scroller(mContext, sInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;

        mTouchSlop = configuration.getScaledPagingTouchSlop();
        // Converts the dp constants to pixels; at density 2.0 the minimum fling velocity is 800
        // px/s, the fling distance 50 px and the close-enough gap 4 px.
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        mCloseEnough = (int) (CLOSE_ENOUGH * density);
    }

    /**
     * Returns true only once a drag has started, either by a mainly horizontal move past the slop
     * or by catching a settling overlay on ACTION_DOWN; UP and CANCEL reset all drag state and
     * release the tracker before returning false.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits so pointer events compare equal to the plain action
        // constants.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            Log.v(TAG, "Intercept done!");
            mIsBeingDragged = false;
            mIsUnableToDrag = false;

            mActivePointerId = INVALID_POINTER;

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }

        // Never allow starting a new drag if something else is going on
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                Log.v(TAG, "Being dragged, intercept returning true!");
                return true;
            }

            if (mIsUnableToDrag) {
                Log.v(TAG, "Unable to drag, intercept returning false!");
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                /*
                 * mIsBeingDragged == false, otherwise the shortcut would have caught it. Check
                 * whether the user has moved far enough from his original down touch.
                 */
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on
                    // us.
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getRawX();
                final float dx = x - mLastMotionX;
                final float xDiff = Math.abs(dx);
                final float y = ev.getRawY();
                final float yDiff = Math.abs(y - mInitialMotionY);
                Log.v(TAG, "Moved x to " + x + "," + y + " diff=" + xDiff + "," + yDiff);

                // Horizontal travel from the last position must pass the slop and be more than
                // twice the vertical travel from the down point; e.g. with a 16 px slop, dx 40 and
                // dy 15 starts a drag (20 > 15), while dx 40 and dy 25 does not.
                if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
                    Log.v(TAG, "Starting drag!");
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    // Puts the drag reference one slop from the down point in the direction of
                    // travel, so the overlay only moves by the distance beyond the slop; e.g. down
                    // at 100, slop 16, finger at 130 gives a reference of 116 and a first step of
                    // 14 px.
                    mLastMotionX = dx > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX
                            - mTouchSlop;
                    mLastMotionY = y;
                } else {
                    if (yDiff > mTouchSlop) {
                        Log.v(TAG, "Starting unable to drag!");
                        // The finger has moved enough in the vertical
                        // direction to be counted as a drag... abort
                        // any attempt to drag horizontally, to work correctly
                        // with children that have scrolling containers.
                        mIsUnableToDrag = true;
                    }
                }
                // True here only when the drag started in this same MOVE, because an earlier drag
                // already returned before the switch.
                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    if (performDrag(x)) postInvalidateOnAnimation();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                mLastMotionX = mInitialMotionX = ev.getRawX();
                mLastMotionY = mInitialMotionY = ev.getRawY();

                mActivePointerId = ev.getPointerId(0);
                mIsUnableToDrag = false;

                mScroller.computeScrollOffset();
                // A touch while settling that lands more than mCloseEnough short of the target
                // stops the Scroller where it is and goes straight to dragging; otherwise
                // completeScroll(false) snaps to the target and reports idle at once.
                if (mScrollState == SCROLL_STATE_SETTLING
                        && Math.abs(mScroller.getFinalX() - mScroller.getCurrX()) > mCloseEnough) {
                    // Let the user 'catch' the pager as it animates.
                    mScroller.abortAnimation();
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll(false);
                    mIsBeingDragged = false;
                }

                Log.v(TAG, "Down at " + mLastMotionX + "," + mLastMotionY + " mIsBeingDragged="
                        + mIsBeingDragged + "mIsUnableToDrag=" + mIsUnableToDrag);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        // The tracker also receives the events seen before interception, so velocity is available
        // when onTouchEvent handles ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        addMovementOnScreen(ev);

        /*
         * The only time we want to intercept motion events is if we are in the drag mode.
         */
        return mIsBeingDragged;
    }

    /**
     * Feeds the tracker the event in screen coordinates, so moving the overlay under the finger
     * does not skew the velocity.
     */
    private void addMovementOnScreen(MotionEvent ev) {
        final MotionEvent vtev = MotionEvent.obtain(ev);
        vtev.offsetLocation(ev.getRawX() - ev.getX(), ev.getRawY() - ev.getY());
        mVelocityTracker.addMovement(vtev);
        vtev.recycle();
    }

    /**
     * Always returns true except for a down flagged with screen edges. A drag still needs a MOVE
     * past the slop, since DOWN here only records the start point and stops any running Scroller.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN; one flagged as touching a screen edge is declined before any
        // state changes.
        if (ev.getAction() == 0) {
            if (ev.getEdgeFlags() != 0) {
                return false;
            }
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        addMovementOnScreen(ev);

        boolean needsInvalidate = false;

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                /*
                 * If being flinged and user touches, stop the fling. isFinished will be false if
                 * being flinged.
                 */
                mScroller.abortAnimation();

                // Remember where the motion event started
                mLastMotionX = mInitialMotionX = ev.getRawX();
                mLastMotionY = mInitialMotionY = ev.getRawY();
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getRawX();
                    final float xDiff = Math.abs(x - mLastMotionX);
                    final float y = ev.getRawY();
                    final float yDiff = Math.abs(y - mLastMotionY);
                    Log.v(TAG, "Moved x to " + x + "," + y + " diff=" + xDiff + "," + yDiff);

                    // Looser than the intercept test: horizontal travel must pass the slop and
                    // just exceed vertical travel, both measured from the last position; e.g. dx
                    // 20 and dy 18 with a 16 px slop starts a drag here but not in
                    // onInterceptTouchEvent.
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        Log.v(TAG, "Starting drag!");
                        mIsBeingDragged = true;
                        requestParentDisallowInterceptTouchEvent(true);
                        mLastMotionX = x - mInitialMotionX > 0 ? mInitialMotionX + mTouchSlop
                                : mInitialMotionX - mTouchSlop;
                        mLastMotionY = y;
                        setScrollState(SCROLL_STATE_DRAGGING);
                        requestParentDisallowInterceptTouchEvent(true);
                    }
                }

                // Not else! Note that mIsBeingDragged can be set above.
                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getRawX();
                    needsInvalidate |= performDrag(x);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity(mActivePointerId);

                    final int width = getClientWidth();
                    // pageOffset is how far open the overlay is, 0 to 1; curTranslateX below is
                    // the total finger travel since the down point, used for the fling-distance
                    // test.
                    float pageOffset = getTranslationX() / width;
                    final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getRawX();
                    int curTranslateX = (int) (x - mInitialMotionX);

                    boolean forwordGesture = isForwordGesture(pageOffset, initialVelocity,
                            curTranslateX);
                    if (DEBUG) Log.d(TAG, "Up forward:" + forwordGesture);
                    if (forwordGesture) {
                        slideForward(initialVelocity);
                    } else {
                        slideBack(initialVelocity);
                    }
                    mActivePointerId = INVALID_POINTER;
                    endDrag();
                    needsInvalidate = true;
                    break;
                }
                break;

            // The overlay settles to whichever end is nearer, ignoring velocity.
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    if (isForwordGesture(getTranslationX() / getClientWidth(), 0, 0)) {
                        slideForward(0);
                    } else {
                        slideBack(0);
                    }
                    mActivePointerId = INVALID_POINTER;
                    endDrag();
                    needsInvalidate = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }

        }

        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
        return true;
    }

    /**
     * These wrappers route every view-side effect through the Callback, so the helper holds no
     * view of its own.
     */
    private void postInvalidateOnAnimation() {
        mCallback.postInvalidateOnAnimation();
    }

    private void postOnAnimation(Runnable runnable) {
        mCallback.postOnAnimation(runnable);
    }

    private int getClientWidth() {
        return mCallback.getClientWidth();
    }

    private float getTranslationX() {
        return mCallback.getTranslationX();
    }

    private void setTranslationX(float translationX) {
        mCallback.setTranslationX(translationX);
    }

    private void requestParentDisallowInterceptTouchEvent(boolean b) {
        mCallback.requestParentDisallowInterceptTouchEvent(b);
    }

    /**
     * Clears both drag flags and releases the tracker; pointer id and scroll state are left to
     * callers, which slide first so the state has already moved to SETTLING or IDLE.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Reports only real changes, so repeated DRAGGING requests during one drag notify the callback
     * once.
     */
    private void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }

        mScrollState = newState;
        mCallback.updateScrollState(newState);
    }

    /**
     * Moves the overlay by the horizontal distance since the last motion event, clamped to
     * [0, client width].
     *
     * @param x raw x of the current touch
     * @return whether an invalidate is needed; always false here
     */
    private boolean performDrag(float x) {
        boolean needsInvalidate = false;
        final float deltaX = x - mLastMotionX;
        mLastMotionX = x;
        float oldTranslationX = getTranslationX();
        float translationX = oldTranslationX + deltaX;
        final int width = getClientWidth();
        // Dragging past either end just pins the overlay; e.g. width 1000, translation 990 and
        // deltaX 30 gives 1000, not 1020.
        if (translationX < 0) translationX = 0;
        else if (translationX > width) translationX = width;
        if (DEBUG) Log.d(TAG, "performDrag deltaX:" + deltaX + " oldTranslationX:" + oldTranslationX);

        // Adds the fractional part of the clamped translation to the reference; e.g. a translation
        // of 120.75 adds 0.75 to mLastMotionX.
        final float translationDelta = translationX - (int) translationX;
        mLastMotionX += translationDelta;
        setTranslationX(translationX);
        translated(translationX);

        return needsInvalidate;
    }

    /**
     * Progress is translation over client width, so 0 is fully back and 1 fully forward; e.g. 250
     * of 1000 reports 0.25.
     */
    private void translated(float translationX) {
        float progress = translationX / getClientWidth();
        mCallback.updateSlideProgress(progress);
    }

    /**
     * A long enough, fast enough gesture decides by velocity sign, otherwise position decides;
     * e.g. at density 2 (50 px, 800 px/s), 60 px at -1000 px/s slides back even at offset 0.7,
     * while a 30 px move slides forward only past halfway. Cancel passes zeros, so only the offset
     * counts there.
     */
    private boolean isForwordGesture(float pageOffset, int velocityTracker, int curDelt) {
        boolean forward;
        if (Math.abs(curDelt) > mFlingDistance && Math.abs(velocityTracker) > mMinimumVelocity) {
            forward = (velocityTracker > 0 ? true : false);
        } else {
            forward = (pageOffset > 0.5f ? true : false);
        }

        return forward;
    }

    /**
     * Opens the overlay to full width with no velocity, so the duration comes from distance alone.
     */
    public void slideForward() {
        slideForward(0);
    }

    private void slideForward(int initialVelocity) {
        smoothSlideTo(getClientWidth(), (int) getTranslationY(), initialVelocity);
    }

    private void slideBack(int initialVelocity) {
        smoothSlideTo(0, (int) getTranslationY(), initialVelocity);
    }

    /**
     * Maps a 0..1 ratio to sin((f - 0.5) * 0.15π), roughly -0.23 to 0.23, which shrinks or
     * stretches the notional distance used for fling duration.
     */
    float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    private void smoothSlideTo(int x, int y, int velocity) {
        int sx = (int) getTranslationX();
        int sy = (int) getTranslationY();
        int dx = x - sx;
        int dy = y - sy;
        // With no x distance nothing is animated: completeScroll(false) ends any running settle
        // and the state goes straight to IDLE.
        if (dx == 0) {
            completeScroll(false);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        setScrollState(SCROLL_STATE_SETTLING);

        final int width = getClientWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth
                * distanceInfluenceForSnapDuration(distanceRatio);
        int duration;
        // With velocity, duration is four times the time to cover the adjusted distance; e.g.
        // width 1000, dx 500 gives ratio 0.5, sin 0, distance 500, and at 2000 px/s 4 * round(250)
        // = 1000 ms, capped to 600. Without velocity it is (|dx|/width + 1) * 100, so 150 ms for
        // half the width and 200 ms for all of it.
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);

        if (DEBUG) {
            Log.d(TAG, "smoothSlideTo sx:" + sx + " sy:" + sy + " dx:" + dx + " dy:" + dy
                    + " duration:" + duration);
        }
        // The Scroller only computes positions; the translation changes when computeScroll reads
        // them.
        mScroller.startScroll(sx, sy, dx, dy, duration);

        postInvalidateOnAnimation();
    }

    /**
     * Vertical position is fixed at 0, so every scroll has dy 0 and only x moves.
     */
    private float getTranslationY() {
        return 0;
    }

    /**
     * Advances one Scroller step per call, applying x only when it changes and requesting another
     * frame; once finished, completeScroll(true) posts the idle report to the next animation
     * frame.
     */
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int oldX = (int) getTranslationX();
            int oldY = (int) getTranslationY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            if (oldX != x) {
                setTranslationX(x);
                translated(x);
            }

            postInvalidateOnAnimation();
        } else {
            completeScroll(true);
        }
    }

    /**
     * Acts only while SETTLING. abortAnimation moves the Scroller to its final position, which is
     * then applied, and IDLE is reported now or posted, depending on postEvents. In any other
     * state the call does nothing.
     */
    private void completeScroll(boolean postEvents) {
        boolean needPopulate = mScrollState == SCROLL_STATE_SETTLING;
        if (needPopulate) {
            // Done with scroll, no longer want to cache view drawing.
            mScroller.abortAnimation();
            int oldX = (int) getTranslationX();
            int oldY = (int) getTranslationY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            if (oldX != x) {
                setTranslationX(x);
                translated(x);
            }
        }

        if (needPopulate) {
            if (postEvents) {
                postOnAnimation(mEndScrollRunnable);
            } else {
                mEndScrollRunnable.run();
            }
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    /**
     * Implemented by the host that owns the translated view; progress arrives as translation over
     * width.
     */
    public interface Callback {
        void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept);

        int getClientWidth();

        float getTranslationX();

        void setTranslationX(float translationX);

        void postInvalidateOnAnimation();

        void updateScrollState(int scrollState);

        void updateSlideProgress(float progress);

        void postOnAnimation(Runnable runnable);
    };

}
