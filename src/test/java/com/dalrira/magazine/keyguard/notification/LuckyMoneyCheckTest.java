package com.dalrira.magazine.keyguard.notification;

import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.dalrira.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A QQ notification is taken for a red packet by its ticker text. */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyCheckTest {

    @Test
    public void qqRedPacketWithStyledTickerIsRecognised() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableString ticker = new SpannableString("Alice: " + context.getString(R.string.qq_lucky_money) + " hi");
        ticker.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, 0);
        Notification notification = new Notification();
        notification.tickerText = ticker;
        notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        StatusBarNotification sbn = new StatusBarNotification("com.tencent.mobileqq", "com.tencent.mobileqq", 1,
                null, 0, 0, 0, notification, Process.myUserHandle(), 0L);

        assertTrue(LuckyMoneyCheck.getInstance(context).isLuckyMoneyNotify(sbn, null));
    }
}
