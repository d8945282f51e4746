package com.valvivo.loveread;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities. BaseActivity adds each activity in onCreate and takes it out in
 * onDestroy.
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** Takes a destroyed activity off the stack without finishing it. */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** Removes the activity and finishes it unless it is finishing already. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity of that class; nothing when none is open. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Leaves the app: every open activity is finished. */
    public void AppExit(Context context) {
        List<Activity> all = new ArrayList<Activity>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
