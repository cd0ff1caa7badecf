package com.dalrira.magazine.keyguard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.source.DatabaseConstants;
import com.dalrira.magazine.linkmask.Processor;
import com.dalrira.magazine.linkmask.palette.IPalette;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.platform.LMPlatform;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class KeyguardMagazineController implements
        IRequestResponse,
        MagazineVisibilityReporter.Callback,
        IOuterEvent {
	public Context mContext;
	public LockscreenInterface mLockscreenInterface;
	private Context mSysUIContext;
	private List<ScreenImg> mScreenImgs = new ArrayList<ScreenImg>();
	private boolean mKeyguardMagazineOn = false;
	/**
	 * Written by calculateTextColor and read on other threads, hence volatile.
	 */
	private volatile PaletteColor mPaletteColor;// called in different thread.

	private int mSwitchRate = 0;
	private int mSwitchScreenOff = 0;

	// retry count for querying pictures from database
	private int mQueryNum = 0;

	private Handler mHandler;

	private ScreenImg mWallpaperImg;

	private long mBatchInterval;
	private int mShowMgzTipCount;
	private final Executor mExecutor;
	private MagazineViewPager mMgzPager;
	private MagazinePagerAdapter mMgzPagerAdapter;
	private SystemUIHook mSystemUIHook;
	private IPalette mPalette;
	private Integer mWallpaperBrightnes;
	private boolean mSwitchToWallpaperNextTime = false;
	private int mMagazinePinned;
	private int mWhiteColor;
	private int mBlackColor;

	/**
	 * Any exception from the helper falls back to white.
	 */
	private int getKeyguardElementColor(int wallpaper) {
		try {
			return KeyguardUpdateMonitorHelper.getKeyguardElementColor(wallpaper);
		} catch (Exception e) {
			return mWhiteColor;
		}
	}

	public final void setKeyguardIconColor(int color) {
		Integer notificationChildCount = null;

		if (mSystemUIHook != null) {
			notificationChildCount = mSystemUIHook
					.getNotificationNotGoneChildCount();
		}

		Log.v("kg_MagazineController", "setKeyguardIconColor color = " + Integer.toHexString(color)
				+ " notificationChildCount:" + notificationChildCount);

		// With no hook or no child count, nothing is changed, including the brightness.
		if (notificationChildCount == null) {
			return;
		}

		// 255 when the chosen colour is black, otherwise 0.
		mWallpaperBrightnes = (color == mBlackColor) ? 255 : 0;

		KeyguardUpdateMonitorHelper.setWallpaperBrightnes(mWallpaperBrightnes);

		// With visible notifications the passed colour is ignored, and the element colour for
		// brightness 0 is used instead.
		if (notificationChildCount > 0) {
			int textColor = getKeyguardElementColor(0);
			KeyguardUpdateMonitorHelper
					.setKeyguardElementColor(textColor);
			KeyguardUpdateMonitorHelper
					.setKeyguardIconColor(textColor, 0);
			onUpdateMagazineElementsColor(textColor);
		} else {
			// A colour of 0 leaves the element and icon colours as they are.
			if (color != 0) {
				int iconBrightnes = (color == mBlackColor) ? 255 : 0;
				KeyguardUpdateMonitorHelper
						.setKeyguardElementColor(color);
				KeyguardUpdateMonitorHelper
						.setKeyguardIconColor(color, iconBrightnes);
				onUpdateMagazineElementsColor(color);
			}
		}
	}

	/**
	 * Returns without storing the list until the pager and its adapter exist. The current index is
	 * read before the adapter gets the new list so that the same position can be restored
	 * afterwards.
	 */
	private void setImageList(List<ScreenImg> screenImgs) {
		Log.d("kg_MagazineController", "setImageList");
		if (mMgzPager == null || mMgzPagerAdapter == null) {
			return;
		}
		mScreenImgs = screenImgs;

		if (shouldShowKeyguardMagazine())
			AdvertManager.getInstance(mContext).getImageWithAd(mScreenImgs, -1);

		final int nSize = screenImgs != null ? screenImgs.size() : 0;
		final int cur = mMgzPager.getCurrentItem();
		mMgzPagerAdapter.setImageList(mScreenImgs);
		// Looping is turned on only for more than 2 entries. When setEnableLoop returns false, the
		// adapter is notified here.
		if (!mMgzPager.setEnableLoop(nSize > 2)) {
			mMgzPagerAdapter.notifyDataSetChanged();
		}

		mMgzPagerAdapter.updateCurrentItem(mScreenImgs, cur);
		pageSelected(mMgzPager.getCurrentItem(), "REFRESH_IMG");
	}

	/**
	 * The queries run on mExecutor, and the result is handed to setImageList through mHandler.
	 * Images are looked up in order: latest, then defaults, then addDefaultImgs when both are
	 * empty.
	 */
	private void refreshScreenImgs() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("kg_MagazineController", "refreshScreenImgs start");
				final List<ScreenImg> screenImgs = new ArrayList<ScreenImg>();
				screenImgs.clear();

				List<ScreenImg> dailysImgs = queryLastedImgs();
				if (CollectionUtils.isEmpty(dailysImgs)) {
					dailysImgs = queryDefaultImgs();
					if (CollectionUtils.isEmpty(dailysImgs)) {
						addDefaultImgs();
					}
				}

				if (!CollectionUtils.isEmpty(dailysImgs)) {
					final List<ScreenImg> screenImgFinal = dailysImgs;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setImageList(screenImgFinal);
						}
					});
				}

				// The query lists put the wallpaper entry first, so a size of 2 means the
				// wallpaper plus one real image. Anything smaller is retried up to 10 times, and
				// the counter resets on success.
				if (dailysImgs != null && dailysImgs.size() >= 2) {
					mQueryNum = 0;
				} else {
					if (mQueryNum < 10) {
						mQueryNum++;
						postRefreshScreenImgs();
					} else {
						Log.d("kg_MagazineController",
								"updateMagazineElemnts file was deleted, reload!");
					}
				}

				dumpImgs(dailysImgs);

				Log.d("kg_MagazineController", "refreshScreenImgs end");
			}
		});
	}

	private void dumpImgs(List<ScreenImg> screenImgs) {
		if (screenImgs == null)
			return;

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < screenImgs.size(); i++) {
			ScreenImg s = screenImgs.get(i);
			if (s != null) {
				builder.append(s.getTitle()).append(" ");
			}
		}
		Log.d("kg_MagazineController", "dumpImgs " + builder);
	}

	/**
	 * One shared wallpaper entry is created lazily. It is resident only when magazine_pin is 2.
	 */
	private ScreenImg generateWallpaperImg() {
		if (mWallpaperImg == null) {
			mWallpaperImg = new ScreenImg();
			mWallpaperImg.setIsWallpaper();
			mWallpaperImg.setIsResident(mMagazinePinned == 2 ? 1 : 0);
		}
		return mWallpaperImg;
	}

	// ------------------VIEW PAGER RELATED BEGIN--------------------
	BaseViewPager.OnPageChangeListener mPageChangeListener;
	MagazinePagerAdapter.AdapterListener mMgzAdapterListener;
	LoopPagerAdapterWrapper.LoopViewPagerCenterListener mCenterListener;
	int swipeTipCount;
	private int mActivityModeShowImageId;
	private boolean mBeginAddToOriginalList;

	private void initViewPager() {
		// The wallpaper placeholder keeps the pager from ever starting with zero pages.
		if (mScreenImgs.size() <= 0) {
			mScreenImgs.add(generateWallpaperImg());
		}

		mMgzPagerAdapter = new MagazinePagerAdapter(mContext, this, mScreenImgs,
				mMgzAdapterListener);
		mMgzPager.addOnPageChangeListener(mPageChangeListener);
		mMgzPager.setAdapter(mMgzPagerAdapter);
		mMgzPager.setInfiniteRatio(100);
		mMgzPager.setCenterListener(mCenterListener);
		// Android Go keeps no offscreen pages, other devices keep 2 on each side.
		if (QKCommRunMode.getDefault().isAndroidGo()) {
			mMgzPager.setOffscreenPageLimit(0);
		} else {
			mMgzPager.setOffscreenPageLimit(2);
		}

		refreshMenuTools();
	}

	public boolean shouldShowMagazinePager() {
		return shouldShowKeyguardMagazine() || shouldShowIntroduction();
	}

	public boolean shouldShowKeyguardMagazine() {
		return mKeyguardMagazineOn;
	}

	public boolean shouldShowIntroduction() {
		return !mKeyguardMagazineOn;
	}

	/**
	 * True only when running abroad and pref_pin_wallpaper has been customised.
	 */
	private boolean pinWallpaperWhenChanged() {
		boolean setSource = com.dalrira.magazine.utils.Utils.getInstance(mContext).isCustomPrefrence(
				"pref_pin_wallpaper");
		return Helper.isAbroad() && setSource;
	}

	@Override
	public void updateWallpaper() {
		Log.d("kg_MagazineController", "updateWallpaper");
		if (mMgzPagerAdapter != null) {
			mMgzPagerAdapter.updateWallpaper();
			updateViewPagerChildren();

			boolean pinWallpaper = pinWallpaperWhenChanged();
			String value = com.dalrira.magazine.utils.Utils.getInstance(mContext).getCustomPrefrence(
					"pref_magazine_switch_rate_plan");
			// && binds tighter than ||, so this reads: the Go hide flag, or a rate plan that is
			// non-empty and not "0".
			boolean isSwitchOnScreenOff = (com.dalrira.magazine.utils.Utils.getInstance(mContext)
					.hideSwitchScreenOffForAndroidGo() || !TextUtils.isEmpty(value)
					&& !"0".equals(value));

			// switch_screen_on is forced to 1 only when wallpaper pinning applies and switching on
			// screen off is not already in effect.
			if (!isSwitchOnScreenOff) {
				if (pinWallpaper) {
					DPreference dp = new DPreference(mContext,
							"com.dalrira.magazine_preferences");
					dp.setPrefInt("switch_screen_on", 1);
					mSwitchScreenOff = 1;
				}
			}
			if (pinWallpaper) {
				pinWallpaper();
			}
			setSwitchToWallpaperNextTime();
		}
	}

	private void setSwitchToWallpaperNextTime() {
		mSwitchToWallpaperNextTime = true;
	}

	private void onMagazineSettingChanged() {
		if (!LMPlatform.isRestartable(mSysUIContext)) {
			NLog.d("kg_MagazineController", "onReceive:unlock no need to run! ");
			return;
		}

		boolean exist = DPreference.inspectExist(mContext);

		Log.d("kg_MagazineController", "onMagazineSettingChanged DPreference exist:" + exist);

		if (!exist) {
			return;
		}

		mBatchInterval = SwitchConfigHelper.getAutoUpdateInterval(mContext);

		// An interval of 0 or less schedules nothing. For example, 6 hours becomes 21,600,000 ms.
		if (mBatchInterval > 0L) {
			// hours to milliseconds
			mBatchInterval = mBatchInterval * 3600000L;

			long curTime = System.currentTimeMillis();
			scheduleNextUpdate(curTime);
		}

		mShowMgzTipCount = MagazinePref.getInt(mContext, "show_tip_count", 0);
		swipeTipCount = MagazinePref.getInt(mContext, "swipe_tip_Count", 0);

		// Defaults to 1. The existing wallpaper entry is updated here because generateWallpaperImg
		// sets residency only when it creates the entry.
		mMagazinePinned = MagazinePref.getInt(mContext, "magazine_pin", 1);
		if (mWallpaperImg != null) {
			mWallpaperImg.setIsResident(mMagazinePinned == 2 ? 1 : 0);
		}

		int tmpSwitchRate = 0;
		DPreference dp = new DPreference(mContext,
				"com.dalrira.magazine_preferences");
		mSwitchScreenOff = dp.getPrefInt("switch_screen_on", 0);

		tmpSwitchRate = dp.getPrefInt("sf_refresh_rate", 0);
		// scheduleShowNext runs only when the stored rate differs from the cached one.
		if (tmpSwitchRate != mSwitchRate) {
			mSwitchRate = tmpSwitchRate;
			scheduleShowNext();
		}

		Log.d("kg_MagazineController", "onMagazineSettingChanged DPreference mBatchInterval:" + mBatchInterval + " mSwitchScreenOff:"
				+ mSwitchScreenOff);
	}

	private void updateViewPagerChildren() {
		if (mMgzPager != null && mMgzPagerAdapter != null
				&& mLockscreenInterface.isShowing()) {
			mMgzPagerAdapter.updateViewPagerChildren(mMgzPager);
		}
	}

	/**
	 * Returns white unless the palette for the current image reports mThresholdBigger, in which
	 * case it returns black. It also replaces mPaletteColor, which becomes null when findColor
	 * fails.
	 */
	public int calculateTextColor(Bitmap iconBmp) {
		int mFilterColor = mWhiteColor;
		if (iconBmp == null || mPalette == null) {
			Log.d("kg_MagazineController", "calculateTextColor bitmap is null");
			return mFilterColor;
		}

		mPaletteColor = findColor(getCurrentImg(), iconBmp);

		NLog.d("kg_MagazineController", "calculateTextColor %s", mPaletteColor != null ? mPaletteColor.toString() : "null");
		if (mPaletteColor != null && mPaletteColor.mThresholdBigger) {
			mFilterColor = mBlackColor;
		}
		Log.d("kg_MagazineController", "calculateTextColor filterColor:"
				+ Integer.toHexString(mFilterColor));
		return mFilterColor;
	}

	/**
	 * Returns null on any exception from the processor.
	 */
	private PaletteColor findColor(ScreenImg img, Bitmap iconBmp) {
		NLog.d("kg_MagazineController", "findColor:%s", img != null ? img.getImageId() : "null");
		try {
			return Processor.getInstance().findColor(mSysUIContext,
					img, iconBmp);
		} catch (Exception e) {
			NLog.w("kg_MagazineController", "findColor fail! %s", e.getMessage());
		}
		return null;
	}

	// -------get datas from local database----------
	/**
	 * get the default images (img_type -1) from database, with the wallpaper
	 * entry in front if any were found.
	 */

	private List<ScreenImg> queryDefaultImgs() {
		List<ScreenImg> subImgsList = new ArrayList<ScreenImg>();
		List<ScreenImg> dailyImgsList = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {
			String[] LOCAL_PROJECTION = { "-1" };
			final ContentResolver contentResolver = ContextHelper
					.userContext(mSysUIContext).getContentResolver();
			// Selects rows with img_type -1, newest daily_id first.
			cursor = contentResolver.query(DatabaseConstants.TABLE_IMGS_URI, null, "img_type =? ",
					LOCAL_PROJECTION, "daily_id desc");
			Log.d("kg_MagazineController", "queryDefaultImgs cursor=" + cursor);
			if (cursor != null) {
				Log.d("kg_MagazineController", "queryDefaultImgs cursor.getCount() = "
						+ cursor.getCount());

				// On an empty cursor, isAfterLast is already true, so the loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// drop rows whose local file is missing or empty
					final String localUri = cursor.getString(cursor.getColumnIndexOrThrow("url_local"));
					// Rows with an empty url_local are skipped but not deleted.
					if (!TextUtils.isEmpty(localUri)){
						File localFile = new File(localUri);
						if (!localFile.exists() || localFile.length() <= 0){
							contentResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] { localUri });
							Log.i("kg_MagazineController", "queryDefaultImgs file " + localUri + " not exist, delete it");
							// The cursor must advance before continue, or the loop would revisit
							// the same row forever.
							cursor.moveToNext();
							continue;
						}
					
						addListFirst(ContextHelper.userContext(mSysUIContext),
								cursor, subImgsList);
					}
					cursor.moveToNext();
				}

			}

			// The wallpaper entry is prepended only when at least one image survived, so an empty
			// result stays empty.
			if (!CollectionUtils.isEmpty(subImgsList)) {
				dailyImgsList.add(generateWallpaperImg());
				dailyImgsList.addAll(subImgsList);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("kg_MagazineController", "queryDefaultImgs handle to show exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("kg_MagazineController", "queryDefaultImgs size:" + dailyImgsList.size());
		return dailyImgsList;
	}

	private List<ScreenImg> queryLastedImgs() {
		List<ScreenImg> subImgsList = new ArrayList<ScreenImg>();
		List<ScreenImg> dailyImgsList = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {

			final ContentResolver contentResolver = ContextHelper
					.userContext(mSysUIContext).getContentResolver();
			// Selects downloaded or -100 status daily rows that are not exchanged, plus collected
			// or always rows. Rows flagged deleted are excluded in every case.
			cursor = contentResolver.query(DatabaseConstants.TABLE_IMGS_URI, null,
					"(daily_id>-1 AND exchange=0 AND (down_status=1 OR down_status= -100) AND del_flag!=1 )OR(is_collection=1 AND del_flag!=1) OR(always=1 AND del_flag!=1) ",
					null, "daily_id desc, order_type asc");
			Log.d("kg_MagazineController", "queryLastedImgs cursor=" + cursor);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// drop rows whose local file is missing or empty
					final String localUri = cursor.getString(cursor.getColumnIndexOrThrow("url_local"));
					if (!TextUtils.isEmpty(localUri)){
						File localFile = new File(localUri);
						if (!localFile.exists() || localFile.length() <= 0){
							contentResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] { localUri });
							Log.i("kg_MagazineController", "queryLastedImgs file " + localUri + " not exist, delete it");
							cursor.moveToNext();
							continue;
						}

						if (MagazineKeyguardHelper.isActivityMode(mContext)) {
							// Computed once while negative. It becomes 0 when there is no cached
							// next bean.
							if (mActivityModeShowImageId < 0) {
								mActivityModeShowImageId = (getCacheBean() == null || getCacheBean().mNextBean == null) ? 0
										: getCacheBean().mNextBean.getImg_id();
								Log.d("kg_MagazineController", "LP:mActivityModeShowImageId = " + mActivityModeShowImageId);
							}

							// In activity mode, rows before the target img_id go to subImgsList.
							// From the target onward they go to dailyImgsList, and this method
							// never clears the flag once it is set.
							if (!mBeginAddToOriginalList
									&& mActivityModeShowImageId != cursor.getInt(cursor.getColumnIndex("img_id"))) {
								addListFirst(ContextHelper.userContext(mSysUIContext), cursor, subImgsList);
							} else {
								addListFirst(ContextHelper.userContext(mSysUIContext), cursor, dailyImgsList);
								mBeginAddToOriginalList = true;
							}
						} else {
							addListFirst(ContextHelper.userContext(mSysUIContext), cursor, subImgsList);
						}					
					}

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("kg_MagazineController", "queryLastedImgs handle exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("kg_MagazineController", "queryLastedImgs imgsList size:" + dailyImgsList.size());
		Log.d("kg_MagazineController", "queryLastedImgs imgsListSub1 size:" + subImgsList.size());
		// Activity mode result: the rows from the target onward, then the wallpaper, then the
		// earlier rows. The wallpaper is added if either part is non-empty.
		if (MagazineKeyguardHelper.isActivityMode(mContext)) {
			if (dailyImgsList.size() > 0 || subImgsList.size() > 0) {
				dailyImgsList.add(generateWallpaperImg());
				dailyImgsList.addAll(subImgsList);
			}
		} else {
			if(!CollectionUtils.isEmpty(subImgsList)) {
				dailyImgsList.add(generateWallpaperImg());
				dailyImgsList.addAll(subImgsList);
			} else {
				NLog.d("kg_MagazineController", "img list is empty");
			}
		}
		return dailyImgsList;
	}

	private List<ScreenImg> queryExchangeImgs() {
		List<ScreenImg> dailyImgsList = new ArrayList<ScreenImg>();
		Cursor cursor = null;
		try {

			final ContentResolver contentResolver = ContextHelper
					.userContext(mSysUIContext).getContentResolver();
			cursor = contentResolver.query(DatabaseConstants.TABLE_IMGS_URI, null,
					"(exchange>0 AND down_status=1 AND del_flag!=1)OR(is_collection=1 AND del_flag!=1)OR(always=1 AND del_flag!=1)",
					null, "is_show asc,daily_id desc");
			Log.d("kg_MagazineController", "queryExchangeImgs cursor=" + cursor);
			if (cursor != null) {
				// The wallpaper entry is added whenever the cursor has rows, so the result can
				// hold only the wallpaper if every row's file is missing.
				if (cursor.getCount() > 0) {
					dailyImgsList.add(generateWallpaperImg());
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// drop rows whose local file is missing or empty
					final String localUri = cursor.getString(cursor.getColumnIndexOrThrow("url_local"));
					if (!TextUtils.isEmpty(localUri)){
						File localFile = new File(localUri);
						if (!localFile.exists() || localFile.length() <= 0){
							contentResolver.delete(DatabaseConstants.TABLE_IMGS_URI, "url_local=?", new String[] { localUri });
							Log.i("kg_MagazineController", "queryExchangeImgs file " + localUri + " not exist, delete it");
							cursor.moveToNext();
							continue;
						}
					
						addListFirst(ContextHelper.userContext(mSysUIContext),
								cursor, dailyImgsList);
					}

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("kg_MagazineController", "queryExchangeImgs handle exception: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("kg_MagazineController", "queryExchangeImgs size:" + dailyImgsList.size());
		return dailyImgsList;
	}

}
