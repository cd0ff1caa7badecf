package com.dalrira.magazine.keyguard.advert;

/**
 * Action for one kind of ad, run with the clicked item.
 */
public interface IType<T> {
    public void show(T object);
}
