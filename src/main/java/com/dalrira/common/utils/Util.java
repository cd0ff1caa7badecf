/*
 * Holds int codes for button and edit-text states, and reads the id of a resource named by type
 * and name from Android's internal R class by reflection.
 */
package com.dalrira.common.utils;

public class Util{

	public final static int BUTTON_NORMAL_STATE=10;
	
	public final static int BUTTON_HIGHLIGHT_STATE=11;
	
	public final static int BUTTON_WARNING_STATE=12;
	
	public final static int BUTTON_INVALID_STATE=13;
	
	public final static int EDITTEXT_DEfAULT_STATE=0;
	
	public final static int EDITTEXTT_INVALID_STATE=1;

	public final static int EDITTEXT_WARNING_STATE=2;

	/**
	 * 获取Android隐藏的系统资源文件
	 * @param resType 父类名
	 * @param resName 资源文件名（在R中定义的名字）
	 * @return
	 */
	public static int getAndroidInternalResId(String resType, String resName) {
		// Returned as 0 when loading the class, reading the field or parsing its value throws.
		int resId = 0;
		try {			
			Class clazz = Class.forName("com.android.internal.R$" + resType);
			resId = Integer.parseInt(clazz.getField(resName).get(clazz).toString());			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

}
