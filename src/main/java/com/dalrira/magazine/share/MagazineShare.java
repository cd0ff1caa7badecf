/*
 * Takes an image file, writes a full-quality JPEG copy of it into the MediaStore and opens
 * MagazineShareActivity to share that copy. share starts a worker thread that decodes the file and
 * first fills the shared image fields (name, path, size, time) under a lock, since
 * saveBitmapToMediaStore reads them. The resulting uri goes both to a main-looper handler, which
 * keeps it in mMagazineUri, and to the share activity. A broadcast receiver dismisses the share
 * state on screen-off, phone-state and close-system-dialog broadcasts. delShareUriAndFilePath
 * later removes the stored MediaStore row and file.
 */
package com.dalrira.magazine.share;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.MagazineShareActivity;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.widget.ShareLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MagazineShare implements IShare {

	private static final String TAG = "MagazineShare";
	private static final String MAGAZINE_DIR_NAME = "MagazineKeyguard";
	private static final String MAGAZINE_FILE_NAME_TEMPLATE = "Magazine_%s.jpeg";
	private boolean mIsSharing;

	private Context mContext;
	private WindowManager.LayoutParams mWindowLayoutParams;
	private WindowManager mWindowManager;
	private ShareLayout mShareLayout;
	private ShareHandler mShareHandler;
	private boolean mIsShareLayoutShowing;
	/**
	 * The one shared instance, created by the first instanceOf call; the context from that first
	 * call is kept for the life of the instance.
	 */
	private static MagazineShare mSystemUIShare;
	private static final int MSG_SHARE = 100;
	private String mImageFileName;
	private String mImageFilePath;
	private int mImageWidth;
	private int mImageHeight;
	private long mImageTime;
	private File mScreenshotDir;
	private Uri mMagazineUri;
	private static final String SCREENSHOT_SHARE_SUBJECT_TEMPLATE = "Magazine (%s)";

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static MagazineShare instanceOf(Context context) {
		if (mSystemUIShare == null) {
			mSystemUIShare = new MagazineShare(context);
		}
		return mSystemUIShare;
	}

	private MagazineShare(Context con) {
		mContext = con;

		// Bound to the context's main looper, so MSG_SHARE results produced on the worker thread
		// in getShareBitmapUri are handled on the main thread.
		mShareHandler = new ShareHandler(mContext.getMainLooper());
		mContext.getResources();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mShareLayout = (ShareLayout) inflater.inflate(R.layout.global_screenshot_share_ui, null);

	}

	/**
	 * Each of the three actions makes mReceiver call dismissScreenShotUI, which unregisters the
	 * receiver again when the layout flag is set.
	 */
	public void registerReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException on Android;
	 * it is logged here rather than passed to the caller.
	 */
	public void unregisterReceiver(Context context) {
		try {
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			Log.d(TAG, "unReceive e = " + e.toString());
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			try {
				Log.d(TAG, "action = " + intent.getAction().toString());
				MagazineShare.this.dismissScreenShotUI();
			} catch (Exception e) {
				Log.d(TAG, "Exception e>" + e.getMessage());
			}
		}
	};

	/**
	 * Returns at once; decoding, saving and launching the share activity all happen on a new
	 * thread.
	 */
	public final void share(String bitmap_path, String title) {
		getShareBitmapUri(bitmap_path, title);
	}

	private void getShareBitmapUri(final String bitmap_path, String title) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "getShareBitmapUri url = " + bitmap_path);
				Uri uri;
				BitmapFactory.Options options = new BitmapFactory.Options();

				// Default options decode the image at full size; a missing or undecodable file
				// gives null and ends the thread without sharing anything.
				Bitmap bitmap = BitmapFactory.decodeFile(bitmap_path, options);
				Log.d(TAG, "getShareBitmapUri (bitmap == null)" + (bitmap == null));
				if (bitmap == null) {
					return;
				}
				// Two overlapping shares would otherwise interleave writes to the image fields;
				// inside the lock the attributes are always set before the save that reads them.
				synchronized (MagazineShare.this) {
					getBitmapSaveAttribute(bitmap);
					uri = saveBitmapToMediaStore(bitmap, mContext);
				}
				// The uri is null when saving failed, and it is posted and passed to the activity
				// either way.
				mShareHandler.obtainMessage(MSG_SHARE, uri).sendToTarget();
				Log.i(TAG, "getShareBitmapUri uri:" + uri);
				showShareDialog(uri);
			}
		}).start();

	}

	private final void getBitmapSaveAttribute(Bitmap bitmap) {
		mImageTime = System.currentTimeMillis();
		// The second-resolution timestamp makes names like Magazine_<yyyy-MM-dd-HH-mm-ss>.jpeg, so
		// two shares in the same second get the same file name.
		mImageFileName = String.format(MAGAZINE_FILE_NAME_TEMPLATE,
				new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(mImageTime)));
		mImageWidth = bitmap.getWidth();
		mImageHeight = bitmap.getHeight();
		mScreenshotDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				MAGAZINE_DIR_NAME);
		mImageFilePath = new File(mScreenshotDir, mImageFileName).getAbsolutePath();
		// The directory has to exist before the image is written to mImageFilePath; the mkdirs
		// result is not checked.
		mScreenshotDir.mkdirs();
	}

	private Uri saveBitmapToMediaStore(Bitmap bitmap, Context mContext) {
		Uri uri = null;
		OutputStream outputStream = null;
		// Save the bitmap to the MediaStore
		try {
			// DATE_TAKEN keeps milliseconds while DATE_ADDED and DATE_MODIFIED take seconds, e.g.
			// mImageTime 1234567 gives dateSeconds 1234.
			long dateSeconds = mImageTime / 1000;
			ContentValues values = new ContentValues();
			ContentResolver resolver = mContext.getContentResolver();
			values.put(MediaStore.Images.ImageColumns.DATA, mImageFilePath);
			values.put(MediaStore.Images.ImageColumns.TITLE, mImageFileName);
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, mImageFileName);
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mImageTime);
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
			values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.WIDTH, mImageWidth);
			values.put(MediaStore.Images.ImageColumns.HEIGHT, mImageHeight);
			// The DATA column set above ties the new row to mImageFilePath, so the JPEG written
			// through this uri lands in that file.
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			outputStream = resolver.openOutputStream(uri);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
				throw new IOException("compress returned false");
			}
			outputStream.flush();
			outputStream.close();
			values.clear();

			// The size can only be known once the stream is closed, so it is read from the file
			// and written in a second update.
			values.put(MediaStore.Images.ImageColumns.SIZE, new File(mImageFilePath).length());
			resolver.update(uri, values, null, null);
			Log.i(TAG, "saveBitmapToMediaStore uri:" + uri);
		} catch (Exception ex) {

			// Any failure is logged, and an inserted row is removed so that null is returned and
			// shared.
			Log.d("scrollScreenShot", "saveBitmapToMediaStore ERROR OCCURS:" + ex.getMessage());
			if (uri != null) {
				mContext.getContentResolver().delete(uri, null, null);
				uri = null;
			}
		} finally {
			// Covers the failure paths where the stream was opened but not closed; on success the
			// stream is closed a second time here.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ioe) {

					Log.w(TAG, "IOException " + ioe);
				}
			}
		}
		return uri;
	};

	public boolean showShareDialog(Uri uri) {

		Intent sharingChooserIntent = new Intent(mContext, MagazineShareActivity.class);
		sharingChooserIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingChooserIntent.setType("image/*");
		// NEW_TASK is needed to start an activity from a context that is not an activity.
		sharingChooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sharingChooserIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		mContext.startActivity(sharingChooserIntent);

		return true;
	}

	private final class ShareHandler extends Handler {
		public ShareHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHARE:
				// The stored uri is what delShareUriAndFilePath later deletes; a null result
				// overwrites any earlier uri.
				mMagazineUri = (Uri) msg.obj;
				Log.d(TAG, " mMagazineUri = " + mMagazineUri);
				if (mMagazineUri == null) {
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	public void hideLoading() {
	}

	public void showLoading() {
	}

	@Override
	public void dismissShareLayout() {
		
		// Same steps as dismissScreenShotUI: only while the flag is set is it cleared and the
		// receiver unregistered, so repeated calls unregister once.
		if (mIsShareLayoutShowing) {
			mIsShareLayoutShowing = false;
			unregisterReceiver(mContext);
		}
	}

	@Override
	public void deleteShareUriAndFilePath() {
		delShareUriAndFilePath();

	}

	@Override
	public void dismissScreenShotUI() {
		
		Log.d(TAG, "dismissShareLayout ============= ");
		if (mIsShareLayoutShowing) {
			mIsShareLayoutShowing = false;
			unregisterReceiver(mContext);
		}
	}

	@Override
	public void onBackPressed() {
		// Back also clears mIsSharing and, unlike the dismiss methods, always removes the shared
		// image whether or not the flag was set.
		if (mIsShareLayoutShowing) {
			mIsShareLayoutShowing = false;
			mIsSharing = false;
			unregisterReceiver(mContext);
		}
		delShareUriAndFilePath();
	}

	public void delShareUriAndFilePath() {
		try {

			if (mMagazineUri != null) {
				mContext.getContentResolver().delete(mMagazineUri, null, null);
			}
			// When mImageFilePath is already null, new File(null) throws NullPointerException,
			// which is logged below; the fields are reset either way.
			File file = new File(mImageFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			Log.d(TAG, "Error Occurs : deleteShareUriAndFilePath" + ex.getMessage());
		} finally {
			mMagazineUri = null;
			mImageFilePath = null;
		}

	}

	@Override
	public void collapseStatusBar() {
	}

	@Override
	public void exitScreenshotMode() {
	}

}
