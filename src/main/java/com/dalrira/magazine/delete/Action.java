/*
 * Base class for a pushed command. It reads one device value (channel, IMEI or model) and checks
 * whether that value appears in the bean's value list. Only on a match does it pass the bean's
 * action string to the subclass's action method. doAction is the entry point, and subclasses may
 * override isInValues to change how matching works.
 */
package com.dalrira.magazine.delete;

import android.content.Context;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.utils.NLog;
import com.welvelix.android.api.StringUtils;

import java.util.List;

public abstract class Action implements IValue {

	/**
	 * 动作实体的父类，主要定义动作的一些通用方法
	 * 比如如何处理取值，怎么样判断本机是否在定义的范围内，执行什么动作由子类实现
	 */

	private static final String TAG = "Action";

	/**
	 * Supplies the match type, the accepted values and the action string; it is set once in the
	 * constructor.
	 */
	private PushBean mBean;
	protected Context mContext;

	public Action(Context context,PushBean bean){
		this.mContext = context;
		this.mBean = bean;
	}

	/**
	 * 通过type取得当前的值，然后与配置比对
	 * @param type 取值的类型
	 */
	@Override
	public String valueOf(String type) {
		// Returns null for an empty type and for any type other than the three handled below, so
		// callers treat null as no value.
		if(StringUtils.isEmpty(type)){
			return null;
		}

		// 定义获取值的属性，一共有三个
		switch (type){
			case Contants.TYPE.TYPE_CHANNEL: {
				return PushHelper.getChannel(mContext);
			}

			case Contants.TYPE.TYPE_IMEI: {
				return PushHelper.getIMEI(mContext);
			}

			case Contants.TYPE.TYPE_MODEL: {
				return PushHelper.getModel();
			}

			default:
				break;
		}
		return null;
	}

	/**
	 * 此方法主动去取当前配置的类型，并从这个类型中取出配置的值，如果恰好有当前设备的数据
	 * 则返回true，否则返回false
	 */
	protected boolean isInValues() {
		String type = mBean.type;
		if(StringUtils.isEmpty(type)){
			NLog.w(TAG,"Can not find type");
			return false;
		}
		// Unknown types are rejected here with a warning before valueOf is called, so a wrong type
		// never reaches the list check.
		if(!StringUtils.equals(type,Contants.TYPE.TYPE_MODEL) && !StringUtils.equals(type,Contants.TYPE.TYPE_CHANNEL) && !StringUtils.equals(type,Contants.TYPE.TYPE_IMEI)){
			NLog.w(TAG,"Can not support this type = %s",type);
			return false;
		}

		String desValue = valueOf(type);
		List<String> value = mBean.value;
		// An empty device value or an empty list counts as no match. The match itself is exact,
		// case-sensitive List.contains, so "Abc" does not match "abc".
		if(StringUtils.isEmpty(desValue) || CollectionUtils.isEmpty(value)){
			NLog.w(TAG,"value is null or list is null! %b:%b",StringUtils.isEmpty(desValue),
					CollectionUtils.isEmpty(value));
			return false;
		}
		boolean contains = value.contains(desValue);
		if(!contains){
			for(String s:value){
				NLog.w(TAG,"%s ==== %s ",s,desValue);
			}
		}
		return contains;
	}

	/**
	 * Runs the subclass action only when the device matches and the action string is non-empty;
	 * otherwise it logs and returns.
	 */
	public void doAction() {
		boolean match = isInValues();
		NLog.d(TAG,"doAction isMatch = %b",match);
		if(!match){
			NLog.w(TAG,"delete targets  is not match cur phone! ");
			return;
		}
		String action = mBean.action;
		if(StringUtils.isEmpty(action)){
			NLog.w(TAG,"Action is error!");
			return;
		}

		action(mContext,action);
		action.equalsIgnoreCase(Contants.ACTION.ACTION_DELETE);
	}

	/**
	 * 具体的执行什么操作由子类去实现
	 * @param action 要执行的动作
	 */
	abstract void action(Context context, String action);
}
