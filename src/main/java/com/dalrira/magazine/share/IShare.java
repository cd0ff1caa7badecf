/*
 * Declares six no-argument void methods with no default bodies, so every concrete implementing
 * class must define all six.
 */
package com.dalrira.magazine.share;

public interface IShare
{
    public void onBackPressed();
    public void dismissShareLayout();
    public void dismissScreenShotUI();
    public void exitScreenshotMode();
    public void deleteShareUriAndFilePath();
    public void collapseStatusBar();
}
