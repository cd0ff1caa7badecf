/*
 * Shows the favourites list as one full-screen fragment in an activity with no title bar. The
 * fragment is looked up by tag before one is created, and back presses go to it first and reach
 * the default handling only when it does not consume them.
 */
package com.dalrira.magazine.activity.favorite;

import android.os.Bundle;
import android.view.Window;

import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.base.IBackListener;

public class FavoriteListActivity extends QKActivity {
    private IBackListener mBackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list_layout);

        String tag = "FavoriteListFragment";
        // After recreation the fragment already exists under this tag; reusing it prevents a
        // second copy from being added.
        FavoriteListFragment fragment = (FavoriteListFragment) getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = FavoriteListFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.activity_favorite_list_fl, fragment,tag).commit();
        }
        // Relies on FavoriteListFragment implementing IBackListener.
        mBackListener = (IBackListener) fragment;
    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Returning true from the fragment consumes the press and the activity stays open.
        if (mBackListener != null && mBackListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
