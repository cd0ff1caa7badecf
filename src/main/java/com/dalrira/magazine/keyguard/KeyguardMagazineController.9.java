package com.dalrira.magazine.keyguard;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.R;
import com.dalrira.magazine.batch.Client;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.delete.DeleteHelper;
import com.dalrira.magazine.keyguard.advert.Advert;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.keyguard.tools.ToolMenuHelper;
import com.dalrira.magazine.linkmask.BitmapLoader;
import com.dalrira.magazine.linkmask.FindRunnable;
import com.dalrira.magazine.linkmask.IDrawable;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.mui.MuiImp;
import com.dalrira.magazine.network.config.sw.SwitchConfigHelper;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.newimpl.OldMgzImp;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Values;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback, IOuterEvent {

    public View mContainer;

    public Context mContext;

    private int mMagazinePinned;

    private int mShowMgzTipCount;

    @Nullable
    private View mMgzBottomScrimView;

    public KeyguardRootView mKeyguardRootView;

    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;

    private Handler mHandler;

    private boolean mPreviewMode = false;
    private boolean mExchangeMagazine = false;

    private IMagazine mMagazine;

    private Runnable mNetConnRunnable;

    private Bundle bundle;

    private IDrawable mMaskDrawable;

    private boolean isMaskEnable;

    private int mCurrentPosition;

    private Runnable mStopFileObserverRunnable;

    private boolean isNovice;

    boolean isBlankResponse;

    /**
     * Lock screen state control class.
     */
    @Nullable
    private StateContext mKeyguardStateContext;

    private Context mSysUIContext;

    private static class InitAdvertMangerRunnable implements Runnable {

        WeakReference<KeyguardMagazineController> controllerRef;

        private InitAdvertMangerRunnable(KeyguardMagazineController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            if (controllerRef != null) {
                KeyguardMagazineController controller = controllerRef.get();

                if (controller != null) {
                    controller.initAdvertManager();
                } else {
                    NLog.w("kg_MagazineController", "controller is null");
                }
            }
        }
    }

    private Client mClient;

    public interface StateContextCallBack {
        void stateChange(int state);
    }

    private void setScrimViewMask(boolean isBlack, int defaultColor, PaletteColor paletteColor) {

        if (mMgzBottomScrimView == null || bundle == null) {
            return;
        }

        NLog.d("kg_MagazineController", "setScrimViewMask");

        bundle.clear();
        bundle.putBoolean("isBlack", isBlack);
        bundle.putInt("color", defaultColor);
        bundle.putParcelable("palette", paletteColor);

        Drawable drawable = mMaskDrawable.generate(bundle);

        if (drawable == null) {
            NLog.w("kg_MagazineController", "LY:Bg Drawable is null,set Default!");

            drawable = ContextCompat.getDrawable(mContext, R.drawable.magazine_bottom_scrim_black);
        }

        mMgzBottomScrimView.setBackground(null);
        mMgzBottomScrimView.setBackground(drawable);
    }

    public Bitmap getCropBitmap(Bitmap bitmap){

        if(bitmap == null){
            return null;
        }

        Bitmap retBitmap = null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // with the mask enabled only the bottom 208dp strip is kept
        int top = isMaskEnable ? height - DensityUtil.dip2px(mContext,208.0F) : 0;

        Rect mSrcRect =  new Rect(0,top,width,height);

        retBitmap = Bitmap.createBitmap(bitmap,mSrcRect.left,mSrcRect.top,mSrcRect.width(),mSrcRect.height());

        return retBitmap;
    }

    class UpdateElementsColorRunnable implements Runnable {

        WeakReference<Bitmap> mCurBitMap;

        KeyguardMagazineController mController;
        UpdateElementsColorRunnable(KeyguardMagazineController controller,Bitmap bitmap) {

            mController = controller;
            mCurBitMap = new WeakReference<>(bitmap);
        }

        @Override
        public void run() {
            Bitmap bitmap = mCurBitMap.get();

            if(bitmap == null || mMagazine == null){
                NLog.d("kg_MagazineController", "Bitmap  or mMagazine is missing! %s" + "  " + "%s",bitmap,mMagazine);
                return;
            }

            int color = mMagazine.calculateTextColor(mController,bitmap);

            NLog.d("kg_MagazineController", "calculateTextColor color =  %d" + "   %s", color,Integer.toHexString(color));

            if(color == -1) {
                color = ContextCompat.getColor(mContext, R.color.color_white);
            }

            runOnUiThread(new TemplateRunnable<Integer>(color) {
                @Override
                protected void doRun(Integer colorInt) {
                    mMagazine.setAllColor(mController,colorInt);
                }
            });
            if(isNewImp()) {
                calculateTextColor(bitmap);
            }

        }
    }

    private boolean isSwitched() {
        return isBlankResponse && onBackPressed(true);
    }

    private View getAdCloseView() {

        View overlay = getCloseOverlay();

        return overlay != null ? overlay.findViewById(R.id.ad_close) : null;
    }

    private void setAdCloseVisibility(boolean visible) {

        View adCloseView = getAdCloseView();

        if (adCloseView == null) {
            return;
        }

        if (!visible) {
            adCloseView.setVisibility(View.GONE);

            return;
        }

        visible = SwitchConfigHelper.isAdCloseEnable(mContext);

        int state = visible ? View.VISIBLE : View.GONE;

        adCloseView.setVisibility(state);

        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                onAdCloseClick();
            }
        });
    }

    private void onAdCloseClick() {

        ViewGroup overlay = (ViewGroup) getCloseOverlay();

        if (overlay != null) {
            overlay.removeAllViews();
            overlay.setVisibility(View.GONE);
        }

        setExpandViewLayoutParams();

        updateBottomContent(getCurrentImg(), false);

        updateMagazineElementsColor();

        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.resetContentLayoutListener();

            setScrimViewVisibility(true);
        }

        if (mKeyguardStateContext != null) {

            mKeyguardStateContext.onCloseAd();
        }
    }

    private void setAdContentListener(MagazineBottomView bottomView, Advert advert) {

        if (bottomView == null || advert == null) {

            NLog.w("kg_MagazineController", "AVC:setAdContentListener is null!");
            return;
        }

        boolean isAdFullClickEnable = SwitchConfigHelper.isAdFullClickEnable(mContext);

        NLog.d("kg_MagazineController", "AVC:setAdContentListener:isAdFullClickEnable = %b", isAdFullClickEnable);

        if (isAdFullClickEnable) {
            return;
        }

        View target = bottomView.getContentLayout();

        AdvertManager manager = AdvertManager.getInstance(mContext);

        manager.setOnClickListener(target,advert.adShowPos,advert.isSmallAd,advert.adId);
    }

    private View getCloseOverlay() {

        View mView = getCurrentView();

        return mView == null ? null : mView.findViewById(R.id.id_newoverlay);
    }

    public void resizemui(boolean init) {

        resizemui(init, isPreviewMode());
    }

    public void resizemui(boolean init, boolean preview) {

        if (mMagazine == null) {
            NLog.d("kg_MagazineController", "mui:resizemui:Magezine is missing!");
            return;
        }

        if (!(mMagazine instanceof MuiImp)) {
            NLog.d("kg_MagazineController", "mui:resizemui:type not match!");
            return;
        }

        MuiImp muiImp = (MuiImp) mMagazine;

        if (!init) {
            muiImp.resize(this,preview);
            return;
        }

        muiImp.resize(this, preview, init);
    }
    public void setKeyguardViews(boolean isNotSetTimeAlphAnim) {

        if (mKeyguardStateContext != null) {

            mKeyguardStateContext.setKeyguardViews(isNotSetTimeAlphAnim);
        }
    }

    private void setActionBarColor(int color) {

        if (mContainer == null) {
            return;
        }

        NLog.d("kg_MagazineController", "setActionBarColor ");

        ImageView backView = (ImageView) mContainer.findViewById(R.id.iv_back_preview);
        ImageView magazineEditMoreView = (ImageView) mContainer.findViewById(R.id.magazine_edit_more_iv);

        try {
            if (backView != null) {
                backView.setColorFilter(color);
            }
            if (magazineEditMoreView != null) {
                magazineEditMoreView.setColorFilter(color);
            }
        } catch (Exception e) {
            NLog.w("kg_MagazineController", "setActionBarColor fail!");
        }
    }

    private boolean supportPreviewMode() {

        return true;
    }

    private void updateStatusIfNecessary(boolean isConfigChanged) {
        if (!isConfigChanged || mMagazine == null) {
            return;
        }

        NLog.d("kg_MagazineController", "updateStatusIfNecessary ");

        mPreviewMode = false;

        if (!(mMagazine instanceof OldMgzImp)) {
            mMagazine.setFaceUnlockEnable(this, false);
        }
    }

    public void setMaskAlpha(boolean visible) {
        if(mMgzBottomScrimView == null){
            return;
        }

        if(visible){
            mMgzBottomScrimView.setAlpha(1);
        }else{
            mMgzBottomScrimView.setAlpha(0);
        }
    }

    class MagazineReceiver extends BroadcastReceiver {

        void registerReceiver() {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.dalrira.magazine.api.action.UPDATE_FIXED_PAGE_AD_CONFIG");

            filter.addAction("com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW");

            filter.addAction("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
            filter.addAction("com.dalrira.magazine.api.action.UPDATE_SETTINGS");
            filter.addAction("com.dalrira.magazine.api.action.SHOW_NEXT");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS");
            filter.addAction("com.dalrira.magazine.api.action.ACTION_REFRESH_AD_TEMPLATES");
            filter.addAction("com.dalrira.magazine.api.action.UPDATE_TOOL_MENU_STATE");
            filter.addAction("com.levect.lockscreen.proa.ACTION_CHANGE_NOVICE_STATUS");
            filter.addAction("SS_type_changed");
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            mContext.registerReceiver(this, filter);
        }

        void unregisterReceiver() {

            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                Log.d("kg_MagazineController", "onReceive action = " + action + " KeyguardMagazineController:" + KeyguardMagazineController.this);

                if ("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW".equals(action)) {

                    if(TextUtils.equals(intent.getStringExtra("update_type"), "new")){
                        mExchangeMagazine = false;
                        MagazinePref.putString(mContext, "magazine_update_type", "normal");

                        final long now = System.currentTimeMillis();
                        MagazinePref.putLong(mContext, "last_update_time", now);
                        scheduleNextUpdate(now);

                        if(pinWallpaperWhenChanged()){
                            if(mMagazinePinned == 2){
                                mShowMgzTipCount = 0;
                                MagazinePref.putInt(mContext, "show_tip_count", mShowMgzTipCount);
                            }
                        }
                    }

                    refreshScreenImgs();
                } else if ("com.dalrira.magazine.api.action.UPDATE_SETTINGS".equals(action)) {
                    if (intent.hasExtra("congfig_changed")) {
                        AdvertManager.getInstance(mContext).onConfigChanged();
                        onMagazineSettingChanged();
                        if(mKeyguardRootView != null)
                            mKeyguardRootView.onConfigChanged();
                    }
                } else if ("com.dalrira.magazine.api.action.SHOW_NEXT".equals(action)) {
                    if (mKeyguardStateContext != null) {
                        mKeyguardStateContext.showNext("auto");
                    }

                    MagazinePref.putLong(mContext, "last_switch_time", System.currentTimeMillis());
                    Log.d("kg_MagazineController", "onReceive show next successfully completed at " + new Date());
                } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    if (!intent.getBooleanExtra("noConnectivity", false)) {
                        networkConnectivity(mContext);
                    }

                    DeleteHelper.clearExpiredDeleteTask(mContext);
                } else if ("com.dalrira.magazine.api.action.CHANGE.NOVICE.STATUS".equals(action)) {
                    isNovice = com.dalrira.magazine.utils.Utils.isNovice(mContext);
                } else if ("com.dalrira.magazine.api.action.ACTION_REFRESH_AD_TEMPLATES".equals(action)) {
                    AdvertManager.getInstance(mContext).updateTemplates();
                } else if ("com.levect.lockscreen.proa.ACTION_REFRESH_MEUN_TOOLS_VIEW".equals(action)) {
                    refreshMenuTools();
                } else if ("com.dalrira.magazine.api.action.UPDATE_TOOL_MENU_STATE".equals(action)) {
                    ToolMenuHelper.updateToolMenuState();
                } else if ("com.dalrira.magazine.api.action.UPDATE_FIXED_PAGE_AD_CONFIG".equals(action)) {
                    refreshPinnedAdInfo();
                } else if ("com.levect.lockscreen.proa.ACTION_CHANGE_NOVICE_STATUS".equals(action)) {
                    UpgradeManager.getInstance().refreshUpgradeConfig(mContext);
                    upgradeTipDialog();
                } else if ("SS_type_changed".equals(action)) {
                    NLog.d("kg_MagazineController", "batch:onReceive:SS changed! ");
                    if (mClient != null) {
                        mClient.clearQueue();
                    }
                } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                    handleCalling();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    NLog.d("kg_MagazineController", "time change");
                    mContext.getContentResolver().call(Values.CALL_URI, "clear_last_time", "0", null);
                }
            } catch (Exception e) {
                NLog.w("kg_MagazineController", "onReceiver error " + e);
            }
        }
    }

    public void updateExchangeState(boolean isExchange){
    }

    private class MagazineFileObserver extends FileObserver{

        public MagazineFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            Log.d("kg_MagazineController", "MagazineFileObserver onEvent event:" + event + " path:" + path);
            if (TextUtils.isEmpty(path)) {
                return;
            }

            postRefreshScreenImgs();

            mHandler.removeCallbacks(mStopFileObserverRunnable);
            mHandler.postDelayed(mStopFileObserverRunnable, 500);
        }
    }
    private void preloadColor(int cur, List<ScreenImg> imgList) {

        if(CollectionUtils.isEmpty(imgList)){
            return;
        }

        int size = imgList.size();

        if(size <= 0 || cur >= size){
            NLog.w("kg_MagazineController", "preloadColor:not to preload!");
            return;
        }

        if(mCurrentPosition == cur){
            return;
        }

        // forward move, including the wrap from last to first; the wrap from first to last is backward
        boolean order = !(mCurrentPosition == 0 && cur == size - 1)
                && ((mCurrentPosition == size - 1 && cur == 0) || mCurrentPosition < cur);

        mCurrentPosition = cur;

        int right = (mCurrentPosition + 3) % size;
        int left = (mCurrentPosition - 3 + size) % size;

        ScreenImg img = null;

        NLog.d("kg_MagazineController", "preloadColor:isOrder=%b l=%d cur=%d r=%d",order,left,mCurrentPosition,right);

        if(order && right >= 0 && right < size){
            img = imgList.get(right);
        }

        if(!order && left >= 0 && left < size){
            img = imgList.get(left);
        }

        boolean hasPalette = img != null && img.getPalette() != null && img.getPalette().mCal == 1;
        if(hasPalette){
            return;
        }
        FindRunnable findRunnable = new FindRunnable(new BitmapLoader(mContext),mSysUIContext,img);
        if(AsyncHandler.hasRunnable(findRunnable)){
            AsyncHandler.remove(findRunnable);
        }
        AsyncHandler.post(findRunnable);
    }
    private void networkConnectivity(@NonNull Context context) {
        NLog.d("kg_MagazineController", "#networkConnectivity");

        long interval = SwitchConfigHelper.getAutoUpdateInterval(context);

        // interval is configured in hours, default 4 hours
        interval = interval == -1 ? 4L * 60 : interval * 60;
        interval = interval * 60 * 1000;

        if (interval > 0) {

            long last = MagazinePref.getLong(context, "last_network_connectivity", 0L);

            long duration = System.currentTimeMillis() - last;

            if (duration < interval) {
                NLog.d("kg_MagazineController", "time:%d",duration);
                return;
            }

            mHandler.removeCallbacks(mNetConnRunnable);

            mHandler.postDelayed(mNetConnRunnable, 5000L);
        }
    }

    @Override
    public void onUnlock(boolean hide) {
    }

    private void setScrimViewVisibility(boolean visibility) {

        if (mMgzBottomScrimView != null) {

            mMgzBottomScrimView.setVisibility(visibility ? View.VISIBLE :  View.INVISIBLE);
        }
    }

    public void setScrimViewVisibility() {

        boolean visibility = !isAd();

        setScrimViewVisibility(visibility);
    }

    private void setTypeViewVisibility(boolean visibility) {

        if(isMuiImp()) {
            return;
        }

        if (mKeyguardMgzBottomView != null) {

            mKeyguardMgzBottomView.setTypeVisibility(visibility);
        }
    }
}
