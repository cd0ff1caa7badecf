/*
 * Shows a full-screen share panel in a system-panel window, either for an Intent the caller built
 * or for a Bitmap that is first saved to the MediaStore as a JPEG on a worker thread. For a
 * Bitmap, share shows the loading view, the thread saves the image and posts its Uri to a handler
 * on the main looper, and the handler opens the panel with an ACTION_SEND image intent. While the
 * panel is shown, a receiver hides it on phone-state, screen-off or close-system-dialogs
 * broadcasts. Dismissing the panel also deletes the saved image; picking an item only hides the
 * panel.
 */
package com.dalrira.magazine.keyguard.share;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.widget.ShareLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareUI implements ShareLayout.Callback {
    private static final String TAG = "SystemUIShare";
    private Context mContext;
    private Config mConfig;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;

    private ShareWindowView mShareWindowView;
    private ShareLayout mShareLayout;
    private ShareHandler mShareHandler;
    /**
     * Uri of the last saved image. The handler sets it on the main thread, and onItemClick or
     * deleteShareUriAndFilePath clears it.
     */
    private Uri mImageUri;
    private long mImageTime;
    private int mImageWidth;
    private int mImageHeight;
    private File mImageDir;
    private String mImageFilePath;
    private String mImageFileName;
    /**
     * True from showShareLayout until hide. It guards against a second addView and a second
     * registration of the receiver.
     */
    private boolean mIsShareLayoutShowing;
    private static final String IMAGE_DIR_NAME = "SystemUIImages";
    private static final String IMAGE_FILE_NAME_TEMPLATE = "Image_%s";
    private Callback mCallback;

    /**
     * Called only from showShareLayout, while the panel is not yet marked as showing, so the
     * receiver is registered once per showing.
     */
    public void registerReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.PHONE_STATE");
        localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        localIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");

        this.mContext.registerReceiver(this.mReceiver, localIntentFilter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the catch keeps an extra
     * call harmless.
     */
    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(this.mReceiver);
        } catch (Exception e) {
            Log.d(TAG, "unReceive e = " + e.toString());
        }
    }

    public ShareUI(Context context, Config config) {
        this.mContext = context;
        this.mConfig = config;
        mShareHandler = new ShareHandler(context.getMainLooper());

        Resources resources = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Full-screen translucent window; the flags value is used as given and then adjusted
        // below.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL, 17302784, PixelFormat.TRANSLUCENT);

        // Window must be focusable to receive the back key, but must not grab the IME
        localLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        localLayoutParams.setTitle(TAG);
        localLayoutParams.windowAnimations = R.style.PopupDialog;
        this.mWindowLayoutParams = localLayoutParams;

        this.mShareWindowView = ((ShareWindowView) inflater.inflate(R.layout.share_ui, null));
        this.mShareLayout = ((ShareLayout) inflater.inflate(R.layout.share_layout, null));
        // The same params object is later passed to addView for the window itself.
        this.mShareWindowView.addView(this.mShareLayout, this.mWindowLayoutParams);
        // Links the back key and the layout callbacks back to this object.
        this.mShareWindowView.setShareUI(this);
        this.mShareLayout.setCallback(this);
    }

    /**
     * Each of these actions only hides the panel and leaves the saved image in place; a null
     * action ends up in the catch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                String str = paramIntent.getAction().toString();
                Log.d(TAG, "action = " + str);
                hide();
            } catch (Exception e) {
                Log.d(TAG, "Exception e>" + e.getMessage());
            }
        }
    };

    /**
     * Must run before the save, which reads these fields. The template "Image_%s" gives
     * "Image_<yyyy-MM-dd-HH-mm-ss>.jpeg". Names have one-second resolution, so two saves in the
     * same second share a path.
     */
    private void getBitmapSaveAttribute(Bitmap bitmap) {
        mImageTime = System.currentTimeMillis();
        String timeStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date(mImageTime));

        mImageFileName = String.format(mConfig.mMediaStoreFileTemplate + ".jpeg", timeStr);

        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();

        mImageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mConfig.mMediaStoreDirName);
        mImageFilePath = new File(mImageDir, mImageFileName).getAbsolutePath();

        mImageDir.mkdirs();
    };

    private Uri saveBitmapToMediaStore(Bitmap bitmap, Context context) {
        OutputStream out = null;
        Uri uri = null;
        try {
            // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, e.g.
            // 1700000000123 ms becomes 1700000000 s.
            long createTime = mImageTime / 1000;

            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();

            // DATA holds the file path, which is read again below to get the written size.
            values.put(MediaStore.Images.ImageColumns.DATA, mImageFilePath);
            values.put(MediaStore.Images.ImageColumns.TITLE, mImageFileName);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, mImageFileName);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mImageTime);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, createTime);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, createTime);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.WIDTH, mImageWidth);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, mImageHeight);

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            out = resolver.openOutputStream(uri);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress returned false");
            }
            out.flush();
            out.close();

            // Second pass sets only SIZE, read from the file after the stream is closed, so the
            // length is complete.
            values.clear();
            File newFile = new File(mImageFilePath);
            values.put(MediaStore.Images.ImageColumns.SIZE, newFile.length());
            resolver.update(uri, values, null, null);
            Log.i(TAG, "saveBitmapToMediaStore uri:" + uri);
        } catch(Exception e){
            Log.d("scrollScreenShot","saveBitmapToMediaStore ERROR OCCURS:"+e.getMessage());
            // On any failure the row that was already inserted is removed and null is returned,
            // which the handler treats as nothing to share.
            if (uri != null) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) {
                }
                uri = null;
            }
        }finally {
            try {
                // Closes the stream again for the case where an exception skipped the close above.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uri;
    };

    public final void share(final Bitmap bitmap) {
        // A null bitmap does nothing and no loading view is shown.
        if (bitmap == null) {
            return;
        }
        showLoading();
        getShareBitmapUri(bitmap);
    }
    /**
     * Nothing is saved on this path, so the panel opens at once with the caller's intent.
     */
    public final void share(final Intent intent) {
        showShareLayout(intent);
    }

    private void getShareBitmapUri(final Bitmap bitmap) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri uri;
                // Locks this instance so concurrent shares cannot interleave the writes to the
                // shared mImage* fields between naming the file and saving it.
                synchronized (ShareUI.this) {
                    getBitmapSaveAttribute(bitmap);
                    uri = saveBitmapToMediaStore(bitmap, mContext);
                }
                Log.i(TAG, "getShareBitmapUri uri:" + uri);
                // The Uri, possibly null, is handed to the main looper because the window and view
                // calls that follow must run on that thread.
                Message msg = new Message();
                msg.what = MSG_SHARE;
                msg.obj = uri;
                mShareHandler.sendMessage(msg);
            }
        }).start();
    }

     @Override
    public void onItemClick() {
        hide();
        mImageUri = null;
        mImageFilePath = null;
        if(mCallback!= null)
          mCallback.onItemClick();
    }

    @Override
    public void onDismiss(){
        dismiss();
        if(mCallback!= null)
          mCallback.onDismiss();
    }

    private static final int MSG_SHARE = 100;

    private final class ShareHandler extends Handler {
        public ShareHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHARE:
                    // A null Uri means the save failed, and the panel is not opened.
                    mImageUri = (Uri)msg.obj;
                    Log.d(TAG, "ShareHandler mImageUri = " + mImageUri);
                    if(mImageUri == null) return;
                    showShareLayout(mImageUri);
                    break;
            }
        }
    };

    /**
     * Opens the panel only when it is not already showing; a repeat call only hides the loading
     * view. The flag is set even if addView threw.
     */
    private void showShareLayout(Uri uri) {
        Log.i(TAG, "showShareLayout uri:" + uri + " mIsShareLayoutShowing:" + mIsShareLayoutShowing);
        hideLoading();
        if (!mIsShareLayoutShowing) {
            try {
                this.mWindowManager.addView(this.mShareWindowView, this.mWindowLayoutParams);
            } catch (Throwable e) {
                NLog.e(TAG, "showShareLayout:", e);
            }
            mIsShareLayoutShowing = true;
            registerReceiver();

            String title = this.mContext.getResources().getString( R.string.share);
            // Sends the saved JPEG as EXTRA_STREAM, with the share string as both subject and
            // panel title.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            this.mShareLayout.launchByIntent(intent, title);
        }
    }

    private void showShareLayout(Intent intent) {
        Log.i(TAG, "showShareLayout intent:" + intent + " mIsShareLayoutShowing:" + mIsShareLayoutShowing);
        hideLoading();
        if (!mIsShareLayoutShowing) {
            try{this.mWindowManager.addView(this.mShareWindowView, this.mWindowLayoutParams);
            } catch (IllegalStateException ise){
              Log.i(TAG, "showShareLayout ise:" + ise);
            }
            mIsShareLayoutShowing = true;
            registerReceiver();

            String title = this.mContext.getResources().getString( R.string.share);
            this.mShareLayout.launchByIntent(intent, title);
        }
    }

    /**
     * Order matters: the window is removed first, then the image that was shown in it is deleted.
     */
    private void dismiss() {
        hide();
        deleteShareUriAndFilePath();
    }

    private void hide() {
        Log.d(TAG, "hide ============= ");
        if (mIsShareLayoutShowing) {
            // A null parent means the window was never attached, for example after a failed
            // addView, so removal is skipped.
            if (this.mShareWindowView.getParent() != null) {
                try {
                    this.mWindowManager.removeViewImmediate(this.mShareWindowView);
                } catch (Throwable e) {
                    NLog.e(TAG, "hide: ", e);
                }
            }
            mIsShareLayoutShowing = false;
            unregisterReceiver(this.mContext);
        }
    }

    public void setCallback(Callback cb){
      mCallback = cb;
    }

    public static interface Callback {
        public void onItemClick();
        public void onDismiss();
    }

    public void onBackPressed() {
        dismiss();
    }

    public void showLoading() {
        Log.i(TAG, "showLoading  --");
        View loadingContainer = mShareWindowView.findViewById(R.id.loading_container);
        if (loadingContainer.getVisibility() != View.VISIBLE) loadingContainer.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        Log.i(TAG, "hideLoading  --");
        View loadingContainer = mShareWindowView.findViewById(R.id.loading_container);
        if (loadingContainer.getVisibility() != View.GONE) loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Deletes the MediaStore row, then the file at the stored path. The finally block clears both
     * fields even on failure, so a later call will not retry the same image.
     */
    public void deleteShareUriAndFilePath(){
        try{
            mContext.getContentResolver().delete(mImageUri, null, null);
            Log.i(TAG, "delete share uri :" + mImageUri + " mImageFilePath:" + mImageFilePath);
            File file = new File(mImageFilePath);
            if(file.exists()){
                file.delete();
            }
        }catch(Exception e){
            Log.e(TAG,"Error Occurs : deleteShareUriAndFilePath"+e.getMessage());
        }finally{
            mImageUri  = null;
            mImageFilePath = null;
        }
    }

    /**
     * Both values are read in getBitmapSaveAttribute. The template must contain one %s, which
     * receives the time string before ".jpeg" is appended.
     */
    public static class Config {
        public String mMediaStoreDirName = "SystemUIImages";

        public String mMediaStoreFileTemplate = "Image_%s";
    }
}
