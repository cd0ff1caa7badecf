package com.dalrira.common.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 向父View中插入子View的工具类
 * <p>当我们需要动态向某个ViewGroup中插入View时使用.</p>
 *
 */
public final class LayoutUtils {

    /**
     *
     * <p>向ViewGroup中添加一个layout的View</p>
     *
     * @param layoutInflater
     * @param vp
     * @param layout LayoutID
     * @return 如果viewGroup为空返回null，否则返回设置后的view
     */
    public static View setLayout(LayoutInflater layoutInflater, ViewGroup vp, int layout) {
        // Returns null when vp is null; layoutInflater itself is not checked.
        View LayoutForSet = null;
        if (vp != null) {
            // Existing children are cleared first, so vp holds only the new layout afterwards.
            vp.removeAllViews();
            // Inflating against vp without attaching gives the root view layout params from vp's
            // type; addView below then attaches it once. The returned view is the layout's root,
            // not vp.
            LayoutForSet = layoutInflater.inflate(layout, vp, false);
            vp.addView(LayoutForSet);
        }
        return LayoutForSet;
    }

    /**
     *
     * <p>向ViewGroup中添加一个layout的View</p>
     *
     * @param context
     * @param vp
     * @param layout LayoutID
     * @return 如果viewGroup为空返回null，否则返回设置后的view
     */
    public static View setLayout(Context context, ViewGroup vp, int layout) {
        // context must be non-null; only vp is checked.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return setLayout(layoutInflater, vp, layout);
    }

    /**
     * <p>设置布局的Gravity属性</p>
     * <p>暂时简单处理，只有父view为LinearLayout时候才做处理。</p>
     *
     * @param vp
     * @param gravity
     *
     */
    public static void setGravity(ViewGroup vp,int gravity){
        // Only a LinearLayout gets the gravity; other parents are left unchanged without notice.
        if(vp != null && vp instanceof LinearLayout) {
            ((LinearLayout) vp).setGravity(gravity);
        }
    }

    /**
     * <p>设置布局声的Background属性</p>
     *
     * @param vp
     * @param bg
     *
     */
    @SuppressWarnings("deprecation")
	public static void setBackground(ViewGroup vp, Drawable bg) {
        if (vp != null) {
            // A null bg removes the current background.
            vp.setBackgroundDrawable(bg);
        }
    }

    /**
     * <p>设置布局声的Background属性</p>
     *
     * @param vp
     * @param resid
     *
     */
    public static void setBackground(ViewGroup vp, int resid) {
        // A resid of 0 or below is ignored, so this overload never clears an existing background.
        if (vp != null && resid > 0) {
            vp.setBackgroundResource(resid);
        }
    }

    /**
     * <p>设置布局的Background属性ֵ</p>
     *
     * @param vp
     * @param color
     */
    public static void setBackgroundByColor(Context context,ViewGroup vp,int color){
        // color is a color resource id that is resolved here, not an ARGB value; vp is not
        // null-checked, unlike the other setters.
        vp.setBackgroundColor(context.getResources().getColor(color));
    }

    /**
     * <p>设置布局的Background属性ֵ</p>
     *
     * @param vp
     * @param back
     *
     */
    public static void setBackgroundByArgb(ViewGroup vp,int back){
        // back is a packed ARGB value, e.g. 0x80000000 for half-transparent black.
        ColorDrawable colorDw = new ColorDrawable(back);
        setBackground(vp,colorDw);
    }

    /**
     *
     * <p>向ViewGroup中添加一个layout的View</p>
     *
     * @param vp 父节点VP
     * @param view
     * @return 返回传入的view
     */
    public static View setLayout(ViewGroup vp, View view) {
        // Children are removed even when view is null, so passing null empties vp.
        if (vp != null) {
            vp.removeAllViews();
            if (view != null) {
                vp.addView(view);
            }
        }
        return view;
    }

    /**
     * <p>设置布局的Padding属性</p>
     *
     * @param vp
     * @param viewSpacingLeft
     * @param viewSpacingTop
     * @param viewSpacingRight
     * @param viewSpacingBottom
     *
     */
    public static void setPadding(ViewGroup vp,int viewSpacingLeft,int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom){
        if (vp != null) {
            vp.setPadding(viewSpacingLeft,viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        }
    }

    /**
     * 设置view的显隐
     * 如果需要准备假隐藏,间接调用重载方法
     * @param view
     * @param isVisble
     */
    public static void setViewVisible(View view,boolean isVisble){
        // The hidden state is GONE, so the view also gives up its layout space.
        setViewVisible(view, isVisble, View.GONE);
    }

    /**
     * 设置view的显隐
     * @param view
     * @param isVisble
     * @param invisible
     */
    public static void setViewVisible(View view,boolean isVisble,int invisible){
        if (view != null) {
            if (isVisble) {
                view.setVisibility(View.VISIBLE);
            } else {
                // invisible goes straight to setVisibility, so it should be View.INVISIBLE or
                // View.GONE.
                view.setVisibility(invisible);
            }
        }
    }

    /**
     * 设置左边的padding
     * @param v
     * @param padding
     */
    public static void setPaddingLeft(View v, int padding){
        // Each single-side padding setter keeps the other three sides; v must be non-null.
        v.setPadding(padding, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
    }

    /**
     * 设置上边的padding
     * @param v
     * @param padding
     */
    public static void setPaddingTop(View v, int padding){
        v.setPadding(v.getPaddingLeft(), padding, v.getPaddingRight(), v.getPaddingBottom());
    }

    /**
     * 设置右边的padding
     * @param v
     * @param padding
     */
    public static void setPaddingRight(View v, int padding){
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), padding, v.getPaddingBottom());
    }

    /**
     * 设置下边的padding
     * @param v
     * @param padding
     */
    public static void setPaddingBottom(View v, int padding){
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), padding);
    }
}
