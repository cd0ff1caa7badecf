/*
 * Shows the consent screen that must be accepted before the magazine lock screen opens. The screen
 * has a text with three tappable links (user agreement, privacy policy, children's information), a
 * list of permission notes, and agree and disagree buttons. Agreeing stores 1 under
 * KEY_PRIVACY_POLICY_SWITCH and moves on to MagazineKeyguardActivity; later launches find that
 * flag in onCreate and forward straight away. Disagreeing opens a confirmation dialog whose
 * negative button ends the process. The links open ShowWebViewActivity, and only while a network
 * is connected.
 */
package com.dalrira.magazine.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.activity.detail.PolicyDetailAdapter;
import com.dalrira.magazine.been.PolicyBean;
import com.dalrira.magazine.lock.MagazineKeyguardActivity;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ToastUtil;
import com.dalrira.magazine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MagazineAuthorityActivity extends QKActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MagazineAuthorityActivity";
    public static final String USER_LICENSE_URL = "http://protocol.vendor.example/magazine-store/user-agreement.html";
    public static final String USER_LICENSE_URL_EN = "http://protocol.vendor.example/magazine-store/user-agreement-en.html";
    public static final String PRIVACY_URL = "http://protocol.vendor.example/magazine-store/privacy-policy.html";
    public static final String PRIVACY_URL_EN = "http://protocol.vendor.example/magazine-store/privacy-policy-en.html";
    public static final String CHILDREN_PRIVACY_URL = "http://protocol.vendor.example/magazine-store/children-information.html";
    private static final String KEY_PRIVACY_POLICY_SWITCH = "key_privacy_policy_switch";
    private RecyclerView mRecyclerView;
    private PolicyDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_authority_layout);
        initView();

        // initView has already run, so the layout is built even when consent was given earlier and
        // the activity forwards and finishes at once.
        if (Prefs.getInt(this, KEY_PRIVACY_POLICY_SWITCH, 0) == 1) {
            gotoMainActivity();
        }

        // The result is only logged; no permission is requested on this screen.
        boolean hasPermission = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED);
        Log.d(TAG, "hasPermission = " + hasPermission);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * init view.
     */
    private void initView() {

        TextView privacy = findViewById(R.id.privacy_policy);
        final String permissionTpis = getApplicationContext().getString(R.string.sz_tips_user_license);
        final String privacyPermission = getApplicationContext().getString(R.string.sz_tips_privacy);
        final String privacyCustomer = getApplicationContext().getString(R.string.sz_tips_children_privacy);
        // The three link texts are filled into the template, then located in the result by
        // indexOf. For "Agree to Terms, Privacy and Kids", "Terms" gives firstStart 9 and firstEnd
        // 14. indexOf takes the first occurrence, and each text must occur in total, since a -1
        // start would make setSpan throw.
        String total = String.format(getApplicationContext().getString(R.string.sz_permission_tips), permissionTpis, privacyPermission, privacyCustomer);
        int firstStart = total.indexOf(permissionTpis);
        int firstEnd = total.indexOf(permissionTpis) + permissionTpis.length();
        int secondStart = total.indexOf(privacyPermission);
        int secondEnd = total.indexOf(privacyPermission) + privacyPermission.length();
        int thirdStart = total.indexOf(privacyCustomer);
        int thirdEnd = total.indexOf(privacyCustomer) + privacyCustomer.length();
        SpannableString content = new SpannableString(total);
        // The color span styles each link. Each ClickableSpan overrides updateDrawState without
        // calling super, so it adds neither the default link color nor the underline.
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF007AFF")), firstStart, firstEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // A Chinese locale gets the Chinese page and any other locale the English one; the
                // children's page below has a single URL for all languages.
                startWebActivity(Utils.isLanguageZh(MagazineAuthorityActivity.this) ? USER_LICENSE_URL : USER_LICENSE_URL_EN);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, firstStart, firstEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF007AFF")), secondStart, secondEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startWebActivity(Utils.isLanguageZh(MagazineAuthorityActivity.this) ? PRIVACY_URL : PRIVACY_URL_EN);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, secondStart, secondEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF007AFF")), thirdStart, thirdEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startWebActivity(CHILDREN_PRIVACY_URL);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, thirdStart, thirdEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpans, and the transparent
        // highlight hides the tint a tapped span would otherwise get.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setText(content);
        privacy.setHighlightColor(Color.TRANSPARENT);

        // The permission list holds one entry, the phone-state note.
        List<PolicyBean> policyBeanList = new ArrayList<>();
        policyBeanList.add(new PolicyBean().setIconResourceId(R.drawable.permission_item_phone_state)
                .setTitle(getApplicationContext().getString(R.string.pm_phone_state_title))
                .setDetail(getApplicationContext().getString(R.string.pm_phone_state_sub_title)));
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new PolicyDetailAdapter(policyBeanList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button auth_agree = findViewById(R.id.auth_agree);
        auth_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before navigating, so the next onCreate skips this screen.
                Prefs.putInt(MagazineAuthorityActivity.this, KEY_PRIVACY_POLICY_SWITCH, 1);
                gotoMainActivity();
            }
        });

        Button auth_disagree = findViewById(R.id.auth_disagree);
        auth_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View dialogView = LayoutInflater.from(MagazineAuthorityActivity.this).inflate(R.layout.messageview, null);
                TextView messageTV = (TextView) dialogView.findViewById(R.id.message_text);
                messageTV.setText(R.string.pm_dialog_tips);
                QKAlertDialog dialog = new QKAlertDialog.Builder(MagazineAuthorityActivity.this, 5)
                        .setView(dialogView)
                        .setNegativeButton(R.string.pm_dialog_disagree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // finish alone would leave the process running; System.exit(0)
                                // ends it.
                                finish();
                                System.exit(0);
                            }
                        })
                        .setPositiveButton(R.string.pm_dialog_agree, new DialogInterface.OnClickListener() {
                            // This button has no action of its own, so the user stays on the
                            // consent screen.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                dialog.show();
                // The window attributes are changed after show(). The dialog takes 95% of the
                // display width, for example 1026 px on a 1080 px display, and is centered.
                Window dialogWindow = dialog.getWindow();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams param = dialogWindow.getAttributes();
                param.width = (int) (display.getWidth() * 0.95);
                param.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(param);

            }
        });
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MagazineKeyguardActivity.class);
        startActivity(intent);
        // Finishing removes the consent screen from the back stack.
        finish();
    }

    /**
     * Does nothing for an empty URL, shows a toast when offline, and otherwise opens the page in a
     * new task kept out of recents, with extras from_where "settings" and isShowLocked false.
     */
    private void startWebActivity(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!CommonUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, R.string.magazine_datanet_disconnect_toast, true);
            NLog.d(TAG, "open:Plz network is disconnected!");
            return;
        }

        Intent intent = new Intent(this, ShowWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("url", url);
        intent.putExtra("from_where", "settings");
        intent.putExtra("isShowLocked", false);
        startActivity(intent);

    }
}
