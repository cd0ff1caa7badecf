/*
 * Service call reporting success as a boolean: true when the reply's error code is zero, false
 * when no reply arrives.
 */
package com.welvelix.android.api;

import android.content.Context;
import android.os.Bundle;

class UnregisterTask extends XmppSdk.ServiceCallTask
{
	final XmppFuture future;
	
	UnregisterTask(XmppSdk sdk, Context context, String taskName, Bundle params, XmppFuture callback, XmppFuture future) {
		sdk.super(context, taskName, params, callback);
		this.future = future;
	}
	
	@Override
	protected void onFailure() {
		this.future.setResult(Boolean.valueOf(false));
	}
	
	@Override
	public void onResult(Bundle result) {
		// Bundle.getInt returns 0 for an absent key, so a reply with no "error" entry counts as
		// success.
		int error = result.getInt("error");
		this.future.setResult(Boolean.valueOf(error == 0));
	}
}
