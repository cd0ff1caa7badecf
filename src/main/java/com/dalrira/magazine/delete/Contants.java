/*
 * Holds shared constants: the action strings that Action subclasses dispatch on, the device value
 * types matched by Action.valueOf, and integer result codes.
 */
package com.dalrira.magazine.delete;

public class Contants {

	public static final String APPID = "YOUR_APP_ID";
	public static final String CLIENT_ID = "client_id";
	public static final String ACTION_NOTIFICATION = "com.welvelix.action.NOTIFICATION." + APPID;

	private Contants(){

    }
    public interface ACTION{
		String ACTION_DELETE = "delete";
		String ACTION_CLEAR = "clear";
    }

    public interface CODE{
		int TIME_FUSHU = -1;
		int TIME_SBIGERE = -2;
		int TIME_GUOQI = -3;
		int TASK_RUNED = -4;
		int ERROR_EVALUATE = -5;
		int TASK_ID_ERROR = -6;

		int TASK_EXIST = 0;
		int TASK_ADD = 1;
    }


	/**
	 * Only these three types are accepted by Action.isInValues; any other type makes the match
	 * fail.
	 */
	public interface TYPE{
		String TYPE_CHANNEL = "channel";
		String TYPE_IMEI = "imei";
		String TYPE_MODEL = "model";
	}
}
