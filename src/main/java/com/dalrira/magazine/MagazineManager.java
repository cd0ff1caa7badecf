/*
 * Central singleton for the lock-screen magazine: it wires the subscription and image database
 * managers to the network loaders, runs image downloads, records show and like events, and keeps a
 * repeating timer that refreshes the toolbar configuration. Download requests build a task, append
 * it to a pending queue and post a start message to a background handler thread, which moves
 * queued tasks into a running list (at most three at a time). Finish, pause or stop messages take
 * a task out of the running list, and another start is posted while tasks are still queued. The
 * flags in Settings keep a second request of the same kind out while one is active.
 */
package com.dalrira.magazine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.abroad.ImageDetailLoader;
import com.dalrira.magazine.abroad.SubscribeLoader;
import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.cards.CardManager;
import com.dalrira.magazine.cards.Reaper.ReaperManager;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.db.ImagesDataManager;
import com.dalrira.magazine.db.SubscribeDataManager;
import com.dalrira.magazine.delete.DeleteLoader;
import com.dalrira.magazine.engine.CollectLogEngine;
import com.dalrira.magazine.keyguard.MagazinePref;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.network.CustomProtocol;
import com.dalrira.magazine.network.DeleteImgProtocol;
import com.dalrira.magazine.network.ExchangeProtocol;
import com.dalrira.magazine.network.GetImgProtocol;
import com.dalrira.magazine.network.SyncDownloadConditionTask;
import com.dalrira.magazine.network.SyncDownloadExchangeFileTask;
import com.dalrira.magazine.network.SyncDownloadFileTask;
import com.dalrira.magazine.network.SyncDownloadTask;
import com.dalrira.magazine.network.SyncDownloadTypeFileTask;
import com.dalrira.magazine.network.ToolConfigProtocol;
import com.dalrira.magazine.network.UserActionProtocol;
import com.dalrira.magazine.network.UserInfoProtocol;
import com.dalrira.magazine.network.config.ConfigCenter;
import com.dalrira.magazine.network.nativex.NativeDetailLoader;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.upload.UploadUtil;
import com.dalrira.magazine.service.RequestInfo;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ParamHoler;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.HandlerArg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MagazineManager {
	/**
	 * Message codes handled by DownHanlder; download tasks receive mDownHandler, so they can post
	 * the finish, pause and stop codes back with a HandlerArg that carries their task id.
	 */
	public static final int MSG_MAGAZINEMANAGER_START_DOINGTASK = 10001;   //线程开始下载消息
	public static final int MSG_MAGAZINEMANAGER_FINISH_DOINGTASK = 10002;  //线程完成下载消息
	public static final int MSG_MAGAZINEMANAGER_PAUSE_DOINGTASK = 10003;   //线程暂停下载消息
	public static final int MSG_MAGAZINEMANAGER_STOP_DOINGTASK = 10004;    //线程停止下载消息
	/**
	 * Cap on concurrently running download tasks, checked in the start case of DownHanlder and
	 * also passed to Settings as the download thread count.
	 */
	public static final int MAX_RUNNING_TASK_NUM = 3;
	/**
	 * Status values passed to recordLog and setCollection; updateSubscriptionState also returns
	 * FAIL (-1) when a subscribe call lacks a name or URL.
	 */
	private static int FAIL = -1;
	private static final int SUCCESS = 1;

	private static final String TAG = "MagazineManager";
	/**
	 * 单例
	 */
	private static MagazineManager mSingleton;
	private static Object mLock = new Object();
	/**
	 * Shared counter for task ids, incremented after each read so the first task gets 0; the
	 * finish and stop messages use these ids to find the running task.
	 */
	private static int mTaskId = 0;
	private Context mContext;
	private SubscribeDataManager mSubscribeDataManager;
	private ImagesDataManager mImagesDataManager;
	private CollectLogEngine logEngine;
	/**
	 * Action codes for recordLog; only ACTION_PRAISE and ACTION_SHOW reach the database or the
	 * show handler in the shown body.
	 */
	public final int ACTION_SHOW = 1;
	public final int ACTION_COLLECT = 5;
	public final int ACTION_PRAISE = 3;
	public final int ACTION_DISLIKE = 11;
	private CustomProtocol mCustomProtocol;
	private ToolConfigProtocol mToolConfigProtocol;
	private SubscribeLoader mSubscribeProtocol;
	private DeleteLoader mDeleteLoader;
	private UserInfoProtocol mUserInfoProtocol;
	private UserActionProtocol mUserActionProtocol;
	private ExchangeProtocol mExchangeProtocol;
    private GetImgProtocol mGetImgProtocol;
	private DeleteImgProtocol mDeleteImgProtocol;
	/**
	 * Pending tasks in FIFO order; the start case always takes index 0, so tasks begin in the
	 * order they were queued.
	 */
	private final ArrayList<SyncDownloadTask> mDownloadTask = new ArrayList<SyncDownloadTask>();
	/**
	 * Tasks that have begun and have not yet reported finish, pause or stop; its size is compared
	 * with MAX_RUNNING_TASK_NUM before a queued task starts.
	 */
	private final ArrayList<SyncDownloadTask> mDownloadingTask = new ArrayList<SyncDownloadTask>();
	private final ArrayList<SyncDownloadTask> mDownloadFinishTask = new ArrayList<SyncDownloadTask>();
	/**
	 * Private so that callers go through getInstance; the application context is kept so the
	 * long-lived singleton does not hold an Activity.
	 */
	private MagazineManager(Context context) {
		Log.d(TAG, "constructor");
		mContext = ContextHelper.getApplicationContext(context);
        logEngine = CollectLogEngine.getIntance(mContext);
        String appId = "YOUR_API_KEY";
		String appKey = "YOUR_API_SECRET";

		// The key and secret must be stored in Settings and the protocols created before any
		// request method runs, so init comes first.
		init(appId, appKey, true);
		//使用流量开关关闭情况下，关闭自定义日志上传
		if(!MobileDataWarning.getInstance(mContext).allowUseNetWork()){
			Settings.setAutoUploadLog(false);
		}else {
			Settings.setAutoUploadLog(true);
		}
		// Parameter setup runs on the single-thread executor, so the constructor does not wait for
		// it.
		ThreadPoolUtil.executeBySingle(new Runnable() {
			@Override
			public void run() {
				ParamHoler.getInstance().init(mContext);
			}
		});
		Settings.setDownThreadNum(MAX_RUNNING_TASK_NUM);
		Settings.setScreenSize(DensityUtil.screenWidth(mContext), mContext);
		// Thumbnail size is a third of the screen width; for example, a 1080 px wide screen gives
		// 360.
		Settings.setSizeUI(DensityUtil.screenWidth(mContext) / 3, mContext);

		Settings.setCheckImg(true);
	}

	private HandlerThread mDownHandlerThread;
	private Handler mDownHandler;
	/**
	 * Creates and starts the download thread only once; later calls reuse it.
	 */
	private void ensureDownHandlerThread() {
		if(mDownHandlerThread == null) {
			Log.d(TAG, "ensureDownHandlerThread new HandlerThread");
			mDownHandlerThread = new HandlerThread("Image_download", Thread.MAX_PRIORITY);
			mDownHandlerThread.start();
		}
	}
	/**
	 * The handler must be bound to the download thread's looper, so the thread is ensured first;
	 * HandlerThread.getLooper waits until the started thread has prepared its looper.
	 */
	private void ensureDownHandler() {
		ensureDownHandlerThread();
		if(mDownHandler == null) {
			Log.d(TAG, "ensureDownHandler new Handler");
			mDownHandler = new DownHanlder(mDownHandlerThread.getLooper());
		}
	}
	/**
	 * Runs on the main looper and intercepts in dispatchMessage, so the show is written before the
	 * normal handleMessage dispatch; recordLog sends it with a delay so that only the last image
	 * shown within 500 ms is logged.
	 */
	private Handler showHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what == ACTION_SHOW) {
				// msg.obj holds the boxed int image id set in recordLog, turned into the string
				// form that logShow takes.
				String imgId = String.valueOf(msg.obj);
				mImagesDataManager.logShow(imgId);
			}
			super.dispatchMessage(msg);
		}
	};
	/**
	 * Lazily creates the single instance on first use; the context passed on later calls is
	 * ignored.
	 */
	public static MagazineManager getInstance(Context context) {
		if (mSingleton == null) {
			mSingleton = new MagazineManager(context);
		}
		return mSingleton;
	}
	
	/**
	 * 初始化
	 */
	private void init(String appId, String appKey, boolean openMessage) {
		// Stores the credentials in static Settings fields and creates one loader per server
		// request; the image detail loader is picked by Helper.isAbroad.
		Settings.API_KEY = appId;
		Settings.API_SEC = appKey;
		mSubscribeDataManager = new SubscribeDataManager(mContext);
        mImagesDataManager = ImagesDataManager.getInstance(mContext);
		mGetImgProtocol = Helper.isAbroad()? new ImageDetailLoader(mContext) : new NativeDetailLoader(mContext);
		mDeleteImgProtocol = new DeleteImgProtocol(mContext);
		mCustomProtocol = new CustomProtocol(mContext);
		mSubscribeProtocol = new SubscribeLoader(mContext);
		mUserInfoProtocol = new UserInfoProtocol(mContext);
		mUserActionProtocol = new UserActionProtocol(mContext);
		mExchangeProtocol = new ExchangeProtocol(mContext);
		mDeleteLoader = new DeleteLoader(mContext);
		mToolConfigProtocol = new ToolConfigProtocol(mContext);
	}
	
	
	/**
	 * 初始化壁纸，第一次肯定添加默认的
	 */
	public final void initMagazineImages() {
		// Seeds default subscriptions when none exist, then default images only when there are
		// neither daily ids nor default images, so an install that already has content is left as
		// is.
		if(hasSubscribeData()) {
			Log.d(TAG, "initMagazineImages has SSP date !");
		} else {
			mSubscribeDataManager.addDefaultSubs(mContext);
		}
		if(!isHasImgData()) {
			mImagesDataManager.addMagazineDefaultImages(mContext);
		}

	}
	private boolean isHasImgData() {
		// True when any daily id exists or, failing that, when default images are present.
		boolean ret = false;
		ArrayList<Integer> dailyIds = mSubscribeDataManager.getDailyIds();
		if(dailyIds != null && dailyIds.size() > 0) {
			ret = true;
		} else {
			if(mImagesDataManager.isHasDefaultImg()) {
				ret = true;
			} 
		}
		return ret;
	}
	public boolean addMagazineDefaultImagesForce() {
		return mImagesDataManager.addMagazineDefaultImages(mContext);
	}
	public boolean addSSPDefaultForce() {
		return mSubscribeDataManager.addDefaultSubs(mContext);
	}
	
	/**
	 * 功能：获取屏保图片集合(包括各期刊图片和收藏图片) 返回值：屏保图片集合
	 */
	public synchronized final List<ScreenImg> getScreenImgList() {
		// Synchronized on the instance so that concurrent callers each build their list in turn.
		List<ScreenImg> imgsList = new ArrayList<ScreenImg>();

		List<Integer> dailyids = mSubscribeDataManager.getDailyIds();
		Log.d(TAG, "getScreenImgList dailyids size = " + dailyids.size());
		// With no daily ids the list comes back empty and collected images are not added either.
		if (dailyids.size() == 0) {
			return imgsList;
		}
		imgsList.clear();
		// Daily ids come from getDailyIds of the subscription manager, so the -1 default id added
		// by this class's getDailyIds is not included here.
		for (int i = 0; i < dailyids.size(); i++) {
			int daily_id = dailyids.get(i);
			// 获取当期信息：数据库取出图片信息
			final List<ScreenImg> array = getDailyImg(daily_id);
			imgsList.addAll(array);
		}
		// Ids already in the list are gathered so that a collected image that also belongs to an
		// issue is not added twice; for example, daily ids [3, 7] and collected ids [7, 9] give a
		// list with 9 added once at the end.
		ArrayList<Integer> aryals = new ArrayList<Integer>();
		for (ScreenImg screenImg : imgsList) {
			aryals.add(screenImg.getImg_id());
		}
		// 查询出所有的收藏记录
		for (ScreenImg screenImg : getCollectImgs()) {
			// 列表中尚未包含的收藏图片才加入
			if (aryals.contains(screenImg.getImg_id())) {
				continue;
			}
			imgsList.add(screenImg);
		}
		Log.d(TAG, "getScreenImgList imgsList size : " + imgsList.size() + " dailyids size : " + dailyids.size());
		return imgsList;
	}

	/**
	 * 功能：显示日志， 参数说明：图片id
	 */
	public void logShow(int imgid) {
		Log.d(TAG, "logShow img_id:" + imgid);
		// A show is logged through recordLog with status 0, so it takes the debounced path.
		recordLog(ACTION_SHOW, 0, imgid);
	}

	/**
	 * 记录日志 参数说明：动作，状态(1/-1)，图片id
	 * action status imgid
	 */
	public void recordLog(int ac, int status, int imgid) {
		recordLog(ac, status, imgid, null, null);
	}

	/**
	 * 记录日志 参数说明：动作，状态(1/-1)，图片id
	 * action status imgid
	 */
	public void recordLog(int ac, int status, int imgid, String... values) {
		// For a praise, status SUCCESS stores a like and FAIL stores an unlike, and any other
		// status stores nothing; for a show, any pending show message is removed before the new
		// one is queued, so fast swipes log only the last image; all exceptions are caught and
		// logged.
		try {
			String imgId_ = String.valueOf(imgid);
			if (ac == ACTION_PRAISE) {
				if (status == SUCCESS) {
					mImagesDataManager.insertZan(true, imgId_);
				} else if (status == FAIL) {
					mImagesDataManager.insertZan(false, imgId_);
				}
			}
			if (ac == ACTION_SHOW) {
				showHandler.removeMessages(ACTION_SHOW);
				Message msg = showHandler.obtainMessage();
				msg.what = ACTION_SHOW;
				msg.obj = imgid;
				showHandler.sendMessageDelayed(msg, 500);
			}
		} catch (Exception ex) {
			Log.w(TAG, "Exception " + ex);
		}
	}


	/**
	 * 点击“收藏”或“取消收藏”操作
	 */
	public void collectImg(int imgid, String img, String cateId, String path, boolean state) {
		// The collection flag is stored against the file path and not the image id, and the event
		// goes through recordLog with the image and category as extra values.
		if(state) {
			recordLog(ACTION_COLLECT, SUCCESS, imgid, img, cateId);
			mImagesDataManager.setCollection(path, SUCCESS);
		} else {
			recordLog(ACTION_COLLECT, FAIL, imgid, img, cateId);
			mImagesDataManager.setCollection(path, FAIL);
		}
	}

	/**
	 * 当图片文件不存在时时，删除数据库图片数据
	 * @params imageId 图片的id
	 * @params title 图片所属期刊的title
	 */
	public void deleteImage(int imageId ,String title) {
		try {
			// Deletes only rows matching both the image id and the issue title; any failure is
			// silently swallowed.
			mContext.getContentResolver().delete(Values.TABLE_IMGS_URI, "img_id = ?  AND title = ?" , new String[]{imageId+"",title});
		} catch(Exception e) {

		}
	}

	/**
	 * 功能：根据期刊Id判断是否订阅。 参数说明：期刊Id 返回值：true订阅，false未订阅
	 */
	public boolean checkSubscribedByMagazineName(int typeid) {
		// Returns true when the cursor is null or has no row for the type, the stored is_choose is
		// 1 only when subscribed, and an exception leaves is_choose at 0 so the result is false.
		boolean isSubscribed = false;
		Cursor cursor = null;
		int is_choose = 0;
		try {
			cursor = mContext.getContentResolver().query(Values.TABLE_SS_URI,
					new String[] { "is_choose"},
					"type_id = ?",
					new String[] { typeid+""},
					null);
			if (cursor == null|| cursor.getCount() == 0) {
				return true;
			}
			cursor.moveToFirst();
            is_choose = cursor.getInt(0);

		} catch (Exception ex) {

		} finally {
			// The cursor is closed in finally, so the early return for an empty result still
			// releases it.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		isSubscribed = (is_choose == 1);
		return isSubscribed;
	}

	
	/**
	 * 功能：上传订阅信息和用户行为日志
	 * 
	 * @throws Exception
	 */
	public void uploadLogs() throws Exception {
		// Returns at once when network use is not allowed; otherwise it uploads the cached log
		// (non-automatic), user info, behaviour data and the action log in that order.
		if(!MobileDataWarning.getInstance(mContext).allowUseNetWork())return;
		if (logEngine != null) {
			logEngine.uploadCache(false);
		}
		mUserInfoProtocol.uploadUserInfo(mContext);
		uploadUserBehaviour();
		uploadUserActionLog();
	}

	/**
	 * Same cache upload as uploadLogs, but with the auto flag from the caller and without the
	 * network allowance check.
	 */
	private void uploadLogsAuto(boolean autoUpload) throws Exception {	
		if (logEngine != null) {
			logEngine.uploadCache(autoUpload);
		}
	}

    public int getExchangeImagesCount() {
        return DBUtil.getExchangeImagesCount(mContext);
    }

    public int downImagesCount() {
        return DBUtil.getNeedDownImagesCount(mContext);
    }

    public int peekConditionCount() {
        // Caps the count at 10; for example, 25 images needing download give 10 and 4 give 4.
        return Math.min(10 ,downImagesCount());
    }

    public long downImagesSize() {
        return DBUtil.getNeedDownImagesSize(mContext);
    }
	/**
	 * 避免重复下载的标志
	 */
	private static void setDownStatus(boolean status) {
		// These static flags gate the three download entry points: while a flag is true, a further
		// request of that kind returns at once.
		Settings.DownStatus = status;
	}
	private static void setExchangeDownStatus(boolean status) {
		Settings.ExchangeDownStatus = status;
	}
	private static void setTypeDownStatus(boolean status) {
		Settings.TypeDownStatus = status;
	}
	/**
	 * 功能：开始下载订阅且收藏且未删除的图片（离线图片） 参数说明：回调函数callback，下载图片时回调
	 */
	public void downImagesBegin(RequestInfo info) {
		// Returns at once while a download is already marked active; otherwise it marks one active
		// before any work, so a second call cannot queue a duplicate task.
		Log.v(TAG, "downImagesBegin Settings.DownStatus = " + Settings.DownStatus);
        if(Settings.DownStatus) return;
		setDownStatus(true);
		ensureDownHandler();

		DownImgsCallBack callBack = info.getCallBack();
		// A batch request uses the condition task and any other request uses the plain file task;
		// both get the shared handler so they can post progress and finish messages.
		SyncDownloadFileTask syncDownloadTask = info.isBatch() ?
				new SyncDownloadConditionTask(mContext, Settings.DownThreadNum, getTaskId(),  mDownHandler, callBack) :
				new SyncDownloadFileTask(mContext, Settings.DownThreadNum, getTaskId(),  mDownHandler, callBack);
		// 加入任务对列
		synchronized (mDownloadTask) {
			mDownloadTask.add(syncDownloadTask);
		}

		// The start message makes the download thread begin the head of the queue, provided fewer
		// than three tasks are running.
		if(mDownHandler != null) {
			Log.d(TAG, "*****wy downImagesBegin sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK)");
			mDownHandler.sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK);
		}

		// Log upload only runs when the constructor found network use allowed; its exceptions are
		// logged so the card order and reaper updates below still run.
		if(Settings.AutoUploadLog) {
			try {
				uploadLogs();
			} catch (Exception ex) {
				Log.w(TAG, "Exception " + ex);
			}
		}
		//大图下载的时候更新一下卡片顺序
		startUpdateCardOrder();
		//咆哮的数据每次都需要更新
		startUpdateReaperAbData();
	}

	private int getTaskId() {
		// Post-increment returns the current value, so ids go 0, 1, 2 and so on across every task
		// kind.
		return mTaskId ++;
	}

	/**
	 * 更新卡片顺序
	 */
	private void startUpdateCardOrder() {
		new CardManager(mContext).getWebCardOrder();
	}

	/**
	 * 更新咆哮ab数据
	 */
	private void startUpdateReaperAbData() {
		ReaperManager reaperManager = new ReaperManager(mContext);
		reaperManager.getWebReaperData();
	}

	/**
	 * 下载消息中心图片
	 * @param callBack
	 */
	public void downloadExchangeImages(DownImgsCallBack callBack) {
		// Same queue-and-start flow as downImagesBegin, gated by the exchange flag, with no log
		// upload and no card or reaper update.
		if(Settings.ExchangeDownStatus) return;
		setExchangeDownStatus(true);
		ensureDownHandler();
		synchronized (mDownloadTask) {
			mDownloadTask.add(new SyncDownloadExchangeFileTask(mContext, Settings.DownThreadNum, mTaskId++, mDownHandler, callBack));
        }

		if(mDownHandler != null) {
			Log.d(TAG, "*****wy downloadExchangeImages sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK)");
			mDownHandler.sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK);
		}
	}

	/**
	 * 下载非本地收藏缩略图
	 */
	@Deprecated
	public void downloadSubsImages(DownImgsCallBack callBack) {
		// Same queue-and-start flow, gated by the type flag, which stopDownloadThumb clears.
		if(Settings.TypeDownStatus) return;
		setTypeDownStatus(true);
		ensureDownHandler();
		synchronized (mDownloadTask) {
			mDownloadTask.add(new SyncDownloadTypeFileTask(mContext, Settings.DownThreadNum, mTaskId++, mDownHandler, callBack));
		}
		if(mDownHandler != null) {
			Log.d(TAG, "*****wy downloadSubsImages sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK)");
			mDownHandler.sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK);
		}
	}
	/**
	 * 功能：停止下载订阅图片 参数说明：无
	 */
	public void downImagesStop() {
		// Clears the flag so a new download can be requested, then stops only running tasks that
		// are SyncDownloadFileTask instances, which includes the condition task; queued tasks stay
		// in mDownloadTask.
		setDownStatus(false);
		synchronized (mDownloadingTask) {
			for (int i = 0; i < mDownloadingTask.size(); i++) {
				SyncDownloadTask task = mDownloadingTask.get(i);
				if(task instanceof SyncDownloadFileTask) {
					task.stopTask();
				}

			}
		}
	}
	/**
	 * 停止下载本地图片缩略图
	 */
	public void stopDownloadThumb() {
		setTypeDownStatus(false);
	}
	/**
	 * 删除历史图片数据
	 * @param type_id
	 * @param all_imgs
	 */
	public void deleteOldImgSync(int type_id,boolean all_imgs,final DeleteOldImagesCallBack callBack){
		// The callback Handler is created with no looper argument, so it binds to the caller's
		// thread, and that thread needs a Looper; arg1 equal to 1 reports success and any other
		// value failure.
		DBUtil.deleteOldImgSync(mContext, type_id, all_imgs, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callBack != null) {
					if (msg.arg1 == 1) {
						callBack.callBack(true);
					} else {
						callBack.callBack(false);
					}
				}
			}
		});
	}

	/**
	 * 功能：添加本地图片 参数说明：照片路径 返回值：是否添加成功
	 */
	public boolean addLocalImg(String path) {
		// An empty or null path is rejected before the insert; the insert returns a row id, and
		// only a positive id counts as added.
		if(TextUtils.isEmpty(path)) {
			return false;
		}
		long id = DBUtil.insertLocalImg(mContext, path, null);
		return id > 0;
	}

	/**
	 * 更新数据库中的本地图片信息
	 */
	public boolean updateLocalImg(String path, String title) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return mImagesDataManager.updateLocalImg(path, title);
	}

	/**
	 * 功能：获取本地图片
	 */
	public ArrayList<ScreenImg> getLocalImgs() {
		return DBUtil.getLocalImgs(mContext);
	}

	/**
	 * @return 获取常驻图片（包含本地图片）
	 */
	public ArrayList<ScreenImg> getLocalImgsAndResident() {
		// The cast assumes the data manager returns an ArrayList instance.
		return (ArrayList<ScreenImg>) mImagesDataManager.getLocalImgsAndResident();
	}

	/**
	 * 功能：获取收藏图片集合，不会被新增图片替换删除
	 */
	public ArrayList<ScreenImg> getCollectImgs() {
		return mImagesDataManager.getCollection();
	}

	
	/**
	 * 功能：更新订阅状态 参数说明：订阅状态
	 */
	public long updateSubscriptionState(int type_id, String type_name, String local_url, boolean iscancel) {
		// Locks on the application context, so calls from any thread are serialized against each
		// other.
		synchronized (mContext) {
			Log.d(TAG, "updateSubscriptionState type_id=" + type_id + " type_name=" + type_name + " local_url="
					+ local_url + " iscancel=" + iscancel);
			// Cancelling logs action 15 with FAIL, deletes the issue's images, then cancels the
			// subscription and returns that result.
			if (iscancel) {
				recordLog(15, FAIL, -3, String.valueOf(type_id), "0");
				mImagesDataManager.deleteImagesByTypeId(type_id);
				return mSubscribeDataManager.cancelSubscripion(type_id);
			} else {
				// Subscribing needs a non-null name and local URL; either one missing returns FAIL
				// (-1) before anything is logged or stored.
				if (type_name == null) {
					return FAIL;
				}
				if (local_url == null) {
					return FAIL;
				}
				recordLog(15, SUCCESS, -3, String.valueOf(type_id), "0");
				return mSubscribeDataManager.subScribeById(type_id);
			}
		}
	}


	/**
	 * 功能：获取本地定制（默认）期刊列表（从数据库中获取）
	 */
	public List<SSPbean> findAllMagazine() {
		return mSubscribeDataManager.findAllMagazine();
	}

	/**
	 * 功能：获取本地订阅期刊
	 */
	public List<SSPbean> findAllSubscription() {
		return mSubscribeDataManager.findAllSubsciption();
	}

	/**
	 * 功能：从asset资产读取默认期刊数据 声明：JSONStringer
	 */
	public String readDefaultSubDataFromAsset() {
		return mSubscribeDataManager.readDefaultSubDataFromAsset(mContext);
	}

	/**
	 * 功能：上传用户行为数据（包括日志文件）
	 */
	public void uploadUserBehaviour() {
		if(!MobileDataWarning.getInstance(mContext).allowUseNetWork())return;
		UploadUtil.uploadUserBehaviour(mContext);
	}


	public ArrayList<Integer> getDailyIds() {
		// When there are no daily ids but default images exist, -1 is added as the id of the
		// default set, which getDailyImg maps to the default images.
		ArrayList<Integer> dailyids = mSubscribeDataManager.getDailyIds();
		if(dailyids != null && dailyids.size() <= 0) {
			if(mImagesDataManager.isHasDefaultImg()) {
				dailyids.add(-1);
			}
		}
		return dailyids ;
	}
	/**
	 * 删除老版本大图数据，并删除文件
	 */
	public boolean delOldMagazinedata(){
		// Deletes the old image rows first, then removes files left without a matching database
		// row.
		boolean ret = mImagesDataManager.delOlddata();
		mImagesDataManager.deleteFileNoMateDB();
		Log.d(TAG, "delOldMagazinedata Delete old data delOlddata = " + ret);
		return ret;
	}

	/**
	 * 删除老版本消息中心数据
	 */
	public boolean deleteOldExchangedata() {
		boolean ret = mImagesDataManager.delOldExchangedata();
		Log.d(TAG, "deleteOldExchangedata Delete old data delOlddata = " + ret);
		return ret;
	}

	/**
	 * 功能：获取期刊图片
	 * 参数说明：期刊号
	 */
	public ArrayList<ScreenImg> getDailyImg(int dailyid) {
		// The -1 id added by getDailyIds selects the default images; any other id is looked up in
		// the subscription data.
		return -1 == dailyid ? mImagesDataManager.getDefaultImg() : mSubscribeDataManager.getDailyImg(dailyid);
	}
	/**
	 * 功能：删除期刊
	 * 参数说明：期刊号
	 */
	public boolean deleteMagazine(int type_id) {
		return mImagesDataManager.deleteImagesByTypeId(type_id);
	}
	
	/**
	 * 功能：获取订阅数据集合 返回值：期刊订阅集合（本地（数据库））
	 */
	public ArrayList<SSPbean> getSubscribeData() {
		return mSubscribeDataManager.getSubscribeData();
	}

	/**
	 * 查询订阅期刊数据是否存在
	 */
	public boolean hasSubscribeData() {
		return mSubscribeDataManager.hasSubscribeData();
	}
	/**
	 * 功能：获取需要下载的期刊缩略图 返回值：期刊订阅集合（网络（接口））
	 */
	@Deprecated
	public ArrayList<SSPbean> getNeedToDownload() {
		return mSubscribeDataManager.getNeedToDownload();
	}


	public interface DeleteOldImagesCallBack {
		void callBack(boolean isSuccess);
	}

	/**
	 * Receives progress as total and downloaded counts, and per-image status as a code, message
	 * and status, both on the download thread.
	 */
	public interface DownImgsCallBack {
		void callBack(int total, int downloaded);
		void imageStatus(int code, String msg, int status);
	}


    /**
     * load magazine images
     * @param callBack
     * @param last_update update last_network_connectivity.
     */
	public void requestMagazineImage(BaseProtocol.OnCompleteCallback callBack,
                                     boolean last_update) {
		// Skips the request when network use is not allowed or no magazines are stored; the
		// connectivity timestamp is saved only when last_update is true and the request was sent.
		if (!MobileDataWarning.getInstance(mContext).allowUseNetWork()) return;
		List<SSPbean> allMagazine = findAllMagazine();
		if (allMagazine != null && allMagazine.size() > 0) {
            mGetImgProtocol.load(0, callBack, allMagazine);
            if(last_update)
			    MagazinePref.putLong(mContext, "last_network_connectivity", System.currentTimeMillis());

            NLog.d(TAG, "loadMagazineImage allMagazine size = %d, update time:%b", allMagazine.size(), last_update);
		}
	}

	public void requestExchangeImage(BaseProtocol.OnCompleteCallback callBack) {
		List<SSPbean> allMagazine = findAllMagazine();
		if (allMagazine != null && allMagazine.size() > 0) {
			// Unlike requestMagazineImage, this request does not check the network allowance
			// first.
			mExchangeProtocol.load(0, callBack, allMagazine);
			Log.v(TAG, "requestExchangeImage allMagazine size = " + allMagazine.size());
		}
	}

	/** 请求自定义图片信息*/
	public void requestCustomList(BaseProtocol.OnCompleteCallback callBack) {
		mCustomProtocol.load(0, callBack);
	}
	/** 请求订阅列表信息*/
	public void requestSubsribelist(GsonProtocol.OnCompleteCallback callBack) {
		NLog.d(TAG, "requestSubsribelist begin...");
		mSubscribeProtocol.load(callBack);
	}
	/** 删除图片信息列表 */
	public void requestDelete(GsonProtocol.OnCompleteCallback callBack) {
		// A null callback skips the request.
		if (callBack == null)
			return;
		NLog.d(TAG, "requestDelete()");
		mDeleteLoader.load(callBack);
	}

	/**
	 * 请求工具栏配置信息
	 * @param callBack
	 */
	public void requestToolConfigList(BaseProtocol.OnCompleteCallback callBack) {
		mToolConfigProtocol.load(0, callBack);
	}

	public void requestSubscribeType(BaseProtocol.OnCompleteCallback callBack) {
		ConfigCenter configCenter = ConfigCenter.getInstance(mContext);
		configCenter.requestSubsTypeConfig(callBack);
	}

	/**
	 * The timer is rescheduled whether or not the network is up: without a network it retries in 2
	 * to 4 minutes, for example 3 minutes is 180000 ms; with a network it schedules 4 hours
	 * (14,400,000 ms) ahead and checks the config now.
	 */
	public void requestToolConfig() {
		NLog.d(TAG, "request");

		if (!CommonUtil.isNetworkConnected(mContext)) { // 网络不可用
			// 随机抽取2至4分钟之间的某个时间点
			int waitTime = getRandom(2, 4);
			// A java.util.TimerTask can be scheduled only once, so a fresh task is made before
			// each schedule call; reusing the old one would throw IllegalStateException.
			resetToolTimerTask();
			NLog.d(TAG, "request network disable try after " + waitTime);
			try {
				mTimer.schedule(mTimerTask, waitTime * 60 * 1000);
			} catch (IllegalStateException e) {
				NLog.e(TAG, e);
			}
		} else { // 网络可用
			// 启动定时器
			resetToolTimerTask();
			try {
				mTimer.schedule(mTimerTask, 4 * 60 * 60 * 1000);
			} catch (IllegalStateException e) {
				NLog.e(TAG, e);
			}
			// 检查配置是否更新
			checkAndUpdateToolConfig();
		}
	}

	/**
	 * One Timer thread runs every scheduled tool-config check for the life of the singleton.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;

	/**
	 * 重置计时器任务
	 */
	private void resetToolTimerTask() {
		// Cancels the pending task, if any, so that only the new one can fire.
		if (mTimerTask != null) {
			boolean cancelResult = mTimerTask.cancel();
			NLog.d(TAG, "resetTimerTask " + cancelResult);
		}
		setToolTimerTask();
	}

	/**
	 * 设置计时器任务
	 */
	private void setToolTimerTask() {
		// 设置计时器任务
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Each run reschedules itself: 4 hours later after a successful check when online,
				// or 5 to 15 minutes later when offline, so the cycle keeps going after the first
				// requestToolConfig.
				if (mContext == null)
					return;

				// 如果设备的网络已经联通
				if (CommonUtil.isNetworkConnected(mContext)) {
					// 启动项目刷新任务
					checkAndUpdateToolConfig();

					// 重置计时器任务
					resetToolTimerTask();

					// 启动计时器任务
					try {
						mTimer.schedule(mTimerTask, 4 * 60 * 60 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 网络不可用
					// 随机抽取5至15分钟之间的某个时间点
					int waitTime = getRandom(5, 15);

					// 重置计时器任务
					resetToolTimerTask();

					// 启动计时器任务
					try {
						mTimer.schedule(mTimerTask, waitTime * 60 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 抽取[min,max]之间的随机数
	 * @param min 最小值
	 * @param max 最大值
	 */
	private static int getRandom(int min, int max) {
		// Takes nextInt(max), reduces it modulo the range width and adds min; for min 2 and max 4,
		// a draw of 3 gives 3 % 3 + 2 = 2, and a draw of 2 gives 4.
		Random random = new Random();

		int n = random.nextInt(max) % (max - min + 1) + min;

		return n;
	}

	private void checkAndUpdateToolConfig() {
		NLog.v(TAG, "checkAndUpdateMagazine mBeginCheck = ");

		// Both the tool config request and the ad position report run on the thread pool, off the
		// timer and caller threads.
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				//首先获取工具栏配置
				requestToolConfigList(mToolConfigCallBack);
				reportAdPosConfig();
			}
		});
	}

	/**
	 * 上报广告位置配置
	 */
	private void reportAdPosConfig() {
		// Reports at most once per calendar day in this process: the day is recorded before the
		// query, so a later failure the same day is not retried.
		NLog.d(TAG, "#reportAdPosConfig");
		Cursor cursor = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String today = sdf.format(new Date(System.currentTimeMillis()));
			if (Objects.equals(today, mLastReportAdPosTime)) {
				NLog.d(TAG, "already reported");
				return;
			}
			mLastReportAdPosTime = today;
			// Reads every config row; for each non-empty adv_insert_position, the raw string is
			// stored under its is_activity flag, so a later row with the same flag replaces an
			// earlier one.
			cursor = mContext.getContentResolver().query(Values.TABLE_CONFIG_URI, null, null, null, null);
			if(cursor != null){
				cursor.moveToFirst();
				String actPos = null, noActPos = null;
				Map<Boolean, String> infoMap = new HashMap<>(2);
				while (!cursor.isAfterLast()) {
					String positionStr = cursor.getString(cursor.getColumnIndexOrThrow("adv_insert_position"));
					boolean isActivity = cursor.getInt(cursor.getColumnIndexOrThrow("is_activity")) == 1;
					if (!TextUtils.isEmpty(positionStr)) {
						// Spaces and full-width commas are normalized before splitting; a value
						// such as ",," splits into zero parts and is logged as not an ad config.
						String realPos = positionStr.replace(" ", "").replace("，", ",");
						String[] posArr = realPos.split(",");
						if (posArr.length > 0) {
							infoMap.put(isActivity, positionStr);
							NLog.d(TAG, "is ad config: %s", positionStr);
						} else {
							NLog.w(TAG, "not ad config: %s", positionStr);
						}
					}
					cursor.moveToNext();
				}
				actPos = infoMap.get(true);
				noActPos = infoMap.get(false);
				// An event is sent when either position is missing, "none" or "-1000"; it carries
				// the last reaper config time, the last request day (the epoch day when that pref
				// is absent), the mobile data setting, the channel and both positions.
				if (needReportPos(actPos, noActPos)) {
					NLog.w(TAG, "not exist ad config actPos:%s, notActPos:%s", actPos, noActPos);
					String mobileDataAllow = String.valueOf(MobileDataWarning.getInstance(mContext).allowUseMobileData());
					String reaperLastReceiveTime = Prefs.getString(mContext, "config_reaper_config_last_modify_time", "");
                    long lastRequestTime = Prefs.getLong(mContext, "last_time_request", 0);
                    String requestTime = sdf.format(new Date(lastRequestTime));
					Event event = new Event.Builder("ad_config_pos").addAttrs("last_time", reaperLastReceiveTime)
							.addAttrs("last_time_request", requestTime).addAttrs("allow_mobile_data", mobileDataAllow)
							.addAttrs("phone_channel", Settings.getChanel()).addAttrs("act_pos", actPos)
							.addAttrs("not_act_pos", noActPos).addAttrs("cur_time", today).build();
					EventReporter.report(mContext, event);
 				} else {
					NLog.d(TAG, "exist ad pos act:%s, notAct:%s", actPos, noActPos);
				}
			} else {
				NLog.d(TAG, "cursor is null");
			}
		} catch (Exception e) {
			NLog.w(TAG, "report ad config", e);
		} finally {
			IOUtil.closeQuietly(cursor);
		}
	}

	/**
	 * Starts at "-1" so that the first comparison with a formatted date never matches.
	 */
	private volatile String mLastReportAdPosTime = "-1";

	private boolean needReportPos(String act, String noAct) {
		boolean positive = needReportPos(act);
		boolean passive = needReportPos(noAct);
 		return positive || passive;
	}

	private boolean needReportPos(String pos) {
		// Treats an empty or null value and the two sentinel strings as a missing position.
		return TextUtils.isEmpty(pos) || "none".equals(pos) || "-1000".equals(pos);
	}

    /**
	 * 工具配置项目更新回调
	 */
	private BaseProtocol.OnCompleteCallback mToolConfigCallBack = new BaseProtocol.OnCompleteCallback() {
		// On success it sends a broadcast with a fixed action so that the tools menu view can
		// reload; failures are only logged.
		@Override
		public void onComplete(boolean status, String msg) {

			if(status){

				Intent intent=new Intent();
				intent.setAction("com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW");
				mContext.sendBroadcast(intent);
			}
			NLog.d(TAG, "mToolConfigCallBack status = " + status+ " reason = " + msg);
		}
	};
	public void updateNoFileImage(int imgId, String title) {
		mImagesDataManager.updateNoFileImage(imgId, title);
	}

	public void renewUpdateTime(ArrayList<Integer> ids) {
		mSubscribeDataManager.renewUpdateTime(ids);
	}
	/**
	 * Runs on the "Image_download" thread: what 1 and 2 carry task progress and image status to
	 * the task's callback, and the task codes manage the pending and running lists.
	 */
	class DownHanlder extends Handler {
		public DownHanlder(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					HandlerArg arg = (HandlerArg) msg.obj;
					if(arg == null)return;
					// When arg1 is 5, a finish message carrying the same task id is posted before
					// the progress callback runs. Any pending finish message is removed first, so
					// only this one stays queued.
					if(msg.arg1 == 5) {
						Message message = obtainMessage();
						message.what = MSG_MAGAZINEMANAGER_FINISH_DOINGTASK;
						HandlerArg handlerArg_ = new HandlerArg();
						handlerArg_.mTaskID = arg.mTaskID;
						message.obj = handlerArg_;
						removeMessages(MSG_MAGAZINEMANAGER_FINISH_DOINGTASK);
						sendMessage(message);
					}
					DownImgsCallBack callBack = arg.mCallBack;
					if(callBack != null) {
						// arg1 and arg2 are passed on as total and downloaded, in the order of
						// DownImgsCallBack.callBack.
						callBack.callBack(msg.arg1, msg.arg2);
					}
			        break;
				case 2:
					HandlerArg arg2 = (HandlerArg) msg.obj;
					if(arg2 == null)return;
					DownImgsCallBack callBack2 = arg2.mCallBack;
					if(callBack2 != null) {
						// A null extra argument is reported as the string "0".
						String str = arg2.mArg != null ? arg2.mArg.toString() : "0";
						callBack2.imageStatus(msg.arg1, str, msg.arg2);
					}
					break;
				case MSG_MAGAZINEMANAGER_START_DOINGTASK: {
					Log.d(TAG, "*****wy handleMessage MSG_MAGAZINEMANAGER_START_DOINGTASK mDownloadingTask.size() = " + mDownloadingTask.size());
					// With the "greater than or equal" test no new task starts when exactly 3
					// are running, so up to 3 can run at once; for example, with 3 running, 3 >= 3
					// is true and the fourth stays queued.
					if (mDownloadingTask.size() >= MAX_RUNNING_TASK_NUM) {
						return;
					}
					Log.d(TAG, "*****wy handleMessage MSG_MAGAZINEMANAGER_START_DOINGTASK mDownloadTask.size() = " + mDownloadTask.size());
					// Only one task starts for each start message; the finish case posts another
					// start while tasks remain queued, which fills free slots one at a time.
					if (mDownloadTask.size() > 0) {
						synchronized (mDownloadTask) {
							SyncDownloadTask task_ = mDownloadTask.get(0);
							task_.beginDownloadTasks();
							// The head task is begun before it moves from the pending queue to the
							// running list, all under the pending queue lock.
							mDownloadingTask.add(mDownloadTask.get(0));
							mDownloadTask.remove(0);
						}
					}
				}
				break;
				case MSG_MAGAZINEMANAGER_FINISH_DOINGTASK:
				case MSG_MAGAZINEMANAGER_PAUSE_DOINGTASK:
				case MSG_MAGAZINEMANAGER_STOP_DOINGTASK: {
					HandlerArg arg_ = (HandlerArg) msg.obj;
					if(arg_ == null)return;
					int taskId = arg_.mTaskID;
					Log.d(TAG, "*****wy handleMessage FINISH/PAUSE/STOP_DOINGTASK taskId = " + taskId);
					Log.d(TAG, "*****wy mDownloadingTask.size() = " + mDownloadingTask.size());
					// Finds the running task with the reported id, clears its download status and
					// removes it; an unknown id removes nothing, but a start is still posted when
					// tasks are waiting.
					for (int i = 0; i < mDownloadingTask.size(); i++) {
						if (taskId != mDownloadingTask.get(i).getTaskID()) {
							continue;
						}
						synchronized (mDownloadingTask) {
							SyncDownloadTask task_ = mDownloadingTask.get(i);
							task_.setDownloadStatus(false);
							mDownloadingTask.remove(i);
						}
						break;
					}
					if(mDownloadTask.size() > 0) {
						sendEmptyMessage(MSG_MAGAZINEMANAGER_START_DOINGTASK);
					}
                }
                break;
				default:
					break;
			}
		}
		
	}

	/**
	 * 上传用户行为数据接口
	 */
	public void uploadUserActionLog(){
		// Sends the action log only when network use is allowed; uploadLogs calls this as its last
		// step.
		if(!MobileDataWarning.getInstance(mContext).allowUseNetWork())return;
		mUserActionProtocol.load();
	}
}
