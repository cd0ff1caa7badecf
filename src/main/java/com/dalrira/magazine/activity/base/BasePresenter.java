/*
 * Presenter contract with a single start() method that takes no arguments and returns nothing.
 */
package com.dalrira.magazine.activity.base;

public interface BasePresenter
{
    void start();
}
