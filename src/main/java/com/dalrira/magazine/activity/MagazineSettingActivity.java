/*
 * Shows the lock-screen magazine settings screen, where the user turns the magazine on or off,
 * sets auto-download, Wi-Fi auto-upgrade, the screen-on behaviour or refresh rate, and opens
 * subscription, update and policy pages. onCreate builds the rows in initView, and onResume then
 * reloads every switch from stored preferences through updateMagazineState, updateUpgrade,
 * updateShowRecommendation, updateScreenOnSwitch and updateState. Row clicks all arrive in one
 * onClick, which toggles switches, writes preference keys, sends analytics events or starts other
 * activities. The screen-on index read in onResume is kept in oldWhich and compared in onStop, so
 * a 0→1 or 1→0 change can rewrite the cached unlock data through updateLPCache.
 */
package com.dalrira.magazine.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.utils.ACache;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.common.view.QKActivity;
import com.dalrira.common.view.QKSwitchPreference;
import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.activity.favorite.FavoriteListActivity;
import com.dalrira.magazine.activity.news.model.LockScreenNewsHelper;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.been.UpgradeConfigBean;
import com.dalrira.magazine.dpreference.PrefAccessor;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.license.PersonalAdAndUserProgram;
import com.dalrira.magazine.lock.UnlockBean;
import com.dalrira.magazine.mui.MuiHelper;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.report.LockScreenNewsReportUtil;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DialogUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ToastUtil;
import com.dalrira.magazine.utils.Utils;

import java.io.File;

/**
 * Registered as the click listener for every row and for the toolbar title, so onClick tells the
 * source apart by view id.
 */
public class MagazineSettingActivity extends QKActivity implements View.OnClickListener {

    private static final String TAG = "MagazineSettingActivity";
    private static final int REQUESTCODE = 1;
    /**
     * Row for the screen-on choice: the title, the summary showing the selected entry of
     * mSwitchScreenOnList, and the arrow icon are all looked up inside this one group in initView.
     */
    private ViewGroup mSwitchScreenOn;
    private TextView mSwitchScreenOnTitle;
    private TextView mSwitchScreenOnContent;
    private ImageView mSwitchScreenOnIcon;
    /**
     * Row for the refresh-rate choice, built like the screen-on row, with its summary taken from
     * mSwitchRateList.
     */
    private ViewGroup mSwitchRate;
    private TextView mSwitchRateTitle;
    private TextView mSwitchRateContent;
    private ImageView mSwitchRateIcon;
    /**
     * Switch rows whose checked and enabled states are derived in onResume from the magazine-on
     * flag and their own preference keys.
     */
    private QKSwitchPreference mMagazineSwitch;
    private QKSwitchPreference mAutoUpdateMagazine;
    private QKSwitchPreference mShowRecommendation;

    private QKSwitchPreference mUpgradeWifiAuto;
    private ViewGroup mCollectMagazine;
    private ViewGroup mSubscriptionMagazine;
    /**
     * Assigned only in onResume; the magazine switch listener reads "first_set" through it, so
     * that path relies on onResume having run first.
     */
    private SharePreference sharedPreferences;
    private ViewGroup mManuallyUpdateMagazine;
    private ViewGroup mUpgradeLayout;
    private TextView mUpgradeTv;
    private ViewGroup mUserLicense;
    private ViewGroup mPrivacyUrl;
    private ViewGroup mChildrenPrivacy;
    private ViewGroup mThirdPartySdk;
    private ViewGroup mPersonalInfo;
    private ViewGroup mPermissionInfo;

    /**
     * Title colours loaded in intData and used to grey out or restore the dependent switch titles
     * when the magazine is turned off or on.
     */
    private int mDisableTextColor;
    private int mEnableTextColor;
    private Context mContext ;

    /**
     * Created in onCreate only when the new intro is enabled; otherwise it stays null, and every
     * use checks for null first.
     */
    private PersonalAdAndUserProgram mPersonalAdAndUserProgram;
    /**
     * True on MUI devices; it flips which decorations show, with arrow icons instead of divider
     * lines.
     */
    private boolean mMuiVersion;
    /**
     * Does nothing, and is given to the recommendation switch so that its toggling is handled only
     * by the row click in onClick.
     */
    private QKSwitchPreference.OnSwitchClickChangeListener mEmptyOnSwitchClickChangeListener
            = new QKSwitchPreference.OnSwitchClickChangeListener() {
        @Override
        public void onSwitchClick(boolean isChecked) {

        }
    };

    private QKSwitchPreference mLockScreenNewsSwitchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // mContext is needed by intData and initView, so it must be set before either runs.
        mContext = this;
        setContentView(R.layout.activity_keyguard_magazine);
        setActionBarTitle(R.string.app_name);
        getTitleView().setTextColor(getResources()
                .getColor(R.color.category_toolbar_title_color));
        getBackIcon().setImageResource(R.drawable.ic_toolbar_back);
        // Colours are loaded before initView because initView already applies mEnableTextColor to
        // the lock-screen news switch.
        intData();
        initView();

        IntroHelper.addLicenseIfNecessary(this);
        // Writes a diagnostic log line only; it changes no state on this screen.
        printM2();

        if (IntroHelper.isNewIntroEnable()) {
            mPersonalAdAndUserProgram = new PersonalAdAndUserProgram(this);
        }
    }

    private void intData() {
        // Resolves the disabled and enabled title colours once, so later toggles only call
        // setTitleColor.
        mDisableTextColor = mContext.getResources().getColor(
                R.color.qk_list_item_title_disabled_text_color);
        mEnableTextColor = mContext.getResources().getColor(
                R.color.qk_list_item_title_default_text_color);
    }

    private void initView() {
        mMuiVersion = MuiHelper.isMui(mContext);

        // This value decides which of the screen-on and refresh-rate rows can appear: empty or "0"
        // allows the screen-on row, "1" allows the refresh-rate row, and any other value hides
        // both.
        String value = Utils.getInstance(mContext).getCustomPrefrence(
                "pref_magazine_switch_rate_plan");

        // These arrays are stored in fields because the dialogs and the save methods index them by
        // the stored position.
        mSwitchScreenOnList = getResources().getStringArray(
                R.array.switch_when_screen_on_list);
        mSwitchRateList = getResources().getStringArray(
                R.array.refresh_rate_list);

        boolean showMagazineSwitch = SwitchConfigHelper.isShowMagazineSwitch(this);
        mMagazineSwitch = (QKSwitchPreference) findViewById(R.id.switch_magazine);
        mMagazineSwitch.setVisibility(showMagazineSwitch ? View.VISIBLE : View.GONE);
        // The divider below the magazine switch shows only when the switch itself shows and the
        // device is not MUI.
        findViewById(R.id.switch_magazine_line).setVisibility(showMagazineSwitch && !mMuiVersion? View.VISIBLE : View.GONE);

        mAutoUpdateMagazine = (QKSwitchPreference) findViewById(R.id.auto_update_magazine);
        findViewById(R.id.auto_update_magazine_line).setVisibility(!mMuiVersion ? View.VISIBLE : View.GONE);

        mShowRecommendation = (QKSwitchPreference) findViewById(R.id.show_recommendation);
        mUpgradeWifiAuto = (QKSwitchPreference) findViewById(R.id.upgrade_wifi_auto);
        mLockScreenNewsSwitchBtn = (QKSwitchPreference) findViewById(R.id.lock_screen_news_sw);
        // The lock-screen news and recommendation switches are hidden here but still get listeners
        // below, so their logic stays in place while invisible.
        mLockScreenNewsSwitchBtn.setVisibility(View.GONE);
        boolean showReTip = !Helper.isAbroad();
        mShowRecommendation.setVisibility(View.GONE);
        findViewById(R.id.show_recommendation_line).setVisibility(showReTip && !mMuiVersion ? View.VISIBLE : View.GONE);

        mSubscriptionMagazine = (ViewGroup) findViewById(R.id.subscription_magazine);
        // The subscription row is removed entirely when subscription is disabled for this context.
        mSubscriptionMagazine.setVisibility(Helper.isSubscribeDisable(mContext) ? View.GONE
                : View.VISIBLE);
        TextView subcirbeMsgTextView = (TextView) mSubscriptionMagazine
                .findViewById(R.id.leftTextView);
        subcirbeMsgTextView.setText(R.string.magazine_keyguard_settings_subscription_title);
        updateListViewRightIconUI(mSubscriptionMagazine);

        mCollectMagazine = (ViewGroup) findViewById(R.id.collect_magazine);
        TextView magzineTextView = (TextView) mCollectMagazine.findViewById(R.id.leftTextView);
        magzineTextView.setText(R.string.magazine_keyguard_settings_collect_title);
        updateListViewRightIconUI(mCollectMagazine);
        mCollectMagazine.setVisibility(View.GONE);

        mManuallyUpdateMagazine = (ViewGroup) findViewById(R.id.manually_update_magazine);
        TextView updateTextView = (TextView) mManuallyUpdateMagazine.findViewById(R.id.leftTextView);
        updateTextView.setText(R.string.magazine_keyguard_settings_manually_update_title);
        updateListViewRightIconUI(mManuallyUpdateMagazine);

        mSwitchScreenOn = (ViewGroup) findViewById(R.id.switch_screen_on);
        mSwitchScreenOnTitle = (TextView) mSwitchScreenOn.findViewById(R.id.bigContextTextView);
        mSwitchScreenOnTitle.setText(mContext.getString(R.string.switch_when_screen_on_title));
        mSwitchScreenOnIcon = (ImageView) mSwitchScreenOn.findViewById(R.id.rightIconImgaeView1);
        mSwitchScreenOnIcon.setImageDrawable(mContext.getDrawable(R.drawable.img_right));
        mSwitchScreenOnIcon.setVisibility(View.VISIBLE);
        mSwitchScreenOnContent = (TextView) mSwitchScreenOn
                .findViewById(R.id.smallContextTextView);
        mSwitchScreenOn.findViewById(R.id.list_item_divider).setVisibility(mMuiVersion ? View.GONE : View.VISIBLE);
        // Hidden when the Android Go hiding rule applies or the plan value is anything other than
        // empty or "0"; for example, with value "1" this row is hidden and the refresh-rate row
        // below is shown.
        if (Utils.getInstance(mContext).hideSwitchScreenOffForAndroidGo()
                || !(TextUtils.isEmpty(value) || "0"
                .equals(value))) {
            mSwitchScreenOn.setVisibility(View.GONE);
        }
        // A stored index at or past the end of the list falls back to 0; for example, a stored 4
        // with a three-entry list shows entry 0.
        int pos = SharePreference.getInstance(mContext).readInt(
                "switch_screen_on", 0);
        if (pos >= mSwitchScreenOnList.length) {
            pos = 0;
        }
        mSwitchScreenOnContent.setText(mSwitchScreenOnList[pos]);

        mSwitchRate = (ViewGroup) findViewById(R.id.switch_rate);
        mSwitchRateTitle = (TextView) mSwitchRate.findViewById(R.id.bigContextTextView);
        mSwitchRateTitle.setText(mContext.getString(R.string.refresh_rate_title));
        mSwitchRateIcon = (ImageView) mSwitchRate.findViewById(R.id.rightIconImgaeView1);
        mSwitchRateIcon.setImageDrawable(mContext.getDrawable(R.drawable.img_right));
        mSwitchRateIcon.setVisibility(View.VISIBLE);
        mSwitchRateContent = (TextView) mSwitchRate
                .findViewById(R.id.smallContextTextView);
        // Shown only when the plan value is exactly "1" and the Android Go hiding rule does not
        // apply.
        if (Utils.getInstance(mContext).hideSwitchScreenOffForAndroidGo()
                || !"1"
                .equals(value)) {
            mSwitchRate.setVisibility(View.GONE);
        }
        mSwitchRate.findViewById(R.id.list_item_divider).setVisibility(mMuiVersion ? View.GONE : View.VISIBLE);
        // Same fallback as the screen-on row: an index beyond mSwitchRateList uses its first
        // entry.
        pos = SharePreference.getInstance(mContext).readInt(
                "sf_refresh_rate", 0);
        if (pos >= mSwitchRateList.length) {
            pos = 0;
        }
        mSwitchRateContent.setText(mSwitchRateList[pos]);


        mUpgradeLayout = (ViewGroup) findViewById(R.id.layout_setting_upgrade);
        mUpgradeTv = (TextView) findViewById(R.id.tv_setting_upgrade_msg);
        // The upgrade row is made visible only when an upgrade is available; that showing is
        // reported once per view setup, and the version name is filled in only when a config bean
        // exists.
        boolean hasUpgrade = UpgradeManager.getInstance().checkHasUpgrade(mContext);
        NLog.d(TAG, "initView: hasUpgrade=" + hasUpgrade);
        if (hasUpgrade) {
            mUpgradeLayout.setVisibility(View.VISIBLE);
            UpgradeManager.getInstance().report(mContext, "upgrade_setting_show");
            UpgradeConfigBean bean = UpgradeManager.getInstance().getUpgradeConfig(mContext);
            if (bean != null) {
                mUpgradeTv.setText(bean.getVersion_name());
            }
        }
        // about us pref
        mUserLicense = (ViewGroup) findViewById(R.id.user_license_url);
        TextView userLicenseTextView = (TextView) mUserLicense
                .findViewById(R.id.leftTextView);
        userLicenseTextView.setText(R.string.settings_user_license);
        updateListViewRightIconUI(mUserLicense);

        mPrivacyUrl = (ViewGroup) findViewById(R.id.privacy_url);
        TextView privacyTextView = (TextView) mPrivacyUrl.findViewById(R.id.leftTextView);
        privacyTextView.setText(R.string.settings_privacy);
        updateListViewRightIconUI(mPrivacyUrl);

        mChildrenPrivacy = (ViewGroup) findViewById(R.id.children_privacy);
        TextView childrenTextView = (TextView) mChildrenPrivacy.findViewById(R.id.leftTextView);
        childrenTextView.setText(R.string.settings_children_privacy);
        updateListViewRightIconUI(mChildrenPrivacy);

        mThirdPartySdk = (ViewGroup)findViewById(R.id.third_party_sdk);
        TextView thirdPartyTextView = (TextView) mThirdPartySdk.findViewById(R.id.leftTextView);
        thirdPartyTextView.setText(R.string.settings_third_party);
        updateListViewRightIconUI(mThirdPartySdk);

        mPersonalInfo = (ViewGroup) findViewById(R.id.personal_info);
        TextView personInfoTextView = (TextView) mPersonalInfo.findViewById(R.id.leftTextView);
        personInfoTextView.setText(R.string.settings_personal_info);
        updateListViewRightIconUI(mPersonalInfo);

        mPermissionInfo = (ViewGroup)findViewById(R.id.permission_info);
        TextView premissionTextView = (TextView)mPermissionInfo.findViewById(R.id.leftTextView);
        premissionTextView.setText(R.string.settings_permission_info);
        updateListViewRightIconUI(mPermissionInfo);

        // The listener ignores a callback whose checked value already matches the stored magazine
        // state, so a repeated or echoed change does nothing.
        mMagazineSwitch
                .setOnSwitchClickChangeListener(new QKSwitchPreference.OnSwitchClickChangeListener() {

                    @Override
                    public void onSwitchClick(boolean isChecked) {
                        Log.d(TAG, "mMagazineSwitch Magazine Switch " + "isChecked=" + isChecked);

                        boolean magazineOpenState = Utils.isMagazineOn(mContext);
                        if (isChecked == magazineOpenState) {
                            Log.d(TAG, "mMagazineSwitch Magazine Switch not changed");
                            return;
                        }
							  
						 // Abroad, when turning on while "first_set" reads 0, the local switch
						 // state is updated first and then the open screen is started for a
						 // result; onActivityResult runs clickSwitchItemOrBtn again when it
						 // returns RESULT_OK.
						 if (Helper.isAbroad() && isChecked
                                                    && sharedPreferences.readInt("first_set", -1) == 0) {
                                            clickSwitchItemOrBtn();
                                            Intent intent = new Intent(MagazineSettingActivity.this,
                                                                    MagazineOpenActivity.class);
                                            startActivityForResult(intent, 0);
                                    } 
                        else {
							
                            // Any other change greys or restores the dependent switch titles and
                            // stores the new magazine state through Utils.setMagazineOn.
                            if (isChecked) {
                                mAutoUpdateMagazine.setTitleColor(mEnableTextColor);
                                mShowRecommendation.setTitleColor(mEnableTextColor);
                                mUpgradeWifiAuto.setTitleColor(mEnableTextColor);
                            } else {
                                mAutoUpdateMagazine.setTitleColor(mDisableTextColor);
                                mShowRecommendation.setTitleColor(mDisableTextColor);
                                mUpgradeWifiAuto.setTitleColor(mDisableTextColor);
                            }
                            Utils.setMagazineOn(mContext, isChecked);
                        }
                    }
                });

        // The switch callback writes "upgrade_wifi_auto", the key updateUpgrade reads in onResume;
        // the row click instead writes the "_cache" key in handleClickUpgradeWifiAuto.
        mUpgradeWifiAuto.setOnSwitchClickChangeListener(new QKSwitchPreference.OnSwitchClickChangeListener() {
            @Override
            public void onSwitchClick(boolean isChecked) {
                NLog.d("setting_upgrade", "setOnSwitchClickChangeListener mUpgradeWifiAuto = " + isChecked);
                PrefAccessor.setBoolean(mContext, "sp_upgrade", "upgrade_wifi_auto", isChecked);
            }
        });

        mLockScreenNewsSwitchBtn.setTitleColor(mEnableTextColor);
        mLockScreenNewsSwitchBtn.setOnSwitchClickChangeListener(new QKSwitchPreference.OnSwitchClickChangeListener() {
            @Override
            public void onSwitchClick(boolean isChecked) {
                NLog.d(TAG, "lock screen switch:%b", isChecked);
                LockScreenNewsHelper.get(MagazineSettingActivity.this).update(MagazineSettingActivity.this, isChecked);
            }
        });

        // The switch callback stores "setting_img_down_auto", which updateMagazineState reads; the
        // row click path in clickAutoSwitchItemOrBtn stores "save_user_setting_img_down_auto"
        // instead.
        mAutoUpdateMagazine
                .setOnSwitchClickChangeListener(new QKSwitchPreference.OnSwitchClickChangeListener() {

                    @Override
                    public void onSwitchClick(boolean isChecked) {
                        NLog.d(TAG, "setOnSwitchClickChangeListener mAutoUpdateMagazine = " + isChecked);
                        SharePreference.getInstance(mContext).saveBoolean(
                                "setting_img_down_auto", isChecked);
                    }
                });

        mShowRecommendation.setOnSwitchClickChangeListener(mEmptyOnSwitchClickChangeListener);

        // Rows also get plain click listeners, so a tap on a row goes through onClick in addition
        // to any switch callback set above.
        mMagazineSwitch.setOnClickListener(this);
        mAutoUpdateMagazine.setOnClickListener(this);
        mShowRecommendation.setOnClickListener(this);
        mSubscriptionMagazine.setOnClickListener(this);
        mCollectMagazine.setOnClickListener(this);
        mManuallyUpdateMagazine.setOnClickListener(this);
        mSwitchScreenOn.setOnClickListener(this);
        mSwitchRate.setOnClickListener(this);
        mUpgradeLayout.setOnClickListener(this);
        mUpgradeWifiAuto.setOnClickListener(this);
        mLockScreenNewsSwitchBtn.setOnClickListener(this);
        mPrivacyUrl.setOnClickListener(this);
        mUserLicense.setOnClickListener(this);
        mChildrenPrivacy.setOnClickListener(this);
        mThirdPartySdk.setOnClickListener(this);
        mPersonalInfo.setOnClickListener(this);
        mPermissionInfo.setOnClickListener(this);
		getTitleView().setOnClickListener(this);
    }

    /**
     * On MUI each row shows a right arrow and hides its divider; elsewhere the arrow is hidden and
     * the divider shown. Missing views are skipped, so rows without either child are left alone.
     */
    private void updateListViewRightIconUI(ViewGroup mViewItem){
        ImageView imgRightImageView = (ImageView) mViewItem.findViewById(R.id.rightIconImgaeView1);
        View itemDiviver = mViewItem.findViewById(R.id.item_divider);
        if(imgRightImageView != null) {
            imgRightImageView.setImageDrawable(mContext.getDrawable(R.drawable.img_right));
            imgRightImageView.setVisibility(mMuiVersion ? View.VISIBLE : View.GONE);
        }
        if(itemDiviver != null){
            itemDiviver.setVisibility(mMuiVersion ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The default true means the recommendation switch counts as on until the user has stored
     * otherwise.
     */
    private void updateShowRecommendation() {
        updateSwitch(mShowRecommendation, "show_recommendation", true);
    }

    private void updateScreenOnSwitch() {
        // Guards calls made before initView has loaded the list.
        if (mSwitchScreenOnList == null) {
            return;
        }
        int pos = SharePreference.getInstance(mContext).readInt(
                "switch_screen_on", 0);
        if (pos >= mSwitchScreenOnList.length) {
            pos = 0;
        }
        mSwitchScreenOnContent.setText(mSwitchScreenOnList[pos]);
    }

    /**
     * The switch shows checked only when both the stored flag and the magazine are on, and it is
     * enabled only while the magazine is on; for example, a stored true with the magazine off
     * gives an unchecked, disabled switch.
     */
    private void updateSwitch(QKSwitchPreference switchItem, String key,
                              boolean def) {
        if (switchItem == null || key == null) {
            return;
        }
        boolean magazineOpenState = Utils.isMagazineOn(mContext);
        switchItem.setSwitchButtonChecked(SharePreference
                .getInstance(mContext).readBoolean(key, def)
                && magazineOpenState);
        switchItem.setSwitchButtonEnabled(magazineOpenState);
    }

    /**
     * Does nothing while the magazine is off. Otherwise it flips the stored boolean, where a
     * missing key with def true reads true and is saved as false, then redraws through
     * updateSwitch so the view follows the saved value.
     */
    private void toggleSwitch(QKSwitchPreference switchPreference, String key,
                              boolean def) {
        if (switchPreference == null) {
            return;
        }
        if (!Utils.isMagazineOn(mContext)) {
            // 如果锁屏已经关闭，则不进行下面的更新动作
            return;
        }
        boolean value = SharePreference.getInstance(mContext).readBoolean(key,
                def);
        value = !value;
        SharePreference.getInstance(mContext).saveBoolean(key, value);
        updateSwitch(switchPreference, key, def);
    }

    /**
     * Branches on the switch's current on-screen state: unchecked means the user is turning the
     * magazine on, checked means turning it off. It updates views, reports the change and notifies
     * mPersonalAdAndUserProgram, but stores no magazine-on flag itself.
     */
    private void clickSwitchItemOrBtn() {
        if(mMagazineSwitch.isSwitchButtonChecked() == false){
            // When mobile data use is not allowed, the turn-on steps are handed to the warning
            // dialog as a runnable instead of running now; the final updateShowRecommendation
            // below still runs at once.
            if(MobileDataWarning.getInstance(mContext).allowUseMobileData() == false) {
                MobileDataWarning.getInstance(mContext).showWarningDialog(this, new Runnable() {

                    @Override
                    public void run() {

                        //根据上次保存的值，更新自动下载开关
                        boolean autoDown = SharePreference.getInstance(mContext).readBoolean("save_user_setting_img_down_auto", false);
                        if(autoDown){
                            mAutoUpdateMagazine.setSwitchButtonChecked(true);
                        }else {
                            mAutoUpdateMagazine.setSwitchButtonChecked(false);
                        }
                        //设置开关可以操作
                        mAutoUpdateMagazine.setSwitchButtonEnabled(true);

						ReportUtils.getInstance(mContext).onEvent("magazine_autoupate", "autoupdate_on", 1);
                        mMagazineSwitch.setSwitchButtonChecked(true);
                        updateShowRecommendation();

                        if(mPersonalAdAndUserProgram != null){
                            mPersonalAdAndUserProgram.magazineConfigUpdate(true);
                        }
                    }
                }, null);
            }else {
                // Same turn-on steps as the dialog runnable, except that the Wi-Fi upgrade switch
                // is restored from the cached "_cache" key rather than refreshing recommendations.
                boolean autoDown = SharePreference.getInstance(mContext).readBoolean("save_user_setting_img_down_auto", false);
                if(autoDown){
                    mAutoUpdateMagazine.setSwitchButtonChecked(true);
                }else {
                    mAutoUpdateMagazine.setSwitchButtonChecked(false);
                }
                mAutoUpdateMagazine.setSwitchButtonEnabled(true);

                ReportUtils.getInstance(mContext).onEvent("magazine_autoupate", "autoupdate_on", 1);
                mMagazineSwitch.setSwitchButtonChecked(true);
                updateUpgradeByCache(true);


                if(mPersonalAdAndUserProgram != null){
                    mPersonalAdAndUserProgram.magazineConfigUpdate(true);
                }
            }
        }else {
            //当锁屏关闭时，同时关闭自动下载按钮，并关闭功能。
            mAutoUpdateMagazine.setSwitchButtonChecked(false);
            // Turning off unchecks and disables auto-download and unchecks the Wi-Fi upgrade
            // switch, so no dependent switch stays on while the magazine is off.
            mAutoUpdateMagazine.setSwitchButtonEnabled(false);

			ReportUtils.getInstance(mContext).onEvent("magazine_autoupate", "autoupdate_off", 1);
            mMagazineSwitch.setSwitchButtonChecked(false);
            mUpgradeWifiAuto.setSwitchButtonChecked(false);
            if(mPersonalAdAndUserProgram != null){
                mPersonalAdAndUserProgram.magazineConfigUpdate(false);

            }

        }

        // Reapplies the recommendation switch against the stored magazine state on every path.
        updateShowRecommendation();
    }

    /**
     * Ignored while the magazine switch is unchecked. Otherwise it flips the auto-download switch,
     * stores the new value as the user's saved choice, and reports on or off.
     */
    private void clickAutoSwitchItemOrBtn(){

        if(mMagazineSwitch.isSwitchButtonChecked() == false){
            return;
        }

        if(mAutoUpdateMagazine.isSwitchButtonChecked() == false){
            SharePreference.getInstance(mContext).saveBoolean("save_user_setting_img_down_auto", true);
			ReportUtils.getInstance(mContext).onEvent("magazine_autoupate", "autoupdate_on", 1);
            mAutoUpdateMagazine.setSwitchButtonChecked(true);

        }else {
            SharePreference.getInstance(mContext).saveBoolean("save_user_setting_img_down_auto", false);
            ReportUtils.getInstance(mContext).onEvent("magazine_autoupate", "autoupdate_off", 1);
            mAutoUpdateMagazine.setSwitchButtonChecked(false);
        }
    }

    /**
     * Brings the magazine switch, the dependent title colours and the auto-download switch in line
     * with the given state; auto-download shows checked only if "setting_img_down_auto" is true
     * and the magazine is on.
     */
    private void updateMagazineState(boolean magazineSwitchState) {
        // 更新所有设置锁屏的开关状态
        if (magazineSwitchState) {
            mMagazineSwitch.setSwitchButtonChecked(true);
            mAutoUpdateMagazine.setTitleColor(mEnableTextColor);
            mShowRecommendation.setTitleColor(mEnableTextColor);
            mUpgradeWifiAuto.setTitleColor(mEnableTextColor);

        } else {
            mMagazineSwitch.setSwitchButtonChecked(false);
            mAutoUpdateMagazine.setTitleColor(mDisableTextColor);
            mShowRecommendation.setTitleColor(mDisableTextColor);
            mUpgradeWifiAuto.setTitleColor(mDisableTextColor);
        }

        boolean saveUserSettingDownImageAuto = SharePreference.getInstance(mContext).readBoolean("setting_img_down_auto", false);
        Log.d(TAG, "updateMagazineState: magazineSwitchState=" + magazineSwitchState
                + " saveUserSettingDownImageAuto=" + saveUserSettingDownImageAuto);
        if(saveUserSettingDownImageAuto && magazineSwitchState){
            mAutoUpdateMagazine.setSwitchButtonChecked(true);
        }else {
            mAutoUpdateMagazine.setSwitchButtonChecked(false);
        }

        mAutoUpdateMagazine.setSwitchButtonEnabled(magazineSwitchState);

        // Clears this marker every time the state is redrawn; onDestroy clears it too.
        SharePreference.getInstance(mContext).saveBoolean(
                "switch_screen_magazine_from_other", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume start");

        // Baseline screen-on index; onStop compares the value stored at that time against this
        // one.
        oldWhich = SharePreference.getInstance(mContext).readInt("switch_screen_on", 0);

        //设备尚未完成初始设置时，默认开启自动下载
        int flag = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        boolean pro = flag != 0;
        if(!pro){
            SharePreference.getInstance(mContext).saveBoolean("save_user_setting_img_down_auto", true);
        }

        sharedPreferences = SharePreference.getInstance(mContext);
        boolean magazineSwitchState = Utils.isMagazineOn(mContext);
        // Order matters: updateMagazineState sets the main switch before the dependent switches
        // are redrawn from it.
        updateMagazineState(magazineSwitchState);
        updateUpgrade(magazineSwitchState);
        updateShowRecommendation();
        updateScreenOnSwitch();
        updateState(magazineSwitchState);

        if (mPersonalAdAndUserProgram != null){
            mPersonalAdAndUserProgram.updateReaperAbout();
        }

        Log.d(TAG, "onResume end");
    }

    /**
     * The news switch follows only LockScreenNewsHelper's open state; the magazine flag passed in
     * is just logged.
     */
    private void updateState(boolean on){
        boolean hos = LockScreenNewsHelper.get(this).isOpen(this);
        NLog.d(TAG,"update state:%b, isopen:%b",on,hos);
        mLockScreenNewsSwitchBtn.setSwitchButtonChecked(hos);
    }

    /**
     * Wi-Fi auto-upgrade shows checked only when its stored flag and the magazine are both on.
     */
    private void updateUpgrade(boolean magazineOpened) {
        boolean isAutoUpgradeWifi = PrefAccessor.getBoolean(mContext, "sp_upgrade", "upgrade_wifi_auto", false);
        boolean result = isAutoUpgradeWifi && magazineOpened;
        mUpgradeWifiAuto.setSwitchButtonChecked(result);
    }

    /**
     * Reads the "_cache" copy written by handleClickUpgradeWifiAuto; it is used when the magazine
     * is turned back on.
     */
    private void updateUpgradeByCache(boolean magazineOpened) {
        boolean isAutoUpgradeWifi = PrefAccessor.getBoolean(mContext, "sp_upgrade", "upgrade_wifi_auto_cache", false);
        boolean result = isAutoUpgradeWifi && magazineOpened;
        mUpgradeWifiAuto.setSwitchButtonChecked(result);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            newWhich = SharePreference.getInstance(mContext).readInt(
                    "switch_screen_on", 0);
            NLog.d(TAG,"onStop:oldWhich = %d newWhich = %d",oldWhich,newWhich);

            // Only the two transitions between positions 0 and 1 act; for example, a change from 0
            // to 2 or from 2 to 1 leaves the cache alone.
            boolean fromOffToOn = (oldWhich!=newWhich) && (oldWhich==0) && (newWhich==1);
            boolean fromOnToOff = (oldWhich!=newWhich) && (oldWhich==1) && (newWhich==0);

            if(fromOffToOn){
                updateLPCache(null);
            }else if(fromOnToOff){
                // Switching from 1 back to 0 queues the image with the stored "image_id" (0 if
                // unset) as the next one to show.
                int id = 0;
                if(mContext != null){
                    id = SharePreference.getInstance(mContext).readInt("image_id", 0);
                }
                NLog.d(TAG,"onStop:switch to next ,update next id = %d",id);
                ScreenImg nextBean = new ScreenImg();
                nextBean.setImg_id(id);
                updateLPCache(nextBean);
            }
        }
        catch(Exception ex) {
            NLog.printStackTrace(ex);
        }

    }

    @Override
    protected void onDestroy() {
        SharePreference.getInstance(mContext).saveBoolean(
                "switch_screen_magazine_from_other", false);
        // Closes any pending mobile-data warning before the activity goes away, so the dialog and
        // its turn-on runnable do not outlive this screen.
        MobileDataWarning.getInstance(this).closeWarningDialogIfNeed();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.switch_magazine:
                clickSwitchItemOrBtn();
                break;
            case R.id.auto_update_magazine:
                clickAutoSwitchItemOrBtn();
                break;
            case R.id.show_recommendation:
                // Toggles first and then reads the stored value back, so the events report the
                // value after the click; with the magazine off the toggle is skipped and the
                // unchanged value is reported.
                toggleSwitch(mShowRecommendation, "show_recommendation",
                        true);

                boolean isShowRecommendation = SharePreference.getInstance(mContext).readBoolean("show_recommendation", true);
                Log.d(TAG, "onClick show_recommendation value:" + isShowRecommendation);

                if(isShowRecommendation){
                    ReportUtils.getInstance(mContext).onEvent("show_recommendation_switch", "switch_on", 1);
                    EventReporter.report(mContext, new Event.Builder("AD_on_off")
                            .addAttrs("action", "on").build());
                }else {
                    ReportUtils.getInstance(mContext).onEvent("show_recommendation_switch", "switch_off", 1);
                    EventReporter.report(mContext, new Event.Builder("AD_on_off")
                            .addAttrs("action", "off").build());
                }
                break;
            case R.id.switch_screen_on:
                showSwitchScreenOnDialog();
                break;
            case R.id.switch_rate:
                showSwitchRateDialog();
                break;
            case R.id.subscription_magazine:
                ReportUtils.getInstance(this).onEvent(
                        "magazine_click_subscription", 1);
                Intent intent = new Intent(this,
                        SubscriptionTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.collect_magazine:
                Intent collectionIntent = new Intent(this,
                        FavoriteListActivity.class);
                startActivity(collectionIntent);
                break;
            case R.id.manually_update_magazine:
                Intent manuallyIntent = new Intent(this,
                        ManualUpdateActivity.class);
                startActivity(manuallyIntent);
                break;
            case R.id.layout_setting_upgrade:
                // The row is hidden before the download starts so that a second tap cannot start
                // another download.
                mUpgradeLayout.setVisibility(View.GONE);
                UpgradeManager.getInstance().startDownloadAndInstallNoThrow(mContext);
                UpgradeManager.getInstance().report(v.getContext(), "upgrade_setting_click");
                break;
            case R.id.upgrade_wifi_auto:
                handleClickUpgradeWifiAuto();
                break;
		   	// The title counts taps; six within three seconds opens the device info dialog.
		   	case R.id.topbar_title:
                    showClientInfo();
				break;
            case R.id.lock_screen_news_sw:
                // 切换锁屏新闻状态
                clickLockScreenNewsBtn();
                break;
            case R.id.user_license_url:
                handleClickUserLicenseUrl();
                break;

            case R.id.privacy_url:
                handleClickPrivacyUrl();
                break;
            case R.id.children_privacy:
                startWebActivity(CHILDREN_PRIVACY_URL);
                break;
            case R.id.third_party_sdk:
                startWebActivity(THIRD_PARTY_SDK_URL);
                break;
            case R.id.personal_info:
                startWebActivity(PERSONAL_INFO_URL);
                break;
            case R.id.permission_info:
                startWebActivity(PERMISSION_INFO_URL);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the Chinese or English policy page based on the current language.
     */
    private void handleClickPrivacyUrl(){
        startWebActivity(Utils.isLanguageZh(this) ? PRIVACY_URL :PRIVACY_URL_EN);
    }

    private void handleClickUserLicenseUrl(){
        startWebActivity(Utils.isLanguageZh(this) ? USER_LICENSE_URL : USER_LICENSE_URL_EN);
    }

    /**
     * Empty URLs are ignored, and without a network connection only a toast is shown, so the web
     * screen never opens offline.
     */
    private void startWebActivity(String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }

		if (!CommonUtil.isNetworkConnected(MagazineSettingActivity.this)) {
            ToastUtil.show(MagazineSettingActivity.this, R.string.magazine_datanet_disconnect_toast, true);
            NLog.d(TAG,"open:Plz network is disconnected!");
            return ;
        }

        Intent intent = new Intent(MagazineSettingActivity.this, ShowWebViewActivity.class);
        // The web screen is opened as a new task or brought to the front, and it is told where it
        // was opened from and not to show locked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("url", url);
        intent.putExtra("from_where",
                "settings");

        intent.putExtra("isShowLocked", false);
        startActivity(intent);
    }

    /**
     * Flips the news switch from its current on-screen state, applies the change through
     * LockScreenNewsHelper, then reports it.
     */
    private void clickLockScreenNewsBtn(){
        boolean isChecked = !mLockScreenNewsSwitchBtn.isSwitchButtonChecked();
        mLockScreenNewsSwitchBtn.setSwitchButtonChecked(isChecked);
        NLog.d(TAG, "click lock screen news btn checked: %b", isChecked);
        LockScreenNewsHelper.get(this).update(this, isChecked);
        LockScreenNewsReportUtil.switchOff(this,isChecked);
    }

    /**
     * Does nothing while the magazine is off. Otherwise it flips the switch and saves the new
     * value only under the "_cache" key that updateUpgradeByCache reads.
     */
    private void handleClickUpgradeWifiAuto(){
        if(mMagazineSwitch.isSwitchButtonChecked() == false){
            return;
        }

        boolean isUpgradeWiFiAuto = mUpgradeWifiAuto.isSwitchButtonChecked();
        NLog.d(TAG, " handleClickUpgradeWifiAuto isChecked=" + isUpgradeWiFiAuto);
        mUpgradeWifiAuto.setSwitchButtonChecked(!isUpgradeWiFiAuto);
        PrefAccessor.setBoolean(mContext, "sp_upgrade", "upgrade_wifi_auto_cache", !isUpgradeWiFiAuto);
    }

    private void showSwitchScreenOnDialog() {

        // The list opens with the stored index selected; choosing an entry saves it and closes the
        // dialog, while Cancel or back leaves the stored value unchanged.
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        String title = mContext.getString(R.string.switch_when_screen_on_title);
        int whichOld = SharePreference.getInstance(mContext).readInt(
                "switch_screen_on", 0);

        Dialog dialog = builder.setTitle(title,1)
                .setSingleChoiceItems(mSwitchScreenOnList, whichOld,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                NLog.d(TAG,"onClick which = %d whichOld = %d",which,whichOld);
                                saveSelectedSwitchScreenOn(which);

                                Utils.closeDialog(dialog);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Touches outside the dialog do not dismiss it, so the user has to pick an entry or
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Indices past the end fall back to 0, matching how initView shows the summary.
     */
    private void saveSelectedSwitchScreenOn(int which) {
        if (which >= mSwitchScreenOnList.length) {
            which = 0;
        }
        Log.v(TAG, "saveSelectedSwitchScreenOn which = " + which);
        mSwitchScreenOnContent.setText(mSwitchScreenOnList[which]);
        SharePreference.getInstance(mContext).saveInt("switch_screen_on",
                which);

        // Tells the system UI package that settings changed, so it can pick up the new value
        // without restarting.
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("congfig_changed", "changed");
        intent.setPackage("com.android.systemui");
        mContext.sendBroadcast(intent);
    }

    private void showSwitchRateDialog() {

        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        String title = mContext.getString(R.string.refresh_rate_title);
        // The inner listener's which parameter shadows this preselected index; inside onClick it
        // is the clicked position.
        int which = SharePreference.getInstance(mContext).readInt(
                "sf_refresh_rate", 0);
        Dialog dialog = builder.setTitle(title,1)
                .setSingleChoiceItems(mSwitchRateList, which,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                saveSelectedSwitchRate(which);
                                Utils.closeDialog(dialog);
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same clamp, save and broadcast as the screen-on choice, but stored under "sf_refresh_rate".
     */
    private void saveSelectedSwitchRate(int which) {
        if (which >= mSwitchRateList.length) {
            which = 0;
        }
        Log.v(TAG, "saveSelectedSwitchRate which = " + which);
        mSwitchRateContent.setText(mSwitchRateList[which]);
        SharePreference.getInstance(mContext).saveInt("sf_refresh_rate",
                which);

        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("congfig_changed", "changed");
        intent.setPackage("com.android.systemui");
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK, whatever the request code, runs the magazine toggle again using the
        // switch's current on-screen state.
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult");
            clickSwitchItemOrBtn();
        }

    }

    private void printM2(){
        // Looks for "magazine.config" in the external storage root and logs the result of
        // QHStatAgent.d only when that file exists.
        File file = new File(String.format("%s%s%s",Environment.getExternalStorageDirectory().getPath(),
                File.separator,"magazine.config"));
        if(file.exists()){
            Log.d(TAG,String.format("MAGAZINE_M2 = %s", QHStatAgent.d(this)));
        }else{
            Log.d(TAG,String.format("MAGAZINE_M2 = %s", "config file not exist"));
        }

    }

    /**
     * 更新缓存中的锁屏数据，便于下一次锁屏加载
     *
     * @param nextBean 下一张图片；为 null 时改为图片 id 为 0 的壁纸
     */
    private void updateLPCache(ScreenImg nextBean) {
        NLog.d(TAG, "LP:updateLPCache ");
        // Any missing context, cache or cached bean ends the update early, leaving the cache as it
        // is.
        if (mContext == null) return;
        Context cxtx = mContext.getApplicationContext();
        if (cxtx == null) {
            NLog.w(TAG, "LP:updateLPCache:cxt is missing!");
            return;
        }
        mCache = ACache.get(cxtx);
        if(mCache==null) return;
        Object value = mCache.getAsObject("amode_bean");
        // Works only when "amode_bean" holds an UnlockBean; a missing entry or any other type is
        // logged and skipped.
        if (!(value instanceof UnlockBean)) {
            NLog.w(TAG, "LP:updateLPCache:type error or missing!");
            return;
        }
        UnlockBean unbFinal = (UnlockBean) value;
        // Resetting the current image id together with setting the next bean means the next lock
        // shows the chosen image.
        unbFinal.mCurImgid = 0;
        if (nextBean == null) {
            nextBean = new ScreenImg();
            nextBean.setIsWallpaper();
            nextBean.setIsResident(0);
            nextBean.setImg_id(0);
        }
        unbFinal.mNextBean = nextBean;
        // The write runs on AsyncHandler: it clears the whole cache and then stores the changed
        // bean under "amode_bean" again, so other entries in that cache are removed.
        AsyncHandler.post(new TemplateRunnable<UnlockBean>(unbFinal) {

            @Override
            protected void doRun(UnlockBean mT) {
                if (mCache != null)
                    mCache.clear();
                if (mCache != null)
                    mCache.put("amode_bean", mT);
            }
        });
    }

    /**
     * The last COUNTS tap times act as a sliding window, and DURATION is the span in milliseconds
     * they must fit inside.
     */
    private final int COUNTS = 6;
    private final long DURATION = 3 * 1000;
    long[] mHits = new long[COUNTS];
    private void showClientInfo() {
        // Shifts the window left by one and puts the newest time last. For example, taps at 10000,
        // 10400, 10800, 11200, 11600 and 12000 ms leave 10000 first; 10000 is at least 12000−3000,
        // so the dialog opens.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            Log.d(TAG,"您已在[" + DURATION + "]ms内连续点击【" + mHits.length + "】次了！！！");
            DialogUtils.createDeviceInfoDialog(this);
            // A fresh zeroed array restarts the count, so six more quick taps are needed to open
            // the dialog again.
            mHits = null;
            mHits = new long[COUNTS];
        }
    }

    /**
     * Policy page addresses opened by startWebActivity; privacy and user license each have a
     * Chinese and an English variant chosen by language.
     */
    public static final String PRIVACY_URL =  "http://protocol.magazine.example/magazine-store/privacy-policy.html";
    public static final String PRIVACY_URL_EN =  "http://protocol.magazine.example/magazine-store/privacy-policy-en.html";
    public static final String USER_LICENSE_URL = "http://protocol.magazine.example/magazine-store/user-agreement.html";
    public static final String USER_LICENSE_URL_EN = "http://protocol.magazine.example/magazine-store/user-agreement-en.html";
    public static final String CHILDREN_PRIVACY_URL = "http://protocol.magazine.example/magazine-store/children-information.html";
    public static final String THIRD_PARTY_SDK_URL = "http://protocol.magazine.example/magazine-store/third-party-sdk.html";
    public static final String PERSONAL_INFO_URL = "http://protocol.magazine.example/magazine-store/personal-information.html";
    public static final String PERMISSION_INFO_URL = "http://protocol.magazine.example/magazine-store/permission-usage.html";

    /**
     * Loaded in initView from resources and indexed by the stored positions for the summaries and
     * dialogs.
     */
    String[] mSwitchScreenOnList;
    String[] mSwitchRateList;

    /**
     * Screen-on index read in onStop and compared with oldWhich from onResume.
     */
    private int newWhich = 0;

    private int oldWhich;
    /**
     * Set in updateLPCache and read again by the posted runnable when it runs.
     */
    ACache mCache = null;
}
