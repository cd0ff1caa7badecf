/*
 * Pairs the favorites screen with its presenter. The presenter loads, deletes and shares collected
 * images and reports through View, which supplies a possibly null Context and shows the list, the
 * empty state, the dialogs and the share chooser.
 */
package com.dalrira.magazine.activity.favorite;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.dalrira.magazine.activity.base.BasePresenter;
import com.dalrira.magazine.activity.base.BaseView;
import com.dalrira.magazine.been.ScreenImg;

import java.util.ArrayList;
import java.util.List;

public interface IFavoriteListContract {
    interface View extends BaseView<Presenter> {

        @Nullable
        Context getViewContext();

        void showListView(List<ScreenImg> imgList);

        void showEmptyView();

        void showDeleteDialog(int numSelected);

        void showShareDialog();

        /**
         * Called by the presenter from a worker thread once the URIs are ready; the list may be
         * empty.
         */
        void share(ArrayList<Uri> uriList);

        void dismissShareDialog();

        void finish();
    }

    interface Presenter extends BasePresenter {

        void requestData();

        void deleteImages();

        void share();

        void clearShareFiles();
    }
}
