package com.valvivo.loveread.square.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valvivo.loveread.activity.CommonBrowser;
import com.valvivo.loveread.net.AppServer;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 打开应用内网页：先替换地址中的 [key] 占位符，再用 CommonBrowser 打开
 */
public class WebViewUtil {

    private static WebViewUtil webViewUtil;

    public static WebViewUtil getInstance() {
        if (webViewUtil == null) {
            webViewUtil = new WebViewUtil();
        }
        return webViewUtil;
    }

    /**
     * Replaces each [key] of params (may be null), then [appver] with the app's version name,
     * [client] with "android" and [uid] with the signed-in uid, and opens the url in CommonBrowser.
     */
    public void openWebBrowser(Context context, String url, HashMap<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = url.replace("[" + entry.getKey() + "]", entry.getValue());
            }
        }
        url = url.replace("[appver]", getVersionName(context));
        url = url.replace("[client]", "android");
        url = url.replace("[uid]", AppServer.getInstance().getAccountInfo().getUid() + "");

        Intent intent = new Intent(context, CommonBrowser.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
