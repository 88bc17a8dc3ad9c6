/*
 * Parses, formats and shifts times written in the server format, and reads today's year, month and
 * day from the default calendar. All parsing and formatting go through format().
 */
package com.media.watermarker.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Builds a new formatter on every call, because SimpleDateFormat holds mutable state and
     * cannot be shared between threads; non-lenient parsing rejects values such as month 13
     * instead of rolling them over.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        sdf.setLenient(false);
        return sdf;
    }

    public static Date parseServerTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return format().parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns null for input that does not parse; otherwise day 30 of a 31-day month plus 3 gives
     * day 2 of the next month, at the same time of day.
     */
    public static String addDays(String time, int days) {
        Date date = parseServerTime(time);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format().format(calendar.getTime());
    }

    public static String getCurTime() {
        return format().format(new Date());
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January gives 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
