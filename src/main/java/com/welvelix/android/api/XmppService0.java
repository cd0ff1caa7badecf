/*
 * Static client for a remote service that is reached by startService and replies through
 * broadcasts. isServiceAvailable and resolveServicePackage query installed services for a newer
 * and an older action, and they accept only two hard-coded packages. register picks a unique
 * thread id and callback action, registers a RegisterHandler for that pair, then invokes the
 * service. The handler's onResult completes the XmppFuture that register returns. unregister sends
 * its request without waiting for a reply.
 */
package com.welvelix.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public final class XmppService0 {

    /**
     * Shared by register and unregister. It is atomic, so concurrent calls still get distinct ids,
     * starting at 1.
     */
    private static AtomicLong requestId = new AtomicLong(1);

    public static boolean isServiceAvailable(Context context) {
        HashSet<String> packages = null;
        // check new
        packages = queryServicePackages(context, "com.welvelix.action.INVOKE");
        // Any other package answering the action does not count.
        if (packages.contains("com.dalrira.android.cloudsync") ||
                packages.contains("com.yulong.android.coolshow")) {
            return true;
        }
        // check old
        packages = queryServicePackages(context, "com.coolcloud.xmpp.INVOKE");
        if (packages.contains("com.dalrira.android.cloudsync") ||
                packages.contains("com.yulong.android.coolshow")) {
            return true;
        }
        return false;
    }

    public static Future<String> register(Context context, String appid, String uid) {
        Bundle input = new Bundle();
        input.putString("appid", appid);
        if (!StringUtils.isEmpty(uid)) {
            input.putString("uid", uid);
        }
        // construct the callback action and thread
        String thread = "" + requestId.getAndIncrement() + "."
                + UUID.randomUUID().toString().replace("-", "");
        // With appid "demo", the callback action is the fixed result prefix, then ".demo.", then
        // the thread id, such as "5." followed by 32 hex digits.
        String callback = getCallback(appid, thread);
        // create register handler
        RegisterHandler handler = new RegisterHandler(context, callback, thread);
        // The handler is registered before invoking, so a fast reply cannot arrive with no
        // receiver in place.
        handler.register();
        // invoke the service
        if (!invoke(context, appid, "register", input, callback, thread)) {
            // Completes the future with null and the message "invoke failed", so get returns
            // instead of waiting for a reply to a request that was never sent.
            handler.unregister();
            // if invoke failed
            handler.getFuture().setMessage("invoke failed");
            handler.getFuture().setResult(null);
        }
        return handler.getFuture();
    }

    public static void unregister(Context context, String appid) {
        Bundle input = new Bundle();
        input.putString("appid", appid);
        // construct the callback action and thread
        String thread = "" + requestId.getAndIncrement();
        String callback = getCallback(appid, thread);
        // invoke the service
        invoke(context, appid, "unregister", input, callback, thread);
    }

    private static boolean invoke(Context context, String appid, String service, Bundle input,
                                  String callback, String thread) {
        try {
            // start service
            Intent intent = new Intent("com.welvelix.action.INVOKE");
            // Throws when neither hard-coded package is found, and the catch below turns that into
            // false.
            intent.setPackage(resolveServicePackage(context));
            intent.putExtra("method", service);
            intent.putExtra("input", input);
            intent.putExtra("callback", callback);
            intent.putExtra("thread", thread);
            ComponentName component = context.startService(intent);
            // A null component means no service matched, so the same intent is retried under the
            // older action.
            if (component == null) {
                intent.setAction("com.coolcloud.xmpp.INVOKE");
                component = context.startService(intent);
            }
            if (component != null) {
                XmppLog.info("XmppService0", "[" + appid + "][" + service + "]["
                        + input + "][" + callback + "][" + thread + "] xmpp service{"
                        + component.getPackageName() + "/" + component.getShortClassName()
                        + "} invoke done");
                return true;
            } else {
                XmppLog.error("XmppService0", "[" + appid + "][" + service + "]["
                        + input + "][" + callback + "][" + thread + "] xmpp service{"
                        + component + "/" + "com.welvelix.action.INVOKE"
                        + "} invoke failed(start service failed)");
                return false;
            }
        } catch (Throwable e) {
            XmppLog.errorWithCause("XmppService0", "[" + appid + "][" + service + "]["
                    + input + "][" + callback + "][" + thread + "] xmpp service{"
                    + null + "/" + "com.welvelix.action.INVOKE" + "} invoke failed(Throwable)", e);
            return false;
        }
    }

    private static String getCallback(String appid, String thread) {
        return "com.welvelix.action.INVOKE_RESULT." + appid + "." + thread;
    }

    /**
     * Preference order is the newer action before the older one, and within each action the first
     * package before the second.
     */
    private static String resolveServicePackage(Context context) throws Exception {
        HashSet<String> packages = null;
        // check new
        packages = queryServicePackages(context, "com.welvelix.action.INVOKE");
        if (packages.size() > 0) {
            if (packages.contains("com.dalrira.android.cloudsync")) {
                return "com.dalrira.android.cloudsync";
            }
            if (packages.contains("com.yulong.android.coolshow")) {
                return "com.yulong.android.coolshow";
            }
        }
        // check old
        packages = queryServicePackages(context, "com.coolcloud.xmpp.INVOKE");
        if (packages.size() > 0) {
            if (packages.contains("com.dalrira.android.cloudsync")) {
                return "com.dalrira.android.cloudsync";
            }
            if (packages.contains("com.yulong.android.coolshow")) {
                return "com.yulong.android.coolshow";
            }
        }
        throw new Exception("service not found");
    }

    /**
     * Never returns null. A missing PackageManager, a null list or any exception yields whatever
     * was collected so far, possibly an empty set, and duplicate packages collapse.
     */
    private static HashSet<String> queryServicePackages(Context context, String action) {
        HashSet<String> packages = new HashSet<>();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return packages;
            }
            Intent intent = new Intent(action);
            List<ResolveInfo> resolves = pm.queryIntentServices(intent,
                    PackageManager.GET_INTENT_FILTERS);
            if (resolves == null) {
                return packages;
            }
            for (ResolveInfo info : resolves) {
                String name = info.serviceInfo.packageName;
                packages.add(name);
            }
        } catch (Exception e) {
            XmppLog.error("XmppService0", "get package name failed(): " + e.getMessage());
        }
        return packages;
    }

    /**
     * Turns the reply bundle into the String result of the future that register hands out.
     */
    private static class RegisterHandler extends BroadcastHandler {

        private XmppFuture<String> future = null;

        public RegisterHandler(Context context, String action, String threadName) {
            super(context, action, threadName);
            this.future = new XmppFuture<String>();
        }

        public XmppFuture<String> getFuture() {
            return future;
        }

        @Override
        public void onResult(String key, Bundle result) {
            try {
                // error code of the result
                int error = result.getInt("error");
                // get returned data
                String clientId = result.getString("clientid");
                // if register succeed
                if (error == 0) {
                    XmppLog.info("XmppService0", key + " register done(" + clientId + ")");
                    future.setMessage("OK");
                    future.setResult(clientId);
                } else {
                    // An error of 3, for example, leaves the message "register(3)" and a null
                    // result.
                    XmppLog.error("XmppService0", key + " register failed(" + error + ")");
                    future.setMessage("register(" + error + ")");
                    future.setResult(null);
                }
            } catch (Exception e) {
                // A null bundle throws inside the try and is only logged, so the future is not
                // completed.
                XmppLog.error("XmppService0", key
                        + " handle register result failed(Exception): " + e.getMessage());
            }
        }
    }

}
