/*
 * Service call whose outcome is one string value read from the reply bundle under a chosen key; a
 * missing reply or missing key completes the future with null.
 */
package com.welvelix.android.api;

import android.content.Context;
import android.os.Bundle;

class RegisterTask extends XmppSdk.ServiceCallTask
{
	final String resultKey;
	final XmppFuture future;
	
	RegisterTask(XmppSdk sdk, Context context, String taskName, Bundle params, XmppFuture callback, XmppFuture future, String resultKey) {
		sdk.super(context, taskName, params, callback);
		this.future = future;
		this.resultKey = resultKey;
	}
	
	@Override
	protected void onFailure() {
		this.future.setResult(null);
	}
	
	@Override
	public void onResult(Bundle result) {
		// With register's key "clientid", a reply lacking that entry yields null here.
		String value = result.getString(this.resultKey);
		this.future.setResult(value);
	}
}
