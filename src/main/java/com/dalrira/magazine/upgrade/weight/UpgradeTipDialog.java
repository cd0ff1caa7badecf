package com.dalrira.magazine.upgrade.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;

public class UpgradeTipDialog extends Dialog {
    private static final String TAG = "Upgrade_TipDialog";
    private Context mContext;
    private String mContentMsg;
    private String mVersionNameMsg;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCloseListener;
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener;
    private DialogInterface.OnDismissListener mDismissListener;

    private TextView mTvVersionName;
    private TextView mTvContent;
    private View mContentIcon;
    private View mBtnOk;

    private View mBtnClose;

    private CheckBox mCkAuto;


    public UpgradeTipDialog(Context context) {
        super(context, R.style.UpdateAppDialog);
        mContext = context;
        if (!(context instanceof Activity)) {
            int windowType = CommonUtil.getWindowType(context, WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            NLog.d(TAG, "UpgradeTipDialog: windowType=" + windowType);
            getWindow().setType(windowType);
        }
        setDialogWH(context);
    }


    /**
     * 设置dialog的宽和高
     *
     * @param context context
     */
    private void setDialogWH(Context context) {

        /*获取屏宽和屏高*/
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int windowWidth = display.getWidth();
        int windowHeight = display.getHeight();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        lp.x = (int) (0.108 * windowWidth);
        lp.y = (int) (0.125 * windowHeight);
        lp.width = (int) (0.778 * windowWidth);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upgrade_dialog);
        initView();
        initEvent();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void show() {
        super.show();
        refreshView();
    }


    /**
     * 刷新显示
     */
    private void refreshView() {

        if (TextUtils.isEmpty(mContentMsg)) {
            /*默认的更新log图片*/
            mContentIcon.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
        } else {
            mContentIcon.setVisibility(View.GONE);
            mTvContent.setVisibility(View.VISIBLE);
            /*更新检查的log 是html格式*/
            mTvContent.setText(Html.fromHtml(mContentMsg));
        }

        mTvVersionName.setText(mVersionNameMsg);

        setDialogWH(mContext);
    }

    private void initView() {
        mBtnClose = findViewById(R.id.tv_upgrade_dialog_close);
        mBtnOk = findViewById(R.id.btn_app_update);
        mTvContent = findViewById(R.id.tv_upgrade_tip_dialog_content_msg);
        mTvVersionName = findViewById(R.id.upgrade_tip_dialog_versionname);
        mContentIcon = findViewById(R.id.upgrade_tip_dialog_content_icon);
        mCkAuto = findViewById(R.id.ck_wifi_auto);

        mBtnOk.setOnClickListener(mOkListener);
        mBtnClose.setOnClickListener(mCloseListener);
        mCkAuto.setOnCheckedChangeListener(mCheckChangeListener);
    }

    public UpgradeTipDialog setAppUpdateMseeage(String content) {
        mContentMsg = content;
        return this;
    }

    public UpgradeTipDialog setVersionNameMessage(String versionNameMsg) {
        mVersionNameMsg = versionNameMsg;
        return this;
    }

    public UpgradeTipDialog setOk(View.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }

    public UpgradeTipDialog setClose(View.OnClickListener listener) {
        mCloseListener = listener;
        return this;
    }

    public UpgradeTipDialog setCheck(CompoundButton.OnCheckedChangeListener listener) {
        mCheckChangeListener = listener;
        return this;
    }

    public UpgradeTipDialog setDismiss(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
        return this;
    }

    private void initEvent() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }

            }
        });
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    mCloseListener.onClick(v);
                }
            }
        });

        mCkAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckChangeListener != null) {
                    mCheckChangeListener.onCheckedChanged(buttonView, isChecked);
                }

            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(dialog);
                }
            }
        });
    }
}
