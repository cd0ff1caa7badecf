package com.dalrira.magazine.engine;

/**
 * Work that TimeManager.myTimer runs once a day.
 */
public interface MyTimerTask {
    void schedule();
}
