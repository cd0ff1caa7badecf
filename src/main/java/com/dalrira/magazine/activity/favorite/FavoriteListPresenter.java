/*
 * Loads the collected images off the main thread and hands them back to the view on the main
 * looper, then deletes or shares the entries whose checked flag is set. requestData queries on a
 * new thread and posts a message to FavoriteHandler, which calls fillData (storing mImgList and
 * showing the list) or setEmptyState. deleteImages and share both walk mImgList, so they rely on a
 * completed load, and deleteImages ends by reloading. share builds MediaStore URIs on the
 * AsyncTask pool into mUris and gives the view a copy; clearShareFiles later deletes those same
 * entries, and both hold the lock on mUris.
 */
package com.dalrira.magazine.activity.favorite;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListPresenter implements IFavoriteListContract.Presenter {
    private final String TAG = FavoriteListPresenter.class.getSimpleName();
    private static final int MSG_OBTAIN_SCREEN_IMAGE_WHAT = 1;
    private static final int MSG_OBTAIN_SCREEN_NONE_WHAT = 2;
    /**
     * Assigned only in fillData on the main thread; delete and share read the isChecked flag of
     * its entries.
     */
    private List<ScreenImg> mImgList;
    private IFavoriteListContract.View mView;
    /**
     * URIs from the latest share, kept for clearShareFiles to delete; access is synchronized on
     * this list.
     */
    private List<Uri> mUris = new ArrayList<>();
    /**
     * Bound to the main looper so that the view callbacks in fillData and setEmptyState run on the
     * UI thread.
     */
    private Handler mHandler = new FavoriteHandler(this, Looper
            .getMainLooper());

    FavoriteListPresenter(@NonNull IFavoriteListContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }


    @Override
    public void requestData() {
        // Each call starts a new thread, and the result reaches the view only through the handler
        // message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ScreenImg> imgList = MagazineManager
                        .getInstance(mView.getViewContext())
                        .getCollectImgs();
                Message message = mHandler.obtainMessage();
                // A null or empty result sends the empty-state message with no payload.
                if (imgList == null || imgList.size() == 0) {
                    message.what = MSG_OBTAIN_SCREEN_NONE_WHAT;
                } else {
                    message.obj = imgList;
                    message.what = MSG_OBTAIN_SCREEN_IMAGE_WHAT;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void deleteImages() {
        // Only checked entries leave the collection; the list itself is not changed here, and the
        // reload below refreshes it.
        for (int i = 0; i < mImgList.size(); i++) {
            ScreenImg img = mImgList.get(i);
            if (img.isChecked()) {
                deleteFromCollect(img);
            }
        }
        requestData();
    }

    @Override
    public void share() {
        // The loading dialog is shown on the caller's thread before the worker starts; the final
        // mView.share closes it.
        mView.showShareDialog();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mImgList == null || mView == null){
                    return;
                }
                ArrayList<Uri> uris;
                synchronized (mUris) {
                mUris.clear();
                for (int i = 0; i < mImgList.size(); i++) {
                    ScreenImg img = mImgList.get(i);
                    if (img.isChecked()) {
                        String filePath = img.getUrl_local();
                        Log.v(TAG, "shareSelected url_local = " + filePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            // Each checked file is copied into MediaStore. Empty paths and null
                            // URIs are skipped, so the list may hold fewer URIs than selected
                            // images, or none.
                            Uri uri = FileUtil.saveBitmapToMediaStore(mView.getViewContext(), filePath);
                            Log.v(TAG, "shareSelected uri = " + uri);
                            if (uri != null) {
                                mUris.add(uri);
                            }
                        }
                    }
                }
                // The view gets a copy, so clearShareFiles can empty mUris without touching it.
                uris = new ArrayList<Uri>(mUris);
                }
                mView.share(uris);
            }
        });
    }

    @Override
    public void clearShareFiles() {
        // Runs off the main thread. Each stored URI and its file are deleted, then the list is
        // emptied so a second call does nothing.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (mView == null){
                    return;
                }
                synchronized (mUris) {
                if (mUris.size() > 0) {
                    for (Uri uri : mUris) {
                        if (uri != null) {
                            FileUtil.deleteShareUriAndFilePath(mView.getViewContext(), uri);
                        }
                    }
                }
                mUris.clear();
                }
            }
        });
    }

    /**
     * Removes the image from the collection. The stored image and its local file are deleted as
     * well, but only when the magazine id is not 38 and checkSubscribedByMagazineName returns
     * false for its type id.
     */
    private void deleteFromCollect(ScreenImg img) {
        Context context = mView.getViewContext();
        // With no context the image is skipped entirely and stays collected.
        if (context == null) {
            return;
        }
        MagazineManager.getInstance(context).collectImg(img.getImg_id(),
                img
                        .getMagazine_id() + "", img.getDaily_id() + "", img
                        .getUrl_local(),
                false);
        img.setIs_collection(0);
        boolean delete = false;
        if (img.getMagazine_id() != 38
                && !MagazineManager.getInstance(context)
                .checkSubscribedByMagazineName(img.getType_id())) {
            MagazineManager.getInstance(context).deleteImage(img.getImg_id
                    (), img.getTitle());
            // The file deletion result is only logged.
            delete = new File(img.getUrl_local()).delete();
        }
        Log.d(TAG, "deleteFromCollect img_id:" + img.getImg_id()
                + " magazine_id:" + img.getMagazine_id() + " daily_id:" + img
                .getDaily_id()
                + " url_Lock:" + img.getUrl_local() + " title:" + img
                .getTitle() +
                " deleteFile:" + delete);
    }

    private void fillData(Object obj) {
        // The cast holds because requestData attaches a List<ScreenImg> to every image message.
        mImgList = (List<ScreenImg>) obj;
        mView.showListView(mImgList);
    }

    private void setEmptyState() {
        mView.showEmptyView();
    }

    /**
     * Static, and holds the presenter only weakly, so pending messages do not keep it alive; once
     * it is collected, messages are dropped.
     */
    private static class FavoriteHandler extends Handler {
        private WeakReference<FavoriteListPresenter> mPresenterRef;

        private FavoriteHandler(@NonNull FavoriteListPresenter presenter,
                                Looper looper) {
            super(looper);
            mPresenterRef = new WeakReference<FavoriteListPresenter>
                    (presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoriteListPresenter presenter = mPresenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_OBTAIN_SCREEN_IMAGE_WHAT:
                    presenter.fillData(msg.obj);
                    break;
                case MSG_OBTAIN_SCREEN_NONE_WHAT:
                    presenter.setEmptyState();
                    break;
                default:
                    break;
            }
        }
    }
}
