/*
 * Action subclass that handles the "clear" action for one DeleteBean.DataBean. It deletes the
 * matching image rows, broadcasts an update, then clears the stored task id and task cache. Its
 * matching can use the target's extra list of channels instead of the default value list.
 */
package com.dalrira.magazine.delete;

import android.content.Context;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;

import java.util.List;

public class DBAction extends Action {

	private static final String TAG = "DBAction";
	private Target mTarget;
	private DeleteBean.DataBean mBean;

	public DBAction(Context context,Target target,DeleteBean.DataBean bean) {
		super(context,target);
		this.mTarget = target;
		this.mBean = bean;
	}

	@Override
	protected boolean isInValues() {
		// A null or empty extra falls back to the base list check, and a non-list extra never
		// matches. Otherwise the type must be model and the device channel must be in extra.
		// Example: type "model", extra ["a","b"] and channel "b" give true.
		if(mTarget.extra == null){
			return super.isInValues();
		}
		if(!(mTarget.extra instanceof List)){
			return false;
		}
		List array = (List)mTarget.extra;
		if(CollectionUtils.isEmpty(array)){
			return super.isInValues();
		}
		if(!mTarget.type.equals(Contants.TYPE.TYPE_MODEL)) {
			NLog.d(TAG,"Not a product-defined demand situation!");
			return false;
		}

		String value = valueOf(Contants.TYPE.TYPE_CHANNEL);
		return array.contains(value);
	}

	@Override
	protected void action(Context context,String action) {
		// Any action other than "clear" (compared ignoring case) is ignored, including "delete".
		if(!action.equalsIgnoreCase(Contants.ACTION.ACTION_CLEAR)){
			return;
		}

		DeleteHelper.deleteDb(context,mBean);
		CommonUtil.sendUpdateBroadcast(mContext,"new");
		DeleteHelper.clearCache(context);
	}
}
