/*
 * Builds advertisement views from ad requests and reports analytics events at each stage. A
 * request from startDown goes to onPreload, which queues it as MSG_PRELOAD on a private worker
 * HandlerThread and reports ad_5_onpreload. WorkHandler then runs startPreload on that thread. On
 * the image path, downloadImage picks template background and border bitmaps and loads the ad
 * image. It then posts onUpdate, onUpdate2 or onError back to the worker, and those deliver a View
 * or RemoteViews to the request's Callback. The mFlags bitmask chooses between the binder,
 * remote-view and plain paths and sets the report tags. stop and release clear the worker queue,
 * and release also quits its looper.
 */
package com.dalrira.magazine.keyguard.advert.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.R;
import com.dalrira.magazine.ad.AdTemplatesManager;
import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.keyguard.advert.ImageEngine;
import com.dalrira.magazine.keyguard.advert.loader.DownloadInstallListener;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.AdConfig;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.braririo.imagefetcher.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class AdvertAgency {
	private static final String TAG = "Advert.AdvertAgency";
	/**
	 * Template local URLs that begin with this prefix are never loaded as images: getBgBitmap and
	 * getBorderBitmap return null for them.
	 */
	private static final String ID_DRAWABLE_NAME_PREFIX = "R.drawable.";
	private static final String IMAGE_CACHE_DIR = "thumbs";

	//define flag
	public static final int FLAG_REMOTE_VIEW = 1 << 0;
	public static final int FLAG_BINDER = 1 << 1;
	public static final int FALG_ACTIVITY = 1 << 2;
	public static final int FALG_SYSTEMUI = 1 << 3;

	/**
	 * Maps AdvertInfo.pos to the id of the template last chosen for that position, or "" when the
	 * template is null. It is written by matchingAdTemplate and downloadImage.
	 */
	private SparseArray<String> adTemplateIds = new SparseArray<>();
	private Context mContext;
	private Handler mWorkHandler;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final int mFlags;
	/**
	 * Counts calls to loadImageSync where the engine returned without throwing, even if it
	 * returned a null bitmap.
	 */
	private int mRequestTimes;

	/**
	 * Default engine. It blocks the calling thread until ImageLoader returns a bitmap and logs the
	 * elapsed milliseconds. Inside this class it is only reached through loadImageSync, which
	 * catches its exceptions.
	 */
	ImageEngine mImageEngine = new ImageEngine() {
		@Override
		public Bitmap loadImageSync(String adUrl) {
			long start = System.currentTimeMillis();
			Bitmap bitmap = ImageLoader.getInstance(mContext).load(adUrl).getBitmap();
			Log.d(TAG, "loadImageSync cost:" + (System.currentTimeMillis() - start));
			return bitmap;
		}
	};

	/**
	 * Message codes that WorkHandler.handleMessage dispatches on. MSG_PRELOAD carries an
	 * AgencyRequest in msg.obj, and MSG_AFTER_SHOW_NATIVE_AD carries a NativeAdTemplate.
	 */
	private static final int MSG_PRELOAD = 1;
	private static final int MSG_AFTER_SHOW_NATIVE_AD = 2;

	/**
	 * The worker thread is started here, so every instance owns a HandlerThread from construction
	 * until release quits its looper.
	 */
	public AdvertAgency(Context context, int flags) {
		mContext = context;
		mFlags = flags;
		createHandler();
	}

	private void createHandler() {
		HandlerThread ht = ThreadPoolUtil.newHandlerThread("advert_agency");
		// Everything posted to mWorkHandler runs one at a time, in posting order, on this thread's
		// looper. That is why the update and error runnables below are always delivered
		// sequentially.
		mWorkHandler = new WorkHandler(ht.getLooper(),this);
	}

	private void initSdk() {
		NLog.d(TAG, "init reaper sdk");
	}

	/**
	 * Convenience overload. Its extra is fixed to "lock_screen", and that makes every report built
	 * from this request use the numeric pos as AdPosition.
	 */
	public void startDown(int pos, String sdk, Callback callback) {
		Log.d(TAG, "reaper startDown pos:" + pos + " sdk:" + sdk);
		startDown(new AgencyRequest.Builder()
				.setPos(pos)
				.setSdk(sdk)
				.setExtra("lock_screen")
				.setCallback(callback)
				.build());
	}

	/**
	 * All real work happens in onPreload, which queues the request on the worker and reports the
	 * send result.
	 */
	public void startDown(AgencyRequest agencyRequest) {
		int position = mRequestTimes;
		onPreload(agencyRequest);
	}

	/**
	 * Drops pending preload messages and posted update/error runnables but keeps the thread alive.
	 * release, by contrast, also quits the looper.
	 */
	public void stop() {
		if (mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
		}
	}

	public void onNotify(View view, int expose, String ids, String extra) {
		Log.d(TAG, "reaper onNotify pos:" + expose + " sdk:" + extra);
		if (!TextUtils.isEmpty(ids)) {
			// ids is expected to look like "a_ad_sep_b", which gives dst = ["a", "b"]. With fewer
			// than two segments neither value is taken.
			String[] dst = ids.split("_ad_sep_");
			if (dst != null && dst.length >= 2) {
				String sdkId = dst[0];
				String sdkVersion = dst[1];
			}
		}

	}
	public void onClick(View view, int expose, int viewWidth, int viewHeight, int x, int y, boolean pure ,String ids, String extra) {
		NLog.d(TAG, "reaper onClick pos:%d, id: %s", expose, extra);
		// uuid stays "" unless extra has at least two "_ad_sep_" segments. For example,
		// "x_ad_sep_y" gives uuid "y".
		String uuid = "";
		if (!TextUtils.isEmpty(extra)) {
			String[] dst = extra.split("_ad_sep_");
			if (dst != null && dst.length >= 2) {
				String sdkId = dst[0];
				uuid = dst[1];
			}
		}
		NLog.d(TAG, "uuid: %s", uuid);
	}

	public void reset() {
		NLog.d(TAG, "#reset");
	}

	public void updateTemplates() {
		NLog.d(TAG, "#updateTemplates");
		// The template refresh runs on the shared thread pool, not on mWorkHandler, so it does not
		// wait behind queued preload or update work.
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				AdTemplatesManager.getInstance().updateTemplates(mContext);
			}
		});
	}

	public void release(ArrayList<String> sdks) {
		// Clearing the queue before quitting discards pending work. Once the looper has quit,
		// sendMessage returns false, and onPreload detects this and builds a new handler.
		if (mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
			mWorkHandler.getLooper().quit();
		}
	}

	/**
	 * Runs on the worker looper and forwards each known message code to the owning agency. Codes
	 * it does not know are ignored. A null agency only produces a log line.
	 */
	private static class WorkHandler extends Handler {
		private AdvertAgency agency;

		WorkHandler(Looper looper, AdvertAgency agency) {
			super(looper);
			this.agency = agency;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PRELOAD: {
					// msg.obj must be an AgencyRequest for this code, otherwise the cast throws on
					// the worker thread.
					final AgencyRequest request = (AgencyRequest) msg.obj;
					if(agency != null){
						agency.startPreload(request);
					}else{
						NLog.d(TAG,"agency is null");
					}
					break;
				}
				case MSG_AFTER_SHOW_NATIVE_AD: {
					Log.d(TAG,"get MSG_AFTER_SHOW_NATIVE_AD");
					// For this code msg.obj must be a NativeAdTemplate. doAfterShowNativeAd
					// expects a non-null holder.
					NativeAdTemplate nAdTemplate = (NativeAdTemplate) msg.obj;
					if(agency != null){
						agency.doAfterShowNativeAd(nAdTemplate);
					}else{
						NLog.d(TAG,"agency is null");
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Holder that bundles what doAfterShowNativeAd needs: the request, the ad data and the
	 * rendered container. doAfterShowNativeAd returns early if any of the three is null, and reset
	 * nulls all three.
	 */
	private class NativeAdTemplate {
		public AgencyRequest mRequest;
		public AdvertInfo mAdvertInfo;
		public View mAdContainer;

		NativeAdTemplate(AgencyRequest request, AdvertInfo advertInfo, View container) {
			mRequest = request;
			mAdvertInfo = advertInfo;
			mAdContainer = container;
		}
		public void reset(){
			mRequest = null;
			mAdvertInfo = null;
			mAdContainer = null;
		}
	}

	private void onPreload(AgencyRequest request) {
		// The message is sent before the null check below, so even a null request is queued.
		boolean res = mWorkHandler.sendMessage(mWorkHandler.obtainMessage(MSG_PRELOAD, request));
		// sendMessage returns false when the worker looper has quit, for example after release. In
		// that case the handler is recreated and the message is sent exactly once more. That
		// second result is what gets reported.
		if(!res){
			createHandler();
			res = mWorkHandler.sendMessage(mWorkHandler.obtainMessage(MSG_PRELOAD, request));
			NLog.d(TAG, "preload send msg result is false, result: %b", res);
		}

		try {
			// A null request skips only the analytics report, because the message has already been
			// handed to the worker.
			if (null == request){
				return;
			}
			// For "lock_screen" requests the position is reported as the pos number, e.g. pos 3
			// gives "3". Any other extra is reported as-is.
			final String adIds = "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra;
			EventReporter.report(mContext,
					new Event.Builder("ad_5_onpreload")
							.addAttrs("result", String.valueOf(res))
							.addAttrs("Mid", request.extra)
							.addAttrs("AdSource", "chaomeng")
							.addAttrs("AdPosition", adIds)
							.addAttrs("ADID", request.sdk)
							.setActivityMode(isActivity(mFlags)).build());
		} catch (Exception e) {
			// Failures while building or sending the report are logged as a warning and never
			// reach the caller of startDown.
			NLog.w(TAG, "AL:report %s fail:%s", "ad_5_onpreload", e.getMessage());
		}
	}

	/**
	 * Runs on the worker thread. It reports a Client_AdRequest event with RequestStatus "1"; no
	 * image loading starts here.
	 */
	private void startPreload(AgencyRequest agencyRequest) {
		EventReporter.report(mContext,
				new Event.Builder("Client_AdRequest")
						.addAttrs("RequestStatus", "1")
						.addAttrs("Mid", agencyRequest.extra)
						.addAttrs("AdSource", "chaomeng")
						.addAttrs("AdPosition", "lock_screen".equals(agencyRequest.extra) ? String.valueOf(agencyRequest.pos) : agencyRequest.extra)
						.addAttrs("ADID", agencyRequest.sdk)
						.setActivityMode(isActivity(mFlags)).build());
		Log.d(TAG, "startPreload");
	}


	/**
	 * Maps state 1 to onDownloading, 2 to onDownloaded and 3 to onInstalled. The result is passed
	 * only for states 2 and 3. A null request, a null listener or any other state is silently
	 * ignored.
	 */
	private void handDownloadInstalledCallback(String url,AgencyRequest request, int state, boolean result) {
		Log.d(TAG, "handDownloadInstalledCallback:  state="+state +" result="+result + ",uid="+url);
		if(request == null){
			return;
		}
		DownloadInstallListener listener = request.getDownloadInstallListener();
		if(listener == null){
			return;
		}
		switch (state) {
			case 1:
				listener.onDownloading(url);
				break;
			case 2:
				listener.onDownloaded(url,result);
				break;
			case 3:
				listener.onInstalled(url, result);
				break;
			default:
				break;
		}
	}

	/**
	 * Width is the screen width minus 36dp, and height is that width divided by the size ratio.
	 * For example, a 1080px screen at density 3 gives w = 1080 - 108 = 972, and a ratio of 2 gives
	 * h = 486. A non-positive h leaves the layout untouched. The cast requires the image's parent
	 * to be a RelativeLayout.
	 */
	private void relayoutNativeItemFootAd(@NonNull ViewGroup adContainer, @NonNull AdvertInfo advertInfo) {
		final ImageView  imageView = adContainer.findViewById(R.id.ad_img);
		if(imageView == null){
			return;
		}
		RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int w = DensityUtil.screenWidth(adContainer.getContext()) - DensityUtil.dip2px(adContainer.getContext(), 36);
		int h = (int) (w / AdvertViewFit.getAdSizeRatio(advertInfo.getSize()));
		if (h > 0) {
			marginLayoutParams.height = h;
			imageView.setLayoutParams(marginLayoutParams);
		}
		NLog.d(TAG,"ad size:%s, h: %d", advertInfo.getSize(),h);
	}

	/**
	 * Hides the download button only for ads whose size string is exactly "1200x672". Every other
	 * size keeps its current visibility.
	 */
	private void relayoutHoveringAd(@NonNull ViewGroup adContainer, @NonNull AdvertInfo advertInfo) {
		final Button btn = adContainer.findViewById(R.id.ad_download_btn);
		if (btn == null) {
			return;
		}
		if ("1200x672".equals(advertInfo.getSize())) {
			btn.setVisibility(View.GONE);
		}
	}

	/**
	 * The height is fixed by a dimension resource and the width is scaled from it. For example, a
	 * 200px height and a ratio of 1.5 give a width of 300. A non-positive width leaves the layout
	 * unchanged.
	 */
	private void relayoutHeadAd(@NonNull ViewGroup adContainer, @NonNull AdvertInfo advertInfo) {
		final ImageView img = adContainer.findViewById(R.id.ad_img);
		if (img == null) {
			return;
		}
		RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		final int maxHeight = (int) mContext.getResources().getDimension(R.dimen.native_detail_foot_ad_height);
		int w = (int) (maxHeight * AdvertViewFit.getAdSizeRatio(advertInfo.getSize()));
		if (w > 0) {
			marginLayoutParams.width = w;
			img.setLayoutParams(marginLayoutParams);
		}
	}

	/**
	 * True when the key matches any one of the footer, header, item or hovering ad kinds in
	 * AdConfig.
	 */
	private boolean isUuidKey(String key) {
		return AdConfig.isFooterAd(key)
				|| AdConfig.isHeaderAd(key)
				|| AdConfig.isItemAd(key)
				|| AdConfig.isHoveringAd(key);
	}

	/**
	 * Chooses a renderer by request.extra, checked in this order: hovering, header, footer, item,
	 * "typepage_flow_ad", then everything else. In the first five branches, success loads the
	 * image synchronously, builds the view, calls the callback's onUpdate and reports. If the
	 * bitmap is null the method returns null and nothing is delivered. Without success an empty
	 * native container is returned with no callback.
	 */
	private View renderAdView(AgencyRequest request, AdvertInfo advertInfo, boolean advertSuccess) {
		View view = null;


		if (AdConfig.isHoveringAd(request.extra)) {
			if(advertSuccess){
				Bitmap bitmap = loadImageSync(advertInfo.getAdUrl());
				if (bitmap != null) {
					view = AdvertViewFit.loadBannerView(mContext, advertInfo, bitmap);
					request.getCallback().onUpdate(null, advertInfo, view);
					reportBanerAd(advertInfo, request);
				}else{
					Log.d(TAG,"load banner ad img error ");
				}
			}else{
				view= AdvertViewFit.loadNativeAdContainerView(mContext);
			}
		} else if (AdConfig.isHeaderAd(request.extra)) {
			if(advertSuccess){
				Bitmap bitmap = loadImageSync(advertInfo.getAdUrl());
				if (bitmap != null) {
					view = AdvertViewFit.loadNativeHeadView(mContext, advertInfo,bitmap);
					request.getCallback().onUpdate(null, advertInfo, view);
					reportBanerAd(advertInfo, request);
				}else{
					Log.d(TAG,"load banner ad img error ");
				}
			}else{
				view= AdvertViewFit.loadNativeAdContainerView(mContext);
			}
		} else if (AdConfig.isFooterAd(request.extra)) {
			if(advertSuccess){
				Bitmap bitmap = loadImageSync(advertInfo.getAdUrl());
				if (bitmap != null) {
					view = AdvertViewFit.loadNativeFootAdView(mContext, advertInfo,bitmap);
					request.getCallback().onUpdate(null, advertInfo, view);
					reportBanerAd(advertInfo, request);
				}else{
					Log.d(TAG,"load banner ad img error ");
				}
			}else{
				view= AdvertViewFit.loadNativeAdContainerView(mContext);
			}
		} else if (AdConfig.isItemAd(request.extra)) {
			if(advertSuccess){
				Bitmap bitmap = loadImageSync(advertInfo.getAdUrl());
				if (bitmap != null) {
					view = AdvertViewFit.loadNativeItemAdView(mContext, advertInfo, bitmap);
					request.getCallback().onUpdate(null, advertInfo, view);
					reportBanerAd(advertInfo, request);
				}else{
					Log.d(TAG,"load banner ad img error ");
				}
			}else{
				view= AdvertViewFit.loadNativeAdContainerView(mContext);
			}
		}else if("typepage_flow_ad".equals(request.extra)){
			if(advertSuccess) {
				Bitmap bitmap = loadImageSync(advertInfo.getAdUrl());
				if (bitmap != null) {
					view = AdvertViewFit.loadCategoryAdView(mContext, advertInfo, bitmap);
					request.getCallback().onUpdate(null, advertInfo, view);
					reportBanerAd(advertInfo, request);
				} else {
					Log.d(TAG, "load category ad img error ");
				}
			}else{
				view= AdvertViewFit.loadNativeAdContainerView(mContext);
			}
		}else{
			// Here the template is matched by parsed ad size and image work is deferred to
			// downloadImage on the worker. The method returns null, and the view arrives later
			// through onUpdate, onUpdate2 or onError.
			if(advertSuccess){
				final AdTemplateEntry adTemplate = AdTemplatesManager.getInstance().getTemplate(mContext, DensityUtil.parseSize(advertInfo.getSize()));
				advertInfo.setTemplate(adTemplate);
				mWorkHandler.post(()-> downloadImage(advertInfo,request));
			}else{
				view= AdvertViewFit.loadNativeAdContainerView(mContext);
			}
		}
		return view;
	}

	/**
	 * Blocks on Glide's future until the file is ready. InterruptedException restores the thread's
	 * interrupt flag. On either exception the result is null, which downloadImage treats as a
	 * failed download.
	 */
	private File downloadSync(String url) {
		long start = System.currentTimeMillis();
		File file = null;
		try {
			file = GlideApp.with(mContext)
					.asFile()
					.load(url)
					.submit()
					.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "downloadSync cost:" + (System.currentTimeMillis() - start));
		return file;
	}

	private Bitmap loadImageSync(String adUrl) {
		Bitmap bitmap = null;
		try {
			// Any exception from the engine is logged and turned into a null result. The counter
			// only advances when no exception was thrown.
			bitmap = mImageEngine.loadImageSync(adUrl);
			mRequestTimes += 1;
		} catch (Exception e) {
			Log.d(TAG, "loadImageSync fail ",e);
		}
		return bitmap;
	}

	/**
	 * Runs on the worker for MSG_AFTER_SHOW_NATIVE_AD. It adjusts the container according to the
	 * request kind and then always calls the callback's onUpdate and reports. Item or footer ads
	 * are checked before hovering, "lock_screen" and header ads. Any other kind skips relayout but
	 * is still delivered.
	 */
	private void doAfterShowNativeAd(@NonNull NativeAdTemplate nAdTemplate) {
		Log.d(TAG,"doAfterShowNativeAd nAdTemplate = "+ nAdTemplate);
		final AgencyRequest request = nAdTemplate.mRequest;
		if(request == null){
			return;
		}
		View renderView = nAdTemplate.mAdContainer;
		if(renderView == null){
			return;
		}
		AdvertInfo advertInfo = nAdTemplate.mAdvertInfo;
		if(advertInfo == null){
			return;
		}
		// The relayout helpers cast the container to ViewGroup, so it must be one for these kinds.
		if(AdConfig.isItemAd(request.extra) || AdConfig.isFooterAd(request.extra)){
			relayoutNativeItemFootAd((ViewGroup) renderView,advertInfo);
		}else if(AdConfig.isHoveringAd(request.extra)){
			relayoutHoveringAd((ViewGroup) renderView,advertInfo);
		}else if("lock_screen".equals(request.extra)){
			// For lock-screen ads the template is re-matched from the ad size before being applied
			// to the view.
			Log.d(TAG,"matchingAdTemplate ad size = "+nAdTemplate.mAdvertInfo.getSize());
			final AdTemplateEntry adTemplate = AdTemplatesManager.getInstance().getTemplate(mContext, DensityUtil.parseSize(nAdTemplate.mAdvertInfo.getSize()));
			nAdTemplate.mAdvertInfo.setTemplate(adTemplate);
			matchingAdTemplate(renderView, adTemplate,advertInfo,request);
		}else if(AdConfig.isHeaderAd(request.extra)){
			relayoutHeadAd((ViewGroup) renderView,advertInfo);
		}
		request.getCallback().onUpdate(null, advertInfo, renderView);
		reportBanerAd(advertInfo, request);
	}

	/**
	 * Loads the background and border bitmaps from advertInfo's current template. If either is
	 * missing, both are dropped and the size {0,0} template replaces resTemplate, so hitAdTemplate
	 * then receives that fallback template and null bitmaps.
	 */
	private void matchingAdTemplate(View renderView, AdTemplateEntry resTemplate, AdvertInfo advertInfo, AgencyRequest agencyRequest) {
		if(advertInfo == null){
			return;
		}
		Log.d(TAG,"matchingAdTemplate2");
		Log.d(TAG, "downloadImage mFlags:" + mFlags);
		Bitmap bgBitmap = getBgBitmap(advertInfo.getTemplate());
		Bitmap borderBitmap = getBorderBitmap(advertInfo.getTemplate());

		if (bgBitmap == null || borderBitmap == null) {
			resTemplate = AdTemplatesManager.getInstance().getTemplate(mContext,new int[]{0,0});
			advertInfo.setTemplate(resTemplate);
			NLog.d(TAG, "bgBitmap: %s, borderBitmap: %s", bgBitmap, borderBitmap);
			bgBitmap = null;
			borderBitmap = null;
		}

		adTemplateIds.put(advertInfo.pos, advertInfo.getTemplate() != null ? advertInfo.getTemplate().getTemplateId() : "");

		AdvertViewFit.hitAdTemplate(mContext,renderView,resTemplate,bgBitmap,borderBitmap);
	}

	/**
	 * Uses the same fallback as matchingAdTemplate, then chooses a path by flag. With binder set
	 * and remote view not set, it downloads a file, stores its absolute path in imgUrl, loads a
	 * bitmap that may be null, and calls onUpdate. Otherwise it loads the bitmap and calls
	 * onUpdate2, or calls onError when the bitmap is null.
	 */
	private void downloadImage(AdvertInfo advertInfo, AgencyRequest agencyRequest) {
		if(advertInfo == null){
			return;
		}
		Log.d(TAG, "downloadImage mFlags:" + mFlags);
		// The template helpers take a non-null template, so advertInfo's template must be set
		// first, as renderAdView does before posting this method.
		Bitmap bgBitmap = getBgBitmap(advertInfo.getTemplate());
		Bitmap borderBitmap = getBorderBitmap(advertInfo.getTemplate());

		if (bgBitmap == null || borderBitmap == null) {
			advertInfo.setTemplate(AdTemplatesManager.getInstance().getTemplate(mContext,new int[]{0,0}));
			NLog.d(TAG, "bgBitmap: %s, borderBitmap: %s", bgBitmap, borderBitmap);
			bgBitmap = null;
			borderBitmap = null;
		}

		adTemplateIds.put(advertInfo.pos, advertInfo.getTemplate() != null ? advertInfo.getTemplate().getTemplateId() : "");

		final String url = advertInfo.getAdUrl();
		if (isBinder(mFlags) && !shouldReturnRemoteView(mFlags)) {
			File file = downloadSync(url);
			if (file != null && file.exists()) {
				Bitmap bitmap = loadImageSync(url);
				advertInfo.imgUrl = file.getAbsolutePath();
				onUpdate(agencyRequest, bitmap,bgBitmap,borderBitmap, advertInfo);
			} else {
				onError(agencyRequest.getCallback(), agencyRequest.pos, "download ad file is null");
			}
		} else {
			Bitmap bitmap = loadImageSync(url);
			if (bitmap != null){
				int h = bitmap.getHeight();
				int w = bitmap.getWidth();
				// An ad counts as small only when it is wider than tall. For example, 600x300
				// gives true, while 300x300 and 300x600 give false.
				advertInfo.isSmallAd = (h > 0 && w > 0 && w > h);
				onUpdate2(agencyRequest, bitmap, bgBitmap,borderBitmap, advertInfo);
			}else{
				onError(agencyRequest.getCallback(), agencyRequest.pos, "download ad image is null");
			}
		}
	}

	@Nullable
	private Bitmap getBorderBitmap(@NonNull AdTemplateEntry tl) {
		if (TextUtils.isEmpty(tl.getBgLocalUrl())
				|| TextUtils.isEmpty(tl.getBorderLocalUrl())) {
			NLog.d(TAG, "local url is empty");
		} else if (!tl.getBorderLocalUrl().startsWith(ID_DRAWABLE_NAME_PREFIX)) {
			return loadImageSync(tl.getBorderPrefixLocalUrl());
		}
		return null;
	}

	@Nullable
	private Bitmap getBgBitmap(@NonNull AdTemplateEntry tl) {
		if (!TextUtils.isEmpty(tl.getBgLocalUrl()) //check resource empty
				&& !TextUtils.isEmpty(tl.getBorderLocalUrl())//check resource empty
				&& !tl.getBgLocalUrl().startsWith(ID_DRAWABLE_NAME_PREFIX)) {
			return loadImageSync(tl.getBgPrefixLocalUrl());
		}
		return null;
	}

	/**
	 * Runs on the worker. It reports ad_update first and then builds the view. AdFill is reported
	 * only if applyAdView does not throw, but the callback is still invoked, with a null view,
	 * when it does. The Tag is "sysui" when the SystemUI bit is set, otherwise "mgz".
	 */
	private void onUpdate(@NonNull AgencyRequest request, Bitmap iconBmp,@Nullable Bitmap bgBitmap,@Nullable Bitmap borderBitmap, @NonNull AdvertInfo advertInfo) {
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				EventReporter.report(mContext,
						new Event.Builder("ad_update")
								.addAttrs("Mid", request.extra)
								.addAttrs("AdSource", "chaomeng")
								.addAttrs("AdSubSource", advertInfo.adName)
								.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
								.addAttrs("ADID", advertInfo.adId)
								.addAttrs("Tag", isSystemUI(mFlags) ? "sysui" : "mgz")
								.setActivityMode(isActivity(mFlags)).build());
				View view = null;
				try {
					view = AdvertViewFit.applyAdView(mContext, advertInfo,iconBmp,bgBitmap,borderBitmap);
					EventReporter.report(mContext,
							new Event.Builder("AdFill")
									.addAttrs("Mid", request.extra)
									.addAttrs("AdSource", "chaomeng")
									.addAttrs("AdSubSource", advertInfo.adName)
									.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
									.addAttrs("ADID", advertInfo.adId)
									.addAttrs("Tag", isSystemUI(mFlags) ? "sysui" : "mgz")
									.addAttrs("AdTemplates_ID", advertInfo.getTemplate() != null ? advertInfo.getTemplate().getTemplateId() : "")
									.setActivityMode(isActivity(mFlags)).build());
				}catch (AdvertViewFit.AdvertViewException e){
					Log.d(TAG,"onUpdate applyAdView exception " + e);
				}
				if (request.getCallback() != null) {
					request.getCallback().onUpdate(null, advertInfo, view);
				}
			}
		});
	}
	/**
	 * In remote-view mode it builds RemoteViews, inflates them with apply and passes both to the
	 * callback. That branch sends no ad_update, and the only report is the AdFill sent by
	 * getUpdateView. Otherwise it behaves like onUpdate.
	 */
	private void onUpdate2(@NonNull AgencyRequest request,@NonNull Bitmap iconBmp,@Nullable Bitmap bgBitmap,@Nullable Bitmap borderBitmap, @NonNull AdvertInfo advertInfo) {
		Log.d(TAG, "onUpdate adImage");
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				if (shouldReturnRemoteView(mFlags)) {
					final RemoteViews remoteViews = getUpdateView(request, iconBmp, bgBitmap,borderBitmap, advertInfo);
					final View view = remoteViews.apply(mContext, null);
					if (request.getCallback() != null) {
						request.getCallback().onUpdate(remoteViews, advertInfo, view);
					}
				} else {
					EventReporter.report(mContext,
							new Event.Builder("ad_update")
									.addAttrs("Mid", request.extra)
									.addAttrs("AdSource", "chaomeng")
									.addAttrs("AdSubSource", advertInfo.adName)
									.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
									.addAttrs("ADID", advertInfo.adId)
									.addAttrs("Tag", isSystemUI(mFlags) ? "sysui" : "mgz")
									.setActivityMode(isActivity(mFlags)).build());
					View view = null ;
					try {
						 view = AdvertViewFit.applyAdView(mContext, advertInfo, iconBmp, bgBitmap, borderBitmap);
						EventReporter.report(mContext,
								new Event.Builder("AdFill")
										.addAttrs("Mid", request.extra)
										.addAttrs("AdSource", "chaomeng")
										.addAttrs("AdSubSource", advertInfo.adName)
										.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
										.addAttrs("ADID", advertInfo.adId)
										.addAttrs("Tag", isSystemUI(mFlags) ? "sysui" : "mgz")
										.addAttrs("AdTemplates_ID", advertInfo.getTemplate() != null ? advertInfo.getTemplate().getTemplateId() : "")
										.setActivityMode(isActivity(mFlags)).build());
					} catch (AdvertViewFit.AdvertViewException e) {
						Log.d(TAG, "onUpdate applyAdView exception " + e);
					}
					if (request.getCallback() != null) {
						request.getCallback().onUpdate(null, advertInfo, view);
					}
				}
			}
		});
	}

	/**
	 * The error is posted to the worker rather than called directly, so it reaches the callback on
	 * the same thread and in order after anything already posted. The position is passed as a
	 * string.
	 */
	private void onError(Callback callback, int position, String error) {
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(String.valueOf(position), error);
			}
		});
	}

	/**
	 * Uses the small layout when the image is wider than tall. In that layout title_text shows
	 * desc, falling back to title, and desc_text is set only when title is non-empty. The
	 * background appears only when both the background and border bitmaps exist. The big layout
	 * sets title and desc directly.
	 */
	private RemoteViews getUpdateView(@Nullable AgencyRequest request, Bitmap iconBmp,@Nullable Bitmap bgBitmap,@Nullable Bitmap borderBitmap ,AdvertInfo advertInfo) {
		RemoteViews remoteViews = null;
		final Bitmap bitmap = iconBmp;
		final int h = bitmap.getHeight();
		final int w = bitmap.getWidth();
		final boolean isSmall = h > 0 && w > 0 && w > h;
		if (isSmall) {
			//small
			remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.advert_small_lay);
			if(!TextUtils.isEmpty(advertInfo.desc)){
				remoteViews.setTextViewText(R.id.title_text, advertInfo.desc);
			}else{
				remoteViews.setTextViewText(R.id.title_text, advertInfo.title);
			}
			if(!TextUtils.isEmpty(advertInfo.title)){
				remoteViews.setTextViewText(R.id.desc_text, advertInfo.title);
			}
			if (bgBitmap != null && borderBitmap != null) {
				remoteViews.setViewVisibility(R.id.background_icon, View.VISIBLE);
				remoteViews.setImageViewBitmap(R.id.background_icon, bgBitmap);
				remoteViews.setImageViewBitmap(R.id.ad_border_iv, borderBitmap);
			}else{
				remoteViews.setViewVisibility(R.id.background_icon, View.GONE);
			}

		} else {
			remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.advert_big_lay);
			remoteViews.setTextViewText(R.id.title_text, advertInfo.title);
			remoteViews.setTextViewText(R.id.desc_text, advertInfo.desc);

		}
		remoteViews.setImageViewBitmap(R.id.ad_img_iv,bitmap);
		remoteViews.setTextViewText(R.id.link_text, mContext.getResources().getText(R.string.magazine_keyguard_bottom_view_title_url_text));
		// Unlike the other AdFill reports, this one always uses Tag "mgz" and sets no activity
		// mode.
		EventReporter.report(mContext,
				new Event.Builder("AdFill")
						.addAttrs("Mid", request.extra)
						.addAttrs("AdSource", "chaomeng")
						.addAttrs("AdSubSource", advertInfo.adName)
						.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
						.addAttrs("ADID", advertInfo.adId)
						.addAttrs("Tag", "mgz")
						.addAttrs("AdTemplates_ID", advertInfo.getTemplate() != null ? advertInfo.getTemplate().getTemplateId() : "")
						.build());
		return remoteViews;
	}

	/**
	 * Sends ad_update and then AdFill with identical attributes. Unlike onUpdate, neither event
	 * carries AdTemplates_ID.
	 */
	private void reportBanerAd(AdvertInfo advertInfo, @Nullable AgencyRequest request) {
		EventReporter.report(mContext,new Event.Builder("ad_update")
				.addAttrs("Mid", request.extra)
				.addAttrs("AdSource", "chaomeng")
				.addAttrs("AdSubSource", advertInfo.adName)
				.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
				.addAttrs("ADID", advertInfo.adId)
				.addAttrs("Tag", isSystemUI(mFlags) ? "sysui" : "mgz")
				.setActivityMode(isActivity(mFlags)).build());

		EventReporter.report(mContext,
				new Event.Builder("AdFill")
						.addAttrs("Mid", request.extra)
						.addAttrs("AdSource", "chaomeng")
						.addAttrs("AdSubSource", advertInfo.adName)
						.addAttrs("AdPosition", "lock_screen".equals(request.extra) ? String.valueOf(request.pos) : request.extra)
						.addAttrs("ADID", advertInfo.adId)
						.addAttrs("Tag", isSystemUI(mFlags) ? "sysui" : "mgz")
						.setActivityMode(isActivity(mFlags)).build());
	}

	/**
	 * Each helper tests one bit. For example, flags 3 makes both shouldReturnRemoteView and
	 * isBinder true, and downloadImage then takes the non-binder branch because remote view wins.
	 */
	public static boolean shouldReturnRemoteView(int flags) {
		return (flags & FLAG_REMOTE_VIEW) != 0;
	}

	public static boolean isBinder(int flags) {
		return (flags & FLAG_BINDER) != 0;
	}

	public static boolean isActivity(int flags) {
		return (flags & FALG_ACTIVITY) != 0;
	}

	public static boolean isSystemUI(int flags) {
		return (flags & FALG_SYSTEMUI) != 0;
	}

}
