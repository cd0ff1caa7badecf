/*
 * Eases the raw slide progress with a decelerate curve and turns it into a 0..255 scrim alpha,
 * which it applies only when auto-show is on. It reports both values to its own listener type,
 * which is separate from the inherited listener. That inherited listener still fires through
 * super.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SmoothCollapsingToolbarLayout extends ProgressCollapsingToolbarLayout{
	private final Interpolator mInterpolator = new DecelerateInterpolator(0.8f);
	private boolean mAutoShowScrimContent = true;
	private OnSlideProgressChanged mOnSlideProgressChanged;

	public interface OnSlideProgressChanged{
		/**
		 * @param progress 0~1
		 * @param scrimAlpha 0~255
		 */
		void onProgressChanged(float progress,int scrimAlpha);
	}

	public SmoothCollapsingToolbarLayout(Context context){
		super(context);
	}

	public SmoothCollapsingToolbarLayout(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	public SmoothCollapsingToolbarLayout(Context context,AttributeSet attrs,int defStyleAttr){
		super(context,attrs,defStyleAttr);
	}

	public void setAutoShowScrimContent(boolean b){
		mAutoShowScrimContent = b;
	}
	@Override
	protected void onSlideChanged(int expandRange,int expandCurrent,float progress){
		super.onSlideChanged(expandRange,expandCurrent,progress);
		// DecelerateInterpolator(0.8f) computes 1-(1-x)^1.6, so a progress of 0.5 becomes about
		// 0.670 and the alpha becomes (int)(0.670*255)=170. A progress of 0 gives alpha 0, and a
		// progress of 1 gives 255.
		float interpolation = mInterpolator.getInterpolation(progress);
		int alpha = (int)(interpolation*255);
		if(mAutoShowScrimContent)
			setScrimAlpha(alpha);
		if(mOnSlideProgressChanged!=null)
			mOnSlideProgressChanged.onProgressChanged(interpolation,alpha);
	}

	/**
	 * This setter takes this class's nested listener type, so it overloads the inherited setter
	 * instead of replacing it, and both listeners can be set at once.
	 */
	public void setOnSlideProgressChanged(OnSlideProgressChanged listener){
		this.mOnSlideProgressChanged = listener;
	}

	public void setScrimAlpha(float alpha){
		// intentionally does nothing
	}
	@Override
	public void setScrimsShown(boolean shown,boolean animate){
		// intentionally does nothing
	}
}
