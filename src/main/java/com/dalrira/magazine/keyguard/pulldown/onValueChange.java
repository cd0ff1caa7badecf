package com.dalrira.magazine.keyguard.pulldown;

/**
 * <p/>
 * <b>变化的回调接口</b>
 */
public interface onValueChange {
    /**
     * 变化回调
     *
     * @param value 当前值
     */
    void valueof(Object value);
}
