package com.valvivo.loveread;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities. BaseActivity adds each activity in onCreate and takes it out in
 * onDestroy.
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Takes a destroyed activity out without finishing it. */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Removes the activity and finishes it unless it is finishing already. */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every open activity of that class; nothing when none is open. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Leaves the app: every open activity is finished. */
    public void AppExit(Context context) {
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : open) {
            activity.finish();
        }
    }
}
