/*
 * Decides whether a morning or evening news card may appear on the lock screen and, if so, which
 * one, using a cached ConfigNewsEntry. The config is parsed from a stored JSON string when the
 * singleton is first built and again on each update(Context, String, String); wrap then fills zero
 * fields with per-type defaults. getData falls back to a built-in two-slot config when nothing was
 * parsed. Per-type show counters, a disabled-day marker and an integer switch live in Prefs.
 * getNewsEntry checks device and user conditions first, then spends one show from the counter of
 * the slot that covers the current hour.
 */
package com.dalrira.magazine.activity.news.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.lock.battery.BatteryStatsUtil;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LockScreenNewsHelper {
    private static final int CLOSE_STATE = -100;
    private static final int OPEN_STATE = 100;
    private static final int DEFAULT_STATE = -100;
    private static final int DEFAULT_COUNT = 2;
    private static final String TAG = "LockScreenNewsHelper";
    private static final String PREF_LOCK_SCREEN_NEWS_DISABLE_DAY = "lock_screen_news_disable_day";
    private static final String PREF_LOCK_SCREEN_NEWS_SHOW_COUNT = "lock_screen_news_show_count_";
    private static final String PREF_LOCK_SCREEN_NEWS_SWITCH_INT = "lock_screen_news_switch_int";
    /**
     * 早间新闻开始时间
     */
	private static final int MORNING_START_TIME = 7;
	/**
	 * 早间新闻结束时间
	 */
	private static final int MORNING_END_TIME = 10;
	/**
	 * 晚间新闻开始时间
	 */
	private static final int EVENING_START_TIME = 18;
	/**
	 * 晚间新闻结束时间
	 */
	private static final int EVENING_END_TIME = 21;
    private static final String FORMAT_DAY = "yyyyMMdd";
    private static volatile LockScreenNewsHelper sInstance;
    private @Nullable
    ConfigNewsEntry mEntry;

	/**
	 * Switches to the application context when one is available, so the singleton holds no
	 * activity. Missing or unreadable JSON leaves mEntry null, and getData later substitutes the
	 * defaults.
	 */
	private LockScreenNewsHelper(Context context) {
		if (context != null && context.getApplicationContext() != null) {
			context = context.getApplicationContext();
		}
		if (context == null) {
			return;
		}
		String json = Prefs.getString(context, "lock_screen_news_switch", null);
		if (TextUtils.isEmpty(json)) {
			NLog.w(TAG, "json is empty");
			return;
		}
		NLog.d(TAG, "json : %s", json);
		try {
			Gson gson = new Gson();
			mEntry = gson.fromJson(json, ConfigNewsEntry.class);
		} catch (Exception e) {
            NLog.d(TAG, "constructor", e);
        }
        if (mEntry == null) {
            return;
        }
        // wrap changes the entries in place, so its return value is not needed.
        wrap(mEntry);
    }

	/**
	 * Double-checked locking on the volatile field. Only the first caller's context builds the
	 * instance; contexts passed later are ignored.
	 */
	public static LockScreenNewsHelper get(Context context) {
		if (sInstance == null) {
			synchronized(LockScreenNewsHelper.class) {
				if (sInstance == null) {
					sInstance = new LockScreenNewsHelper(context);
				}
			}
		}
		return sInstance;
	}

	public boolean isOpen(Context context) {
		return false;
	}

	@Nullable
	public LockScreenNewsEntry getNewsEntry(@NonNull Context context) {
		ConfigNewsEntry entry = getData();

		if(!newsEnable(context)){
			return null;
		}
		// Hour in 0-23 in the device's default time zone, compared with each slot's half-open hour
		// window.
		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		NLog.d(TAG, "hour:%d", hour);
		LockScreenNewsEntry lockScreenNewsEntry = null;
		// Every slot is visited even after a match, so a later matching slot replaces an earlier
		// one, and each slot outside its window has its counter reset.
		for (ConfigNewsEntry.NewsEntry newsEntry : entry.getData()) {
			NLog.d(TAG, "item:%s", newsEntry);
			if (!newsEntry.isOpen()) {
				NLog.d(TAG, "closed:%s", newsEntry.getType());
				continue;
			}
			if (newsEntry.getStartTime() <= hour && hour < newsEntry.getEndTime()) {
				// 是否显示
				int count = getCount(context, newsEntry.getType(), newsEntry.getCount());
				// getCount has already stored the incremented value. With count 2, the first call
				// stores 1, the second stores 2, and the third finds 2 >= 2 and returns 0, so the
				// slot is skipped.
				if (count <= 0) {
					NLog.d(TAG, "use up:%s", newsEntry.getType());
					continue;
				}
				String name = newsEntry.getName();
				if (TextUtils.isEmpty(name)) {
					NLog.d(TAG, "name is empty: %s", newsEntry.getType());
					// Falls back to the resource id that wrapEntry or getDefaultData set.
					name = context.getResources().getString(newsEntry.getNameResId());
				}
				lockScreenNewsEntry = new LockScreenNewsEntry(newsEntry.getType(),
						name, newsEntry.getBgResId(), newsEntry.getBottomColor());
				NLog.d(TAG, "get entry:%s", newsEntry);
			} else {
				NLog.d(TAG, "out of current time:%s", newsEntry.getType());
				// Resetting here lets the counter start again the next time the window opens, for
				// example the next morning.
				clearCount(context, newsEntry.getType());
			}
		}
		if (lockScreenNewsEntry == null) {
			NLog.d(TAG, "out of current time");
			return null;
		}
		return lockScreenNewsEntry;
	}

	/**
	 * Checks run in order and stop at the first failure: network, screen locked, not charging, not
	 * disabled for today, setting open, not disabled by ad. getNewsEntry spends a show count only
	 * after all of them pass.
	 */
	private boolean newsEnable(@NonNull Context context){
		//有网络
		if(!CommonUtil.isNetworkConnected(context)){
			NLog.d(TAG, "no network");
			return false;
		}
		//锁屏
		if(!MagazineKeyguardHelper.isScreenLocked(context)){
			return false;
		}
		//充电
		if(BatteryStatsUtil.isPowerConnected()){
			NLog.d(TAG, "is power connected");
			return false;
		}
		//今天是否可以继续展示
		if(!get(context).isEnableToday(context)){
			NLog.d(TAG, "today is disable");
			return false;
		}
		//设置-锁屏新闻，是否开启
		if(!isOpen(context)){
			NLog.d(TAG, "setting is close");
			return false;
		}
		//是否被广告推广禁用
		if(isDisableByAd(context)){
			NLog.d(TAG, "isDisableByAd");
			return false;
		}
		return true;
	}

	/**
	 * 更新配置
	 *
	 * @param json
	 */
	public void update(@NonNull Context context, String json, String oldJson) {
		// If fromJson throws, mEntry keeps the previous config; if it returns null, the method
		// stops before writing the switch.
		try {
			Gson gson = new Gson();
			mEntry = gson.fromJson(json, ConfigNewsEntry.class);
		} catch (Exception e) {
			NLog.w(TAG, "format error", e);
		}
		if (mEntry == null) {
			NLog.d(TAG, "entry is null");
			return;
		}
		NLog.d(TAG, "update:%s", mEntry);

		ConfigNewsEntry oldEntry = null;
		try {
			// Strings of two characters or fewer, such as an empty object, are not parsed and
			// count as no old config.
			if (!TextUtils.isEmpty(oldJson) && oldJson.length() > 2) {
				Gson gson = new Gson();
				oldEntry = gson.fromJson(oldJson, ConfigNewsEntry.class);
			}
		} catch (Exception e) {
			NLog.w(TAG, "format error", e);
		}
		// The stored switch is overwritten from the config only when there was no old config or
		// the open flag changed, so a value set by update(Context, boolean) survives refreshes
		// that leave the flag as it was. The raw config state is written, not OPEN_STATE or
		// CLOSE_STATE.
		if (oldEntry == null) {
			NLog.d(TAG, "old entry is null");
			updateSwitch(context, mEntry.getState());
		} else if (oldEntry.isOpen() != mEntry.isOpen()) {
			updateSwitch(context, mEntry.getState());
		}
		wrap(mEntry);
	}

	public boolean isDisableByAd(Context context) {
		// A null context is treated as disabled.
		if (context != null) {
			boolean isEnable = Prefs.getBoolean(context, "lock_screen_news_disable_by_ad", false);
			NLog.d(TAG, "isDisableByAd:%b", isEnable);
			return isEnable;
		} else {
			return true;
		}
	}
    /**
     * 更新配置
     *
     * @param enabled
     */
    public void update(Context context, boolean enabled) {
        NLog.d(TAG, "update:%b", enabled);
        // Writes OPEN_STATE (100) or CLOSE_STATE (-100) to the switch pref; a null context writes
        // nothing.
        if (enabled) {
            open(context);
        } else {
            close(context);
        }
    }

    public void disableToday(@NonNull Context context) {
        // Stores today's yyyyMMdd string, which isEnableToday compares against.
        Prefs.putString(context, PREF_LOCK_SCREEN_NEWS_DISABLE_DAY, getToday());
    }

    public boolean isEnableToday(@NonNull Context context) {
        String day = Prefs.getString(context, PREF_LOCK_SCREEN_NEWS_DISABLE_DAY, "");
        NLog.d(TAG, "disable day:%s", day);
        // Only an exact match with today's string disables, so the block lifts by itself once the
        // date string changes at the next local midnight.
        return TextUtils.isEmpty(day) || !Objects.equals(getToday(), day);
    }

    private String getToday() {
        Date date = new Date();
        // Uses the default locale and time zone, so the day boundary follows the device's local
        // settings.
        return new SimpleDateFormat(FORMAT_DAY, Locale.getDefault()).format(date);
    }

    private void close(Context context) {
		if (context == null) {
			NLog.d(TAG, "context is null");
			return;
		}
		updateSwitch(context, CLOSE_STATE);
    }

    private void open(Context context) {
		if (context == null) {
			NLog.d(TAG, "context is null");
			return;
		}
		updateSwitch(context, OPEN_STATE);
    }

    public void clear(@NonNull Context context) {
        NLog.d(TAG, "clear");
        // getData supplies the defaults when no config was parsed, so in that case the default
        // morning and evening counters are the ones reset.
        List<ConfigNewsEntry.NewsEntry> data = getData().getData();
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        for (ConfigNewsEntry.NewsEntry newsEntry : data) {
            clearCount(context, newsEntry.getType());
        }
    }

    /**
     * Returns the show number just used, or 0 once the stored count has reached total; a total of
     * zero or below always yields 0. Counters are keyed by type, so two slots with the same type
     * share one counter.
     */
    private int getCount(@NonNull Context context, String type, int total) {
        int count = Prefs.getInt(context, PREF_LOCK_SCREEN_NEWS_SHOW_COUNT + type, 0);
        if (count >= total) {
            NLog.d(TAG, "use up count:%d", count);
            return 0;
        }
        count(context, type, ++count);
        return count;
    }

    private void clearCount(@NonNull Context context, String type) {
        count(context, type, 0);
    }

    private void count(@NonNull Context context, String type, int count) {
        // The key is the prefix plus the slot type, for example the prefix followed by "morning".
        Prefs.putInt(context, PREF_LOCK_SCREEN_NEWS_SHOW_COUNT + type, count);
    }

    private void updateSwitch(@NonNull Context context, int state) {
		Log.d(TAG, "updateSwitch, state = " + state);
		Prefs.putInt(context, PREF_LOCK_SCREEN_NEWS_SWITCH_INT, state);
    }

    private ConfigNewsEntry getData() {
        // Built defaults are cached in mEntry and are not passed through wrap, since every field
        // is already set.
        if (mEntry == null) {
            mEntry = getDefaultData();
        }
        return mEntry;
    }

    private ConfigNewsEntry wrap(@NonNull ConfigNewsEntry entry) {
        // A closed config is returned as parsed, with its zero fields left unfilled.
        if (!entry.isOpen()) {
            NLog.d(TAG, "news is closed");
            return entry;
        }
        List<ConfigNewsEntry.NewsEntry> data = entry.getData();
        if (CollectionUtils.isEmpty(data)) {
            return entry;
        }
        for (ConfigNewsEntry.NewsEntry newsEntry : data) {
            wrapEntry(newsEntry);
        }
        return entry;
    }

    private ConfigNewsEntry.NewsEntry wrapEntry(@NonNull ConfigNewsEntry.NewsEntry entry) {
        if (entry.isMorning()) {
            getNewsEntry(entry, R.string.lock_screen_news_title_morning,
                    MORNING_START_TIME, MORNING_END_TIME);
        } else if (entry.isEvening()) {
            getNewsEntry(entry, R.string.lock_screen_news_title_evening,
                    EVENING_START_TIME, EVENING_END_TIME);
        } else {
            // Types other than morning and evening get the generic title but the morning hour
            // window.
            getNewsEntry(entry, R.string.lock_screen_news_title,
                    MORNING_START_TIME, MORNING_END_TIME);
        }
        return entry;
    }

    private ConfigNewsEntry.NewsEntry getNewsEntry(@NonNull ConfigNewsEntry.NewsEntry entry,
                                           int name, int startTime, int endTime) {
        if (TextUtils.isEmpty(entry.getType())) {
            NLog.d(TAG, "type is empty");
            return entry;
        }
        // Zero is read as unset, so a missing state becomes open while a negative state stays
        // closed. By the same rule a slot cannot be set to start at hour 0, because 0 is replaced
        // by the default start.
        if (entry.getState() == 0) {
            entry.setState(OPEN_STATE);
        }
        if (entry.getNameResId() == 0) {
            entry.setNameResId(name);
        }
        // A missing count defaults to 2 shows per window.
        if (entry.getCount() == 0) {
            entry.setCount(DEFAULT_COUNT);
        }
        if (entry.getStartTime() == 0) {
            entry.setStartTime(startTime);
        }
        if (entry.getEndTime() == 0) {
            entry.setEndTime(endTime);
        }
        if (entry.getBgResId() == 0) {
            setEntryBgDefault(entry);
        }
        if (entry.getBottomColor() == 0) {
            setEntryBottomDefault(entry);
        }
        return entry;
    }

    private ConfigNewsEntry getDefaultData() {
        ConfigNewsEntry entry = new ConfigNewsEntry();
        // The default config as a whole carries the closed value while both slots are open;
        // getNewsEntry reads only the slot states.
        entry.setState(DEFAULT_STATE);
        List<ConfigNewsEntry.NewsEntry> entries = new ArrayList<>();
        // 早间新闻
        ConfigNewsEntry.NewsEntry morning = new ConfigNewsEntry.NewsEntry();
        morning.setStartTime(MORNING_START_TIME);
        morning.setEndTime(MORNING_END_TIME);
        morning.setState(OPEN_STATE);
        morning.setType(ConfigNewsEntry.TYPE_MORNING);
        morning.setCount(DEFAULT_COUNT);
        morning.setNameResId(R.string.lock_screen_news_title_morning);
        setBg(morning);
        // 晚间新闻
        ConfigNewsEntry.NewsEntry evening = new ConfigNewsEntry.NewsEntry();
        evening.setStartTime(EVENING_START_TIME);
        evening.setEndTime(EVENING_END_TIME);
        evening.setState(OPEN_STATE);
        evening.setType(ConfigNewsEntry.TYPE_EVENING);
        evening.setCount(DEFAULT_COUNT);
        evening.setNameResId(R.string.lock_screen_news_title_evening);
        setBg(evening);
        entries.add(morning);
        entries.add(evening);
        entry.setData(entries);
        return entry;
    }

    private void setBg(@NonNull ConfigNewsEntry.NewsEntry entry) {
        setEntryBgDefault(entry);
        setEntryBottomDefault(entry);
    }

    private void setEntryBgDefault(@NonNull ConfigNewsEntry.NewsEntry entry) {
        // Any type other than evening gets the morning drawable.
        entry.setBg(entry.isEvening() ? R.drawable.bg_lock_screen_news_evening : R.drawable.bg_lock_screen_news_morning);
    }

    private void setEntryBottomDefault(@NonNull ConfigNewsEntry.NewsEntry entry) {
        entry.setBottomColor(entry.isEvening() ? R.color.color_lock_screen_news_bottom_evening_bg : R.color.color_lock_screen_news_bottom_morning_bg);
    }
}
