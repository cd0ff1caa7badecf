/*
 * Fetches Reaper ad slots from the server when smart lock screen mode is on, orders them, saves
 * them through ReaperHelper and broadcasts ACTION_REAPER_UPDATE. Each item gets a pos sort key
 * from its pos_type and pos_type_index. One pos_type 3 item is taken out and appended with pos
 * 100, and the whole list is sorted before saving.
 */
package com.dalrira.magazine.cards.Reaper;

import android.content.Context;
import android.content.Intent;

import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.cards.CardOrderHelper;
import com.dalrira.magazine.network.ReaperAbroadProtocol;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.util.Collections;
import java.util.HashMap;

public class ReaperManager {
    private static String TAG = "ReaperManager";
    /**
     * The pos_type values 1 and 3 tested in getWebReaperData equal WIDGET_TOP_AD and
     * WIDGET_BOTTOM_AD.
     */
    public static final int WIDGET_TOP_AD = 1;
    public static final int WIDGET_CENTER_AD = 2;
    public static final int WIDGET_BOTTOM_AD = 3;
    public static final String ACTION_REAPER_UPDATE = "action_reaper_update";
    private Context mContext;

    public ReaperManager(Context context) {
        this.mContext = context;
    }
    public void getWebReaperData() {
        if (!QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            return;
        }
        ReaperAbroadProtocol protocol = new ReaperAbroadProtocol(mContext);
        Log.d(TAG, "getWebCardOrder()");
        event();
        protocol.load(new GsonProtocol.OnCompleteCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object result) {
                Log.d(TAG, "getWebReaperData().result = " + result);
                if(result instanceof ReaperAd){
                    ReaperAd reaperAd = (ReaperAd) result;

                    // A null list returns before the broadcast, so listeners get no update for
                    // that response.
                    if (reaperAd.data == null) return;
                    ReaperAd.DataBean dataBean = null;
                    for (int i = 0; i < reaperAd.data.size(); i++) {
                        ReaperAd.DataBean data = reaperAd.data.get(i);
                        // An item with type 1 and index 1 gets pos 0. Every other item takes its
                        // index, so type 2 with index 3 gets pos 3.
                        if (data.pos_type == 1 && data.pos_type_index == 1) {
                            data.pos = 0;
                        } else {
                            data.pos = data.pos_type_index;
                        }
                        // Removing at i and then stepping i back keeps the next item from being
                        // skipped. When there are several type-3 items, dataBean ends up holding
                        // only the last one, and the earlier ones are dropped from the list.
                        if (data.pos_type == 3) {
                            //pos_type为3的广告移到列表最后（多个时只保留最后一个）
                            reaperAd.data.remove(data);
                            dataBean = data;
                            i--;
                        }
                    }
                    if (dataBean != null) {
                        dataBean.pos = 100;
                        reaperAd.data.add(dataBean);
                    }
                    // Collections.sort uses DataBean's own ordering, with the re-added type-3 item
                    // carrying pos 100.
                    Collections.sort(reaperAd.data);
                    Log.d(TAG,"getWebReaperData().data = " + reaperAd.data);
                    //保存数据到本地
                    ReaperHelper.updateReaper(mContext, reaperAd);
                }
                // Also runs for any result that is not a ReaperAd, so a broadcast does not by
                // itself mean new data was saved.
                sendSuccessBroadcast();
            }
        });
    }

    private void sendSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REAPER_UPDATE);
        mContext.sendBroadcast(intent);
        Log.d(TAG,"sendSuccessBroadcast");
    }
    private void event(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("request", String.valueOf(CardOrderHelper.getCardOrderTimeStamp(mContext)));
        ReportUtils.getInstance(mContext).onEvent("module_flow_request",hashMap);
    }
}
