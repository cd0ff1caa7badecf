/*
 * Full-screen ImageView that stretches its bitmap to fill the view and draws ad markings over it
 * in onDraw. setImageBitmap chooses the bitmap the view shows and, in compound mode, keeps the
 * other one as an inset drawable. onDraw paints the source text on a dark rounded backdrop, or the
 * flag drawable when there is no text, in the bottom-right corner, then paints the inset. Inset
 * and text positions are kept in a 360×640 reference layout that initValues fills with defaults
 * and updateValues overrides. onDraw scales the inset values to the view, and the getAdText
 * getters scale the text values to the screen.
 */
package com.dalrira.magazine.keyguard.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.DensityUtil;

public class OpeningImageView extends ImageView{

    private static final String TAG = "OpeningImageView";
    private Bitmap mImageBmp;
    private Context mContext = null;
    private String mSourceText = "";
    private BitmapDrawable mAdFlagDrawable;
    private BitmapDrawable mSmallImageBmp;
    /**
     * Geometry in units of the 360×640 reference layout (DEFAULT_WIDTH × DEFAULT_HEIGHT); the
     * constructor loads the *_DEFAULT constants through initValues, and updateValues replaces all
     * of them together.
     */
    private int SMALL_AD_TOP;
    private final int SMALL_AD_TOP_DEFAULT = 121;
    private int SMALL_AD_LEFT;
    private final int SMALL_AD_LEFT_DEFAULT = 67;
    private int SMALL_AD_WIDTH;
    private final int SMALL_AD_WIDTH_DEFAULT = 282;
    private int SMALL_AD_HEIGHT;
    private final int SMALL_AD_HEIGHT_DEFAULT = 162;
    public int SMALL_AD_TEXT_TOP;
    public final int SMALL_AD_TEXT_TOP_DEFAULT = 286;
    public int SMALL_AD_TEXT_LEFT;
    public final int SMALL_AD_TEXT_LEFT_DEFAULT = 60;
    public int SMALL_AD_TEXT_WIDTH;
    private final int SMALL_AD_TEXT_WIDTH_DEFAULT = 280;
    public final int DEFAULT_WIDTH = 360;
    public final int DEFAULT_HEIGHT = 640;
    private static final int FLAG_WIDTH = 19;
    private static final int FLAG_HEIGHT = 9;

    private int mBgColor = 0xFF000000;
    public OpeningImageView(Context context) {
        super(context);
        mContext = context;

        initValues();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap){
        setImageBitmap(bitmap, null, false);
    }

    public void setImageBitmap(Bitmap bitmap, Bitmap smallimagebitmap, boolean hasCompoundAd){
        mSmallImageBmp = null;
        if (bitmap != null && hasCompoundAd && smallimagebitmap != null) {
            // Compound mode swaps roles: the first argument becomes the inset that onDraw draws,
            // and the second is what the view itself shows. Both must be non-null; otherwise the
            // first bitmap is shown alone with no inset.
            mSmallImageBmp = new BitmapDrawable(getResources(), Bitmap.createBitmap(bitmap));
            bitmap = smallimagebitmap;
        }
        super.setImageBitmap(bitmap);
        if(bitmap != null) {
			try {
				mImageBmp = bitmap;
                // The flag is decoded only while no source text is set and only if not already
                // loaded, so it is decoded once at most. Any Throwable, including out-of-memory
                // errors, is caught so the image still shows without a flag.
                if (mAdFlagDrawable == null && TextUtils.isEmpty(mSourceText)) {
                    try {
						Bitmap flagBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.adflag);
						if (flagBitmap != null) {
							mAdFlagDrawable = new BitmapDrawable(getResources(), flagBitmap);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				setScaleType(ScaleType.FIT_XY);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A null bitmap recycles the previous one; super.setImageBitmap(null) above has
				// already removed it from the view before it is recycled.
				if (mImageBmp != null) {
					mImageBmp.recycle();
					mImageBmp = null;
				}
			} catch (Exception e) {
			}
		}
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if(width > 0 && height > 0) {
            if(!TextUtils.isEmpty(mSourceText)) {
                Paint textPaint = new Paint();
                textPaint.setTextSize(DensityUtil.dip2px(getContext(), 12.0F));
                textPaint.setColor(0xFFFFFFFF);
                Rect bounds = new Rect();
                textPaint.getTextBounds(mSourceText, 0, mSourceText.length(), bounds);

                Paint rectPaint = new Paint();
                rectPaint.setColor(0xCC000000);
                int bWidth = bounds.width();
                int bHeight = bounds.height();
                float density = getResources().getDisplayMetrics().density;
                // The text's right edge sits 8dp from the view's right edge and its baseline 8dp
                // above the bottom; the backdrop adds 4dp on each side, 2dp above the text and 6dp
                // below the baseline. At density 2 with 100×20 px text in a 720×1280 view: destW =
                // 604, destH = 1264, and the backdrop runs from (596, 1240) to (712, 1276).
                int destW = (int)(width - bWidth - (8 * density));
                int destH = (int)(height - (8 * density));
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(destW - (4 * density), destH - bHeight - (2 * density), destW + bWidth  + (4 * density), destH + (6 * density), 4 * density, 4 * density, rectPaint);
                } else {
                    canvas.drawRect(destW - (4 * density), destH - bHeight - (2 * density), destW + bWidth + (4 * density), destH + (6 * density), rectPaint);
                }

                canvas.drawText(mSourceText, (float) destW, (float) destH, textPaint);
            } else if(mAdFlagDrawable != null) {
                float density = getResources().getDisplayMetrics().density;
                int flagWidth = (int)(FLAG_WIDTH * density);
                int flagHeight = (int)(FLAG_HEIGHT * density);
                // The right and bottom edges sit 6dp and 2dp inside the view. At density 3 in a
                // 1080×1920 view, flagWidth = 57 and flagHeight = 27, giving bounds (1017, 1887)
                // to (1062, 1914).
                mAdFlagDrawable.setBounds((int) (width - flagWidth - 2 * density), (int) (height - flagHeight - 2 * density), (int) (width - 6 * density), (int) (height - 2 * density));
                mAdFlagDrawable.draw(canvas);
            }
            if (mSmallImageBmp != null) {
                float density = getResources().getDisplayMetrics().density;

                // Reference values scale to the view size using integer division. With the
                // defaults in a 1080×1920 view: width 846, height 486, left 201, top 363.
                int wd = width * SMALL_AD_WIDTH / DEFAULT_WIDTH;
                int ht = height * SMALL_AD_HEIGHT / DEFAULT_HEIGHT;
                int left = width * SMALL_AD_LEFT / DEFAULT_WIDTH;
                int top = height * SMALL_AD_TOP / DEFAULT_HEIGHT;
                mSmallImageBmp.setBounds(left, top, left + wd, top + ht);
                mSmallImageBmp.draw(canvas);
            }

		}

	}

    public void initValues() {
        SMALL_AD_TOP = SMALL_AD_TOP_DEFAULT;
        SMALL_AD_LEFT = SMALL_AD_LEFT_DEFAULT;
        SMALL_AD_WIDTH = SMALL_AD_WIDTH_DEFAULT;
        SMALL_AD_HEIGHT = SMALL_AD_HEIGHT_DEFAULT;
        SMALL_AD_TEXT_TOP = SMALL_AD_TEXT_TOP_DEFAULT;
        SMALL_AD_TEXT_LEFT = SMALL_AD_TEXT_LEFT_DEFAULT;
        SMALL_AD_TEXT_WIDTH = SMALL_AD_TEXT_WIDTH_DEFAULT;
    }

    /**
     * Replaces all seven reference values; the inset values take effect the next time the view
     * draws, and the text values affect only the getAdText getters.
     */
    public void updateValues(int top, int left, int width, int height, int textTop, int textLeft, int textWidth) {
        SMALL_AD_TOP = top;
        SMALL_AD_LEFT = left;
        SMALL_AD_WIDTH = width;
        SMALL_AD_HEIGHT = height;
        SMALL_AD_TEXT_TOP = textTop;
        SMALL_AD_TEXT_LEFT = textLeft;
        SMALL_AD_TEXT_WIDTH = textWidth;
    }

    public int getAdTextTop() {
        float density = getResources().getDisplayMetrics().density;
        int screenHeight = DensityUtil.getRealScreenHeight(mContext);

        Log.e(TAG, "getAdTextTop screenHeight = " + screenHeight + ",density:" + density);

        // Dividing pixels by density gives the screen height in dp, which is then scaled by
        // textTop/640. At 1920 px and density 3 the default 286 stays 286; at 2160 px it becomes
        // 321.
        screenHeight = (int)(screenHeight  * SMALL_AD_TEXT_TOP / (DEFAULT_HEIGHT * density));

        return screenHeight;
    }

    public int getAdTextLeft() {
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Same dp scaling against the 360-wide reference, so 1080 px at density 3 keeps the
        // default 60.
        screenWidth = (int)(screenWidth * SMALL_AD_TEXT_LEFT / (DEFAULT_WIDTH * density));
        return screenWidth;
    }

    public int getAdTextWidth() {
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenWidth = (int)(screenWidth * SMALL_AD_TEXT_WIDTH / (DEFAULT_WIDTH * density));
        return screenWidth;
    }

    public void setAdSrc(String adSrcText) {
        // Non-empty text is drawn in place of the flag and stops setImageBitmap from loading the
        // flag; this setter does not redraw the view.
        mSourceText = adSrcText;
    }
}
