/*
 * View contract typed by its presenter, which is handed in through setPresenter.
 */
package com.dalrira.magazine.activity.base;

public interface BaseView<T extends BasePresenter> 
{
    void setPresenter(T presenter);
}
