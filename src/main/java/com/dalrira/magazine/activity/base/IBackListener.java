/*
 * Single-method back-press contract returning a boolean; BaseFragment returns false by default.
 */
package com.dalrira.magazine.activity.base;

public interface IBackListener {
    boolean onBackPressed();
}
