/*
 * Sends one Event through the ReportUtils singleton, choosing the onEvent overload by which
 * optional parts the event holds.
 */
package com.dalrira.magazine.network.report;

import android.content.Context;

import com.dalrira.magazine.utils.NLog;

public class EventReporter {

    private static final String TAG = "EventReporter";
    private static final boolean DEBUG = true;

    public static void report(Context context, Event event){

        if(context == null || event == null) {
            return;
        }

        ReportUtils reportUtils = ReportUtils.getInstance(context);
        if(DEBUG){
            NLog.d(TAG ,"report " + event);
        }

        // Attributes take priority: when any exist, label and count are dropped. Otherwise a count
        // is sent with or without its label, and a bare id is sent last.
        if(event.hasAttrs()) {
            reportUtils.onEvent(event.id, event.attrs);
        }else if(event.hasAcc()){

            if(event.hasLabel()){
                reportUtils.onEvent(event.id, event.label, event.acc);
            }else{
                reportUtils.onEvent(event.id, event.acc);
            }
        }else{
            reportUtils.onEvent(event.id);
        }
    }
}
