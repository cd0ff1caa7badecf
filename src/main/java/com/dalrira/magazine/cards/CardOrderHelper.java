/*
 * Keeps the card order in the lockscreen DPreference store: a timestamp under cardOrderTimeStamp
 * and a comma-joined component list under lockscreen_widgets. updateCardOrder turns each CardItem
 * into a custom(pkg/class) string and writes the list together with the order's timestamp. The
 * other methods read or write one key each, opening a new DPreference on every call.
 */
package com.dalrira.magazine.cards;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.magazine.been.CardOrder;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CardOrderHelper {
    private static final String TAG = "CardOrderHelper";
    private static final String SETTING = "lockscreen";
    /**
     * Key of the comma-joined component list; getCardOrder returns null while nothing is stored
     * under it.
     */
    public static final String WIDGET_SETTING = "lockscreen_widgets";

    public static void updateCardOrderTimeStamp(Context context, long timeStamp) {
        DPreference dPreference = new DPreference(context, SETTING);
        dPreference.setPrefLong("cardOrderTimeStamp", timeStamp);
    }

    public static long getCardOrderTimeStamp(Context context) {
        DPreference dPreference = new DPreference(context, SETTING);
        // Returns 0 until an order has been saved, so the first fetched order counts as changed
        // unless its own timestamp is 0.
        return dPreference.getPrefLong("cardOrderTimeStamp", 0);
    }

    public static void updateCardOrder(Context context, CardOrder data) {
        List<String> compNames = new ArrayList<>();
        Log.d(TAG,"saveToDb.compNames.size = " + compNames.size());
        if (data.data != null) {
            for (int i =0 ;i< data.data.size(); i++) {
                CardOrder.CardItem cardItem = data.data.get(i);
                Log.d(TAG,"saveToDb.cardItem = " + cardItem.toString());
                // Items with a null, empty or whitespace-only package or class name are skipped.
                if (TextUtils.isEmpty(cardItem.pkg_name)
                        || TextUtils.isEmpty(cardItem.main_class)
                        || TextUtils.getTrimmedLength(cardItem.pkg_name) == 0
                        || TextUtils.getTrimmedLength(cardItem.main_class) == 0) {
                    continue;
                }
                // Trimming writes back into the item itself, so the caller's CardOrder is changed
                // as well.
                cardItem.pkg_name = cardItem.pkg_name.trim();
                cardItem.main_class = cardItem.main_class.trim();
                // Example: package " com.a " and class "Main" give custom(com.a/Main), and two
                // such items are joined as custom(com.a/Main),custom(com.b/X).
                String compName = "custom(" + cardItem.pkg_name + "/";
                compName += cardItem.main_class + ")";
                compNames.add(compName);
            }
        }

        // If no item survives, neither the list nor the timestamp is written, so the previous
        // order and its timestamp stay.
        if (compNames.size() > 0) {
            String cardOrder = TextUtils.join(",",compNames);
            DPreference dPreference = new DPreference(context, SETTING);
            dPreference.setPrefString(WIDGET_SETTING, cardOrder);
            updateCardOrderTimeStamp(context,data.timestamp);
        }
    }

    public static void updateCardOrderString(Context context, String cardOrder) {
        DPreference dPreference = new DPreference(context, SETTING);
        dPreference.setPrefString(WIDGET_SETTING, cardOrder);
    }

    public static String getCardOrder(Context context) {
        DPreference dPreference = new DPreference(context, SETTING);
        return dPreference.getPrefString(WIDGET_SETTING, null);
    }
}
