/*
 * Base broadcast receiver that hands each broadcast to an overridable hook, logging instead of
 * rethrowing any exception the hook throws.
 */
package com.dalrira.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QKBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "kg_BroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			onQKReceive(context, intent);
		}catch(Exception e){
			Log.d(TAG, "onReceive e:"+e.getMessage());
		}
	}
	
    /**
     * Does nothing by default; subclasses override it and may throw freely.
     */
    protected void onQKReceive(Context context, Intent intent) throws Exception{
    	
    }

}
