/*
 * Builds request URLs for the server API: the a and c values become path segments after the base
 * address, and the other parameters go into a query string sorted by key. The signing builders
 * concatenate Settings.API_SEC, then each sorted key followed by its value, then API_SEC again,
 * take the lowercase MD5 of that, and append it as sign. The Context-taking getUrl overloads
 * gather version, channel, device and locale values from Settings and UserID, merge any caller
 * featureParams, and pass the map to API_URL or GetImgPro_URL. The noSlash variants post-process
 * the finished URL.
 */
package com.dalrira.magazine.network;

import android.content.Context;

import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.magazine.utils.Values;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UrlUtil {
	
    /**
     * Sent as the v parameter by both Context-based getUrl paths; since it is a non-final static,
     * assigning it changes every URL built afterwards.
     */
    public static String API_screen_v = "3";
	
	/**
	 * 构造URL
	 * 说明：将a、c拼接为URL路径，不生成签名
	 * @param API
	 * @param a
	 * @param c
	 * @return
	 * @throws Exception 
	 */
	public static String getUrl(String API,String a, String c) throws Exception {
		HashMap<String, String> script = new HashMap<String, String>();
		script.put("a",a);
		script.put("c",c);
		List<String> singList = new ArrayList<String>();
		singList.addAll(script.keySet());
		Collections.sort(singList);
		String Url = API;
		String C = "";
		String A = "";
		boolean mark = true;
		for (int j = 0; j < singList.size(); j++) {
			if(singList.get(j).equals("c")){
				C = URLEncoder.encode(script.get(singList.get(j)))+"/";
			}else if(singList.get(j).equals("a")){
				A = URLEncoder.encode(script.get(singList.get(j)))+"/";
			}else{
				if(mark){
					mark=false;
					Url = Url + "?";
				}else{
					Url = Url + "&";
				}
				Url = Url + URLEncoder.encode( script.get(singList.get(j)));
			}
		}
		Url = Url+A+C;
		return Url;
	}
	/**
	 * 构造URL
	 * 说明：根据API_SEC、typelist、size用MD5 32位生成签名 
	 * @param API
	 * @param size
	 * @param typelist
	 * @return
	 * @throws Exception 
	 */
	public static String getUrl(Context mContext,String API,String a, String c,
								String size,String typelist) throws Exception {
		// Passes null featureParams, so only the built-in parameters are sent and signed.
		return getUrl(mContext, API, a, c, size, typelist, null);
	}

	public static String getUrl(Context mContext,String API,String a, String c,
								String size,String typelist,HashMap<String, String> featureParams) throws Exception {
		HashMap<String, String> script = new HashMap<String, String>();
		script.put("a",a);
		script.put("c",c);
	      script.put("v", API_screen_v);
	      // Whole seconds since the epoch, e.g. 12345 ms gives "12", so URLs built within the same
	      // second carry the same t.
	      script.put("t", (System.currentTimeMillis() / 1000) + "");
	      script.put("channel",Settings.getChanel()); // 渠道ID
	      script.put("product", UserID.brand + "." + UserID.model);
	      
	      int mcc = Settings.getMcc(mContext);
	      // mcc is added only when positive; zero or a negative value keeps the key out of both
	      // the query and the signature.
	      if(mcc > 0){
	          script.put("mcc", mcc+"");
	      }
	      if(Settings.LanguageCode != null){
	          script.put("language_code", Settings.LanguageCode); //国家区域语言代码
	      }
	      if(Settings.CountryCode != null){
	          script.put("country_code", Settings.CountryCode); //国家区域代码
	      }		
	      // Merged last, so a featureParams key that matches a built-in one, such as t or channel,
	      // replaces that value.
	      if (featureParams != null) {
	          script.putAll(featureParams);
	      }
		
	    // size and typelist are not map entries here; API_URL signs them but does not write them
	    // into the query.
	    String Url = API_URL(API,script,size,typelist);
		return Url;
	}

	public static String getUrl(Context mContext,String API,String a, String c,
								String size,String typelist,HashMap<String, String> featureParams,boolean noSlash) throws Exception {
		// The slash is dropped after signing, and the sign does not cover the path, so it stays
		// valid.
		return noSlash(getUrl(mContext, API, a, c, size, typelist, featureParams), noSlash);
	}

	//获取更新、图片接口
	public static String getUrl(String API,String a, String c,String size,String typelist,Context mContext) throws Exception{
		return getUrl(API, a, c, size, typelist, null, mContext);
	}

	public static String getUrl(String API,String a, String c,String size,String typelist,HashMap<String, String> featureParams,Context mContext) throws Exception{
		 // Unlike the other Context overload, size is a map entry here, so it reaches the query as
		 // well as the signature; only typelist is signed without being sent.
		 HashMap<String, String> script = new HashMap<String, String>();
	     script.put("a", a);
	     script.put("c", c);
	     script.put("v", API_screen_v);
	     script.put("version", Settings.SDK_VERSION);
	     script.put("os_ver", UserID.os_ver);
		 // m1 carries the lowercase MD5 of the value from UserID.getOrignIMEI rather than that
		 // value itself.
		 script.put("m1", MD5Util.md5( UserID.getOrignIMEI(mContext)).toLowerCase(Locale.getDefault())); // IMEI的MD5
	     script.put("oversea", Settings.OVERSEA);//海外
	     script.put("size", size);
	     script.put("autoupdate", Values.AUTOUPDATE + "");
	     script.put("channel",Settings.getChanel()); // 渠道ID
	     script.put("product", UserID.brand + "." + UserID.model);
	     
	      int mcc = Settings.getMcc(mContext);
	      if(mcc > 0){
	          script.put("mcc", mcc+"");
	      }
	      if(Settings.LanguageCode != null){
	          script.put("language_code", Settings.LanguageCode); //国家区域语言代码
	      }
	      if(Settings.CountryCode != null){
	          script.put("country_code", Settings.CountryCode); //国家区域代码
	      }
	      if (featureParams != null) {
	          script.putAll(featureParams);
	      }
	      
	     String Url = GetImgPro_URL(API, script,typelist);

		return Url;
	}	
    /**
     * 构造URL
     * 说明：根据API_SEC及全部参数用MD5 32位生成签名 
     * @param API
     * @param script
     * @return
     * @throws Exception 
     */
    public static String API_URL(String API,HashMap<String, String> script) throws Exception {

        // Keys are sorted in natural String order so the signature string does not depend on
        // HashMap iteration order; a and c are signed but become path segments rather than query
        // pairs.
        List<String> singList = new ArrayList<String>();
        singList.addAll(script.keySet());
        Collections.sort(singList);
        String Url = API;
        String secret = Settings.API_SEC;
        String C = "";
        String A = "";
        boolean mark = true;
        for (int i = 0; i < singList.size(); i++) {
            // Grows API_SEC + k1v1 + k2v2 … in sorted key order, with no separators.
            secret += singList.get(i) + script.get(singList.get(i));
            if(singList.get(i).equals("c")){
                C = URLEncoder.encode(script.get(singList.get(i)))+"/";
            }else if(singList.get(i).equals("a")){
                A = URLEncoder.encode(script.get(singList.get(i)))+"/";
            }else{
                if(mark){
                    mark=false;
                    Url = Url + "?";
                }else{
                    Url = Url + "&";
                }
                Url = Url + singList.get(i) + "=" + URLEncoder.encode(script.get(singList.get(i)));
            }
        }
        // Example: a=mgz, c=list, t=5 give the MD5 of API_SEC + "amgz" + "clist" + "t5" + API_SEC.
        secret = MD5Util.md5(secret + Settings.API_SEC).toLowerCase(Locale.getDefault());
        Url += "&sign=" + secret;
        Url = Url.substring(0, Url.indexOf("?")) +A+C +Url.substring(Url.indexOf("?"), Url.length());

        return Url;
    }

    public static String API_URL(String API,HashMap<String, String> script,boolean noSlash) throws Exception {
        return noSlash(API_URL(API, script), noSlash);
    }

    /**
     * Drops the "/" that ends the a/c path, e.g. "mgz/getdeleted/?t=1" gives "mgz/getdeleted?t=1".
     */
    private static String noSlash(String url, boolean noSlash) {
        // The pattern is a regex, so "?" is escaped; only the first "/?" is replaced, which is the
        // one ending the path as long as API contains none.
        return noSlash ? url.replaceFirst("/\\?", "?") : url;
    }

    /**
     * Signs with API_SEC + key + API_SEC; the parameters themselves go in the POST body.
     */
    public static String getSignedUrlByPost(String API, String first, String second, String key) throws Exception {
        // Only key is wrapped in the secret, so first and second are neither signed nor
        // URL-encoded.
        String sign = MD5Util.md5(Settings.API_SEC + key + Settings.API_SEC).toLowerCase(Locale.getDefault());
        return API + first + "/" + second + "/?sign=" + sign;
    }
	/**
	 * 构造URL
	 * 说明：根据API_SEC、typelist、size用MD5 32位生成签名 
	 * @param API
	 * @param size
	 * @param typelist
	 * @return
	 * @throws Exception 
	 */
	public static String API_URL(String API,HashMap<String, String> script,String size,String typelist) throws Exception {
		// The signing map is a copy, so the caller's map is unchanged; typelist and size override
		// any script entries with those keys, but only in the signature.
		HashMap<String, String> singscript = new HashMap<String, String>();
		singscript.putAll(script);
		singscript.put("typelist", typelist);
		singscript.put("size", size);
		
		List<String> singList = new ArrayList<String>();
		singList.addAll(singscript.keySet());
		Collections.sort(singList);
		String Url = API;
		String secret = Settings.API_SEC;
		String C = "";
		String A = "";
		boolean mark = true;
		for (int i = 0; i < singList.size(); i++) {
			secret += singList.get(i) + singscript.get(singList.get(i));
		}
		// The query is built from script alone, so typelist and size are signed but sent only if
		// script already holds them.
		List<String> list = new ArrayList<String>();
		list.addAll(script.keySet());
		Collections.sort(list);
		for (int j = 0; j < list.size(); j++) {
			if(list.get(j).equals("c")){
				C = URLEncoder.encode(script.get(list.get(j)))+"/";
			}else if(list.get(j).equals("a")){
				A = URLEncoder.encode(script.get(list.get(j)))+"/";
			}else{
				if(mark){
					mark=false;
					Url = Url + "?";
				}else{
					Url = Url + "&";
				}
				Url = Url + list.get(j) + "=" + URLEncoder.encode( script.get(list.get(j)));
			}
		}
		// The closing API_SEC makes the hashed string start and end with the secret.
		secret = MD5Util.md5(secret + Settings.API_SEC).toLowerCase(Locale.getDefault());
		Url += "&sign=" + secret;
		Url = Url.substring(0, Url.indexOf("?")) +A+C +Url.substring(Url.indexOf("?"), Url.length());

		return Url;
	}
	/**
	 * 构造URL
	 * 说明：根据API_SEC、typelist用MD5 32位生成签名 
	 * @param API
	 * @param script
	 * @param typelist
	 * @return
	 * @throws Exception 
	 */
	private static String GetImgPro_URL(String API,HashMap<String, String> script,String typelist) throws Exception {
		// Same scheme as the four-argument API_URL, but only typelist is added to the signed copy;
		// the sole caller already puts size in script.
		HashMap<String, String> singscript = new HashMap<String, String>();
		singscript.putAll(script);
		singscript.put("typelist", typelist);
		
		List<String> singList = new ArrayList<String>();
		singList.addAll(singscript.keySet());
		Collections.sort(singList);
		String Url = API;
		String secret = Settings.API_SEC;
		String C = "";
		String A = "";
		boolean mark = true;
		for (int i = 0; i < singList.size(); i++) {
			secret += singList.get(i) + singscript.get(singList.get(i));
		}
		List<String> list = new ArrayList<String>();
		list.addAll(script.keySet());
		Collections.sort(list);
		for (int j = 0; j < list.size(); j++) {
			if(list.get(j).equals("c")){
				C = URLEncoder.encode(script.get(list.get(j)))+"/";
			}else if(list.get(j).equals("a")){
				A = URLEncoder.encode(script.get(list.get(j)))+"/";
			}else{
				if(mark){
					mark=false;
					Url = Url + "?";
				}else{
					Url = Url + "&";
				}
				Url = Url + list.get(j) + "=" + URLEncoder.encode( script.get(list.get(j)));
			}
		}
		secret = MD5Util.md5(secret + Settings.API_SEC).toLowerCase(Locale.getDefault());
		Url += "&sign=" + secret;
		// The sole caller always adds keys besides a and c, such as v and version, so a "?" is
		// present for this splice.
		Url = Url.substring(0, Url.indexOf("?")) +A+C +Url.substring(Url.indexOf("?"), Url.length());

		return Url;
	}
}
