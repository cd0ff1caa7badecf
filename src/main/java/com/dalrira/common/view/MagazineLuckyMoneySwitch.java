/*
 * Provides a switch whose look comes from a MagazineLuckyMoneySwitchDrawable built from style
 * attributes. The switch handles its own touches: a short tap toggles it, and a horizontal drag
 * sets the state to match the drag's direction. setChecked animates only after the view is
 * attached and laid out. Before that, and whenever setCheckedImmediately is called, the drawable's
 * animation is switched off around the change so the switch jumps straight to the new state.
 */
package com.dalrira.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrira.android.widget.QkCompoundButton;

public class MagazineLuckyMoneySwitch extends QkCompoundButton{
    public MagazineLuckyMoneySwitch(Context context) {
        super(context);
        init(context, null, 0,0);
    }

    public MagazineLuckyMoneySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0,0);
    }

    public MagazineLuckyMoneySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr,0);
    }

    /**
     * defStyleRes reaches the drawable builder but is not passed to the superclass constructor.
     */
    public MagazineLuckyMoneySwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);;//使用软件层绘制
    }

    /**
     * Rebuilds the drawable from the given style resource alone, with no XML attributes or style
     * attribute.
     */
    @Override
    public void applyStyle(int resid) {
        applyStyle(getContext(), null, 0, resid);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MagazineLuckyMoneySwitchDrawable drawable = new MagazineLuckyMoneySwitchDrawable.Builder(context,attrs,defStyleAttr,defStyleRes).build();

        // Animation is off while the drawable is installed, so it shows the current state at once;
        // it is switched back on for later changes.
        drawable.setInEditMode(isInEditMode());
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    private void lucymoneyApplyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MagazineLuckyMoneySwitchDrawable drawable = new MagazineLuckyMoneySwitchDrawable.Builder(context,attrs,defStyleAttr,defStyleRes).build();

        drawable.setInEditMode(isInEditMode());
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    /**
     * 消除动画特效
     * @param ischecked
     */
    public void setCheckedImmediately(boolean ischecked) {
        // For any other kind of button drawable, the state is set with no change to animation.
        if(mButtonDrawable instanceof MagazineLuckyMoneySwitchDrawable){
            MagazineLuckyMoneySwitchDrawable qkswitchmDrawable = (MagazineLuckyMoneySwitchDrawable) mButtonDrawable;
            qkswitchmDrawable.setAnimEnable(false);//关闭动画特效
            super.setChecked(ischecked);
            qkswitchmDrawable.setAnimEnable(true);//继续开启动画特效
        } else {
            super.setChecked(ischecked);
        }
    }

    /**
     * The touch's down and latest x positions, compared when the finger lifts.
     */
    float lastDx = 0;
    float curDx = 0;
    boolean isMove  = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch ignores touches but still returns true, so it consumes them and the
        // views behind it never receive them.
        if(isEnabled()){
            int action = event.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    lastDx = event.getX();
                    curDx = lastDx;
                    isMove = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    curDx = event.getX();
                    isMove = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // v is the whole drag, from the down position. Example: down at 10, moves to 30
                    // then 25, gives v = 15. A tap within the touch slop always toggles.
                    float v = curDx-lastDx;
                    // Example with a touch slop of 16: a drag of -20 on a checked switch unchecks
                    // it, a drag of -20 on an unchecked switch leaves it unchecked, and a drag of
                    // 5 in either direction toggles it.
                    if(Math.abs(v)<ViewConfiguration.get(getContext()).getScaledTouchSlop()){
                        toggle();
                    }else if(v<0&&isChecked()){
                        toggle();
                    }else if(v>0&&!isChecked()){
                        toggle();
                    }
                    Log.e("test","dx:"+v+"--"+curDx);
                    isMove = false;
                    break;
            }
        }
        return true;
    }


   //set允许动画方法

    @Override
    public void setChecked(boolean checked) {
        if(isAttachedToWindow()&&isLaidOut()){
            super.setChecked(checked);
        }else {
            setCheckedImmediately(checked);
        }
    }
}
