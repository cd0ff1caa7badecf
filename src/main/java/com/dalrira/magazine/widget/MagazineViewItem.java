/*
 * Shows one magazine lock-screen page and handles its buttons. The constructor inflates the layout
 * into this view, binds the children and routes clicks from five of them to onClick. Callers fill
 * the page through setters and must call setCurrentScreenImg before a collect click or logShow,
 * since both read that image. A collect click flips the image's collection flag through
 * MagazineManager, updates the button and broadcasts the new state. Share passes the stored URL
 * and resource type on, and settings notifies the dismiss listener before starting the settings
 * screen after an optional delay.
 */
package com.dalrira.magazine.widget;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.MagazineSettingActivity;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.share.MagazineShare;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.FontSizeUtils;
import com.dalrira.magazine.utils.Log;

import java.io.File;

public class MagazineViewItem extends RelativeLayout implements View.OnClickListener {
    private final String TAG = "MagazineViewItem";
    private Context mContext;
    private LinearLayout mAdditionalOperation;
    private LinearLayout mContentContainer;
    private LinearLayout mTitleContainer;
    private TextView mMagazineName;
    private MagazineBackgroundView mMgzView;
    private TextView mTitle;
    private TextView mDetail;
    private TextView mContent;

    private Button mShare;
    private Button mSettings;
    private Button mCollect;

    private String mUrl = null;


    private Button mSubscription;
    private ScreenImg mCurrentScreenImg;
    private AcitivtyDismissedListener mOnDismissedListener;
    private String mResourceType = null;

    public MagazineViewItem(Context context) {
        this(context, null);
    }

    public MagazineViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children of this view, so lookups can
        // also go through this, as the magazine-name lookup does.
        View mView = mInflater.inflate(R.layout.magz_view_item, this);

        mAdditionalOperation = (LinearLayout)mView.findViewById(R.id.additional_operation);
        mContentContainer = (LinearLayout)mView.findViewById(R.id.content_container);
        mTitleContainer = (LinearLayout)mView.findViewById(R.id.title_container);
        mMagazineName = (TextView)this.findViewById(R.id.tv_magazine_name);
        mMgzView = (MagazineBackgroundView) mView.findViewById(R.id.mgz_view);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mDetail = (TextView) mView.findViewById(R.id.detail);
        mContent = (TextView) mView.findViewById(R.id.content);
        mSubscription = (Button) mView.findViewById(R.id.subscription);
        mShare = (Button) mView.findViewById(R.id.share);
        mCollect = (Button) mView.findViewById(R.id.collect);
        mSettings = (Button) mView.findViewById(R.id.settings);
        mSubscription.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mDetail.setOnClickListener(this);
    }

    /**
     * This image drives onClick's collect branch and logShow. Both dereference it, so it must be
     * set before either runs.
     */
    public final void setCurrentScreenImg(ScreenImg currentScreenImg) {
        this.mCurrentScreenImg = currentScreenImg;
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setTitle(int id) {
        if (mTitle != null) {
            mTitle.setText(id);
        }
    }

    public void setmDetailVisible(boolean isDetailVisible) {
        if (mDetail != null && isDetailVisible) {
            mDetail.setVisibility(View.VISIBLE);
        } else {
            mDetail.setVisibility(View.GONE);
        }
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getResourceType(){
        return mResourceType;
    }

    public void setResourceType(String resourceType){
        mResourceType = resourceType;
    }

    public void setMgzBitmap(Bitmap bitmap) {
        if (mMgzView != null) {
            mMgzView.setImageBitmap(bitmap);
        }
    }

    public void setContent(String dailyContent) {
        if (mContent != null) {
            mContent.setText(dailyContent);
        }
    }

    public void setMagazineName(String magazineName) {
        if (mMagazineName != null) {
            mMagazineName.setText(magazineName);
        }
    }

    /**
     * A value of 1 selects the collected icon and label, and anything else the uncollected ones.
     * Bounds are set to the minimum size because setCompoundDrawables draws with the drawable's
     * existing bounds.
     */
    public final void setIsCollect(int isCollect) {
        if (isCollect == 1) {
            Drawable icon = mContext.getDrawable(R.drawable.item_collected_img);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            mCollect.setCompoundDrawables(null, icon, null, null);
            mCollect.setText(R.string.collected);
        } else {
            Drawable icon = mContext.getDrawable(R.drawable.item_collect_img);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            mCollect.setCompoundDrawables(null, icon, null, null);
            mCollect.setText(R.string.collect);
        }
    }

    /**
     * Only these three containers change; the background view keeps its visibility. GONE also
     * frees the layout space the containers took.
     */
    public void setMagazineWallpaperVisible(boolean isVisible) {
        if(isVisible) {
            mAdditionalOperation.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.VISIBLE);
            mTitleContainer.setVisibility(View.VISIBLE);
        } else {
            mAdditionalOperation.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.GONE);
            mTitleContainer.setVisibility(View.GONE);
        }
    }

    public MagazineBackgroundView getmMgzView() {
        return mMgzView;
    }

    /**
     * Returns null when the layout has no background view, so callers must check the result.
     */
    public ImageView getMgzImageView() {
        return mMgzView != null ? mMgzView.getImageView() : null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mShare.setText(R.string.share);
        mSettings.setText(R.string.settings);
        mCollect.setText(R.string.collect);

        FontSizeUtils.updateFontSize(mShare, R.dimen.magazine_keyguard_bottom_view_content_size);
        FontSizeUtils.updateFontSize(mSettings, R.dimen.magazine_keyguard_bottom_view_content_size);
        FontSizeUtils.updateFontSize(mCollect, R.dimen.magazine_keyguard_bottom_view_content_size);

        FontSizeUtils.updateFontSize(mTitle, R.dimen.magazine_keyguard_bottom_view_title_size);
        FontSizeUtils.updateFontSize(mContent, R.dimen.magazine_keyguard_bottom_view_content_size);
        FontSizeUtils.updateFontSize(mDetail, R.dimen.magazine_keyguard_bottom_view_content_size);
        FontSizeUtils.updateFontSize(mMagazineName, R.dimen.magazine_keyguard_bottom_view_content_size);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. A detail tap only logs the URL, and a subscription tap
        // does nothing.
        if (mDetail == view) {
            Log.d(TAG, "onClick detail mUrl:" + mUrl);
        } else if (view == mSubscription) {
            // subscription clicks are not handled here
        } else if (view == mCollect) {
            int shouldSetCollect;
            // The branch follows the image's stored collection flag, not the button's label: a
            // flag of 1 uncollects, and anything else collects. The magazine and daily ids are
            // turned into strings by concatenation.
            if (mCurrentScreenImg.getIs_collection() == 1) {
                MagazineManager.getInstance(mContext).collectImg(mCurrentScreenImg.getImg_id(), "" +
                        mCurrentScreenImg.getMagazine_id(),
                        "" + mCurrentScreenImg.getDaily_id(),
                        mCurrentScreenImg.getUrl_local(), false);
                // The in-memory image and the button are both updated, so a second tap takes the
                // other branch.
                mCurrentScreenImg.setIs_collection(0);
                shouldSetCollect = 0;
                setIsCollect(0);
                // For any magazine id other than 38, an uncollected image may also be removed from
                // disk.
                if (mCurrentScreenImg.getMagazine_id() != 38) {
                    // The subscription check, record deletion and file removal run on a new
                    // thread, off the UI thread. The thread reads mCurrentScreenImg when it runs,
                    // so it acts on whatever image is set at that moment.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean subscribed = MagazineManager.getInstance(mContext)
                                    .checkSubscribedByMagazineName( mCurrentScreenImg.getType_id());
                            // Only when the subscription check returns false are the image record
                            // and the local file deleted, after which a broadcast asks the lock
                            // view to refresh.
                            if (!subscribed) {
                                MagazineManager.getInstance(mContext).deleteImage(
                                        mCurrentScreenImg.getImg_id(), mCurrentScreenImg.getTitle());
                                File file = new File(mCurrentScreenImg.getUrl_local());
                                file.delete();
                                ContextHelper.sendBroadcastAsUser(mContext,
                                        new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW"));
                            }
                        }
                    }).start();

                }
                ReportUtils.getInstance(mContext).onEvent("magazine_uncollect", "click", 1);
            } else {
                MagazineManager.getInstance(mContext).collectImg(mCurrentScreenImg.getImg_id(), "" +
                        mCurrentScreenImg.getMagazine_id(),
                        "" + mCurrentScreenImg.getDaily_id(),
                        mCurrentScreenImg.getUrl_local(), true);
                mCurrentScreenImg.setIs_collection(1);
                shouldSetCollect = 1;
                setIsCollect(1);
                ReportUtils.getInstance(mContext).onEvent("magazine_collect", "click", 1);
            }
            // Sent from both branches. The extra "collect" carries the new flag (0 or 1) along
            // with the image id and local path, and setPackage limits delivery to the system UI
            // package.
            Intent intent = new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_COLLECT_ITEM");
            intent.putExtra("collect", shouldSetCollect);
            intent.putExtra("img_id", mCurrentScreenImg.getImg_id());
            intent.putExtra("local_url", mCurrentScreenImg.getUrl_local());
            intent.setPackage("com.android.systemui");
            ContextHelper.sendBroadcastAsUser(mContext, intent);
        } else if (view == mShare){
            // Uses the URL and resource type set earlier through setUrl and setResourceType;
            // either may still be null.
            MagazineShare.instanceOf(mContext).share(this.mUrl, mResourceType);
            ReportUtils.getInstance(mContext).onEvent("magazine_share", "click", 1);
        } else if (view == mSettings) {
            Intent checkMiuiStyle = new Intent("qiku.intent.action.keyguard.magazine");
            checkMiuiStyle.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            checkMiuiStyle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Announces the settings tap by broadcast and lets the listener, if any, react before
            // the settings screen opens.
            Intent mScanBroadcast = new Intent("action.scan.magazine.click.setting");
            ContextHelper.sendBroadcastAsUser(mContext, mScanBroadcast);
            if (mOnDismissedListener != null) {
                mOnDismissedListener.onDismissed();
            }
            // give a secure keyguard time to dismiss before launching the settings screen
            final long delay;
            // With a secure keyguard the launch waits 200 ms; otherwise it is posted with no
            // delay. Posting through mContent runs it on the UI thread either way.
            KeyguardManager command = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if(command!=null && command.isKeyguardSecure()) {
                delay = 200;
            } else {
                delay = 0;
            }
            mContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an activity.
                    Intent intent = new Intent(mContext, MagazineSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }, delay);

            ReportUtils.getInstance(mContext).onEvent("magazine_setting", "click", 1);
        }
    }

    public void setOnDismissedListener(AcitivtyDismissedListener listener) {
        mOnDismissedListener = listener;
    }

    /**
     * With the listener cleared, a later settings tap opens the screen without a dismiss callback.
     */
    public void unRegisterOnDismissedListener() {
        mOnDismissedListener = null;
    }

    /**
     * Logs the title and records a show of the current image through MagazineManager.
     * setCurrentScreenImg must have been called first.
     */
    public void logShow() {
        Log.d(TAG, "logShow title:" + mCurrentScreenImg.getTitle());
        MagazineManager.getInstance(mContext).logShow(mCurrentScreenImg.getImg_id());
    }

    /**
     * Called from the settings branch of onClick before the settings screen is launched.
     */
    public interface AcitivtyDismissedListener {
        void onDismissed();
    }
}
