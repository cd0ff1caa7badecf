/*
 * Shows the user how many magazine images are waiting and lets them start or pause the download,
 * by driving a bound DownloadService over AIDL. onCreate may first ask for mobile-data consent,
 * then starts and binds the service. onServiceConnected reads the current download status,
 * registers mDownloadCallback and calls request(), which asks the service for image data once the
 * network and data-use checks pass. Service callbacks arrive off the UI thread, store status and
 * progress in fields, and hand UI refreshes to the main thread, where the show* methods switch
 * which of five panels are visible. A 90-second timeout, posted with each request or download
 * start, replaces the screen with a timeout prompt unless a callback cancels it first.
 */
package com.dalrira.magazine.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.aidl.DownloadInfo;
import com.dalrira.magazine.aidl.IDownloadCallback;
import com.dalrira.magazine.aidl.IDownloadService;
import com.dalrira.magazine.aidl.Request;
import com.dalrira.magazine.service.DownloadService;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;

public class ManualUpdateActivity extends QKActivity implements View.OnClickListener {

    private static final String TAG = "ManualUpdateActivity";
    /**
     * Holds the activity itself as the Context for the network checks, the dialog builder and
     * MagazineManager.
     */
    private final Context context = this;
    private IDownloadService    mDownloadService;
    private boolean             mServiceBound;
    /**
     * Images still to fetch, as last computed by updateDownImgInfo; updateDownloadUI reads it
     * right after that call to decide whether to show the progress line.
     */
    private int needDownCount = 0;
    /**
     * Starts at -1 before the service reports anything. It is filled from getDownloadStatus on
     * connect and from onDownloadStateChanged, and the timeout resets it to -1. Only 1 is labelled
     * in this code, as downloading; beginDown and updateDownloadUI branch on the raw values.
     */
    private int mDownloadSatus = -1;//download status by service callback
    /**
     * Both stay at their defaults, false and null, until onRequestStateChanged fires; with a null
     * reason, the status-0 branch of updateDownloadUI falls through to a fresh count rather than
     * the error view.
     */
    private boolean             mRequestStatus; //请求状态
    private String              mRequestResult;//请求异常返回信息
    /**
     * Last progress pair from onDownloadProgressChanged; the remaining count is mMaxValue minus
     * mValue, so 3 of 10 leaves 7.
     */
    private int mValue;
    private int mMaxValue;
    /**
     * In milliseconds: 90 * 1000 = 90000, so the timeout fires 90 seconds after it is posted
     * unless something removes it first.
     */
    private final static int    DOWNLOAD_TIMEOUT = 90 * 1000;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * binder threads run on the UI thread.
     */
    private Handler mHandler = new Handler();
    //下载超时处理
    final Runnable mDownloadTimeout = new Runnable() {
        // Fires when no service callback arrived within DOWNLOAD_TIMEOUT of a request or download
        // start. It resets the status, shows the no-network panel and then overwrites its text
        // with the timeout message; that order matters because showNONetWorkView sets its own
        // text. It also unregisters the callback, so tapping the prompt must register it again.
        @Override
        public void run() {
            Log.d(TAG, "mDownloadTimeout........");
            mDownloadSatus = -1;
            showNONetWorkView();
            changeNetChoiceText((TextView)mNetworkChoice.getChildAt(0),R.string.connection_out_of_time);
            if (mDownloadService != null) {
                try {
                    mDownloadService.unregister(mDownloadCallback);
                } catch (RemoteException e) {
                    NLog.e(TAG, "unregister remote exception ", e);
                }
            }
        }
    };

    /**
     * A single reused instance, so callbacks can remove a pending refresh before posting a new
     * one.
     */
    final Runnable mUpdateDownloadUI = new Runnable() {
        @Override
        public void run() {
            updateDownloadUI();
        }
    };

    private IDownloadCallback mDownloadCallback = new IDownloadCallback.Stub() {

        // Called by the service on a binder thread with the request outcome. Any callback cancels
        // the pending timeout, and the UI work moves to the main thread because views may only be
        // touched there.
        @Override
        public void onRequestStateChanged(boolean status, String reason) throws RemoteException {
            mRequestStatus = status;
            mRequestResult = reason;
            Log.d(TAG, "onRequestStateChanged status = " + status + " reason = " + reason);
            mHandler.removeCallbacks(mDownloadTimeout);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //依据请求状态更新UI显示
                    updateRequestUI();
                }
            });
        }
        // Each state or progress callback removes any queued refresh before posting one, so a
        // burst of updates collapses into one updateDownloadUI pass that reads the latest field
        // values.
        @Override
        public void onDownloadStateChanged(int status) throws RemoteException {
            mDownloadSatus = status;
            Log.d(TAG, "onDownloadStateChanged status = " + status);
            mHandler.removeCallbacks(mDownloadTimeout);
            mHandler.removeCallbacks(mUpdateDownloadUI);
            mHandler.post(mUpdateDownloadUI);
        }

        // Only stores the pair; the posted refresh derives the remaining count and the "value/max"
        // label from these fields.
        @Override
        public void onDownloadProgressChanged(int value,int maxValue) throws RemoteException {
            mValue = value;
            mMaxValue = maxValue;
            Log.d(TAG, "onDownloadStateChanged value = " + value + " maxValue = " + maxValue);
            mHandler.removeCallbacks(mDownloadTimeout);
            mHandler.removeCallbacks(mUpdateDownloadUI);
            mHandler.post(mUpdateDownloadUI);
        }

        @Override
        public void onDownloadProgressChangedV2(DownloadInfo downloadInfo) throws RemoteException {

        }
    };

    private RelativeLayout mManualUpdateLayout; // 手动更新布局
    private RelativeLayout mNetworkChoice; //网络选择布局
    private RelativeLayout mStartDownloadLayout; //开始下载布局
    private LinearLayout mSubscribeUpdateAlerts; //订阅提醒布局
    private LinearLayout mDownloadImageLayout; //图片下载布局
    private LinearLayout mCheckUpdate;
    private TextView mNeedDownCount; //需要下载图片数布局
    private TextView mNeedDownSize; //需要下载图片缓存占用空间布局
    private TextView mStartDownload; //开始下载布局
    private TextView mDownImageCount; //当前下载图片数布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setActionBarTitle(R.string.activity_magazine_manual_update_title);
        setContentView(R.layout.activity_update_imgs);
        getTitleView().setTextColor(getResources().getColor(R.color.category_toolbar_title_color));
        getBackIcon().setImageResource(R.drawable.ic_toolbar_back);
        //init layout
        mManualUpdateLayout = (RelativeLayout) findViewById(R.id.manual_update_layout);
        // The first child of this layout must be a TextView, since changeNetChoiceText callers
        // cast getChildAt(0) to change the prompt text.
        mNetworkChoice = (RelativeLayout) findViewById(R.id.netwotk_choice);
        mStartDownloadLayout = (RelativeLayout) findViewById(R.id.start_download_layout);
        mSubscribeUpdateAlerts = (LinearLayout) findViewById(R.id.subscribe_update_alerts);
        mDownloadImageLayout = (LinearLayout) findViewById(R.id.down_image_layout);
        mCheckUpdate = (LinearLayout)findViewById(R.id.checking_update) ;
        //init layout component view
        mNeedDownCount = (TextView) findViewById(R.id.need_down_count);
        mNeedDownSize = (TextView) findViewById(R.id.need_down_size);
        mStartDownload = (TextView) findViewById(R.id.start_download);
        mDownImageCount = (TextView) findViewById(R.id.down_image_count);

        mSubscribeUpdateAlerts.setOnClickListener(this);
        mStartDownloadLayout.setOnClickListener(this);
        // The retry panel also acts as a button; see onClick.
        mNetworkChoice.setOnClickListener(this);

        // Default panel until the service answers; it stays up if the user never gets past the
        // consent dialog.
        showNONetWorkView();

        // Without consent for mobile data, all panels are hidden and the warning dialog decides
        // what follows: StartRunnable starts and binds the service, and CloseRunnable closes the
        // screen.
        if(!MobileDataWarning.getInstance(getApplicationContext()).allowUseMobileData()) {
            unShowView();
            MobileDataWarning.getInstance(getApplicationContext()).showWarningDialog(getApplicationContext(), new StartRunnable(this), new CloseRunnable(this));
        } else {
            startCalibrateService();
        }
    }

    /**
     * Chooses how to ask the service for data. With no connection it shows the no-network panel.
     * Otherwise it shows the checking panel; if network use is not yet allowed, the warning dialog
     * decides, with ReqRunnable requesting and ShowNoNetRunnable falling back. On Wi-Fi it
     * requests at once. On any other connection it hides everything and asks for mobile-data
     * confirmation first. Runs from onServiceConnected and from the retry tap.
     */
    private void request(){
        boolean isConnected = CheckNetwork.checkNetwork(context);
        NLog.d(TAG, "onServiceConnected checkNetwork: %b", isConnected);
        if (isConnected) {
            showCheckUpdate();
            //show request result
            Log.d(TAG, "onServiceConnected status = " + mRequestStatus + " reason = " + mRequestResult);
            //allow network ?
            if (!MobileDataWarning.getInstance(getApplicationContext()).allowUseNetWork()) {
                MobileDataWarning.getInstance(getApplicationContext()).showWarningDialog(getApplicationContext(),
                        new ReqRunnable(this), new ShowNoNetRunnable(this));
            } else {
                if (CheckNetwork.checkWifi(context)) {
                    NLog.d(TAG, "wifi");
                    //only request
                    requestImageData();
                } else {
                    unShowView();
                    showMobileDataDialog();
                }
            }
        } else {
            //提示无网络连接
            showNONetWorkView();
        }
    }

    /**
     * Arms the timeout before the call and replaces any earlier one, so only one is pending. If
     * the service is not connected, no request is sent, but the timeout still fires 90 seconds
     * later and shows the timeout prompt.
     */
    private void requestImageData() {
        mHandler.removeCallbacks(mDownloadTimeout);
        mHandler.postDelayed(mDownloadTimeout, DOWNLOAD_TIMEOUT);
        if (mDownloadService != null) {
            try {
                mDownloadService.requestImageData();
            } catch (RemoteException e) {
                NLog.e(TAG, "requestImageData remote exception ", e);
            }
        }
    }

    /**
     * Confirmation for fetching over mobile data. setCancelable(false) stops back-key and
     * outside-touch dismissal, so the user must pick Cancel, which closes the screen, or OK, which
     * shows the checking panel and sends the request.
     */
    private void showMobileDataDialog() {
        new QKAlertDialog.Builder(context)
                .setTitle(R.string.magazine_mobile_data_warning_title)
                .setMessage(R.string.magazine_mobile_data_warning_content)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showNONetWorkView();
                        finish();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNONetWorkView();
                        finish();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NLog.d(TAG, "mobile data");
                        showCheckUpdate();
                        requestImageData();
                    }
                })
                .create()
                .show();
    }

    /**
     * Precondition: the view is the TextView taken from the first child of mNetworkChoice.
     */
    private void changeNetChoiceText(TextView view,int stringId){
        view.setText(stringId);
    }

    /**
     * Hides every panel while a dialog decides what comes next.
     */
    private void unShowView(){
        Log.d(TAG, "unShowView");
        mSubscribeUpdateAlerts.setVisibility(View.GONE);
        mManualUpdateLayout.setVisibility(View.GONE);
        mCheckUpdate.setVisibility(View.GONE);
        mNetworkChoice.setVisibility(View.GONE);
        mDownloadImageLayout.setVisibility(View.GONE);
    }

    /**
     * Serves as the generic retry panel. The timeout and updateRequestUI replace its text
     * afterwards, so they must call this first.
     */
    private void showNONetWorkView() {
        Log.d(TAG, "showNONetWorkView");
        mManualUpdateLayout.setVisibility(View.GONE);
        mCheckUpdate.setVisibility(View.GONE);
        mSubscribeUpdateAlerts.setVisibility(View.GONE);
        mNetworkChoice.setVisibility(View.VISIBLE);
        mDownloadImageLayout.setVisibility(View.GONE);
        changeNetChoiceText((TextView)mNetworkChoice.getChildAt(0),R.string.no_network_please_check);
    }

    /**
     * Same panel with the request_error text; updateDownloadUI chooses it when the service
     * reported a failed request whose reason mentions an exception or a failure.
     */
    private void showRequestErrorView() {
        Log.d(TAG, "showRequestErrorView");
        mManualUpdateLayout.setVisibility(View.GONE);
        mCheckUpdate.setVisibility(View.GONE);
        mSubscribeUpdateAlerts.setVisibility(View.GONE);
        mNetworkChoice.setVisibility(View.VISIBLE);
        mDownloadImageLayout.setVisibility(View.GONE);
        changeNetChoiceText((TextView)mNetworkChoice.getChildAt(0), R.string.request_error);
    }

    /**
     * Shown when nothing is left to download; tapping it closes the screen.
     */
    private void showSubscribeUpdateAlerts() {
        Log.d(TAG, "showSubscribeUpdateAlerts");
        mSubscribeUpdateAlerts.setVisibility(View.VISIBLE);
        mManualUpdateLayout.setVisibility(View.GONE);
        mCheckUpdate.setVisibility(View.GONE);
        mNetworkChoice.setVisibility(View.GONE);
        mDownloadImageLayout.setVisibility(View.GONE);
    }

    private void showCheckUpdate() {
        Log.d(TAG,"showCheckUpdate");
        mCheckUpdate.setVisibility(View.VISIBLE);
        mManualUpdateLayout.setVisibility(View.GONE);
        mSubscribeUpdateAlerts.setVisibility(View.GONE);
        mDownloadImageLayout.setVisibility(View.GONE);
        mNetworkChoice.setVisibility(View.GONE);
    }

    /**
     * The start button reads as pause while the status is 1. This matches beginDown, which pauses
     * for status 1 and starts for the other listed statuses.
     */
    private void showManualUpdateLayout() {
        Log.d(TAG, "showManualUpdateLayout");
        mSubscribeUpdateAlerts.setVisibility(View.GONE);
        mManualUpdateLayout.setVisibility(View.VISIBLE);
        mStartDownloadLayout.setVisibility(View.VISIBLE);
        mCheckUpdate.setVisibility(View.GONE);
        mNetworkChoice.setVisibility(View.GONE);
        mDownloadImageLayout.setVisibility(View.GONE);
        // 1: downloading
        if (mDownloadSatus == 1) {
            mStartDownload.setText(R.string.btn_pause);
        } else {
            mStartDownload.setText(R.string.btn_down_begin);
        }
    }

    /**
     * Removes the timeout first so it cannot run against a destroyed screen. Unregistering comes
     * before unbindService so the service stops calling into this activity. The flag skips
     * unbinding when bindService failed or was never called.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mDownloadTimeout);
        Log.d(TAG,"onDestroy mServiceBound:"+mServiceBound);
        if(mServiceBound) {
            if(mDownloadService != null) {
                try {
                    mDownloadService.unregister(mDownloadCallback);
                } catch(RemoteException e) {
                    NLog.e(TAG, "unregister remote exception ", e);
                }
            }

            unbindService(mConnection);
            mDownloadService = null;
            mServiceBound = false;
        }
        MobileDataWarning.getInstance(getApplicationContext()).closeWarningDialogIfNeed();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscribe_update_alerts:
                finish();
                break;
            case R.id.start_download_layout:
                // Starting or pausing first needs mobile-data consent. When the dialog is shown,
                // only its positive action runs beginDown, and null is passed for the other.
                if (!MobileDataWarning.getInstance(getApplicationContext()).allowUseMobileData()){
                    MobileDataWarning.getInstance(getApplicationContext()).showWarningDialog(getApplicationContext(),
                            new Runnable() {
                        @Override
                        public void run() {
                            beginDown();
                        }
                    }, null);
                } else {
                    beginDown();
                }
                break;
            case R.id.netwotk_choice:
                // The prompt says "Tap to retry": ask again, listening again in case the timeout
                // stopped listening.
                if (mDownloadService != null) {
                    try {
                        mDownloadService.register(mDownloadCallback);
                    } catch (RemoteException e) {
                        NLog.e(TAG, "register remote exception ", e);
                    }
                }
                request();
                break;
            default :
                break;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Only logs. mDownloadService keeps the old proxy, and mServiceBound stays true, so
        // onDestroy still unbinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"onServiceDisconnected");
        }

        // Reads the service's current status before registering, so a download that is already
        // running shows as such, with the pause label and progress. A null interface leaves the
        // screen on its current panel. Otherwise request() then runs the network checks.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NLog.d(TAG, "onServiceConnected mServiceBinder: %s", service);
            mDownloadService = IDownloadService.Stub.asInterface(service);
            if (mDownloadService == null) {
                NLog.w(TAG, "service is null");
                return;
            }
            try {
                mDownloadSatus = mDownloadService.getDownloadStatus();
                mDownloadService.register(mDownloadCallback);
            } catch(RemoteException e) {
                NLog.e(TAG, "onServiceConnected remote exception ", e);
            }
            request();

        }
    };

    /**
     * startService keeps the service running apart from this binding, and bindService delivers
     * onServiceConnected asynchronously. The bind is skipped when a proxy already exists.
     * mServiceBound is set only when bindService returns true, and onDestroy relies on that.
     */
    private void startCalibrateService() {
        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);

        NLog.d(TAG, "startCalibrateService start mDownloadService:%s", mDownloadService);

        if (mDownloadService == null) {
            boolean result = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (result) {
                Log.d(TAG, "startCalibrateService success");
                mServiceBound = true;
            }
        }
    }

    /**
     * Toggles the download. Status 1 pauses. Statuses 0, 2, 3 and -1 start a download when Wi-Fi
     * is up or any network is reachable, and show a toast otherwise. Any other status does
     * nothing.
     */
    private void beginDown() {
        Log.v(TAG, "beginDown mDownloadSatus = " + mDownloadSatus);
        switch (mDownloadSatus) {
            case 1:
                // downloading: pause it
                stopDownload();
                break;
            case 0:
            case 3:
            case 2:
            case -1:
                if (CheckNetwork.checkWifi(context)) {
                    downloadImage();
                } else if (!CheckNetwork.checkNetworkStatus(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.network_is_broken), Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                	downloadImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a start Request and only then arms the timeout, so a callback must arrive within 90
     * seconds. Nothing happens if the service is not connected.
     */
    private void downloadImage() { /* START DOWNLOAD */
        NLog.d(TAG, "#downloadImage");
        if (mDownloadService != null) {
            try{
                mDownloadService.startDownload(new Request(1, false));
            } catch(RemoteException e) {
                NLog.e(TAG, "startDownload remote exception ", e);
            }
            mHandler.removeCallbacks(mDownloadTimeout);
            mHandler.postDelayed(mDownloadTimeout, DOWNLOAD_TIMEOUT);

        }
    }

    /**
     * Uses the same startDownload call with a Request whose first argument is 3 instead of 1. It
     * cancels the timeout so that pausing does not lead to the timeout prompt.
     */
    private void stopDownload() { /* STOP DOWNLOAD */
        if (mDownloadService != null) {
            try {
                mDownloadService.startDownload(new Request(3, false));
            } catch (RemoteException e) {
                NLog.e(TAG, "startDownload remote exception ", e);
            }
            mHandler.removeCallbacks(mDownloadTimeout);
        }
    }

    /**
     * Runs on the UI thread after onRequestStateChanged and does nothing when offline. A failed
     * request with an empty reason, or one containing "faile", becomes the retry prompt; other
     * failure reasons only hide the checking panel. On success it hides the retry and progress
     * panels and reloads the full pending count.
     */
    private void updateRequestUI() {
        boolean isConnected = CheckNetwork.checkNetwork(context);
        if (isConnected) {
            Log.d(TAG,"updateRequestUI mRequestStatus="+mRequestStatus);
            mCheckUpdate.setVisibility(View.GONE);
            if (!mRequestStatus) {
                if(TextUtils.isEmpty(mRequestResult) || mRequestResult.contains("faile")){
                    showNONetWorkView();
                    changeNetChoiceText((TextView)mNetworkChoice.getChildAt(0),R.string.click_retry);
                }
            } else {
                mNetworkChoice.setVisibility(View.GONE);
                mDownloadImageLayout.setVisibility(View.GONE);
                //获取待下载信息
               updateDownImgInfo(true);
            }
        }
    }

    //假设一张图片的大小在 200KB 到300KB 之间
    private double calcFakeFileSize(int count) {
        double fakeSize = 0;
        Random rand = new Random();
        for(int i = 0; i < count; i ++) {
            int kb = rand.nextInt(100 * 1024) + 200 * 1024;
            fakeSize += kb;
        }
        Log.d(TAG," calcFakeFileSize count:"+count+" sum:"+fakeSize);
        return fakeSize;
    }

    /**
     * With isFirst, the count comes from MagazineManager; otherwise it is what remains of the
     * current download. The size estimate assumes 0.256 MB per image, so 7 images give 1.792,
     * shown as "1.79M". A positive count shows the download panel; zero or less shows the
     * subscribe panel.
     */
    private void updateDownImgInfo(boolean isFirst){

        NLog.d(TAG, "updateDownImgInfo isFirst=%b", isFirst);
        needDownCount = isFirst ? MagazineManager.getInstance(context).downImagesCount() : mMaxValue-mValue;

          Log.d(TAG, " needDownCount = " + needDownCount);
          mNeedDownCount.setText(String.format(Locale.getDefault(), "%d%s", needDownCount,
                  getResources().getString(R.string.activity_manual_update_down_image_count_unit)));

          float cache = needDownCount * 0.256F; //unit M
          DecimalFormat df = new DecimalFormat("0.00");
          StringBuffer size = new StringBuffer()
                  .append(getResources().getString(R.string.activity_manual_update_down_image_cacha_size))
                  .append(df.format(cache)).append("M");
           mNeedDownSize.setText(size);

           if (needDownCount > 0) {
               showManualUpdateLayout();
           } else {
               showSubscribeUpdateAlerts();
           }
    }
    
    /**
     * Runs on the main thread through mHandler. For statuses 1, 2, 3 and -1 it recounts from
     * progress. Because updateDownImgInfo hides the progress panel, the progress line must be
     * shown after that call, as "3/10" for value 3 of max 10, and only while status is 1 with
     * images left. Status 0 shows the error panel after a failed request whose reason mentions
     * "Exception" or "faile", and a fresh full count otherwise. Any other status shows the
     * no-network panel.
     */
    private void updateDownloadUI() {

        Log.d(TAG, "updateDownloadUI mDownloadSatus:"+mDownloadSatus);

        switch(mDownloadSatus) {
            case 1:
            case 3:
            case 2:
            case -1:
                //show down count,total count async
                updateDownImgInfo(false);
                if (mDownloadSatus == 1) {
                    if (needDownCount > 0) {
                        mDownloadImageLayout.setVisibility(View.VISIBLE);
                        mDownImageCount.setVisibility(View.VISIBLE);
                        mDownImageCount.setText(mValue + "/" + mMaxValue);
                    }
                }
                break;
            case 0:
                if(!mRequestStatus && !TextUtils.isEmpty(mRequestResult) && (mRequestResult.contains("Exception") || mRequestResult.contains("faile"))){
                    showRequestErrorView();
                } else {
                    updateDownImgInfo(true);
                }
                break;
            default:
                showNONetWorkView();
                break;
        }
    }

    /** Static runnables that reference the activity only weakly,
     *  so the activity can still be garbage collected.
     **/
    static class ShowNoNetRunnable implements Runnable {
        /**
         * Fallback action of the network-use dialog in request(): shows the no-network panel if
         * the activity still exists.
         */
        private WeakReference<ManualUpdateActivity> mReference;

        ShowNoNetRunnable(ManualUpdateActivity mum) {
            mReference = new WeakReference<>(mum);
        }

        @Override
        public void run() {
            if (mReference == null) {
                return;
            }
            ManualUpdateActivity manualUpdateActivity = mReference.get();
            if (manualUpdateActivity == null) {
                return;
            }
            manualUpdateActivity.showNONetWorkView();
        }
    }

    /**
     * Positive action of the network-use dialog in request(). It calls requestImageData directly,
     * without the Wi-Fi or mobile-data check that request() applies on its other path.
     */
    static class ReqRunnable implements Runnable {
        private WeakReference<ManualUpdateActivity> mReference;

        ReqRunnable(ManualUpdateActivity mum) {
            mReference = new WeakReference<>(mum);
        }

        @Override
        public void run() {
            if (mReference == null) {
                return;
            }
            ManualUpdateActivity manualUpdateActivity = mReference.get();
            if (manualUpdateActivity == null) {
                return;
            }
            NLog.d(TAG,"allow network");
            manualUpdateActivity.requestImageData();
        }
    }

    /**
     * Positive action of the mobile-data dialog in onCreate: starts and binds the service.
     */
    static class StartRunnable implements Runnable {
        private WeakReference<ManualUpdateActivity> mReference;

        StartRunnable(ManualUpdateActivity mum) {
            mReference = new WeakReference<>(mum);
        }

        @Override
        public void run() {
            if (mReference == null) {
                return;
            }
            ManualUpdateActivity manualUpdateActivity = mReference.get();
            if (manualUpdateActivity == null) {
                return;
            }
            manualUpdateActivity.startCalibrateService();
        }
    }

    /**
     * Negative action of that same dialog: closes the screen.
     */
    static class CloseRunnable implements Runnable{
        private WeakReference<ManualUpdateActivity> mReference;

        CloseRunnable(ManualUpdateActivity mum) {
            mReference = new WeakReference<>(mum);
        }

        @Override
        public void run() {
            if (mReference == null) {
                return;
            }
            ManualUpdateActivity manualUpdateActivity = mReference.get();
            if (manualUpdateActivity == null) {
                return;
            }
            manualUpdateActivity.finish();

        }
    }
}
