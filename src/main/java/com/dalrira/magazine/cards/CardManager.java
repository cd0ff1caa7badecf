/*
 * Fetches the lock-screen card order from the server and stores it when smart lock screen mode is
 * on. getWebCardOrder reports a request event and loads a CardOrder through CardOrderProtocol. It
 * compares the order's timestamp with the one CardOrderHelper saved, to report a changed or
 * unchanged event, then sorts the items, saves them and broadcasts ACTION_CARD_UPDATE. Any other
 * result reports a failure event and sends no broadcast. All events go to ReportUtils under the
 * one name module_flow_request, told apart by their map key.
 */
package com.dalrira.magazine.cards;

import android.content.Context;
import android.content.Intent;

import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.been.CardOrder;
import com.dalrira.magazine.network.CardOrderProtocol;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.util.Collections;
import java.util.HashMap;

public class CardManager {
    private static String TAG = "CardManager";
    /**
     * Action of the broadcast sent once a fetched order has been saved; receivers must register
     * for this exact string.
     */
    public static final String ACTION_CARD_UPDATE = "action_card_update";

    private Context mContext;

    public CardManager(Context context) {
        this.mContext = context;
    }
    public void getWebCardOrder() {
        // When smart lock screen mode is off, nothing is requested or reported.
        if (!QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            return;
        }
        CardOrderProtocol protocol = new CardOrderProtocol(mContext);
        Log.d(TAG, "getWebCardOrder()");
        // The request event is reported before loading and carries the timestamp of the last
        // stored order, or 0 if none was stored.
        eventRequest();
        protocol.load(new GsonProtocol.OnCompleteCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object result) {
                Log.d(TAG, "getWebCardOrder().result = " + result);

                if(result instanceof CardOrder){
                    CardOrder cardOrder = (CardOrder) result;
                    // Any differing timestamp counts as changed: saved 0 and server 1700 reports
                    // success_changed with 1700. The comparison must come before updateCardOrder,
                    // which may overwrite the saved timestamp.
                    if(CardOrderHelper.getCardOrderTimeStamp(mContext)!=((CardOrder) result).timestamp){
                        eventSuccessChanged(cardOrder);
                    }else{
                        eventSuccessUnchanged(cardOrder);
                    }
                    // Sorting uses CardItem's natural ordering, so the saved comma list follows
                    // it; a null list is passed on unsorted.
                    if (cardOrder.data != null) {
                        Collections.sort(cardOrder.data);
                    }
                    CardOrderHelper.updateCardOrder(mContext,cardOrder);
                    // The broadcast follows the save even when no valid item was stored and the
                    // previous order was kept.
                    sendSuccessBroadcast();
                }else{
                    eventFail();
                }

            }
        });
    }
    private void sendSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CARD_UPDATE);
        mContext.sendBroadcast(intent);
        Log.d(TAG,"sendSuccessBroadcast");
    }
    private void eventRequest(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("request", String.valueOf(CardOrderHelper.getCardOrderTimeStamp(mContext)));
        ReportUtils.getInstance(mContext).onEvent("module_flow_request",hashMap);
    }
    private void eventSuccessChanged(CardOrder cardOrder){
        Log.d(TAG,"eventSuccessChanged SUCCESS_CHENGED");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("success_changed", String.valueOf(cardOrder.timestamp));
        ReportUtils.getInstance(mContext).onEvent("module_flow_request",hashMap);
    }
    private void eventSuccessUnchanged(CardOrder cardOrder){
        Log.d(TAG,"eventSuccessUnchanged SUCCESS_UNCHENGED");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("success_unchanged", String.valueOf(cardOrder.timestamp));
        ReportUtils.getInstance(mContext).onEvent("module_flow_request",hashMap);
    }
    private void eventFail(){
        Log.d(TAG,"eventFail FAIL");
        ReportUtils.getInstance(mContext).onEvent("module_flow_request","fail",1);
    }
}
