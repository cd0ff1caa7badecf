/*
 * Maps the SIM operator code to a SimOperator constant through a fixed table; the class cannot be
 * instantiated, since its constructor throws.
 */
package com.dalrira.magazine.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
   * 运营商信息
   */
  public enum SimOperator{
    /**
     * 未知
     */
    UNKNOWN,
    /**
     * 中国移动
     */
    CHINA_MOBILE,
    /**
     * 中国电信
     */
    CHINA_TELECOM,
    /**
     * 中国联通
     */
    UNICOM
  }
  private PhoneUtils() {
    throw new UnsupportedOperationException("u can't instantiate me...");
  }

  /**
   * 通过mnc判断运营商
   */
  public static SimOperator getSimOperatorByMnc(Context context){
    TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    // getSimOperator gives the MCC and MNC as one digit string; a null, empty or unlisted code
    // falls through to UNKNOWN.
    String operator = telMgr.getSimOperator();
    if(operator!=null){
      switch (operator) {
        case "46000":
        case "46002":
        case "46007":
        case "46020":
          //中国移动
          return SimOperator.CHINA_MOBILE;
        case "46001":
        case "46006":
        case "46009":
          //中国联通
          return SimOperator.UNICOM;
        case "46003":
        case "46005":
        case "46011":
          //中国电信
          return SimOperator.CHINA_TELECOM;
      }
    }
    return SimOperator.UNKNOWN;
  }
}
