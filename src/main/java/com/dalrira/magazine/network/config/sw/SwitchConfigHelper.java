/*
 * Turns cloud switch configuration into stored preferences and the side effects that go with them.
 * Either public parseSwitchData overload first builds a list of SwitchEntry name/value pairs, from
 * a JSON header plus rows or from a Bundle, and then handleData sends each entry by name to a
 * SwitchSpHelper storage routine. Some entries also get a listener that applies the change
 * elsewhere: toggling the magazine, broadcasting a tool-menu refresh, or updating keep-alive or
 * news helpers. The getters read the stored values back with defaults, and reportConfigSwitchData
 * sends a snapshot of the raw values.
 */
package com.dalrira.magazine.network.config.sw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.activity.news.model.LockScreenNewsHelper;
import com.dalrira.magazine.keepalive.AliveHandler;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.config.parser.ParserUtils;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.service.MagazineLockscreenKeeper;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.SharePreference;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SwitchConfigHelper {

    private static final String TAG = "SwitchConfigHelper";

    /**
     * The same name is written by handleData through putSwitchData, so this getter sees the stored
     * last digit.
     */
    private static final String CONFIG_FIELD_KEYGUARD_ACTIVITY_SWITCH = "keyguard_activity_switch";

    /**
     * the key of config value
     */
    private static final String FIELD_NAME = "name";
    /**
     * the value of config key
     */
    private static final String FIELD_VALUE = "value";

    /**
     * parse switch data
     *
     * @param context context
     * @param attrs   attr names
     * @param vs      contains all values
     */
    public static void parseSwitchData(Context context, JSONArray attrs, JSONArray vs) {
        NLog.d(TAG, "#parseSwitchData");
        // parseData returns null when either array is null, and handleData treats null the same as
        // an empty list.
        List<SwitchEntry> entries = parseData(attrs, vs);
        handleData(context, entries);
    }

    /**
     * parse switch data
     *
     * @param context context
     * @param bundle  contains data
     */
    public static void parseSwitchData(Context context, Bundle bundle) {
        NLog.d(TAG, "#parseSwitchData bundle");
        // Throws if bundle is null, because parseData(Bundle) reads from it without a check.
        List<SwitchEntry> entries = parseData(bundle);
        handleData(context, entries);
    }

    /**
     * Each entry is stored independently, so a failure in one handler's side effect does not undo
     * entries stored before it.
     */
    private static void handleData(Context context, List<SwitchEntry> list) {
        if (list == null || list.size() <= 0) {
            NLog.d(TAG, "list is empty");
            return;
        }
        NLog.d(TAG, "entries: %s", list.toString());

        // Both parsers drop entries with empty names, so the string switch below never receives
        // null.
        for (SwitchEntry entry : list) {
            String name = entry.getName();
            // The case picks a storage mode: putSwitchData keeps a raw value and its last digit,
            // putValue keeps a plain int, and put keeps the raw string.
            switch (name) {
                case "kill_compete_switch":
                case "clear_memory_switch":
                case "kill_local_compete_switch":
                case "keyguard_activity_switch":
                case "install_silent":
                case "show_magazine_switch":
                case "adview_closebtn":
                case "adview_click_area":
                    // These use the default wrapper, so a change is stored and reported as
                    // cloud_switch_change but triggers nothing else.
                    SwitchSpHelper.putSwitchData(context, name, entry.getValue());
                    break;
                case "only_on_wifi":
                    handleWifiSwitch(context, name, entry.getValue());
                    break;
                case "magazine_switch":
                    handleMagazineSwitch(context, name, entry.getValue());
                    break;
                // Unlike the other putSwitchData cases, this listener is not wrapped, so a change
                // to this key is not reported.
                case "set_mgz_ls_cc":
                    handleLockScreenData(context, name, entry.getValue());
                    break;
                case "auto_update_interval":
                case "kill_competitor_delay":
                case "push_test":
                    // Stored as plain numbers, for example "300" becomes 300, and no modulo is
                    // applied.
                    SwitchSpHelper.putValue(context, name, entry.getValue());
                    break;
                case "switch_screen_on":
                    handleScreenOnSwitch(context, name, entry.getValue());
                    break;
                case "tool_menu_switch":
                    handleToolMenuSwitch(context, name, entry.getValue());
                    break;
                case "guide_swipe_switch":
                    handleGuideScrollSwitch(context, name, entry.getValue());
                    break;
                case "lock_screen_news_switch":
                    handleLockScreenNewsSwitch(context, name, entry.getValue());
                    break;
                case "alive_apps":
                    handleAlive(context, name, entry.getValue());
                    break;
                default:
                    // Unknown names are still stored as ints. A non-numeric value parses to -1,
                    // which putInt skips when nothing is stored yet, because the missing default
                    // is also -1.
                    SwitchSpHelper.putValue(context, name, entry.getValue());
                    NLog.d(TAG, "entry: %s", entry);
                    break;
            }
        }
    }

    /**
     * The string is compared with the stored string, which is "-1" when absent, and AliveHandler
     * is called only when they differ, with both new and old values.
     */
    private static void handleAlive(Context context, String name, String value) {
        SwitchSpHelper.put(context, name, value, new SwitchSpHelper.OnSpListener() {
            @Override
            public void update(@NonNull Context context, String key, String update, String old) {
                NLog.d(TAG, "alive:update:%s, value:%s, old:%s", key, update, old);
                AliveHandler.get(context).update(context, update, old);
            }
        });
    }

    /**
     * Same string-compare flow as handleAlive, passing the new and previous value to
     * LockScreenNewsHelper.
     */
    private static void handleLockScreenNewsSwitch(Context context, String name, String value) {
        SwitchSpHelper.put(context, name, value, new SwitchSpHelper.OnSpListener() {
            @Override
            public void update(@NonNull Context context, String key, String update, String old) {
                NLog.d(TAG, "update:%s, value:%s, old:%s", key, update, old);
                LockScreenNewsHelper.get(context).update(context, update, old);
            }
        });
    }


    /**
     * Nothing beyond storage and the change report of the default wrapper happens for this key.
     */
    private static void handleGuideScrollSwitch(Context context, String name, String value) {
        SwitchSpHelper.putSwitchData(context, name, value);
    }

    /**
     * After the wrapper reports the change, a broadcast tells listeners to re-read the tool menu
     * state, for example through isShowToolMenu.
     */
    private static void handleToolMenuSwitch(Context context, String name, String value) {
        SwitchSpHelper.putSwitchData(context, name, value, new SwitchSpUpdateListenerWrapper(new SwitchSpHelper.OnSpUpdateListener() {
            @Override
            public void update(@NonNull Context context, String key, int switchValue, int value) {
                sendBroadcastUpdateToolMenuState(context);
            }
        }));
    }


    /**
     * The reduced digit, not the raw value, is mirrored into SharePreference under the same key
     * name.
     */
    private static void handleScreenOnSwitch(Context context, String name, String value) {
        SwitchSpHelper.putSwitchData(context, name, value, new SwitchSpUpdateListenerWrapper(new SwitchSpHelper.OnSpUpdateListener() {
            @Override
            public void update(@NonNull Context context, String key, int switchValue, int value) {
                SharePreference.getInstance(context).saveInt(key, switchValue);
            }
        }));
    }

    /**
     * The work is handed to ThreadPoolUtil so setMgzLockscreenIfNeed runs off the thread that is
     * parsing the config.
     */
    private static void handleLockScreenData(Context context, String name, String value) {
        SwitchSpHelper.putSwitchData(context, name, value, new SwitchSpHelper.OnSpUpdateListener() {
            @Override
            public void update(@NonNull Context context, String key, int switchValue, int value) {
                final Context ctx = context;
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        MagazineLockscreenKeeper.setMgzLockscreenIfNeed(ctx);
                    }
                });
            }
        });
    }

    /**
     * Any non-zero last digit turns the magazine on: "11" gives 1 and on, while "10" gives 0 and
     * off.
     */
    private static void handleMagazineSwitch(Context context, String name, String value) {
        SwitchSpHelper.putSwitchData(context, name, value, new SwitchSpUpdateListenerWrapper(new SwitchSpHelper.OnSpUpdateListener() {
            @Override
            public void update(@NonNull Context context, String key, int switchValue, int value) {
                Utils.setMagazineOn(context, switchValue != 0);
            }
        }));
    }

    /**
     * Sent through ContextHelper.sendBroadcastAsUser with a fixed action and no extras, so
     * receivers must query the state themselves.
     */
    private static void sendBroadcastUpdateToolMenuState(Context context) {
        NLog.d(TAG, "#sendBroadcastUpdateToolMenuState");
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.api.action.UPDATE_TOOL_MENU_STATE");
        ContextHelper.sendBroadcastAsUser(context, intent);
    }

    /**
     * A non-zero digit enables automatic image download, and both the current and the saved-user
     * setting are overwritten with the same flag.
     */
    private static void handleWifiSwitch(Context context, String name, String value) {
        SwitchSpHelper.putSwitchData(context, name, value, new SwitchSpUpdateListenerWrapper(new SwitchSpHelper.OnSpUpdateListener() {
            @Override
            public void update(@NonNull Context context, String key, int switchValue, int value) {
                boolean enable = switchValue != 0;
                SharePreference.getInstance(context).saveBoolean("setting_img_down_auto", enable);
                SharePreference.getInstance(context).saveBoolean("save_user_setting_img_down_auto", enable);
            }
        }));
    }

    /**
     * 从云控数据中解析出相应{@link SwitchEntry}
     *
     * @param attrs attr names
     * @param vs    contains all values
     * @return list
     */
    @Nullable
    public static List<SwitchEntry> parseData(JSONArray attrs, JSONArray vs) {
        // Missing arrays give null, whereas a header without the needed columns gives an empty
        // list.
        if (attrs == null || attrs.length() < 0 || vs == null) {
            NLog.w(TAG, "params is missing!");
            return null;
        }
        NLog.d(TAG, "parse:attr: %s\n value: %s", attrs.toString(), vs.toString());
        List<SwitchEntry> list = new ArrayList<>();
        try {
            int featureIndex = -1;
            int valueIndex = -1;
            // Column positions come from the header, so rows may order their cells in any way that
            // matches attrs.
            featureIndex = ParserUtils.getAttrIndex(attrs, FIELD_NAME);
            valueIndex = ParserUtils.getAttrIndex(attrs, FIELD_VALUE);

            // Without both a name and a value column no row can be read.
            if (featureIndex < 0 || valueIndex < 0) {
                NLog.w(TAG, "parse:attr list can not find!");
                return list;
            }
            //Traverse all  value
            int index = vs.length();
            for (int i = 0; i < index; i++) {
                Object obj = vs.get(i);
                // A row that is not a JSONArray throws ClassCastException, which the catch below
                // absorbs, keeping the rows parsed so far.
                JSONArray ja = (JSONArray) obj;
                // A row whose width differs from the header stops parsing of all later rows, not
                // just this one.
                if (ja == null || ja.length() != attrs.length()) {
                    NLog.w(TAG, "data format error featureIndex: %d, valueIndex: %d", featureIndex, valueIndex);
                    return list;
                }
                Object feature = ja.get(featureIndex);
                Object value = ja.get(valueIndex);
                // Only string cells are accepted, so a JSON number such as 12 in the value column
                // drops that row.
                if ((feature instanceof String) && (value instanceof String)) {
                    NLog.d(TAG, "feature: %s, value: %s", feature, value);
                    if (!TextUtils.isEmpty((String) feature)) {
                        list.add(new SwitchEntry((String) feature, (String) value));
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or cast error ends the loop early, and the partial list is still returned.
            NLog.printStackTrace(e);
        }
        NLog.d(TAG, "parse cloud data : %s", list);
        return list;
    }

    /**
     * 从{@link Bundle}中解析出数据
     *
     * @param bundle bundle
     * @return data list
     */
    @Nullable
    public static List<SwitchEntry> parseData(Bundle bundle) {
        // Expects an array under "data" whose elements are Bundles carrying "name" and "value"
        // strings.
        Parcelable[] data = bundle.getParcelableArray("data");

        // Null or empty input gives null, which handleData treats as nothing to do.
        if (data == null || data.length == 0) {
            NLog.w(TAG, "data array is missing or empty!");
            return null;
        }
        NLog.d(TAG, "parse:length = %d ", data.length);
        List<SwitchEntry> list = new ArrayList<>();
        for (Parcelable d : data) {
            // Elements that are not Bundles are skipped. A missing value becomes "", which later
            // parses to -1 and is rejected by putSwitchData.
            if (d instanceof Bundle) {
                Bundle b = (Bundle) d;
                String ket = b.getString(SwitchConfigHelper.FIELD_NAME, "");
                if (!TextUtils.isEmpty(ket)) {
                    list.add(new SwitchEntry(ket, b.getString(SwitchConfigHelper.FIELD_VALUE, "")));
                }
            }
        }
        NLog.d(TAG, "parse end data: %s", list);
        return list;
    }

    public static boolean getKeyguardActivitySwitch(Context context) {
        // Defaults to true until a digit is stored; a stored 0 gives false and a positive digit
        // gives true.
        return SwitchSpHelper.getBoolean(context, CONFIG_FIELD_KEYGUARD_ACTIVITY_SWITCH, true);
    }

    public static boolean isShowMagazineSwitch(@NonNull Context context) {
        return false;
    }

    public static int getAutoUpdateInterval(@NonNull Context context) {
        // Returns the plain int stored by putValue, or 4 when none is stored.
        return SwitchSpHelper.getInt(context, "auto_update_interval", 4);
    }

    public static int getKillCompetitorDelay(@NonNull Context context) {
        // Returns the plain int stored by putValue, or 300 when none is stored.
        return SwitchSpHelper.getInt(context, "kill_competitor_delay", 300);
    }

    public static boolean isInstallSilent(@NonNull Context context) {
        // False when absent or 0; the key is stored through putSwitchData, so a raw value of 11
        // gives true.
        return SwitchSpHelper.getBoolean(context, "install_silent");
    }

    public static boolean isShowToolMenu(@NonNull Context context) {
        // True when absent; a raw value ending in 0 turns the menu off.
        return SwitchSpHelper.getBoolean(context, "tool_menu_switch", true);
    }

    /**
     * 上报每个开关的状态到服务器
     */
    public static void reportConfigSwitchData(@NonNull Context context) {
        // Each attribute is the raw value from the "_ext" key, for example "21", or "-1" when that
        // switch was never received.
        EventReporter.report(context, new Event.Builder("cloud_switch_state")
                .addAttrs("keyguard_activity_switch", SwitchSpHelper.getValue(context, "keyguard_activity_switch"))
                .addAttrs("clear_memory_switch", SwitchSpHelper.getValue(context, "clear_memory_switch"))
                .addAttrs("kill_compete_switch", SwitchSpHelper.getValue(context, "kill_compete_switch"))
                .addAttrs("switch_screen_on", SwitchSpHelper.getValue(context, "switch_screen_on"))
                .addAttrs("show_magazine_switch", SwitchSpHelper.getValue(context, "show_magazine_switch"))
                .addAttrs("magazine_switch", SwitchSpHelper.getValue(context, "magazine_switch"))
                .addAttrs("install_silent", SwitchSpHelper.getValue(context, "install_silent"))
                .addAttrs("only_on_wifi", SwitchSpHelper.getValue(context, "only_on_wifi"))
                .addAttrs("tool_menu_switch", SwitchSpHelper.getValue(context, "tool_menu_switch"))
                .addAttrs("guide_swipe_switch", SwitchSpHelper.getValue(context, "guide_swipe_switch"))
                .build()
        );
    }

    /**
     * Called by SwitchSpUpdateListenerWrapper each time a stored value changes, and sends one
     * attribute per event.
     */
    static void reportSingleSwitchData(@NonNull Context context, String key, String value) {
        EventReporter.report(context, new Event.Builder("cloud_switch_change")
                .addAttrs(key, value)
                .build()
        );
    }

    public static boolean isAdFullClickEnable(@NonNull Context context) {
        // The stored flag defaults to true, but activity mode below overrides it regardless of its
        // value.
        boolean enable = SwitchSpHelper.getBoolean(context, "adview_click_area", true);

        if (MagazineKeyguardHelper.isActivityMode(context)) {
            return true;
        }

        return enable;
    }

    public static boolean isAdCloseEnable(@NonNull Context context) {
        // Off unless a positive digit has been stored.
        return SwitchSpHelper.getBoolean(context, "adview_closebtn", false);
    }
}
