package com.valvivo.loveread.test;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class MediaUtil {

    /** Formats a time in milliseconds as "mm:ss" (a missing extra, -1, gives "00:00"). */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
