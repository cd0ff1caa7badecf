/*
 * A FrameLayout that inflates indication_view and plays a two-stage hint. First an icon rises into
 * place; then the text slides up from the bottom of the screen while the icon fades and moves up
 * out of view. init applies text, size and colour from styled attributes and caches the screen
 * height used as the text's start offset. stopAnimation cancels and hides both views, while show,
 * hide and setVisibility(boolean) touch only the text.
 */
package com.dalrira.magazine.lock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.magazine.R;

public class SlideIndicationView extends FrameLayout {
    private TextView mIndicationText;
    private ImageView mIndicationImageView;

    /**
     * One linear interpolator shared by every step of the animation.
     */
    public static final LinearInterpolator INTOR = new LinearInterpolator();
    /**
     * Height in pixels, read once in init and used as the text's starting offset.
     */
    private int mScreenHeight;


    public SlideIndicationView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SlideIndicationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SlideIndicationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the layout's views children of this view, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.indication_view,this,true);

        mIndicationText = (TextView) findViewById(R.id.keyguard_indication_text);
        mIndicationImageView = (ImageView) findViewById(R.id.keyguard_indication_icon);

        final Resources r = context.getResources();



        // Only the fallback for getDimension, which is called only when the size attribute is
        // present.
        int defaultTextSize = r.getDimensionPixelSize(R.dimen.common_setting_list_title_text_size);


        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SlideIndicationView, defStyleAttr, 0);

        // styleable indices: 0 = text, 1 = text color, 2 = text size
        if (a.hasValue(0)) {
            mIndicationText.setText(a.getText(0));
        }



        if (a.hasValue(2)) {
            // getDimension already returns pixels, so the unit is PX; an sp unit would scale the
            // size a second time.
            mIndicationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  a.getDimension(2, defaultTextSize));
        }

        if (a.hasValue(1)) {
            mIndicationText.setTextColor(a.getColor(1,Color.WHITE));
        }

        // Returns the TypedArray to the pool, so it must come after the last read.
        a.recycle();

        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    public void setTextColor(int color){
        mIndicationText.setTextColor(color);
    }

    public void updateImageResource(int i){
        mIndicationImageView.setImageResource(i);
    }

    /**
     * Cancelling first lets a repeated call restart cleanly instead of stacking animations. The
     * icon starts 300 px below its place and rises for 1000 ms.
     */
    public void startAnimation(){
        int[] xy = new int[2];
        mIndicationText.animate().cancel();
        mIndicationText.setVisibility(View.GONE);

        mIndicationImageView.animate().cancel();
        mIndicationImageView.setVisibility(View.VISIBLE);

        mIndicationImageView.setAlpha(1.0F);
        mIndicationImageView.getLocationOnScreen(xy);
        mIndicationImageView.setTranslationY(300);
        mIndicationImageView.animate().translationY(0).setDuration(1000).setStartDelay(0).setInterpolator(INTOR).withEndAction(
                new Runnable() {
                    @Override
                    public void run() {
                        mIndicationText.animate().cancel();
                        mIndicationText.setVisibility(View.VISIBLE);
                        // This overwrites xy with the text's position; the icon's earlier reading
                        // is never used.
                        mIndicationText.getLocationOnScreen(xy);

                        // The offset puts the text's top at the bottom edge of the screen. For
                        // example, a 1920 px screen with the text at y 1700 gives a start offset
                        // of 220 px.
                        float startY = mScreenHeight - xy[1];

                        mIndicationText.setTranslationY(startY);

                        // Passing null means no end action runs for the text.
                        mIndicationText.animate().translationY(0).setDuration(320).setStartDelay(500).setInterpolator(INTOR).withEndAction(null);
                        // Both animations wait 500 ms and last 320 ms, so the text rises while the
                        // icon fades and moves up by its own height.
                        mIndicationImageView.animate().alpha(0.0F).translationY(-mIndicationImageView.getHeight()).setDuration(320).setStartDelay(500).setInterpolator(INTOR).withEndAction(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mIndicationImageView.setVisibility(View.GONE);
                                    }
                                }
                        );

                    }
                }
        );
    }

    /**
     * Cancelling skips the pending end actions, so the text stage never starts after a stop.
     */
    public void stopAnimation(){
        mIndicationText.animate().cancel();
        mIndicationImageView.animate().cancel();

        mIndicationText.setVisibility(View.GONE);
        mIndicationImageView.setVisibility(View.GONE);

    }

    /**
     * Unlike View.setVisibility(int), this changes only the text's visibility, not this view's.
     */
    public void setVisibility(boolean v) {
        mIndicationText.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    public void show() {
        mIndicationText.setVisibility(View.VISIBLE);
    }
    public void hide() {
        mIndicationText.setVisibility(View.GONE);
    }

}
