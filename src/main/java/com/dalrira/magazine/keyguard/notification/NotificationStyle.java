package com.dalrira.magazine.keyguard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.utils.Log;

import java.util.List;

/**
 * Posts the magazine's notifications through the host context, all under NOTIFICATION_TAG. A
 * url is opened in ShowWebViewActivity.
 */
public class NotificationStyle {
    private static final String TAG = "NotificationStyle";
    public static final String NOTIFICATION_TAG = "magazine_notification";
    private static final String CHANNEL_ID = "magazine_notification";

    private final Context mSystemUIContext;
    private final Context mMagazineContext;
    private final NotificationManager mNotificationManager;

    public NotificationStyle(Context systemUIContext, Context magazineContext) {
        mSystemUIContext = systemUIContext;
        mMagazineContext = magazineContext != null ? magazineContext : systemUIContext;
        mNotificationManager = (NotificationManager) systemUIContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void baseStyle(Bitmap icon, Bitmap largeIcon, String title, String text, PendingIntent intent, int id) {
        Notification.Builder builder = newBuilder(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        sendNotification(builder.build(), id);
    }

    public void baseStyle(Bitmap icon, Bitmap largeIcon, String title, String text, String url, int id) {
        baseStyle(icon, largeIcon, title, text, getUrlIntent(url, id), id);
    }

    /**
     * The first bitmap is the big picture and a second one the large icon. A button text adds an
     * action opening the url as well.
     */
    public void bigPictrueStyle(List<Bitmap> bitmaps, String title, String text, String btnText, String url, int id) {
        PendingIntent intent = getUrlIntent(url, id);
        Notification.Builder builder = newBuilder(null)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent);
        if (bitmaps != null && !bitmaps.isEmpty()) {
            builder.setStyle(new Notification.BigPictureStyle()
                    .bigPicture(bitmaps.get(0))
                    .setBigContentTitle(title)
                    .setSummaryText(text));
            if (bitmaps.size() > 1) {
                builder.setLargeIcon(bitmaps.get(1));
            }
        }
        if (!TextUtils.isEmpty(btnText) && intent != null) {
            builder.addAction(new Notification.Action.Builder(null, btnText, intent).build());
        }
        sendNotification(builder.build(), id);
    }

    public void sendNotification(Notification notification, int id) {
        if (mNotificationManager == null || notification == null) {
            return;
        }
        try {
            mNotificationManager.notify(NOTIFICATION_TAG, id, notification);
        } catch (RuntimeException e) {
            Log.e(TAG, "sendNotification " + id + " e:" + e);
        }
    }

    public void cancelNotification(int id) {
        cancelNotification(NOTIFICATION_TAG, id);
    }

    public void cancelNotification(String tag, int id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(tag, id);
        }
    }

    private Notification.Builder newBuilder(Bitmap icon) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = mMagazineContext.getApplicationInfo().loadLabel(mMagazineContext.getPackageManager());
                mNotificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(mSystemUIContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mSystemUIContext);
        }
        Icon smallIcon = icon != null ? Icon.createWithBitmap(icon)
                : Icon.createWithResource(mMagazineContext, mMagazineContext.getApplicationInfo().icon);
        return builder.setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
    }

    private PendingIntent getUrlIntent(String url, int id) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mMagazineContext.getPackageName(), ShowWebViewActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        return PendingIntent.getActivity(mSystemUIContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
