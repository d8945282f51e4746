/*
 * Builds payment-order requests for two payment services, posts them through AppServer's string
 * request, and hands the reply to the caller's listener. Both methods fill the same five form
 * fields and differ only in endpoint URL and in the bean type a successful JSON reply is parsed
 * into. A single shared instance is created lazily by getInstance.
 */
package com.valvivo.loveread.scan.viewmodel;

import com.google.gson.Gson;
import com.valvivo.loveread.bean.OrderInfo;
import com.valvivo.loveread.bean.WxEntity;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.util.UtilsLog;

import java.util.HashMap;

public class ScanViewModel {
    private static ScanViewModel scanViewModel;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ScanViewModel getInstance() {
        if (scanViewModel == null) {
            scanViewModel = new ScanViewModel();
        }
        return scanViewModel;
    }

    public void createAlipayOrder(int uid, String feeid, String from, final OnAppRequestListener listener) {
        HashMap params = new HashMap();
        // Both uid and feeid become strings by concatenation, so a null feeid is sent as the text
        // "null".
        params.put("uid", "" + uid);
        params.put("feeid", "" + feeid);
        params.put("from", from);
        String appkey = "APP_KEY_PLACEHOLDER";
        params.put("timestamp", appkey);
        String sign = "SIGN_KEY_PLACEHOLDER";
        params.put("key", sign);
        String url = "http://test.pay.example/alipayto/CreateOrder";
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int code, String message, String result) {
                Object object;
                // Only code 0 parses the reply as OrderInfo JSON; any other code passes the raw
                // result string, so listeners must check code before casting the object.
                if (code == 0) {
                    UtilsLog.d("pay", "orderInfo:" + result);
                    Gson gson = new Gson();
                    OrderInfo orderInfo = gson.fromJson(result, OrderInfo.class);
                    object = orderInfo;
                } else {
                    UtilsLog.d("pay", "orderInfo get failure!");
                    object = result;
                }
                // With a null listener the reply is parsed or logged and then dropped.
                if (listener != null) {
                    listener.onAppRequest(code, message, object);
                }
            }
        });
    }

    public void createWechatOrder(int uid, String feeid, String from, final OnAppRequestListener listener) {
        HashMap params = new HashMap();
        params.put("uid", "" + uid);
        params.put("feeid", "" + feeid);
        params.put("from", from);
        String appkey = "APP_KEY_PLACEHOLDER";
        params.put("timestamp", appkey);
        String sign = "SIGN_KEY_PLACEHOLDER";
        params.put("key", sign);
        String url = "http://test.pay.example/wxpay/AppPayPage.aspx";
        AppServer.getInstance().sendVolleyRequestString(params, url, new AppServer.OnSendRequestListener() {
            @Override
            public void onSendRequest(int code, String message, String result) {
                // Starts as the raw string so a nonzero code forwards it unchanged; only code 0
                // replaces it with a parsed WxEntity.
                Object object = result;
                if (code == 0) {
                    Gson gson = new Gson();
                    WxEntity wxEntity = gson.fromJson(result, WxEntity.class);
                    object = wxEntity;
                }
                if (listener != null) {
                    listener.onAppRequest(code, message, object);
                }
            }
        });
    }
}
