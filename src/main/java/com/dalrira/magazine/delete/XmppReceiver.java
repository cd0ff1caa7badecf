package com.dalrira.magazine.delete;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.welvelix.android.api.StringUtils;

/**
 * onReceive runs on the main thread, so the message is parsed and acted on in the thread pool.
 */
public class XmppReceiver extends BroadcastReceiver {
    private static final String TAG = "XmppReceiver";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives an empty action instead of null.
        String action = intent != null ? intent.getAction() :"";
        NLog.i(TAG,"[%s] on receive ...",action);
        // Kept in a field because the Action built on the worker thread reads it.
        mContext = context;
        try {
            /*Process the notification messages.*/
            if(StringUtils.equals(action, "com.welvelix.action.NOTIFICATION.YOUR_APP_ID")){
                String msgid = intent.getStringExtra("msgid");
                boolean ack = intent.getBooleanExtra("ack", false);
                String msg = intent.getStringExtra("msg");
                NLog.d(TAG,"onReceive msgid = %s ,ack = %b \n msg = %s",msgid,ack,msg);
                // msgid and ack are only logged; only msg drives the task.
                if (StringUtils.isEmpty(msg)) {
                    NLog.w(TAG,"receive push response msg is empty!");
                    return ;
                }

                launch(msg);
            }

        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Returns null when the input is empty or Gson cannot parse it; launch then drops the
     * message.
     */
    private PushBean toBean(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json,PushBean.class);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return null;
    }

    private void launch(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        ThreadPoolUtil.execute(new TemplateRunnable<String>(msg) {
                @Override
                protected void doRun(String msg) {
                        PushBean bean = toBean(msg);
                        if (bean == null) {
                            NLog.w(TAG,"Push Bean is error!");
                            return;
                        }

                        NLog.d(TAG,"launch bean = %s ",bean);
                        Action action = new Action(mContext,bean) {
                            @Override
                            protected void action(Context context, String command) {
                                // Only the command delete starts a task, compared ignoring case.
                                if (!command.equalsIgnoreCase("delete")) {
                                    return;
                                }
                                DeleteHelper.startDeleteTask(context);
                            }
                        };
                        action.doAction();
                }
            });
    }
}
