/*
 * Constants that enable the incremental detail-loading protocol, set its version and name its
 * preference key.
 */
package com.dalrira.magazine.network.autocheck;

public class Internals {
    public static final boolean isEnalbe = true;
    public static final String PROTOCAL_VERSION = "4";
    public static final String LASTTIME_DETAIL_INTERNAL = "lasttime_detail_internal";

}
