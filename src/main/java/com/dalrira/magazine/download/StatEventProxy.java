package com.dalrira.magazine.download;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.magazine.network.report.ReportUtils;

import java.util.HashMap;

/**
 * Sends the QDAS events that ReportUtils hands to MagazineIntentService (swapQDASOnEvent)
 * straight to the SDK, in this process. ReportUtils.getInstance sets the SDK up here first.
 */
public class StatEventProxy {

    private StatEventProxy() {
    }

    public static void onQDASEvent(Context context, String eventId) {
        ReportUtils.getInstance(context);
        QHStatAgent.a(context, eventId);
    }

    public static void onQDASEvent(Context context, String eventId, int acc) {
        ReportUtils.getInstance(context);
        QHStatAgent.a(context, eventId, acc);
    }

    public static void onQDASEvent(Context context, String eventId, String label, int acc) {
        ReportUtils.getInstance(context);
        QHStatAgent.a(context, eventId, label, acc);
    }

    public static void onQDASEvent(Context context, String eventId, HashMap<String, String> hashMap) {
        ReportUtils.getInstance(context);
        QHStatAgent.a(context, eventId, hashMap);
    }

    public static void onStatusEvent(Context context, String eventId, String label, int acc) {
        ReportUtils.getInstance(context);
        QHStatAgent.b(context, eventId, label, acc);
    }
}
