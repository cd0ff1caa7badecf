/*
 * Formats the current or a given time as date strings in fixed patterns, computes milliseconds
 * since local midnight, and schedules a daily repeating task at 01:00 through java.util.Timer.
 * Every formatter is built per call in the device's default time zone.
 */
package com.dalrira.magazine.utils;

import com.dalrira.magazine.engine.MyTimerTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimeManager {

    /**
     * The long cast keeps products such as hour * ONE_HOUR_MILL_SECONDS in long arithmetic.
     */
    public static long ONE_DAYP_MILL_SECONDS = (long) 24 * 60 * 60 * 1000;
    public static long ONE_MINUET_MILL_SECONDS = (long) 60 * 1000;
    public static long ONE_HOUR_MILL_SECONDS = (long) 60 * 60 * 1000;

    public static String dateTimeLongToString(long time) {
        // Zero or negative times are not formatted; the fixed epoch-style string is returned
        // instead.
        if (time > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
            String d = sdf.format(new Date(time));
            return d;
        } else {
            return "1970年01月01日 00:00:00";
        }
    }

    public static String timestamptodate() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        String s = sf.format(d);
        return s;
    }

    public static String timestamptomonth() {
        SimpleDateFormat sf = new SimpleDateFormat("MM");
        Date d = new Date();
        String s = sf.format(d);
        return s;
    }

    public static String timestamptoyear() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");
        Date d = new Date();
        String s = sf.format(d);
        return s;
    }

    public static String timestamptoday() {
        SimpleDateFormat sf = new SimpleDateFormat("dd");
        Date d = new Date();
        String s = sf.format(d);
        return s;
    }

    public static String Yesterdaytodate() {
        // Subtracts exactly 24 hours from now before formatting, giving the previous calendar day
        // as yyyyMMdd.
        long time = System.currentTimeMillis() - ONE_DAYP_MILL_SECONDS;
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date(time);
        String s = sf.format(d);
        return s;
    }

    public static String timestamptodates() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d = new Date();
        String s = sf.format(d);
        return s;
    }

    /**
     * The first run is set to 01:00:00 today; if that moment has passed, Timer runs the task at
     * once and then every 24 hours. Each call starts a new Timer thread that is not cancelled
     * here, so repeated calls schedule the task again.
     */
    public static void myTimer(final MyTimerTask task) {
        Calendar PlanTime = Calendar.getInstance();
        int year = PlanTime.get(Calendar.YEAR);
        int month = PlanTime.get(Calendar.MONTH);// 0-11
        int day = PlanTime.get(Calendar.DATE);
        int hour = 1; // 计划任务时间24小时制
        int minute = 0; // 计划任务时间

        PlanTime.set(year, month, day, hour, minute, 0);
        Timer PlanTimer = new Timer();
        PlanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.schedule();
            }
        }, PlanTime.getTime(), ONE_DAYP_MILL_SECONDS);
    }

    public static int getData() {
        Calendar PlanTime = Calendar.getInstance();
        int year = PlanTime.get(Calendar.YEAR);
        int month = PlanTime.get(Calendar.MONTH) + 1;// 1-12
        int day = PlanTime.get(Calendar.DATE);
        // Packs the date as a yyyymmdd integer: month 3 and day 7 add 300 + 7 to year * 10000.
        return year * 10000 + month * 100 + day;
    }

    /**
     * Returns the milliseconds elapsed since local midnight; at 01:02:03 this is 3600000 + 120000
     * + 3000 = 3723000.
     */
    public static long getTodayEscapeMilTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // 获取今天时分秒
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        long escape = 0;
        // These guards fall back to 0 for values outside the normal clock ranges.
        if (hour >= 24 || hour < 0) {
            hour = 0;
        }
        if (minute >= 60 || hour < 0) {
            minute = 0;
        }
        if (second >= 60 || second < 0) {
            second = 0;
        }
        escape += hour * ONE_HOUR_MILL_SECONDS;
        escape += minute * ONE_MINUET_MILL_SECONDS;
        escape += second * 1000;
        return escape;
    }
}
