package com.valvivo.loveread.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 故事播放工具
 */
public class StoryUtil {

    /** A random index in [0, n); 0 when n is 0. */
    public static int getRandomIndex(int n) {
        return (int) (Math.random() * n);
    }

    /** Whether a service with this class name is running. */
    public static boolean isServiceWork(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
