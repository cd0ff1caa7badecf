/*
 * Builds the lock screen's display strings: today's date, formatted per the locale, and a charging
 * status line that combines a charge-state label with the battery percentage. The charge label
 * depends on the level and on the fast-charge flag from ChargeTimeHelper.
 */
package com.dalrira.magazine.lock.timedate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.dalrira.magazine.R;
import com.dalrira.magazine.lock.battery.ChargeTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DisplayTimeDateUtil {

    static private String TAG = "DisplayTimeDateUtil";
    static private int sNewsGuideShowCount;

    static private Hashtable<String, Typeface> sFontCache = new Hashtable<String, Typeface>();
    /**
     * SimpleDateFormat pattern for Chinese locales: two-digit month and day with their CJK
     * suffixes, then the weekday.
     */
    static private String dataFormate = "MM月dd日 E";
    private DisplayTimeDateUtil() {

    }

    public static String getFormatedDate(Resources res) {
        // Chinese locales use the fixed pattern above with the resource locale; all others get
        // "weekday, month day, year" built from Formatter conversions.
        if (res.getConfiguration().locale.getLanguage().startsWith("zh")) {
            // 中文
            return new SimpleDateFormat(dataFormate,
                    res.getConfiguration().locale).format(new Date());
        }

        // These String.format calls take no Locale, so names come from the JVM default locale, not
        // from res; %te gives the day without zero padding and %tY a four-digit year.
        Date now = new Date();
        String a = String.format("%ta", now);
        String b = String.format("%tb", now);
        String e = String.format("%te", now);
        String y = String.format("%tY", now);

        StringBuilder date = new StringBuilder();
        date.append(a);
        date.append(", ");
        date.append(b);
        date.append(" ");
        date.append(e);
        date.append(", ");
        date.append(y);

        return date.toString();
    }

    public static String getFullScreenChargeTitle(Context context, int chargingPresent) {
        // Produces the label, two spaces, then the percentage with a literal percent sign, e.g. a
        // fast-charging label followed by "  85%".
        return String.format("%s  %s%%", getChargeText(context, chargingPresent), Integer.toString(chargingPresent));
    }

    @NonNull
    public static String getChargeText(Context context, int battery) {
        if (battery == 100) {
            return context.getString(R.string.charge_completed);
        } else {
            String text = "";
            // Below 100 the label depends on the charger: fast charging shows the fast label up to
            // 80 and the protect label above 80 (85 gives protect); otherwise the normal label.
            if (ChargeTimeHelper.getInstance().isFastCharge()) {
                if (battery <= 80) {
                    text = context.getString(R.string.fast_charging);
                } else {
                    text = context.getString(R.string.protect_charging);
                }
            } else {
                text = context.getString(R.string.normal_charging);
            }
            return text;
        }
    }
}
