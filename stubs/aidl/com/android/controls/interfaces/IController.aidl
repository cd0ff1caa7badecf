// Stand-in for the binder interface of another app's controls service (action
// com.android.ations.CONTROLS), whose .aidl no registry serves: only the call the code makes.
package com.android.controls.interfaces;

interface IController {
    void setAlpha(String key, float alpha);
}
