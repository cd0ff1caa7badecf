package com.dalrira.magazine.keyguard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.TextView;

import com.dalrira.magazine.utils.Log;

/**
 * Estimates region brightness from a sparse pixel grid and picks a contrasting text color and
 * shadow.
 */
public class OpenUtils {

	private static final String TAG = "OpenUtils";
	private static final int DEFAULT_SAMPLE_POINTS = 200;
	private static final int BRIGHTNESS_THRESHOLD = 180;
	public static final int BRIGHTNESS_THRESHOLD_MAGAZINE = 200;
	private static final float SHADOW_LAYER_RADIUS = 10;
	private static final int GRADIENT_STEP = 4;
	private static final int METHOD_STANDARD = 1;
	private static final int METHOD_RGB2XYZ_LED = 2;
	private static final int METHOD_RGB2XYZ_AMOLED = 3;
	private static final String RESOURCE_TYPE_COLOR = "color";
	private static final String RESOURCE_ID_WORKSPACE_ICON_TEXT_COLOR = "workspace_icon_text_color";// 白色
	private static final String RESOURCE_ID_WORKSPACE_ICON_DARK_TEXT_COLOR = "workspace_icon_dark_text_color";// 灰色
	private static final String LAUNCHER_PACKAGE_NAME = "com.yulong.android.launcher3";

	/**
	 * Updated only when getTextColor picks a dark color.
	 */
	private static int currentDarkTextColor = Color.BLACK;

	/**
	 *
	 * @param source
	 *            The source bitmap, typical is screen shot.
	 * @param rect
	 *            The rect of region want to get brightness of source bitmap,if
	 *            rect is null then the all bitmap will use.
	 * @param samplePoints
	 *            The sample points for sample,as it's depend on the size of
	 *            rect the samplePoins may be adjust to fit this.
	 * @param darkColors
	 *            the average color will return here, only 1 item setted.
	 * @param t
	 *            The time elapse of this function, only 1 item setted.
	 * @return the bitmap 's brightness in rect region.
	 */
	public static int getBrightness(Bitmap source, Rect rect, int samplePoints, int[] darkColors, long[] t) {
		// Samples about samplePoints pixels on a grid matching the rect's aspect ratio. For
		// example, with 1080x1920 and 200 points: rows = (int)sqrt(1920*200/1080) = 18, columns =
		// (int)(1080*18/1920) = 10, giving 180 samples with strides 108 and 106.
		int brightness = 0;
		int width;
		int height;
		long t1 = System.currentTimeMillis();
		try {
			width = source.getWidth();
			height = source.getHeight();
			// A caller's Rect is clamped in place, so its bounds may change after the call.
			if (rect == null) {
				rect = new Rect(0, 0, width, height);
			}
			if (rect.left < 0) {
				rect.left = 0;
			}
			if (rect.right > width) {
				rect.right = width;
			}
			if (rect.top < 0) {
				rect.top = 0;
			}
			if (rect.bottom > height) {
				rect.bottom = height;
			}
			width = rect.width();
			height = rect.height();
			int fenceDimension = width * height;
			// Never asks for more samples than the region has pixels.
			int selectedPoints = (fenceDimension >= samplePoints) ? samplePoints : fenceDimension;

			int horizontalSamples =
					(int) (Math.sqrt((double) height * selectedPoints / width));
			int verticalSamples = (int) ((float) width * horizontalSamples / height);
			int actualGuessedSamples = horizontalSamples * verticalSamples;
			// A region too thin to yield a column or row gives a zero divisor here. The exception
			// is caught below and 0 is returned.
			int xStride = width / verticalSamples;
			int yStride = height / horizontalSamples;
			int rowNum = 0;
			int columnNum = 0;
			int xOffset = xStride >> 1;
			int yOffset = yStride >> 1;

			long sumRed = 0;
			long sumGreen = 0;
			long sumBlue = 0;
			int xCurrent, yCurrent;
			xCurrent = rect.left + xOffset;
			int ocount = 1;
			int pixel;
			for (columnNum = 0; columnNum < verticalSamples; columnNum++) {
				yCurrent = rect.top + yOffset;
				for (rowNum = 0; rowNum < horizontalSamples; rowNum++) {
					// Samples shift by 0 or 1 pixel in a checkerboard pattern. With a half-stride
					// start, the shift stays inside each cell.
					ocount = (columnNum + rowNum) & 1;
					pixel = source.getPixel(xCurrent + ocount, yCurrent + ocount);
					sumRed += Color.red(pixel);
					sumGreen += Color.green(pixel);
					sumBlue += Color.blue(pixel);
					yCurrent += yStride;
				}
				xCurrent += xStride;
			}
			// The LED weights are always used; the other methods are reached only through
			// getAverageBrightness's switch.
			int method = METHOD_RGB2XYZ_LED;
			if (darkColors != null && darkColors.length > 0) {
				darkColors[0] = Color.rgb((int) (sumRed / (float) actualGuessedSamples),
						(int) (sumGreen / (float) actualGuessedSamples), (int) (sumBlue / (float) actualGuessedSamples));
			}
			brightness = getAverageBrightness(method, actualGuessedSamples, sumRed, sumGreen, sumBlue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The elapsed time is written even when sampling threw.
		if (t != null && t.length > 0) {
			t[0] = System.currentTimeMillis() - t1;
		}
		return brightness;
	}

	/**
	 *
	 * @param source
	 *            The source bitmap, typical is screen shot. The whole bitmap is used.
	 * @param darkColors
	 *            the average color will return here, only 1 item setted.
	 * @return the bitmap 's brightness.
	 */
	public static int getBrightness(Bitmap source, int[] darkColors) {
		// Same sampling as the rect overload, over the whole bitmap with DEFAULT_SAMPLE_POINTS.
		int brightness = 0;
		int width;
		int height;
		Rect rect;
		try {
			width = source.getWidth();
			height = source.getHeight();
			rect = new Rect(0, 0, width, height);

			if (rect.left < 0) {
				rect.left = 0;
			}
			if (rect.right > width) {
				rect.right = width;
			}
			if (rect.top < 0) {
				rect.top = 0;
			}
			if (rect.bottom > height) {
				rect.bottom = height;
			}
			int rectWidth = rect.width();
			int rectHeight = rect.height();
			int fenceDimension = rectWidth * rectHeight;
			int selectedPoints = (fenceDimension >= DEFAULT_SAMPLE_POINTS) ? DEFAULT_SAMPLE_POINTS
					: fenceDimension;
			Log.d(TAG, "getBrightness fenceDimension = " + fenceDimension + " selectedPoints = "
					+ selectedPoints);
			int horizontalSamples = (int) (Math
					.sqrt((double) rectHeight * selectedPoints / (rectWidth)));
			int verticalSamples = (int) ((float) rectWidth * horizontalSamples / rectHeight);
			int actualGuessedSamples = horizontalSamples * verticalSamples;
			int xStride = rectWidth / verticalSamples;
			int yStride = rectHeight / horizontalSamples;
			int rowNum = 0;
			int columnNum = 0;
			int xOffset = xStride >> 1;
			int yOffset = yStride >> 1;
			long sumRed = 0;
			long sumGreen = 0;
			long sumBlue = 0;
			int xCurrent, yCurrent;
			xCurrent = xOffset;
			int ocount = 1;
			int pixel;
			for (columnNum = 0; columnNum < verticalSamples; columnNum++) {
				yCurrent = yOffset;
				for (rowNum = 0; rowNum < horizontalSamples; rowNum++) {
					ocount = (columnNum + rowNum) & 1;
					pixel = source.getPixel(xCurrent + ocount, yCurrent + ocount);
					sumRed += Color.red(pixel);
					sumGreen += Color.green(pixel);
					sumBlue += Color.blue(pixel);
					yCurrent += yStride;
				}
				xCurrent += xStride;
			}
			int method = METHOD_RGB2XYZ_LED;
			if (darkColors != null && darkColors.length > 0) {
				darkColors[0] = Color.rgb((int) (sumRed / (float) actualGuessedSamples),
						(int) (sumGreen / (float) actualGuessedSamples),
						(int) (sumBlue / (float) actualGuessedSamples));
			}
			brightness = getAverageBrightness(method, actualGuessedSamples,
					sumRed, sumGreen, sumBlue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brightness;
	}

	/**
	 * This will return color depending on cur brightness. If >=
	 * #BRIGHTNESS_THRESHOLD, return a dark color, else return white.
	 *
	 * @param brigness
	 *            adjusted brightness, value range is 0-255
	 * @param darkColor
	 *            base color the dark color is derived from
	 * @return darkColor or whiteColor.
	 */
	public static int getTextColor(int brigness, int darkColor) {
		// With the 180 threshold, brightness 200 gives a dark shade of darkColor and 120 gives
		// white.
		if (brigness >= BRIGHTNESS_THRESHOLD) {

			darkColor = getDarkColor(darkColor);
			currentDarkTextColor = darkColor;
		} else {
			darkColor = Color.WHITE;
		}
		return darkColor;
	}

	/**
	 * Get a darkcolor from a bright inColor.
	 * 
	 * @param inColor
	 *            source Color
	 * @return returns a dark color
	 */
	private static int getDarkColor(int inColor) {
		Log.v("colordebug", "inColor is " + Integer.toHexString(inColor));
		float[] hslColor = new float[3];

		Color.colorToHSV(inColor, hslColor);

		int outColor;

		// Keeps the hue from colorToHSV and forces saturation (index 1) and value (index 2) to
		// 0.3, giving a muted dark shade of the input hue.
		hslColor[2] = 0.3f;
		hslColor[1] = 0.3f;

		outColor = Color.HSVToColor(hslColor);

		Log.v("colordebug", "HSV color is " + Integer.toHexString(outColor));
		return outColor;
	}

	/**
	 * Convert HSL to RGB color.
	 * 
	 * @param hslColor
	 *            HSL Color array
	 */
	private static int hsl2RGB(float[] hslColor) {
		float r, g, b;

		float hue = hslColor[0];
		float saturation = hslColor[1];
		float lightness = hslColor[2];

		if (saturation == 0.0f) {
			r = lightness * 255.0f;
			g = lightness * 255.0f;
			b = lightness * 255.0f;
		} else {
			float q;

			if (lightness < 0.5f) {
				q = lightness * (1.0f + saturation);
			} else {
				q = (lightness + saturation) - (saturation * lightness);
			}

			float p = 2.0f * lightness - q;

			r = hue2RGB(p, q, hue + (1 / 3f)) * 255.0f;
			g = hue2RGB(p, q, hue) * 255.0f;
			b = hue2RGB(p, q, hue - (1 / 3f)) * 255.0f;
		}
		// Alpha is fixed at 230 whatever the input. Channels are truncated, not rounded.
		return Color.argb(230, (int) r, (int) g, (int) b);
	}

	/**
	 * method required for RGB to HSL and vice versa.
	 */
	private static float hue2RGB(float p, float q, float channel) {
		// Hue is expected in 0..1 plus or minus one third, so a single wrap brings t into range.
		float t = channel;

		if (t < 0.0f) {
			t += 1.0f;
		} else if (t > 1.0f) {
			t -= 1.0f;
		}
		if ((t * 6.0f) < 1.0f) {
			return p + ((q - p) * 6.0f * t);
		}
		if ((t * 2.0f) < 1.0f) {
			return q;
		}
		if ((t * 3.0f) < 2.0f) {

			return p + ((q - p) * ((2.0f / 3.0f) - t) * 6.0f);
		}
		return p;
	}

	/**
	 * set Shadow color for a TextView
	 *
	 * @param cur
	 *            TextView its self
	 * @param brivility
	 *            text color; a shadow is set only for white
	 */

	public static void setShadowLayer(TextView cur, int brivility) {
		if (cur != null) {
			// Only white text gets a black glow of radius 10. Any other color clears the shadow.
			if (brivility != Color.WHITE) {
				cur.getPaint().clearShadowLayer();
			} else {
				cur.setShadowLayer(SHADOW_LAYER_RADIUS, 0, 0, Color.BLACK);
			}
		}
	}

	/**
	 * Convert from RGB to XYZ then to Luminance(Y)
	 */

	private static int getAverageBrightness(int method, int actualGuessedSamples,
			long redSum, long greenSum, long blueSum) {
		int averageBrightness = 0;
		// An unknown method falls through to the standard weights. Each weight set sums to about
		// 1, so averages stay in 0..255; an all-white sample gives 255.
		switch (method) {
			default:
			case METHOD_STANDARD:
				averageBrightness = (int) ((0.299 * redSum + 0.587 * greenSum + 0.114 * blueSum) / (double) actualGuessedSamples);
				break;
			case METHOD_RGB2XYZ_LED:
				averageBrightness = (int) ((0.2126729 * redSum + 0.7151522 * greenSum + 0.0721750 * blueSum) / (double) actualGuessedSamples);
				break;
			case METHOD_RGB2XYZ_AMOLED:
				averageBrightness = (int) ((0.29737690 * redSum + 0.62734910 * greenSum + 0.0752741 * blueSum) / (double) actualGuessedSamples);
				break;
		}
		return averageBrightness;
	}

	public static int getDefaultSamplePoints() {
		return DEFAULT_SAMPLE_POINTS;
	}

	public static int getBrightnessThreshold() {
		return BRIGHTNESS_THRESHOLD;
	}

	/**
	 * Gets average gray of the defined parts of image.
	 * @param sumOfAll number of samples
	 * @param redSum red sum
	 * @param greenSum green sum
	 * @param blueSum blue sum
	 * @return 255 if the gray value is above the threshold, else 0
	 */
	private int getAverageGray(int sumOfAll, long redSum, long greenSum, long blueSum)
	{
		// Returns 255 or 0 by comparing a gamma-1.8 weighted gray with BRIGHTNESS_THRESHOLD.
		// sumOfAll must be nonzero.
		int averageGrey;
		//Gamma 1.8
		double gammaVal = 1.8f;
		// long / int divides before widening, so per-channel averages are truncated. For example,
		// 8001 / 40 gives 200.0.
		double redR = redSum / sumOfAll;
		double greenG = greenSum / sumOfAll;
		double blueB = blueSum / sumOfAll;
		double gammaOne = 0.0;
		double gammaTwo = 0.0;
		gammaTwo = Math.pow(redR, gammaVal) * 0.2446;
		gammaTwo += Math.pow(greenG, gammaVal) * 0.672;
		gammaTwo += Math.pow(blueB, gammaVal) * 0.0833;
		gammaOne = 1 / 1.8f;
		// An even gray of 200 gives about 200 here, which exceeds 180 and becomes 255.
		averageGrey = (int) Math.pow(gammaTwo, gammaOne);

		Log.d(TAG,"getStatusbarBrightness getAverageGray averageGray = " + averageGrey);

		if (averageGrey > BRIGHTNESS_THRESHOLD) {
			averageGrey = 255;
		} else {
			averageGrey = 0;
		}

		return averageGrey;
	}

	public int getStatusbarBrightness(Bitmap source) {
		int averageBrightness = 0;
		int width;
		int height;
		Rect		rect;
		try {
			width = source.getWidth();
			height = source.getHeight();
			rect = new Rect(0, 0, width, height);
			if (rect.left < 0) {
				rect.left = 0;
			}
			if (rect.right > width) {
				rect.right = width;
			}
			if (rect.top < 0) {
				rect.top = 0;
			}
			if (rect.bottom > height) {
				rect.bottom = height;
			}
			width = rect.width();
			height = rect.height();

			// Fixed 20 by 2 grid of 40 samples. Here horizontalSamples counts across x, unlike
			// getBrightness. For example, a 1080x72 strip gives strides 54 and 36 and starts at
			// (27, 18).
			int horizontalSamples = 20;
			int verticalSamples = 2;
			int actualGuessedSamples = horizontalSamples * verticalSamples;
			int xStride = width / horizontalSamples;
			int yStride = height / verticalSamples;
			int rowNum = 0;
			int columnNum = 0;
			int xOffset = xStride >> 1;// xStride/2
			int yOffset = yStride >> 1;

			long sumRed = 0;
			long sumGreen = 0;
			long sumBlue = 0;
			int xCurrent, yCurrent;
			yCurrent = yOffset;
			int ocount = 1;
			int pixel;
			for (columnNum = 0; columnNum < verticalSamples; columnNum++) {
				xCurrent = xOffset;
				for (rowNum = 0; rowNum < horizontalSamples; rowNum++) {
					ocount = (columnNum + rowNum) & 1;
					pixel = source.getPixel(xCurrent + ocount, yCurrent + ocount);
					sumRed += Color.red(pixel);
					sumGreen += Color.green(pixel);
					sumBlue += Color.blue(pixel);
					xCurrent += xStride;
				}
				yCurrent += yStride;
			}
			averageBrightness = getAverageGray(actualGuessedSamples, sumRed, sumGreen, sumBlue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return averageBrightness;
	}
}
