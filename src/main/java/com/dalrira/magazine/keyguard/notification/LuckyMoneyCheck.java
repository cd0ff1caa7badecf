/*
 * Decides whether a status-bar notification from one of three messaging or payment packages
 * announces a red packet, based on the notification's content intent and on text read from its
 * inflated view. isLuckyMoneyNotify dispatches on the package name to one checker per package.
 * Each checker first consults NotificationUtils switches, but only when a SystemUI context has
 * been set. The checkers compare notification text with localized marker strings from resources. A
 * single shared instance keeps the context it was first created with.
 */
package com.dalrira.magazine.keyguard.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.internalR;
import com.dalrira.magazine.keyguard.Utils;
import com.dalrira.magazine.utils.Log;

/**
 * The TYPE_* constants are not used by any of the checks here.
 */
public class LuckyMoneyCheck {
    private static final boolean DEBUG = true;
    private final String TAG = "LuckyMoneyCheck";
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_ALIPAY = 2;
    public static final int TYPE_QQ = 3;
    private Context mContext;
    private static LuckyMoneyCheck mInstance = null;
    private Context mSystemUIContext = null;

    private LuckyMoneyCheck(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Lazy singleton: the context passed on the first call is kept, and contexts passed later are
     * ignored.
     */
    public static LuckyMoneyCheck getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new LuckyMoneyCheck(ctx);
        }
        return mInstance;
    }

    public boolean isLuckyMoneyNotify(StatusBarNotification sbn, View view) {
        if (mContext == null || sbn == null) {
            return false;
        }

        // With no SystemUI context, every reminder switch is skipped and detection runs as if all
        // were enabled.
        if (mSystemUIContext != null && !NotificationUtils.getInstance(mSystemUIContext)
                .getRemindLuckyMoney()) {
            return false;
        }

        String pkg = sbn.getPackageName();
        if ("com.tencent.mm".equals(pkg)) {
            return isWechatLuckyMoney(sbn, view);
        } else if ("com.eg.android.AlipayGphone".equals(pkg)) {
            return isAlipayLuckyMoney(sbn, view);
        } else if ("com.tencent.mobileqq".equals(pkg) || "com.tencent.qqlite".equals(pkg)) {
            return isQQLuckyMoney(sbn, view);
        }
        return false;
    }

    private boolean isWechatLuckyMoney(StatusBarNotification sbn, View view) {

        if (mSystemUIContext != null && !NotificationUtils.getInstance(mSystemUIContext)
                .getRemindWechatLuckyMoney()) {
            return false;
        }

        Notification mNotif = sbn.getNotification();

        PendingIntent intent = mNotif.contentIntent;
        if (intent == null) {
            return false;
        }
        Intent rintent = intent.getIntent();
        if (rintent == null) {
            return false;
        }
        // When the content intent wraps another intent under this extra, the inner intent's extras
        // are examined instead.
        Intent newIntent = (Intent) rintent.getParcelableExtra("com.morgoo.droidplugin.OldIntent");
        if (newIntent != null) {
            rintent = newIntent;
        }

        if (rintent.getExtras() != null) {
            // The default of -1 marks "type unknown". A known type other than the one tested below
            // rejects the notification at once, while -1 falls through to text matching.
            int lastMsgType = rintent.getExtras().getInt("MainUI_User_Last_Msg_Type", -1);
            if (DEBUG) {
                Log.d(TAG, "Last_Msg_Type = " + lastMsgType);
            }
            // For this type, the view text only has to contain the marker anywhere.
            if (436207665 == lastMsgType) { //WECHAT_RED_PACKET
                String text = getNotificationText(view);
                String luckyMoneyString = mContext.getString(R.string.wechat_lucky_money);
                if (text != null && text.contains(luckyMoneyString)) {
                    if (DEBUG) {
                        Log.d(TAG, "remindWechatLuckyMoney remind");
                    }
                    return true;
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "text not contains lucky money return");
                    }
                    return false;
                }
            } else if (lastMsgType == -1
                    || lastMsgType == 436207665) {
                // do nothing
            } else {
                return false;
            }
        }

        // Fallback rule: the text either starts with the marker or has ": " plus the marker
        // followed by more text. For example, "Bob: <marker> best wishes" matches, but "Bob:
        // <marker>" does not.
        String text = getNotificationText(view);
        String luckyMoneyString = mContext.getString(R.string.wechat_lucky_money);
        if ((text != null && text.startsWith(luckyMoneyString))
                || (text.contains(": " + luckyMoneyString) && !text.endsWith(": " + luckyMoneyString))) {
            if (DEBUG) {
                Log.d(TAG, "remindWechatLuckyMoney remind");
            }
            return true;
        }
        return false;
    }

    private boolean isAlipayLuckyMoney(StatusBarNotification sbn, View view) {

        if (mSystemUIContext != null && !NotificationUtils.getInstance(mSystemUIContext)
                .getRemindAlipayLuckyMoney()) {
            return false;
        }

        // The reminder switch is checked before these null guards, so a disabled switch rejects
        // even a malformed notification.
        if (sbn == null || sbn.getNotification() == null) {
            return false;
        }
        if (sbn.getNotification().contentIntent == null) {
            return false;
        }
        String text = getNotificationText(view);
        String luckyMoneyString = mContext.getString(R.string.alipay_lucky_money);
        String luckyMoneyStringGroup = mContext.getString(R.string.alipay_lucky_money_group);
        // Matches either the single marker or the group variant anywhere in the view text.
        if (text != null && (text.contains(luckyMoneyString) || text.contains(luckyMoneyStringGroup))) {
            if (DEBUG) {
                Log.d(TAG, "remind Alipay Lucky Money");
            }
            return true;
        }
        return false;
    }

    private boolean isQQLuckyMoney(StatusBarNotification sbn, View view) {
        if (mSystemUIContext != null && !NotificationUtils.getInstance(mSystemUIContext)
                .getRemindQQLuckyMoney()) {
            if (DEBUG) {
                Log.d(TAG, "!RemindQQLuckyMoney  ");
            }
            return false;
        }
        if (sbn == null) {
            if (DEBUG) {
                Log.d(TAG, "sbn  == null");
            }
            return false;
        }
        Notification notification = sbn.getNotification();
        if (notification == null) {
            if (DEBUG) {
                Log.d(TAG, "notification == null");
            }
            return false;
        }
        PendingIntent pendingIntent = notification.contentIntent;
        if (pendingIntent == null) {
            if (DEBUG) {
                Log.d(TAG, "pendingIntent == null");
            }
            return false;
        }
        // For this package, the ticker text is examined rather than the view text; the view's
        // title and text are read only for logging.
        CharSequence opTickerText = notification.tickerText;
        String opTickerTextLuckyMoney = opTickerText != null ? opTickerText.toString() : null;
        String luckyMoneyString = mContext.getString(R.string.qq_lucky_money);
        // The marker must appear in the ticker but not at its start, so the ticker is expected to
        // look like a sender prefix followed by the marker.
        if (opTickerTextLuckyMoney != null && opTickerTextLuckyMoney.contains(luckyMoneyString) && !opTickerTextLuckyMoney.startsWith(luckyMoneyString)) {
            opTickerTextLuckyMoney = opTickerTextLuckyMoney.replace("[emoji]", "*");
            // Splitting around the marker gives exactly two pieces only when the marker occurs
            // once and is not at the end, because trailing empty strings are dropped. For example,
            // "Ann: <marker>hello" gives ["Ann: ", "hello"], and a tail of length 5 is within the
            // 18-character limit.
            String[] noticeArr = opTickerTextLuckyMoney.split("\\" + luckyMoneyString);
            if (noticeArr.length == 2 && noticeArr[noticeArr.length - 1].length() <= 18) {
                String notificationTitle = getNotificationTitle(view);
                String notificationText = getNotificationText(view);
                if (DEBUG) {
                    Log.d(TAG, "remind QQ LuckyMoney");
                    Log.d(TAG, "notificationTitle:" + notificationTitle + " notificationText:" + notificationText);
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Never returns null. A null view, a missing view id or a non-TextView all give "", and a read
     * failure keeps whatever had been appended so far.
     */
    private String getNotificationText(View mInnerView) {
        if (mInnerView == null) {
            return "";
        }
        // The id comes from the platform's internal notification layout, not from this app's
        // resources.
        int textId = internalR.id.text;
        View textView = Utils.getInstance().findViewById(mInnerView, textId);
        if (DEBUG) {
            Log.d(this.TAG, "textId:" + textId + " textView:" + textView);
        }
        String text = "";
        if (textView instanceof TextView) {
            try {
                TextView textTextView = (TextView) textView;
                text += textTextView.getText();

            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(this.TAG, "getNotificationText Exception:" + e);
                }
            }
        }
        return text;
    }

    private String getNotificationTitle(View mInnerView) {
        if (mInnerView == null) {
            return "";
        }
        int titleId = internalR.id.title;
        View titleView = Utils.getInstance().findViewById(mInnerView, titleId);
        if (DEBUG) {
            Log.d(this.TAG, "textId:" + titleId + " textView:" + titleView);
        }
        String notificationTitle = "";
        if (titleView instanceof TextView) {
            try {
                TextView titleTextview = (TextView) titleView;
                notificationTitle += titleTextview.getText();

            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(this.TAG, "getNotificationTitle Exception:" + e);
                }
            }
        }
        return notificationTitle;
    }

    /**
     * Returns null when the view is missing or is not an ImageView.
     */
    private Drawable getNotificationIcon(View mInnerView) {
        if (mInnerView == null) {
            return null;
        }
        int iconId = internalR.id.icon;
        View iconView = Utils.getInstance().findViewById(mInnerView, iconId);
        if (DEBUG) {
            Log.d(this.TAG, "iconId:" + iconId + " iconView:" + iconView);
        }
        Drawable notificationIcon = null;
        if (iconView instanceof ImageView) {
            try {
                ImageView iconImageView = (ImageView) iconView;
                notificationIcon = iconImageView.getDrawable();

            } catch (Exception e) {
                if (DEBUG) {
                    Log.d(this.TAG, "getNotificationTitle Exception:" + e);
                }
            }
        }
        return notificationIcon;
    }

    /**
     * Also enables the per-package reminder switches in every check above.
     */
    public void setSystemUIContext(Context sysContext) {
        mSystemUIContext = sysContext;
    }
}
