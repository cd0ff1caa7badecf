/*
 * Stand-in for the stats SDK's entry point (com.qihoo.sdk.report.QHStatAgent, an obfuscated build),
 * which no registry serves. Every event it is given (id, label, count, map) is kept in memory,
 * readable through getEvents(), and written to the log; nothing leaves the device. d() hands out
 * the device-derived id of the QHDevice stand-in.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import com.qihoo.sdk.qhdeviceid.QHDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QHStatAgent {
    private static final String TAG = "QHStatAgent";

    /**
     * One reported event. status is true for the status events of b(Context, String, String, int).
     */
    public static final class Event {
        public final String id;
        public final String label;
        public final int count;
        public final Map<String, String> params;
        public final boolean status;

        Event(String id, String label, int count, Map<String, String> params, boolean status) {
            this.id = id;
            this.label = label;
            this.count = count;
            this.params = params == null ? null : Collections.unmodifiableMap(new HashMap<String, String>(params));
            this.status = status;
        }

        @Override
        public String toString() {
            return (status ? "status " : "event ") + id + " label=" + label + " count=" + count + " params=" + params;
        }
    }

    private static final List<Event> sEvents = new ArrayList<Event>();
    private static volatile String sTag;
    private static volatile String sChannel;

    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<Event>(sEvents);
        }
    }

    private static void record(Event event) {
        synchronized (sEvents) {
            sEvents.add(event);
        }
        Log.d(TAG, event.toString());
    }

    public static void a(Context context) {
        Log.d(TAG, "start tag=" + sTag + " channel=" + sChannel);
    }

    public static void a(Context context, String eventId) {
        record(new Event(eventId, null, 1, null, false));
    }

    public static void a(Context context, String eventId, int count) {
        record(new Event(eventId, null, count, null, false));
    }

    public static void a(Context context, String eventId, String label, int count) {
        record(new Event(eventId, label, count, null, false));
    }

    public static void a(Context context, String eventId, HashMap<String, String> params) {
        record(new Event(eventId, null, 1, params, false));
    }

    public static void b(Context context, String eventId, String label, int count) {
        record(new Event(eventId, label, count, null, true));
    }

    public static void b(Context context, String tag) {
        sTag = tag;
        Log.d(TAG, "tag=" + tag);
    }

    public static void c(Context context, String channel) {
        sChannel = channel;
        Log.d(TAG, "channel=" + channel);
    }

    public static String d(Context context) {
        return QHDevice.getId(context);
    }

    public static void e(Context context) {
        Log.d(TAG, "feedback on");
    }
}
