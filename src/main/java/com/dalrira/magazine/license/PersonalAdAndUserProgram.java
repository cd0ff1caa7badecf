/*
 * Binds two switch rows in an activity, personal ad recommendation and joining the user experience
 * program, to stored boolean preferences and to the magazine on/off state. The constructor finds
 * both rows, sets their texts and link clicks, loads the stored states into the switches and only
 * then attaches the check listeners. Each row keeps a has-state that mirrors its switch and an
 * accept-magazine flag; while that flag is set, the next magazineConfigUpdate call moves the
 * switch to the new magazine state once. Check changes are written back to the preferences, and
 * the user program choice is also reported and broadcast.
 */
package com.dalrira.magazine.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.dalrira.common.view.ColorTextAndSwitchButtonView;
import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ToastUtil;
import com.dalrira.magazine.utils.Utils;

public class PersonalAdAndUserProgram {
    private static final String TAG = "PersonalAdAndUserProgram";

    private Context mContext;
    private Activity mActivity;
    private ColorTextAndSwitchButtonView mPersonalAdRecommendation;
    private ColorTextAndSwitchButtonView mJoinUserProgram;
    private DPreference mDpPreference;
    /**
     * Mirror the switch states; the check listeners update them and the row clicks toggle from
     * them, so they must match what the switches show.
     */
    private boolean hasJoinUserProgram;
    private boolean hasPersonalAdRecommendation;
    /**
     * Cached magazine state; while false, row clicks are ignored. Set in updateReaperAbout and in
     * magazineConfigUpdate.
     */
    private boolean mIsManagazineOn;
    private boolean mJoinUserProgramAcceptMagazine; //绑定锁屏配置
    /**
     * Like the flag above, for the ad row: when true, the next magazineConfigUpdate copies the
     * magazine state into the switch and clears the flag. Both flags are persisted under keys
     * ending in _with_magazine.
     */
    private boolean mPersonalAdRecommendationAcceptMagazine;

    public PersonalAdAndUserProgram(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mPersonalAdRecommendation = (ColorTextAndSwitchButtonView) mActivity.findViewById(R.id.personal_ad_recommendation);
        mJoinUserProgram = (ColorTextAndSwitchButtonView) mActivity.findViewById(R.id.join_user_program);
        // Rows are only made visible here; when Utils reports ads hidden, their visibility stays
        // as the layout set it.
        if (Utils.getInstance(mContext).isPersonalAdVisible()) {
            mPersonalAdRecommendation.setVisibility(View.VISIBLE);
            mJoinUserProgram.setVisibility(View.VISIBLE);
        }

        mDpPreference = new DPreference(mContext, "com.dalrira.magazine");

        // Listeners are attached last, so setting the initial switch states in updateReaperAbout
        // reaches no check listener of this class.
        initReaperAbout();
        updateReaperAbout();
        setCheckChangeListener();
    }

    /**
     * Re-reads both stored states, defaulting to true when a key is missing, and pushes them into
     * the switches; with the magazine off both switches show unchecked whatever is stored.
     */
    public void updateReaperAbout() {
        Log.d(TAG, "updateReaperAbout");
        hasJoinUserProgram = mDpPreference.getPrefBoolean("join_user_program", true);
        hasPersonalAdRecommendation = mDpPreference.getPrefBoolean("personal_ad_recommendation", true);
        mIsManagazineOn = Utils.isMagazineOn(mContext);
        if (!mIsManagazineOn) { // 关闭智能锁屏不可使用个性化广告推荐和参与用户计划。
            hasJoinUserProgram = false;
            hasPersonalAdRecommendation = false;
        }
        // Accept flags are read whatever the magazine state, so a row forced off above can still
        // follow a later magazineConfigUpdate.
        mJoinUserProgramAcceptMagazine = mDpPreference.getPrefBoolean("join_user_program_with_magazine", true);
        mPersonalAdRecommendationAcceptMagazine = mDpPreference.getPrefBoolean("personal_ad_recommendation_with_magazine", true);
        mPersonalAdRecommendation.setSwitchChecked(hasPersonalAdRecommendation);
        mJoinUserProgram.setSwitchChecked(hasJoinUserProgram);
    }

    private void initReaperAbout() {
        mPersonalAdRecommendation.setBigInfo(mContext.getResources().getString(R.string.personal_ad_recommendations),
                null, 0, true, null);
        mPersonalAdRecommendation.setSmallInfo(mContext.getString(R.string.personal_ad_recommendations_des),
                mContext.getString(R.string.personal_ad_recommendations_des_url_text),
                mContext.getResources().getColor(R.color.people_common_dialog_button_pressed_text_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "mPersonalAdRecommendation mPersonalAdRecommendation onClick");
                        // An empty URL from IntroHelper is dropped by startWebActivity.
                        startWebActivity(IntroHelper.getUrl(mContext, "ad"));
                    }
                });

        mJoinUserProgram.setBigInfo(mContext.getString(R.string.join),
                mContext.getString(R.string.user_experience_program),
                mContext.getResources().getColor(R.color.people_common_dialog_button_pressed_text_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "mPersonalAdRecommendation mJoinUserProgram onClick");
                        startWebActivity(IntroHelper.getUrl(mContext, "userexperience"));
                    }
                });

        // A row click toggles the switch from the mirrored state rather than from the view; the
        // check listener then updates the mirror and the preferences.
        mPersonalAdRecommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsManagazineOn) {
                    return;
                }

                // Set before toggling so the check listener sees it true: turning the switch off
                // then clears it, turning it on keeps it true.
                mPersonalAdRecommendationAcceptMagazine = true;
                mPersonalAdRecommendation.setSwitchChecked(!hasPersonalAdRecommendation);
            }
        });

        mJoinUserProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsManagazineOn) {
                    return;
                }

                mJoinUserProgramAcceptMagazine = true;
                mJoinUserProgram.setSwitchChecked(!hasJoinUserProgram);
            }
        });
    }

    public void setEnable(boolean enable) {
        mPersonalAdRecommendation.setEnabled(enable);
        mJoinUserProgram.setEnabled(enable);
    }


    /**
     * Stores the new state and, for each row whose accept flag is set, clears the flag and then
     * sets the switch to isOn. Example: join flag true, isOn false gives flag false and the join
     * switch unchecked.
     */
    public void magazineConfigUpdate(boolean isOn){
        Log.d(TAG, "magazineConfigUpdate isOn = "+isOn);
        mIsManagazineOn = isOn;
        if (mJoinUserProgramAcceptMagazine) {
            mJoinUserProgramAcceptMagazine = false;
            mJoinUserProgram.setSwitchChecked(isOn);
        }
        if (mPersonalAdRecommendationAcceptMagazine) {
            mPersonalAdRecommendationAcceptMagazine = false;
            mPersonalAdRecommendation.setSwitchChecked(isOn);
        }
    }

    private void setCheckChangeListener() {
        mPersonalAdRecommendation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Flag rule: checking always sets it true; unchecking sets it false if it was true
                // and true if it was false. Example: flag true and the user unchecks, so it
                // becomes false.
                if (!isChecked && mPersonalAdRecommendationAcceptMagazine) {
                    mPersonalAdRecommendationAcceptMagazine = false;
                } else {
                    mPersonalAdRecommendationAcceptMagazine = true;
                }
                hasPersonalAdRecommendation = isChecked;
                // The flag and the checked value are both persisted on every change, so
                // updateReaperAbout restores them later.
                mDpPreference.setPrefBoolean("personal_ad_recommendation_with_magazine",mPersonalAdRecommendationAcceptMagazine);
                mDpPreference.setPrefBoolean("personal_ad_recommendation", isChecked);
                Log.d(TAG,"11hasPersonalAdRecommendation = "+hasPersonalAdRecommendation +
                        "    mPersonalAdRecommendationAcceptMagazine = "+mPersonalAdRecommendationAcceptMagazine);
            }
        });

        mJoinUserProgram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (!isChecked && mJoinUserProgramAcceptMagazine) {
                    mJoinUserProgramAcceptMagazine = false;
                } else {
                    mJoinUserProgramAcceptMagazine = true;
                }
                mDpPreference.setPrefBoolean("join_user_program_with_magazine",mJoinUserProgramAcceptMagazine);
                hasJoinUserProgram = isChecked;
                // Persists the choice and also notifies reporting and the system UI.
                saveSelectedSwitchScreenOn(isChecked);
                Log.d(TAG,"22hasJoinUserProgram = "+hasJoinUserProgram +
                "    mJoinUserProgramAcceptMagazine = "+mJoinUserProgramAcceptMagazine);
            }
        });
    }

    /**
     * Opens url in ShowWebViewActivity; does nothing for a null or empty url and shows a toast
     * instead when there is no network.
     */
    private void startWebActivity(String url) {
        if (TextUtils.isEmpty(url)) return;

        if (!CommonUtil.isNetworkConnected(mContext)) {
            ToastUtil.show(mContext, R.string.magazine_datanet_disconnect_toast, true);
            NLog.d(TAG, "open:Plz network is disconnected!");
            return;
        }

        Intent intent = new Intent(mContext, ShowWebViewActivity.class);
        // Needed because mContext is the application context, which cannot start an activity
        // outside a new task; the page is also kept out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("url", url);
        intent.putExtra("from_where", "new_intro");
        intent.putExtra("isShowLocked", false);
        mContext.startActivity(intent);
    }

    private void saveSelectedSwitchScreenOn(boolean isSelected) {
        mDpPreference.setPrefBoolean("join_user_program", isSelected);
        ReportUtils.getInstance(mContext).updateQdasJoinUserProgram(isSelected);
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("isJoninUserProgram", isSelected);
        // Limits delivery of the broadcast to receivers in the com.android.systemui package.
        intent.setPackage("com.android.systemui");
        mContext.sendBroadcast(intent);
    }
}
