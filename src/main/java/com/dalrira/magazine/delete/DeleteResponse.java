/*
 * Callback for the delete request. On failure it clears the stored last request time, so the next
 * request sends 0. It drops any result that is not a DeleteBean and hands a valid bean to
 * HandlerResponse.
 */
package com.dalrira.magazine.delete;

import android.content.Context;

import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

public class DeleteResponse implements GsonProtocol.OnCompleteCallback {

	private static final String TAG = "DeleteResponse";
	private Context mContext;

	public DeleteResponse(Context context){
		this.mContext = context;
	}

	@Override
	public void onComplete(boolean status, Object data) {
		NLog.d(TAG,"onComplete status = %b data = %s",status,data);
		if(!status){
			NLog.w(TAG,"delete request result = %s",data);
			DeleteHelper.clearDeleteLastTime(mContext);
			return;
		}
		if(data == null || !(data instanceof DeleteBean)){
			NLog.w(TAG,"Result is null or type is not match! ");
			return;
		}

		DeleteBean bean = (DeleteBean)data;
		// HandlerResponse runs on the thread pool rather than on the thread that delivered the
		// callback.
		ThreadPoolUtil.execute(new HandlerResponse(mContext,bean));
	}
}
