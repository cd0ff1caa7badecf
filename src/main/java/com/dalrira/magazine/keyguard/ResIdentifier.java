/*
 * Resolves resource ids by name at run time through Resources.getIdentifier, looking in the stored
 * context's own package. init must run before any lookup, or getResourceId throws
 * IllegalStateException; each typed getter forwards its ResType.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dalrira.magazine.utils.Log;

public class ResIdentifier {
	private static final String TAG = "ResIdentifier";
	/**
	 * Filled lazily on the first lookup and then reused for the life of the process.
	 */
	private static String mPackageName = "";
	private static Context applicationContext = null;
	/**
	 * Each constant's name, lowercased, is the resource type string passed to getIdentifier; for
	 * example, DIMEN becomes dimen.
	 */
	private enum ResType{
		LAYOUT,
		ID,
		DRAWABLE,
		STYLE,
		STRING,
		COLOR,
		DIMEN,
		RAW,
		ANIM,
		MENU,
	}

	public static void init(Context context) {
		applicationContext = context;
	}
	
	/**
	 * A missing name is logged and its id returned as is, which getIdentifier reports as 0, so
	 * callers must check for a non-positive result.
	 */
	public static int getResourceId(ResType type, String name){
		if(applicationContext == null){
			throw new IllegalStateException("Not initialized");
		}
		Resources res = applicationContext.getResources();
		if(TextUtils.isEmpty(mPackageName)){
			mPackageName = applicationContext.getPackageName();
		}
		int resid = res.getIdentifier(name, type.toString().toLowerCase(), mPackageName); 
		if(resid <= 0){
			Log.d(TAG, "Get Resource ID Fail:(packageName="+mPackageName+" type="+type+" name="+name);
		}
		return resid;
	}

    public static int getLayout(String typename){
        return getResourceId(ResType.LAYOUT, typename);
    }

    public static int getId(String typename){
        return getResourceId(ResType.ID, typename);
    }

    public static int getDrawable(String typename){
        return getResourceId(ResType.DRAWABLE, typename);
    }

    public static int getStyle(String typename){
        return getResourceId(ResType.STYLE, typename);
    }

    public static int getString(String typename){
        return getResourceId(ResType.STRING, typename);
    }

    public static int getColor(String typename){
        return getResourceId(ResType.COLOR, typename);
    }

    public static int getDimen(String typename){
        return getResourceId(ResType.DIMEN, typename);
    }

    public static int getRaw(String typename){
        return getResourceId(ResType.RAW, typename);
    }

	public static int getAnim(String typename){
		return getResourceId(ResType.ANIM, typename);
	}

	public static int getMenu(String typename){
		return getResourceId(ResType.MENU, typename);
	}
}
