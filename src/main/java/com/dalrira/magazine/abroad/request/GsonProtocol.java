/*
 * Base class for typed HTTP requests. A subclass supplies the response class, two request
 * identifiers, feature parameters and, optionally, a body, and load turns these into one request
 * queued on the shared OkHttp manager. load first checks the mobile-data gate. getUrl then picks
 * the address: a preset absolute URL wins, otherwise POST goes through UrlUtil.getUrl and GET
 * through UrlUtil.API_URL with a common parameter map. The host comes from the stored domain_url
 * preference or a country-based default, and the parsed object or an error text reaches the
 * caller's OnCompleteCallback.
 */
package com.dalrira.magazine.abroad.request;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.network.UrlUtil;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.network.http.OkHttpResultCallback;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ParamHoler;
import com.dalrira.magazine.utils.UserID;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class GsonProtocol<T> {
	private static final String TAG = "HTTP:GsonProtocol";
	protected static final String CHINA_URL = "https://cn.content.example/";
	protected static final String ABROAD_URL = "https://intl.content.example/";
	protected String mUrl;
	/**
	 * When non-empty it is used as is, so baseUrl, the identifiers and all query parameters are
	 * skipped.
	 */
	protected String mAbsoluteUrl;

	public Context mContext;

	public GsonProtocol(Context context) {
		mContext = context;
	}

	public interface OnCompleteCallback {
		/**
		 * On success the second argument is the parsed T; on failure it is an error message
		 * String, which may be null when an exception had no message.
		 */
		void onComplete(boolean success, Object t);
	}

	/**
	 * If network use is not allowed it returns without calling the callback at all, so a caller
	 * must not rely on onComplete always arriving. Any exception thrown while building or queueing
	 * the request becomes a failure callback.
	 */
	public void load(OnCompleteCallback callback) {
		if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()) {
			NLog.d(TAG, "load network disabled!");
			return;
		}

		try {
			loadFromNet(callback);
		} catch (Exception e) {
			callback.onComplete(false,e.getMessage());
			NLog.printStackTrace(e);
		}
	}

	/**
	 * Default null body, handed to the manager unchanged; subclasses override it to send form
	 * fields.
	 */
	protected Map<String, String> getBodyParams() {
		return null;
	}

	private void loadFromNet(final OnCompleteCallback callback) throws Exception {
		String url = getUrl();
		NLog.d(TAG, "loadFromNet baseUrl = %s",url);
		// The method code follows isPost, and getClazz tells the result callback which type to
		// parse the response into.
		Map<String, String> params=getBodyParams();
		// request method: 1 = POST, 0 = GET
		OkHttpManager.getInstance().equeueRequest(isPost() ? 1 : 0, url, params, new OkHttpResultCallback<T>(getClazz()) {
			@Override
			public void onSuccess(T t) {
				NLog.d(TAG, "loadFromNet onSuccess t = " + t);
				// Both async paths check for a null callback before use.
				if (callback != null) {
					callback.onComplete(true,t);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onComplete(false,errorMsg);
				}
			}
		});
	}
	private String getUrl() throws Exception {
		String url;
		if (!TextUtils.isEmpty(mAbsoluteUrl)){
			url = mAbsoluteUrl;
		} else if (isPost()) {
			url = UrlUtil.getUrl(mContext, baseUrl(), this.first(), this.second(), Settings.getScreenSize(mContext), null, this.getFeatureParams(),isNoSlash());
		} else {
			url = UrlUtil.API_URL(baseUrl(),getCommonParams(), isNoSlash());
		}
		return url;
	}
	/**
	 * Builds the GET query map. t is Unix seconds, so 12345678 ms gives "12345". mcc is added only
	 * when positive, and the language and country codes only when non-null. Feature parameters go
	 * in last, so a feature key such as "a" or "t" overrides the common value.
	 */
	private HashMap<String, String> getCommonParams() {
		HashMap<String, String> params = new HashMap<>();

		params.put("a", first());
		params.put("c", second());
		params.put("v", UrlUtil.API_screen_v);
		params.put("t", System.currentTimeMillis() / 1000 + "");
		params.put("channel", Settings.getChanel());
		String product = UserID.brand + "." + UserID.model;
		params.put("product", product);
		params.put("size", Settings.getScreenSize(mContext));
		params.put("version", Settings.SDK_VERSION);
		int mcc = CommonUtil.getMcc(mContext);
		if (mcc > 0) {
			params.put("mcc", mcc+ "");
		}

		String languageCode = CommonUtil.getLanguageCode(mContext);
		if (languageCode != null) {
			params.put("language_code", languageCode);
		}

		String countryCode = CommonUtil.getCountryCode(mContext);
		if (countryCode != null) {
			params.put("country_code", countryCode);
		}

		HashMap<String, String> featureParams = this.getFeatureParams();
		if (featureParams != null && !featureParams.isEmpty()) {
			params.putAll(featureParams);
		}

		return params;
	}

	/**
	 * An empty stored country code selects CHINA_URL. Otherwise the match is case-insensitive, so
	 * "CN" gives CHINA_URL and "us" gives ABROAD_URL.
	 */
	private String defaultUrl() {
		String countryCode = ParamHoler.getInstance().getCountryCode(mContext);
		if (TextUtils.isEmpty(countryCode)){
			return CHINA_URL;
		}

		return !countryCode.toLowerCase().equals("cn") ? ABROAD_URL : CHINA_URL;
	}

	/**
	 * Opens the preference store on every call. The log reads domain_url with an empty default, so
	 * it shows nothing when unset, while the returned value falls back to defaultUrl.
	 */
	protected String baseUrl(){
		DPreference dp = new DPreference(mContext, "com.dalrira.magazine_preferences");
		Log.d(TAG, "baseUrl:"+dp.getPrefString("domain_url", ""));
		return dp.getPrefString("domain_url", defaultUrl());
	}

	protected abstract Class<T> getClazz();

	protected abstract String first();

	protected abstract String second();

	/**
	 * POST unless a subclass overrides it; this also selects which URL builder getUrl uses.
	 */
	protected boolean isPost() {
		return true;
	}

	protected boolean isNoSlash() {
		return false;
	}

	protected abstract HashMap<String, String> getFeatureParams();

	/**
	 * Cancels whatever call the shared manager reports as current, unless it is already cancelled.
	 */
	protected void cancel() {
		Call call = OkHttpManager.getInstance().getRequestCall();
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
	}
}
