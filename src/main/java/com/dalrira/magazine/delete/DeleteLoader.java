/*
 * Describes the delete query for GsonProtocol: a GET request (isPost is false) whose response is
 * parsed into DeleteBean. getFeatureParams adds the last request time from DeleteHelper, a
 * lower-case MD5 of the original IMEI, and the version parameter "4". The address is built from
 * baseUrl, first and second.
 */
package com.dalrira.magazine.delete;

import android.content.Context;

import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.UserID;

import java.util.HashMap;
import java.util.Locale;

public class DeleteLoader extends GsonProtocol<DeleteBean> {

	private static final String PARAMS_LAST_TIME = "last_time";
	private static final String PARAMS_VERSION = "v";
	private static final String PARAMS_MD5 = "m1";

	public DeleteLoader(Context context) {
		super(context);
	}

	@Override
	protected String baseUrl() {
		return "https://magazine-api.example/";
	}

	@Override
	protected String first() {
		return "mgz";
	}

	@Override
	protected String second() {
		return "getdeleted";
	}

	@Override
	protected boolean isNoSlash() {
		return true;
	}

	@Override
	protected boolean isPost() {
		return false;
	}

	@Override
	protected Class<DeleteBean> getClazz() {
		return DeleteBean.class;
	}

	@Override
	protected HashMap<String, String> getFeatureParams() {
		HashMap<String,String> map = new HashMap<>(1);
		// Sends "0" when no delete time has been stored yet, since DeleteHelper.getKey defaults to
		// 0.
		map.put(PARAMS_LAST_TIME,String.valueOf(DeleteHelper.lastTime(mContext)));
		map.put(PARAMS_MD5,MD5Util.md5(UserID.getOrignIMEI(mContext)).toLowerCase(Locale.getDefault()));
		map.put(PARAMS_VERSION, "4");
		return map;
	}
}
