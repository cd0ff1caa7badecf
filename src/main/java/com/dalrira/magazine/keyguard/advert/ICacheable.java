package com.dalrira.magazine.keyguard.advert;

/**
 * Stores one value of type T. Both calls may throw.
 */
public interface ICacheable<T> {
    public boolean put(T t) throws Exception;

    public T get() throws Exception;
}
