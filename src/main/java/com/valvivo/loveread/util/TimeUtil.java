package com.valvivo.loveread.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * True while the date ("yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd", valid through that day) has
     * not passed; false for unreadable text.
     */
    public static boolean compareDate(String date) {
        Date time = parse(date, "yyyy-MM-dd HH:mm:ss");
        if (time != null) {
            return time.getTime() >= System.currentTimeMillis();
        }
        Date day = parse(date, "yyyy-MM-dd");
        return day != null && day.getTime() >= getYesterdayMaxTimeMillis();
    }

    /** The date (one compareDate accepted) as "yyyy年MM月dd日". */
    public static String getTimeYMD(String date) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(parse(date, "yyyy-MM-dd"));
    }

    /** End of yesterday, i.e. today 00:00, in ms. */
    public static long getYesterdayMaxTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The date, or null when the text does not start with one. */
    private static Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
