/*
 * Abstract base for the keyguard states: each subclass implements the transitions to the six
 * views, click handling and reset. They drive the views through a shared StateContext, which
 * setContext sets and release clears.
 */
package com.dalrira.magazine.keyguard.state;

import androidx.annotation.Nullable;

/** 状态基类，负责管理不同的锁屏状态 */
public abstract class BaseKeyguardState {

    /** 上下文，用来控制view */
    @Nullable
    StateContext mStateContext;

    /** 切换到时间视图 */
    public abstract void toTimeState();

    /** 切换到工具菜单视图 */
    public abstract void toToolState();

    /** 切换到编辑视图 */
    public abstract void toEditState();

    /** 切换到墙纸视图 */
    public abstract void toWallpaperState();

    /** 切换到简介视图 */
    public abstract void toIntroState();

    /** 切换到广告视图 */
    public abstract void toAdvertState();

    /** 处理点击事件 */
    public abstract boolean handleClick();

    /** 当前视图恢复到初始状态 */
    public abstract void initState();

    /** 保存上下文 */
    public void setContext(StateContext stateFragment) {
        this.mStateContext = stateFragment;
    }

    /** 清理释放当前状态资源 */
    public void release() {
        // After release, the transitions of the shown subclasses find a null context and only log.
        mStateContext = null;
    }

    public abstract String getName();
}
