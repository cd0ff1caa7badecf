/*
 * Builds the privacy policy and license links for the intro screens and settings pages. Each link
 * is an IntroBean whose URL is BASE_URL plus a language folder and page name, and whose listener
 * is a BeanClickListener. The beans are either attached as click listeners to existing rows, or
 * their titles are located inside a formatted tip string and turned into highlighted clickable
 * spans. addLicenseIfNecessary and setLinkListener do nothing unless isNewIntroEnable is true;
 * setLinkListener2 has no such check.
 */
package com.dalrira.magazine.license;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrira.common.utils.StringUtil;
import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.LockscreenInterface;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class IntroHelper {
    private static final String TAG = "IntroHelper";
    private static final String BASE_URL = "https://docs.example";
    /**
     * Private constructor, since only static helpers are offered.
     */
    private IntroHelper() {
    }
    public static boolean isNewIntroEnable() {
        return QKCommRunMode.getDefault().isMEOS();
    }
    // For laying out the correct view
    public static int getIntroduceLayoutId() {
        return isNewIntroEnable() ? R.layout.layout_introduce : R.layout.magazine_introduction_view;
    }

    /**
     * Returns null for an empty page. Otherwise, for example, page license with a Chinese locale
     * gives BASE_URL followed by /cn/license.html, and any other language gives /en/license.html.
     */
    public static String getUrl(Context context, String page) {
        if (TextUtils.isEmpty(page)) return null;
        StringBuffer buffer = new StringBuffer(BASE_URL);
        buffer = StringUtil.appendFormat(buffer, "/%s/%s.html",
                getCountryCode(context), page);
        return buffer.toString();
    }
    private static String getCountryCode(Context context) {
        // A missing context and every language code other than zh map to en; zh maps to the folder
        // name cn, not to the language code.
        if (context == null) return "en";
        String defaultCode = "en";
        String currentLocal = CommonUtil.getLanguageCode(context);
        boolean isZh = !TextUtils.isEmpty(currentLocal) && currentLocal.toLowerCase().equalsIgnoreCase("zh");
        if (isZh) {
            defaultCode = "cn";
        }
        return defaultCode;
    }

    /**
     * Returns null when context is null; the listener is built from the bean itself, so a click
     * opens this bean's URL.
     */
    static IntroBean policyBean(Context context, boolean isIntroView) {
        if (context == null) return null;
        IntroBean bean = new IntroBean();
        bean.mType = IntroBean.TYPE.POLICY;
        bean.mTitle = context.getResources().getString(R.string.intro_policy);
        bean.mUrl = getUrl(context,"privacypolicy");
        bean.isIntroView = isIntroView;
        bean.mOnClickListener = new BeanClickListener(bean);
        return bean;
    }

    static IntroBean licenseBean(Context context, boolean isIntroView) {
        if (context == null) return null;
        IntroBean bean = new IntroBean();
        bean.mType = IntroBean.TYPE.LICENSE;
        bean.mTitle = context.getResources().getString(R.string.intro_license);
        bean.mUrl = getUrl(context,"license");
        bean.isIntroView = isIntroView;
        bean.mOnClickListener = new BeanClickListener(bean);
        return bean;
    }

    public static void addLicenseIfNecessary(Activity activity) {
        if (!isNewIntroEnable()) return;
        if (activity == null) return;
        try {
            // Rows and icons are bound for both links; a null bean is skipped by
            // findAndSetOnClickerListener.
            findAndSetOnClickerListener(activity, R.id.license_item_rl, R.id.license_right_icon_iv, licenseBean(activity,false));
            findAndSetOnClickerListener(activity, R.id.policy_item_rl, R.id.policy_right_icon_iv, policyBean(activity,false));
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    private static void findAndSetOnClickerListener(Activity activity, int layoutId,int imgId, IntroBean introBean) {
        if (activity == null || introBean == null) return;
        View layout = activity.findViewById(layoutId);
        View img = activity.findViewById(imgId);

        if (layout != null) {
            // Only reached after addLicenseIfNecessary checked isNewIntroEnable, so the row is
            // made visible here.
            layout.setVisibility(isNewIntroEnable() ? View.VISIBLE : View.GONE);
            // The row and its right icon share the same listener, so tapping either opens the
            // page.
            layout.setOnClickListener(introBean.mOnClickListener);
        }
        if (img != null) {
            img.setOnClickListener(introBean.mOnClickListener);
        }
    }
    public static void setLinkListener(View root, KeyguardMagazineController mController) {
        if (mController == null || !isNewIntroEnable()) {
            NLog.d(TAG, "setLinkListener:Plz check params!");
            return;
        }
        Context context = root.getContext();
        TextView tipTextView = root.findViewById(R.id.tip_tv);
        String tipStr = root.getResources().getString(R.string.intro_tip);
        IntroBean policyBean = policyBean(context, true);
        // Both beans share a weak reference to the controller's lock screen interface.
        policyBean.mJumper = new WeakReference<LockscreenInterface>(mController.mLockscreenInterface);
        IntroBean licenseBean = licenseBean(context, true);
        licenseBean.mJumper = new WeakReference<LockscreenInterface>(mController.mLockscreenInterface);
        // The tip string takes the two titles as format arguments, policy first then license;
        // their positions in the result are later found by text search.
        setPartTextClick(tipTextView, String.format(Locale.getDefault(),tipStr, policyBean.mTitle,licenseBean.mTitle), policyBean,licenseBean);
    }
    /**
     * Same as setLinkListener but without the controller or the isNewIntroEnable check, and
     * without setting mJumper on the beans.
     */
    public static void setLinkListener2(View root) {
        Context context = root.getContext();
        TextView tipTextView = root.findViewById(R.id.tip_tv);
        String tipStr = root.getResources().getString(R.string.intro_tip);
        IntroBean policyBean = policyBean(context, true);
        IntroBean licenseBean = licenseBean(context, true);
        setPartTextClick(tipTextView, String.format(Locale.getDefault(),tipStr, policyBean.mTitle,licenseBean.mTitle), policyBean,licenseBean);
    }
    private static void setPartTextClick(TextView titleView, String content, IntroBean... needClickIntroBeans) {
        if (titleView == null) return;
        if (TextUtils.isEmpty(content)) return;
        SpannableString spannableString = new SpannableString(content);
        //设置前景色
        ForegroundColorSpan span = new ForegroundColorSpan(titleView.getResources().getColor(R.color.intro_tip_normal));
        // The whole text gets the normal colour first; the highlight spans set later are layered
        // over the title ranges.
        spannableString.setSpan(span, 0,content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int highlight = titleView.getResources().getColor(R.color.intro_tip_highlight);
        if (needClickIntroBeans != null && needClickIntroBeans.length > 0) {
            for (int i = 0; i < needClickIntroBeans.length; i++) {
                String name = needClickIntroBeans[i].mTitle;
                if (TextUtils.isEmpty(name)) continue;
                // Only the first occurrence of a title is made clickable, and a title absent from
                // the text is skipped. For example in Read Privacy Policy and License, the title
                // License gives start 24 and end 31.
                int start = content.indexOf(name);
                if(start < 0) continue;
                int end = start + name.length();
                //设置点击事件
                ClickableSpan clickableSpan = new TextClickableSpan(needClickIntroBeans[i]);
                //设置前景色
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlight);
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        titleView.setText(spannableString);
        // LinkMovementMethod is needed for taps on the ClickableSpans to be delivered; without it
        // the text is only coloured.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
