/*
 * Handles a fixed set of background requests on the IntentService worker thread, choosing the work
 * by the intent's action string. The requests are restoring default images, showing a toast,
 * sending a delayed broadcast, uploading one behaviour record, reporting stat events, scheduling
 * an image request, applying opt-in preferences when the magazine is opened, and refreshing a
 * novice state. onHandleIntent compares the action with each constant in turn and ignores any
 * action that matches none. Work that must touch the UI or wait is posted to a main-looper
 * Handler, so it runs after this call has returned. saveJoinUserProgramOn is reached only from the
 * open-magazine branch.
 */
package com.dalrira.magazine.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrira.magazine.MagazineApplication;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.cards.Reaper.ReaperApiManager;
import com.dalrira.magazine.download.StatEventProxy;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.AutoUpdateJobService;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.network.upload.BehaviourData;
import com.dalrira.magazine.network.upload.UploadUtil;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.SharePreference;

import java.util.HashMap;

/**
 *
 * MagazineIntentService Can be used to deal with
 * heavyweight tasks, will automatically create a child thread,
 * after handling the task, it will be automatically destroyed.
 */
public class MagazineIntentService extends IntentService {

    private static final String TAG = "MagazineIntentService";

    private static final boolean DEBUG = false;

    /**
     * Callers set these strings as the intent action, and onHandleIntent matches them with equals,
     * so a sender's action must match a constant character for character.
     */
    public static final String ACTION_FORCE_ADD_DEFAULT_IMGS = "com.dalrira.magazine.api.action.FORCE_ADD_DEFAULT_IMGS";
    public static final String ACTION_SHOW_TOAST = "com.dalrira.magazine.api.action.SHOW_TOAST";
    public static final String ACTION_SEND_BROADCAST = "com.dalrira.magazine.api.action.SEND_BROADCAST";
    public static final String ACTION_UPLOAD_BEHAVIOUR_ONE = "com.dalrira.magazine.api.action.UPLOAD_BEHAVIOUR_ONE";
    public static final String ACTION_STAT_EVENT = "com.dalrira.magazine.api.action.STAT_EVENT";
    public static final String ACTION_START_REQUEST_IMGS = "com.dalrira.magazine.action_request_imgs";

    public static final String ACTION_QDAS_EVENT = "com.dalrira.magazine.qdas.action.ON_EVENT";

    public static final String ACTION_OPEN_MGZ = "com.dalrira.magazine.action_open_mgz";

    public static final String ACTION_UPDATE_NOVICE_STATE = "com.dalrira.magazine.action.UPDATE_NOVICE_STATE";

    /**
     * The name given to super names the worker thread, and IntentService handles queued intents on
     * it one at a time, in arrival order.
     */
    public MagazineIntentService() {
        super("MagazineService");
    }

    /**
     * 异步启动一个Intent ，该方法已经在子线程实现
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent that is null or has no action has nothing to dispatch, so both cases return
        // before any work or logging.
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        final String action = intent.getAction();
        Log.d(TAG, "onHandleIntent action:" + action);
        if (ACTION_FORCE_ADD_DEFAULT_IMGS.equals(action)) {
            // Both default sets are forced on every such intent, the SSP defaults before the
            // magazine defaults.
            MagazineManager mgr = MagazineManager.getInstance(this);
            mgr.addSSPDefaultForce();
            mgr.addMagazineDefaultImagesForce();
        } else if (ACTION_SHOW_TOAST.equals(action)) {  //显示Toast
            try {
                final String text = intent.getStringExtra("text");
                // A missing or empty "text" extra shows nothing.
                if (!TextUtils.isEmpty(text)) {
                    // The toast is posted to the main looper rather than shown here, so it does
                    // not depend on this worker thread, which may stop once onHandleIntent
                    // returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(text);
                        }
                    });
                }
            } catch (Exception e) {
                Log.d(TAG, "ACTION_SHOW_TOAST Exception:" + e);
            }
        } else if (ACTION_SEND_BROADCAST.equals(action)) { //发送广播
            try {
                final Intent activityIntent = intent.getParcelableExtra("activity_intent");
                // "delayed_time" is in milliseconds for postDelayed. When it is absent it is 0,
                // and the broadcast is posted to run as soon as the main thread is free.
                final int delayedTime = intent.getIntExtra("delayed_time", 0);
                Log.d(TAG, "activityIntent = " + activityIntent + " delayedTime = " + delayedTime);
                if (activityIntent != null) {
                    // Waiting on the main looper instead of sleeping here keeps later intents in
                    // this service's queue from being held up by the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "sendBroadcastAsUser ");
                            //对于Magazine应用而言，发送广播以用户身份
                            ContextHelper.sendBroadcastAsUser(MagazineIntentService.this, activityIntent);
                        }
                    }, delayedTime);
                }
            } catch (Exception e) {
                Log.d(TAG, "ACTION_SEND_BROADCAST Exception:" + e);
            }
        } else if (ACTION_UPLOAD_BEHAVIOUR_ONE.equals(action)) {
            // Without the "BEHAVIOUR_DATA" bundle nothing is uploaded. Upload exceptions are
            // logged and swallowed, so the worker moves on to the next queued intent.
            Bundle bundle = intent.getBundleExtra("BEHAVIOUR_DATA");
            if (bundle != null) {
                BehaviourData behaviourData = BehaviourData.fromBundle(bundle);
                try {
                    UploadUtil.uploadBehaviour(MagazineIntentService.this , behaviourData);
                } catch (Exception e) {
                    Log.d(TAG, "ACTION_UPLOAD_BEHAVIOUR_ONE Exception:" + e);
                    e.printStackTrace();
                }
            }
        } else if (ACTION_STAT_EVENT.equals(action)) {
            String eventId = intent.getStringExtra("event_id");
            @SuppressWarnings("unchecked")
            HashMap<String, String> hashMap = (HashMap<String, String>) intent.getSerializableExtra("hash_map");
            // The event id and map are passed on as read, including null when either extra is
            // missing.
            ReportUtils.getInstance(MagazineIntentService.this).onEvent(eventId, hashMap);
            Log.d(TAG, "ACTION_STAT_EVENT eventId:" + eventId + " hashMap:" + hashMap);
        } else if (ACTION_START_REQUEST_IMGS.equals(action)) {
            NLog.d(TAG, "onHandleIntent %s", ACTION_START_REQUEST_IMGS) ;
            // A missing "time" extra is passed as 0.
            AutoUpdateJobService.scheduleMgz(this, intent.getLongExtra("time", 0l));
        } else if (ACTION_QDAS_EVENT.equals(action)) {
            // The type defaults to 0, which matches no case below, so an intent without it reports
            // nothing.
            int eventMethodType = intent.getIntExtra("eventMethodType", 0);
            String eventId = intent.getStringExtra("event_id");
            // eventMethodType selects which StatEventProxy overload is called
            switch (eventMethodType) {
                case 1:
                    StatEventProxy.onQDASEvent(this, eventId);
                    break;
                case 2:
                    StatEventProxy.onQDASEvent(this, eventId, intent.getIntExtra("acc", 0));
                    break;
                // Type 3 differs from type 2 by also sending the "label" extra. In both, "acc"
                // falls back to 0.
                case 3:
                    StatEventProxy.onQDASEvent(this, eventId, intent.getStringExtra("label"), intent.getIntExtra("acc", 0));
                    break;
                case 4:
                    StatEventProxy.onQDASEvent(this, eventId, (HashMap<String, String>) intent.getSerializableExtra("hash_map"));
                    break;
                // 4096 sends the same label and acc extras as type 3, but to onStatusEvent instead
                // of onQDASEvent.
                case 4096:
                    StatEventProxy.onStatusEvent(this, eventId, intent.getStringExtra("label"),
                            intent.getIntExtra("acc", 0));
                    break;
                default:
                    break;
            }
            if (MagazineApplication.DEBUG) {
                Log.d(TAG, "ACTION_STAT_EVENT eventId:" + eventId);
            }
        } else if (ACTION_OPEN_MGZ.equals(action)) {
            // "openMgz" defaults to true, so an intent without the extra still applies the
            // settings. Each "_with_magazine" flag, also true by default, only decides whether its
            // matching setting is switched on; this branch never turns a setting off.
            boolean openMgz = intent.getBooleanExtra("openMgz", true);
            if (openMgz) {
                DPreference pref = new DPreference(getApplicationContext(), "com.dalrira.magazine");
                boolean userProgram = pref.getPrefBoolean("join_user_program_with_magazine", true);
                boolean amr = pref.getPrefBoolean("personal_ad_recommendation_with_magazine", true);
                if (userProgram) {
                    saveJoinUserProgramOn(pref, true);
                }
                if (amr) {
                    pref.setPrefBoolean("personal_ad_recommendation", true);
                }
                if (Helper.isAbroad()) {
                    // On abroad builds "first_set" ends up as 1. The read only skips a write when
                    // the value is already 1.
                    int firstSet = SharePreference.getInstance(this).readInt("first_set", -1);
                    if (firstSet != 1) {
                        SharePreference.getInstance(this).saveInt("first_set", 1);
                    }
                }
            }
        } else if (ACTION_UPDATE_NOVICE_STATE.equals(action)) {
            Log.d(TAG, "#onHandleIntent updateNoviceState");
            ReaperApiManager.getInstance().updateNoviceState(getApplicationContext());
        }
    }

    /**
     * Called only from the Runnable posted to the main looper. The window type from
     * CommonUtil.getWindowType and the extra private flag bit are set on the toast's window params
     * before show(), so the shown window uses them.
     */
    private void showToast(CharSequence text) {
        Log.d(TAG, "showToast text:" + text);
        final Toast toast = Toast.makeText(MagazineIntentService.this, text, Toast.LENGTH_SHORT);
        toast.getWindowParams().type = CommonUtil.getWindowType(MagazineIntentService.this, 2009);
        toast.getWindowParams().privateFlags |= 0x10;
        toast.show();
    }

    /**
     * Stores "join_user_program" as true. It then passes the argument to the reporting layer and
     * broadcasts UPDATE_SETTINGS limited to the system UI package so it can pick up the change;
     * the only caller passes true.
     */
    private void saveJoinUserProgramOn(DPreference pref, boolean joinUserProgram) {
        pref.setPrefBoolean("join_user_program", true);
        ReportUtils.getInstance(getApplicationContext()).updateQdasJoinUserProgram(joinUserProgram);
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
        intent.putExtra("isJoninUserProgram", joinUserProgram);
        intent.setPackage("com.android.systemui");
        getApplicationContext().sendBroadcast(intent);
    }

}
