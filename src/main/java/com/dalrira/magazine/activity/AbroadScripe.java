/*
 * Supplies subscription data to a SubscriptionTypeActivity held only through a weak reference, so
 * each method returns early (void or null) once that activity is gone. loadData starts a
 * subscription request through Helper, and queryDb reads stored subscriptions.
 * addDefaultIfNecessary replaces an empty cache with a list parsed from a bundled asset and writes
 * that list to the database, so later queries find it.
 */
package com.dalrira.magazine.activity;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class AbroadScripe implements ISubscription {
	private static final String TAG = "AbroadScripe";
	private WeakReference<SubscriptionTypeActivity> ref;

	public AbroadScripe(SubscriptionTypeActivity activity) {
		ref = new WeakReference<>(activity);
	}

	@Override
	public void loadData() {
		if (ref.get() == null){
			return;
		}

		Helper.requestSubscribe(ref.get());
	}

	@Override
	public synchronized List<SSPbean> queryDb() {
		if (ref.get() == null){
			return null;
		}

		return MagazineManager.getInstance(ref.get()).findAllSubscription();
	}

	/**
	 * 第一次加载缓存是空的 做平时第一版一样加载本地数据
	 */
	@Override
	public synchronized List<SSPbean> addDefaultIfNecessary(List<SSPbean> cache) {
		NLog.d(TAG, "addDefaultIfNecessary cache is empty = %b", CollectionUtils.isEmpty(cache));
		// A non-empty cache is returned untouched and nothing is written to the database.
		if (!CollectionUtils.isEmpty(cache)) {
			return cache;
		}

		if (ref.get() == null){
			return null;
		}
		String json = DBUtil.readJsonArrayFromAsset(ref.get(), "abroad_default_subs_data.json");
		NLog.d(TAG, "addDefaultIfNecessary default json = %s", json);
		List<SSPbean> subsDefault = Helper.toList(json);
		Helper.insertOrUpdateDB(ref.get(),subsDefault);
		return subsDefault;
	}
}
