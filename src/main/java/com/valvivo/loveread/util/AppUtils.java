package com.valvivo.loveread.util;

import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.bean.MainUrlBean;
import com.valvivo.loveread.net.AppServer;

/**
 * 应用工具
 */
public class AppUtils {

    /** Server string stored under "custom_" + key, "" when absent. */
    public static String getCustomString(String key) {
        return SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("custom_" + key, "");
    }

    /** The app's URL table (pref "app_url"), null when none is stored. */
    public static MainUrlBean getAppUrl() {
        String json = SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("app_url", "");
        return json.isEmpty() ? null : new Gson().fromJson(json, MainUrlBean.class);
    }

    /** Fills the placeholders of the send-notice URL. */
    public static String replaceUrl(String url) {
        return replaceUnifiedUrl(url);
    }

    /**
     * Fills [uid], [appver] and [client] in a URL. Null (a message without URL) gives "".
     */
    public static String replaceUnifiedUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.replace("[uid]", AppServer.getInstance().getAccountInfo().getUid() + "")
                .replace("[appver]", getVersionName())
                .replace("[client]", "android");
    }

    private static String getVersionName() {
        AppContext context = AppContext.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
