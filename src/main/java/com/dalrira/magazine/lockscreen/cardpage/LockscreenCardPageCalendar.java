/*
 * Lockscreen card that shows a platform CalendarView and treats any interaction with it as a click
 * on the card.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.content.Context;
import android.view.View;
import android.widget.CalendarView;

import androidx.annotation.NonNull;

import com.dalrira.magazine.R;
import com.dalrira.magazine.lockscreen.CustomWidgetHostViewC;
import com.dalrira.magazine.lockscreen.LockscreenWidget;

public class LockscreenCardPageCalendar extends  LockscreenCardPageImpl{

    private CalendarView mCalendarView;

    public LockscreenCardPageCalendar(@NonNull Context context) {
        super(context);
    }

    /**
     * The calendar is built in the container created by the base init and needs no data, so
     * nothing is fetched.
     */
    public void init(LockscreenWidget widget){
        super.init(widget);
        mCalendarView = new CalendarView(mContext);
        mContainer.addView(mCalendarView);
        initHeadView(R.drawable.calendar_icon, R.string.calendar);
    }

    @Override
    protected void updateState() {
        updateView(mContainer);
    }

    /**
     * Needs init first, since it uses mDefaultView and mCalendarView; both a tap on the card and a
     * date change report a null position.
     */
    public void setOnclickListner(CustomWidgetHostViewC.OnClickLister onclickListner) {
        mDefaultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickListner.onClick(null);
            }
        });
        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                onclickListner.onClick(null);
            }
        });
    }

    public void onStop(){

    }
}
