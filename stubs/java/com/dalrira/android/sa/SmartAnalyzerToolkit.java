/*
 * Stand-in for the client of the vendor's "smart_analyzer" system service
 * (com.dalrira.android.sa.SmartAnalyzerToolkit), which ships with the phone and no registry serves.
 * Clients and policies get ids counted from 1; reported events are kept in memory and logged.
 */
package com.dalrira.android.sa;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartAnalyzerToolkit {
    private static final String TAG = "SmartAnalyzerToolkit";

    private static final List<String> sClients = new ArrayList<String>();
    private static final List<String> sPolicies = new ArrayList<String>();
    private static final List<String> sEvents = new ArrayList<String>();

    public SmartAnalyzerToolkit() {
    }

    public int createClient(String moduleCode, String packageName, int uid, String version, String versionCode,
            String flavor, String flag) {
        String client = moduleCode + " " + packageName + " uid=" + uid + " version=" + version + "(" + versionCode
                + ") flavor=" + flavor + " flag=" + flag;
        synchronized (sClients) {
            sClients.add(client);
            Log.d(TAG, "client " + sClients.size() + ": " + client);
            return sClients.size();
        }
    }

    public int createPolicy(int clientId, int network, int objectSourceType, int flags, Object extra) {
        String policy = "client=" + clientId + " network=" + network + " source=" + objectSourceType + " flags=" + flags
                + " extra=" + extra;
        synchronized (sPolicies) {
            sPolicies.add(policy);
            Log.d(TAG, "policy " + sPolicies.size() + ": " + policy);
            return sPolicies.size();
        }
    }

    public void reportEvent(String eventId, HashMap<String, String> params, int clientId, int policyId, int count,
            Object extra) {
        String event = eventId + " params=" + params + " client=" + clientId + " policy=" + policyId + " count=" + count;
        synchronized (sEvents) {
            sEvents.add(event);
        }
        Log.d(TAG, "event " + event);
    }

    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<String>(sEvents);
        }
    }
}
