/*
 * Receives the outcome of an advert request: each successful, non-empty JSON payload is sent as
 * message 274 to the handler given at construction, so it is processed on that handler's thread;
 * failures are only logged.
 */
package com.dalrira.magazine.keyguard.advert;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrira.magazine.interfaces.IRequestAdvertResult;
import com.dalrira.magazine.utils.NLog;

public class AdCallBack implements IRequestAdvertResult {
    private static final String TAG = "AdCallBack";
    private Handler mBGHandler;

    public AdCallBack(Handler handler) {
        this.mBGHandler = handler;
    }

    @Override
    public void onAdSuccess(String adCode, String json) {
        try {
            NLog.d(TAG, "AdCallBack:onAdSuccess %s\n%s", adCode, json);
            // Null or empty payloads are dropped, so the handler never receives an empty obj.
            if (!TextUtils.isEmpty(json)) {
                Message message = mBGHandler.obtainMessage(274, json);
                mBGHandler.sendMessage(message);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    @Override
    public void onAdFail(String adCode, String json) {
        // Nothing is sent to the handler and no retry is scheduled on failure.
        NLog.d(TAG, "AdCallBack:onAdFail %s\n%s", adCode, json);

    }
}
