/*
 * Builds the bottom strip of a lock-screen view: an unlock hint with its icon, a camera
 * affordance, a row that takes in face-unlock views handed over from outside, and a fingerprint
 * area inflated from a stub only when fingerprint unlock is on. Two preference flags, read once at
 * inflation, choose between a circle-wave drawable and a frame-by-frame spread effect for the
 * fingerprint, or turn its animation off. Once inflated, the fingerprint icon gets a long-touch
 * listener. Its callbacks play or cancel the scan effect, and a long touch asks the root view to
 * unlock. Screen on/off callbacks start and stop the repeating fingerprint animation, and colour
 * and configuration changes are pushed to both its own views and the adopted ones.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.systemui.finger.CircleWaveDrawable;
import com.dalrira.systemui.finger.FingerprintLongTouchListener;
import com.dalrira.systemui.finger.view.QKFingerprintView;

public class KeyguardBottomAreaView extends FrameLayout {
    static final String TAG = "kg_" + "BottomAreaView";
    
    private TextView mIndicationText;
    private ImageView mIndicationImageView;
    private ImageView mCameraImageView;
    private ViewStub mFingerprintLayoutViewStub;
    /**
     * Created lazily in prepareScanWaveAnimation, only when the v2 flag is off and animation is
     * enabled; whether it is null then decides which effect playScanWaveAnimation and
     * cancleScanWaveAnimation use.
     */
    private CircleWaveDrawable waveDrawble;
    /**
     * Stays null until the stub is first inflated, and serves as the marker that inflation has
     * happened, since a ViewStub can be inflated only once.
     */
    private FrameLayout mFingerprintLayout;
    private ImageView mFingerprintImageViewWave;
    private QKFingerprintView mFingerprintImageView;
    private FingerprintLongTouchListener mFingerprintLongTouchListener;
    private KeyguardRootView mKeyguardRootView;
    private boolean mSupportFingerprintAnimV2;
    private boolean mFingerprintAnimDisable;
    private AnimationDrawable mFingerprintSpreadDrawable;
    /**
     * True from the start of the icon slide-in until the icon's final fade ends;
     * prepareIndicationAnimation and startIndicationAnimation return early while it is set, so two
     * runs never overlap.
     */
    private boolean mIndicationAnimating;

    private LinearLayout mFaceLineLayout;
    private View.OnClickListener mListener;
    private ImageView mSystemUIFaceIconImageView;
    private TextView mSystemUIIndicationText;
    private TextView mSystemUIIndicationDisclosureTextView;
    private ImageView mLeftView;
    private StatusBarHelper mStatusBarHelper;

    public KeyguardBottomAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFaceLineLayout = (LinearLayout) findViewById(R.id.keyguard_indication_face_layout);
        mIndicationImageView = (ImageView) findViewById(R.id.keyguard_indication_icon);
        mCameraImageView = (ImageView) findViewById(R.id.camera_button);
        mIndicationText = (TextView) findViewById(R.id.keyguard_indication_text);
        mIndicationText.setText(R.string.keyguard_unlock);
        // Both flags must be read before updateFingerprintState below, because
        // prepareScanWaveAnimation and the touch callbacks branch on them.
        mSupportFingerprintAnimV2 = Utils.getInstance(getContext()).isCustomPrefrence("pref_keyguard_fingerprint_anim_v2_enable", false);
        mFingerprintAnimDisable = Utils.getInstance(getContext()).isCustomPrefrence("pref_keyguard_fingerprint_anim_disable", false);

        // The stub has to be looked up before the next call, which inflates it when fingerprint
        // unlock is on.
        mFingerprintLayoutViewStub = (ViewStub) findViewById(R.id.keyguard_fingerprint_layout);

        updateFingerprintState(isFingerprintOn());
    }

    public void setKeyguardRootView(KeyguardRootView keyguardRootView) {
        mKeyguardRootView = keyguardRootView;
    }

    public boolean isFingerprintOn() {
        return Utils.getInstance(getContext()).isFingerUnlockOn();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Text, sizes and icons are re-read from resources here so that a locale, font-scale or
        // density change picks up the new values.
        mIndicationText.setText(R.string.keyguard_unlock);
        mIndicationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small_material));
        if (mSystemUIIndicationText != null) {
            mSystemUIIndicationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small_material));
        }


        ViewGroup.LayoutParams layoutParams = mCameraImageView.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.keyguard_affordance_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.keyguard_affordance_height);
        mCameraImageView.setLayoutParams(layoutParams);
        mCameraImageView.setImageResource(R.drawable.qk_ic_camera_alt_24dp_white);

        // The face icon exists only after addSystemUIImageViewToFoot has run, so nothing is
        // resized before then.
        if (mSystemUIFaceIconImageView != null) {
            ViewGroup.LayoutParams faceLayoutParams = mSystemUIFaceIconImageView.getLayoutParams();
            //Face Icon
            faceLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.face_icon_width);
            faceLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.face_icon_height);
            mSystemUIFaceIconImageView.setLayoutParams(faceLayoutParams);
            //Face Indication
            ReflectUtils faceManager = SystemUIHook.getInstance().getFaceUnlockManagerReflect();
            if (faceManager != null) {
                try {
                    faceManager.method("updateFaceIndication", mSystemUIFaceIconImageView, faceManager);
                 } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies one colour to the hint text, hint icon and camera button, and also to the adopted
     * indication text and the left view when they have been set.
     */
    public void setFootChildrenColor(int color){
        if(mSystemUIIndicationText!=null){
            mSystemUIIndicationText.setTextColor(color);
        }

        mIndicationImageView.setColorFilter(color);
        mCameraImageView.setColorFilter(color);
        mIndicationText.setTextColor(color);
        if (mLeftView != null) {
            NLog.d(TAG, "setFootChildrenColor:update leftView color!");
            mLeftView.setColorFilter(color);
        }
    }

    public View getIndicationView() {
        return mIndicationText;
    }

    public ImageView getRightView() {
        return mCameraImageView;
    }

    /**
     * Adopts an outside TextView in place of the own hint text, which is hidden so that only one
     * hint shows. The view is appended to the face row without being removed first, so it must not
     * already have a parent; ViewGroup.addView rejects a child that has one.
     */
    public void addSystemUIIndicationTextToFoot(TextView indicationText) {
        if (indicationText == null) {
            return;
        }
        mSystemUIIndicationText = indicationText;

        if (mIndicationText.getVisibility() == View.VISIBLE) {
            mIndicationText.setVisibility(View.GONE);
        }

        if(mFaceLineLayout != null) {
            mFaceLineLayout.setVisibility(View.VISIBLE);
            mFaceLineLayout.addView(indicationText);
        }
    }

    /**
     * Only the row's children are removed; the stored references stay, so hasAddSystemUIImageView
     * can still return true afterwards.
     */
    public void clearFaceLineLayout () {
        if(mFaceLineLayout != null) {
            mFaceLineLayout.removeAllViews();
        }
    }

    /**
     * True only once both the face icon and the indication text have been adopted.
     */
    public boolean hasAddSystemUIImageView() {
        return mSystemUIFaceIconImageView != null && mSystemUIIndicationText != null;
    }

    public TextView getSystemUIIndicationText() {
        return mSystemUIIndicationText;
    }

    public TextView getSystemUIIndicationDisclosureTextView() {
        return mSystemUIIndicationDisclosureTextView;
    }

    public ImageView getSystemUIFaceIconImageView() {
        return mSystemUIFaceIconImageView;
    }

    /**
     * Same pattern as the text: the own hint icon is hidden and the outside icon is appended to
     * the face row, which is made visible.
     */
    public void addSystemUIImageViewToFoot(ImageView indicationImageView) {
        if (indicationImageView == null) {
            return;
        }
        mSystemUIFaceIconImageView = indicationImageView;

        if (mIndicationImageView.getVisibility() == View.VISIBLE) {
            mIndicationImageView.setVisibility(View.GONE);
        }

        if(mFaceLineLayout != null) {
            mFaceLineLayout.setVisibility(View.VISIBLE);
            mFaceLineLayout.addView(indicationImageView);
        }
    }

    /**
     * The disclosure view starts hidden. Removing it before adding means the same view can be
     * passed again without a parent conflict, and it always ends up last in the row.
     */
    public void addSystemUIIndicationDisclosureTextViewToFoot(TextView disclosure) {
        if (disclosure == null) {
            return;
        }
        mSystemUIIndicationDisclosureTextView = disclosure;

        mSystemUIIndicationDisclosureTextView.setVisibility(View.GONE);
        if(mFaceLineLayout != null) {
            mFaceLineLayout.setVisibility(View.VISIBLE);
            mFaceLineLayout.removeView(disclosure);
            mFaceLineLayout.addView(disclosure);
        }
    }

    /**
     * The listener is also kept in a field; it is applied to the row only if the row was found at
     * inflation.
     */
    public void setFaceLineLayoutClickListener(View.OnClickListener listener) {
        mListener = listener;
        if (mFaceLineLayout != null) {
            mFaceLineLayout.setOnClickListener(listener);
        }
    }

    /**
     * Runs only with the v2 animation on and animation not disabled. The null check covers the
     * case where fingerprint unlock is off, because the fingerprint view exists only after the
     * stub is inflated.
     */
    protected void onScreenTurnedOn() {
        if ((mSupportFingerprintAnimV2) && (!mFingerprintAnimDisable)) {
            Log.d(TAG, "onScreenTurnedOn, startAnimatorRepeat.");
            if (mFingerprintImageView != null) {
                mFingerprintImageView.startAnimatorRepeat();
            }
        }
    }

    protected void onFinishedGoingToSleep() {
    }

    public void onScreenTurnedOff() {
        if ((mSupportFingerprintAnimV2) && (!mFingerprintAnimDisable)) {
            Log.d(TAG, "onScreenTurnedOff, stopAnimatorRepeat.");
            if (mFingerprintImageView != null) {
                mFingerprintImageView.stopAnimatorRepeat();
            }
        }
    }

    /**
     * Indication animation is used unless the run mode reports isLEOS.
     */
    private boolean supportIndicationAnimation() {
	    return (!QKCommRunMode.getDefault().isLEOS());
    }

    /**
     * Makes the hint text transparent and invisible so that startIndicationAnimation can reveal
     * it; skipped while a run is in progress so that visible text is not blanked mid-animation.
     */
    private void prepareIndicationAnimation() {
        if (!supportIndicationAnimation()) {
            return;
        }

        if (mIndicationAnimating) {
            return;
        }
        mIndicationText.animate().cancel();
        mIndicationText.setAlpha(0f);
        mIndicationText.setVisibility(View.INVISIBLE);
    }

    /**
     * Two stages. The icon slides up from the bottom edge over 320 ms. When it lands, the text
     * slides up after a 500 ms delay while, at the same moment, the icon fades and rises by its
     * own height; then the icon is removed and the flag cleared.
     */
    private void startIndicationAnimation() {
        // Without animation support, the text is shown at rest straight away and the icon is left
        // alone.
        if (!supportIndicationAnimation()) {
            mIndicationText.animate().cancel();
            mIndicationText.setTranslationY(0f);
            mIndicationText.setAlpha(1f);
            mIndicationText.setVisibility(View.VISIBLE);
            return;
        }

        if (mIndicationAnimating) {
            return;
        }

        final int screenHeight = this.getHeight();
        // Height is 0 before the first layout; returning before the flag is set lets a later call
        // try again.
        if (screenHeight <= 0) {
            return;
        }
        final int[] xy = new int[2];

        mIndicationText.animate().cancel();
        mIndicationText.setAlpha(0f);
        mIndicationText.setVisibility(View.INVISIBLE);

        mIndicationImageView.animate().cancel();
        mIndicationImageView.setVisibility(View.VISIBLE);
        mIndicationImageView.setAlpha(1f);
        mIndicationImageView.getLocationOnScreen(xy);
        // Example with the view starting at the screen top: height 1920 and icon top at y 1700
        // give 220, which pushes the icon's top to 1920, just below the bottom edge; animating
        // back to 0 slides it up into place.
        float translationY = screenHeight-xy[1];
        mIndicationImageView.setTranslationY(translationY);
        Log.d(TAG, "startIndicationAnimation translationY:" + translationY + " screenHeight:" + screenHeight + " xy[1]:" + xy[1]);

        // Set before the animator starts so that re-entrant calls during the 320 ms slide see it.
        mIndicationAnimating = true;
        mIndicationImageView.animate().translationY(0f)
                .setDuration(320L)
                .setStartDelay(0)
                .setInterpolator(Interpolators.ALPHA_IN)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mIndicationText.animate().cancel();
                        mIndicationText.setVisibility(View.VISIBLE);
                        mIndicationText.setAlpha(1f);
                        // The same array is reused; the text was kept INVISIBLE rather than GONE,
                        // so it still has a laid-out position to measure.
                        mIndicationText.getLocationOnScreen(xy);
                        float translationY = screenHeight-xy[1];
                        mIndicationText.setTranslationY(translationY);

                        mIndicationText.animate().translationY(0f)
                                .setDuration(320L)
                                .setStartDelay(500L)
                                .setInterpolator(Interpolators.ALPHA_IN)
                                .withEndAction(null);

                        mIndicationImageView.animate().alpha(0f).translationY(-mIndicationImageView.getHeight())
                                .setDuration(320L)
                                .setStartDelay(500L)
                                .setInterpolator(Interpolators.ALPHA_OUT)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // ViewPropertyAnimator runs end actions only when an
                                        // animation ends normally, so the flag is cleared only if
                                        // this fade finishes without being cancelled.
                                        mIndicationAnimating = false;
                                        mIndicationImageView.setVisibility(View.GONE);
                                    }
                                });
                    }
                });
    }

    /**
     * Each call with true inflates the stub at most once, re-prepares the scan effect and replaces
     * the touch listener with a new one. A call with false only hides the inflated area and
     * switches the hint text; the inflated views are kept.
     */
    public void updateFingerprintState(boolean FingerprintOn) {
        if(FingerprintOn) {
            if(mFingerprintLayout == null) {
                mFingerprintLayout = (FrameLayout) mFingerprintLayoutViewStub.inflate();
                mFingerprintImageViewWave = (ImageView) findViewById(R.id.keyguard_fingerprint_icon_wave);
                // The wave view's background must be an AnimationDrawable. This reference is kept
                // even if prepareScanWaveAnimation later replaces the background with the wave
                // drawable.
                mFingerprintSpreadDrawable = (AnimationDrawable) mFingerprintImageViewWave.getBackground();
                mFingerprintImageView = (QKFingerprintView) findViewById(R.id.keyguard_fingerprint_icon);
            }
            prepareScanWaveAnimation();
            mFingerprintLongTouchListener = new FingerprintLongTouchListener(getContext());
            mFingerprintLongTouchListener.setKeyguardBottomAreaView(this);
            mFingerprintLongTouchListener.setTouchListener(new FingerprintLongTouchListener.TouchListener() {
                @Override
                public void handleLongTouchEven() {
                    // A long touch stops any scan effect unless animation is disabled, then
                    // unlocks whenever the root view is set, whatever the animation flags say.
                    if (!mFingerprintAnimDisable) {
                        if (mSupportFingerprintAnimV2) {
                            mFingerprintImageViewWave.setVisibility(View.GONE);
                            mFingerprintImageView.stopAnimatorRepeat();
                        }
                        mFingerprintImageViewWave.setVisibility(View.GONE);
                        cancleScanWaveAnimation();
                    }
                    if(mKeyguardRootView != null) {
                        mKeyguardRootView.unlock(0);
                    }
                }

                @Override
                public void handleTouchEven() {
					// A touch shows the wave view and plays whichever effect applies.
					if (mFingerprintAnimDisable) {
                        Log.d(TAG, "handleTouchEven, AnimDisable, return.");
                        return;
                    }
                    mFingerprintImageViewWave.setVisibility(View.VISIBLE);
                    playScanWaveAnimation();
                }

                @Override
                public void handleReleaseEven() {
                    if (mFingerprintAnimDisable) {
                        Log.d(TAG, "handleTouchEven, AnimDisable, return.");
                        return;
                    }
                    // Release undoes the touch: it hides the wave view and cancels the effect.
                    mFingerprintImageViewWave.setVisibility(View.GONE);
                    cancleScanWaveAnimation();
                }
            });
            mFingerprintImageView.setOnTouchListener(mFingerprintLongTouchListener);
        }

        // Visibility is applied on every call, so turning fingerprint off hides an area inflated
        // earlier; if the area was never inflated, there is nothing to hide.
        if(mFingerprintLayout != null)
            mFingerprintLayout.setVisibility(FingerprintOn? View.VISIBLE : View.GONE);
        if(mIndicationText != null)
            mIndicationText.setText(FingerprintOn? R.string.keyguard_finger_unlock : R.string.keyguard_unlock);
    }

    /**
     * The circle wave is used only with v2 off and animation enabled. It is built once, from a
     * colour resource read as a string and parsed, and a 15 dp value converted to pixels. It is
     * set to repeat once, and its end listener hides the wave view. The wave view ends up hidden
     * in every case.
     */
    private void prepareScanWaveAnimation() {
        if (!mSupportFingerprintAnimV2 && !mFingerprintAnimDisable) {
            if (waveDrawble == null) {
                waveDrawble = new CircleWaveDrawable(
                    getContext(),
                    Color.parseColor(
                        getContext().getResources().getString(R.color.fringer_scan_wave_line_color)),
                        DensityUtil.dip2px(getContext(), 15f));
            }
            waveDrawble.setInterpolator(new LinearInterpolator());
            waveDrawble.setRepeatCount(1);
            waveDrawble.setWaveAnimatorListener(
                new CircleWaveDrawable.WaveAnimatorListener(){

                    @Override
                    public void onAnimationEnd() {
                        Log.d(TAG, "onAnimationEnd");
                        mFingerprintImageViewWave.setVisibility(View.GONE);
                    }
                });
            mFingerprintImageViewWave.setBackground(waveDrawble);
        }
        mFingerprintImageViewWave.setVisibility(View.GONE);
    }

    /**
     * The effect is chosen by the v2 flag and whether the wave drawable exists. Otherwise the
     * frame animation is started and the icon plays a disappear animation, after which it is set
     * GONE.
     */
    private void playScanWaveAnimation() {
        if ((!mSupportFingerprintAnimV2) && (waveDrawble != null)) {
            mFingerprintImageViewWave.setVisibility(View.VISIBLE);
            waveDrawble.startAnimation();
        } else {
            mFingerprintSpreadDrawable.start();
            Animation translateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fingerprint_anim_disappear);
            translateAnim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    mFingerprintImageView.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            mFingerprintImageView.startAnimation(translateAnim);
        }
    }

    private void cancleScanWaveAnimation() {
        // The condition is the exact negation of the one in playScanWaveAnimation, so cancel
        // always undoes the effect that play started. On the spread path, the frames stop and the
        // icon is shown again with an appear animation.
        if (mSupportFingerprintAnimV2 || (waveDrawble == null)) {
            mFingerprintSpreadDrawable.stop();
            mFingerprintImageView.setVisibility(View.VISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fingerprint_anim_appear);
            mFingerprintImageView.startAnimation(translateAnim);
        } else {
            waveDrawble.stopAnimation();
        }
    }

    /**
     * Forwards the touch state to the root view; with no root view set, it does nothing.
     */
    public void setKeyguardBottomAreaTouchingValue(boolean isTouchingBottomArea) {
        if (mKeyguardRootView != null) {
            Log.d(TAG, "setKeyguardBottomAreaTouchingValue touching = " + isTouchingBottomArea);
            mKeyguardRootView.setKeyguardBottomAreaTouchingValue(isTouchingBottomArea);
        }
    }

    /**
     * The left view is only stored and returned, and tinted in setFootChildrenColor.
     */
    public void setLeftView(ImageView left) {
        mLeftView = left;
    }

    public ImageView getLeftView() {
        return mLeftView;
    }
}
