/*
 * Full-screen keyguard overlay that shows a red-packet alert with a background, the sending app's
 * icon and name, and a sound checkbox. After inflation, onFinishInflate binds the child views and
 * hides the overlay. showLuckyMoneyKeyguardPage fills it in and makes it visible, and either
 * button hands dismissal back to LuckyMoneyController. setSystemUIContext ties the checkbox to the
 * ring preference stored through NotificationUtils.
 */
package com.dalrira.magazine.keyguard.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.magazine.R;

public class LuckyMoneyView extends FrameLayout implements View.OnClickListener  {
    private static final String TAG = "LuckyMoneyView";
    private Bitmap mLuckMoneyBackground;
    private Button mBtnEnter;
    private View mBtnExit;
    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mTextSoundSwitch;
    private CheckBox mCheckbox;
    private View mLuckMoneyBackgroundView;
    private LuckyMoneyController mLuckyMoneyController = null;
    private Context mSystemUIContext = null;
    private Context mContext;

    @SuppressLint("InlinedApi")
    public LuckyMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LuckyMoneyView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Every id looked up here must exist in the inflated layout, because several results are
     * dereferenced right away.
     */
    private void initView() {
        mBtnExit = findViewById(R.id.exit);
        mBtnExit.setOnClickListener(this);
        mAppIcon = (ImageView) findViewById(R.id.carrier_icon);
        mAppName = (TextView) findViewById(R.id.carrier_text);
        mTextSoundSwitch = (TextView) findViewById(R.id.lucky_money_sound_switch_text);
        mTextSoundSwitch.setText(mContext.getResources().getString(R.string.red_packet_notification_sound));
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);
        mBtnEnter = (Button) findViewById(R.id.enter);
        mBtnEnter.setOnClickListener(this);

        mLuckMoneyBackgroundView = findViewById(R.id.luck_money_background);
        hideLuckyMoneyView();
    }
    /**
     * The controller is kept so that later button clicks can ask it to remove this view; l
     * receives taps on the background area.
     */
    public void showLuckyMoneyKeyguardPage(LuckyMoneyController controller,
            Bitmap background, Bitmap appIcon,String appName,OnClickListener l) {
        mLuckyMoneyController = controller;
        if (mLuckMoneyBackgroundView != null) {
            mLuckMoneyBackgroundView.setOnClickListener(l);
        }

        // 背景
        if (mLuckMoneyBackgroundView != null) {
            // A custom background hides the enter button, while the default drawable leaves its
            // visibility unchanged.
            if (background != null) {
                Drawable d = new BitmapDrawable(background);
                mLuckMoneyBackgroundView.setBackground(d);
                mBtnEnter.setVisibility(View.INVISIBLE);
            } else {
                Drawable d = mContext.getResources().getDrawable(R.drawable.luckymoney_keyguard_background);
                mLuckMoneyBackgroundView.setBackground(d);
            }
        }
        // 应用图标
        mAppIcon.setImageBitmap(appIcon);
        // 应用名字
        mAppName.setText(appName);

        showLuckyMoneyView();
    }
    void hideLuckyMoneyView() {
        this.setVisibility(View.GONE);
    }
    private void showLuckyMoneyView() {
        this.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The enter and exit buttons both dismiss through the controller, and nothing happens if
        // the page was never shown.
        if (id == R.id.enter) {
            if (mLuckyMoneyController != null) {
                mLuckyMoneyController.removeLuckyMoneyView();
            }
            Log.d(TAG, "onClick() enter");
        } else if (id == R.id.exit) {
            Log.d(TAG, "onClick() exit,mLuckyMoneyController = " + mLuckyMoneyController);
            if (mLuckyMoneyController != null) {
                mLuckyMoneyController.removeLuckyMoneyView();
            }
        }
    }

    /**
     * Clears the background and removes all child views, so the overlay cannot be shown again
     * after this call.
     */
    public void releaseResource() {
        if (mLuckMoneyBackgroundView != null) {
            mLuckMoneyBackgroundView.setBackground(null);
        }
        // 回收背景图
        if (mLuckMoneyBackground != null && !mLuckMoneyBackground.isRecycled()) {
            mLuckMoneyBackground.recycle();
            mLuckMoneyBackground = null;
        }
        removeAllViews();
    }

    /**
     * Has an effect only after inflation, since mCheckbox is null until initView runs.
     */
    public void setSystemUIContext(Context context) {
        mSystemUIContext = context;
        if (mSystemUIContext != null && mCheckbox != null) {
            // The stored value is applied before the listener is attached, so this initial
            // setChecked does not write the preference back.
            mCheckbox.setChecked(NotificationUtils.getInstance(mSystemUIContext)
                    .getLuckyMoneyRing());
            mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean value) {
                    NotificationUtils.getInstance(mSystemUIContext).setLuckyMoneyRing(value);
                }
            });
        }
    }
}
