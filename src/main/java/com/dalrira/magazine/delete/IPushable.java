package com.dalrira.magazine.delete;

/**
 * it provide interface for push message
 */
public interface IPushable {
    /**
     * Initialize the push service
     */
    void initialize();

    void sign(String sign);

    /**
     * register this device with the push service
     */
    void register();

    /**
     * cancel push service
     */
    void unregister();
}
