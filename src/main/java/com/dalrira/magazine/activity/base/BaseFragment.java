/*
 * Fragment base whose back handler returns false unless a subclass overrides onBackPressed.
 */
package com.dalrira.magazine.activity.base;

import android.app.Fragment;

public class BaseFragment extends Fragment implements IBackListener{

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
