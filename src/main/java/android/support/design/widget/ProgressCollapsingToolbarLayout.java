/*
 * Lets a collapsing toolbar report how far its parent AppBarLayout has scrolled. On attach it
 * registers one offset listener with that parent, turns each vertical offset into a 0..1 progress
 * and a remaining height, and passes them through onSlideChanged. Subclasses can override
 * onSlideChanged, and it forwards the values to the listener set via setOnSlideProgressChanged. On
 * detach the same listener is unregistered.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ProgressCollapsingToolbarLayout extends CollapsingToolbarLayout{
	public interface OnSlideProgressChanged{
		void onProgressChanged(int expandRange,int expandCurrent,float progress);
	}
	private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener;
	private OnSlideProgressChanged mOnSlideProgressChanged;

	public ProgressCollapsingToolbarLayout(Context context){
		super(context);
	}

	public ProgressCollapsingToolbarLayout(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	public ProgressCollapsingToolbarLayout(Context context,AttributeSet attrs,int defStyleAttr){
		super(context,attrs,defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		final ViewParent parent = getParent();
		if(parent instanceof AppBarLayout){
			// The listener is created once and reused, so the instance removed on detach is the
			// same one that was added here.
			if(mOnOffsetChangedListener==null)
				mOnOffsetChangedListener = new OffsetUpdateListener();
			final AppBarLayout appBarLayout = (AppBarLayout)parent;
			appBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
			ViewCompat.requestApplyInsets(this);
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		final ViewParent parent = getParent();
		// This unregisters before calling super so that later offset changes stop reaching this
		// view. Nothing happens when the parent is not an AppBarLayout.
		if(mOnOffsetChangedListener!=null&&parent instanceof AppBarLayout){
			((AppBarLayout)parent).removeOnOffsetChangedListener(mOnOffsetChangedListener);
		}
		super.onDetachedFromWindow();
	}

	protected void onSlideChanged(int expandRange,int expandCurrent,float progress){
		if(mOnSlideProgressChanged!=null)
			mOnSlideProgressChanged.onProgressChanged(expandRange,expandCurrent,progress);
	}
	public void setOnSlideProgressChanged(OnSlideProgressChanged listener){
		this.mOnSlideProgressChanged = listener;
	}

	private class OffsetUpdateListener implements AppBarLayout.OnOffsetChangedListener{
		OffsetUpdateListener(){}

		@Override
		public void onOffsetChanged(AppBarLayout layout,int verticalOffset){
			final int totalScrollRange = layout.getTotalScrollRange();
			final int absVerticalOffset = Math.abs(verticalOffset);
			float progress = 0;
			// For example, a range of 200 and an offset of -50 give a progress of 0.25 and an
			// expandCurrent of 150. With a zero range, a zero offset maps to 0 and any other
			// offset maps to 1, so the division never runs with a zero divisor.
			if(absVerticalOffset==0)
				progress = 0;
			else if(absVerticalOffset>=totalScrollRange)
				progress = 1;
			else
				progress = (float)absVerticalOffset/totalScrollRange;
			final int expandCurrent = totalScrollRange-absVerticalOffset;
			onSlideChanged(totalScrollRange,expandCurrent,progress);
		}
	}
}
