/*
 * Receives the payment result that the WeChat SDK delivers through this activity's intent:
 * onCreate passes the intent to handleIntent, which calls back onReq or onResp. onResp copies the
 * order number, service name, price, pay style and result URL from the Session into extras for
 * PayResultActivity and adds a result flag. It then starts that screen and finishes this one.
 */
package com.valvivo.loveread.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvivo.loveread.scan.activity.PayResultActivity;
import com.valvivo.loveread.util.AppConstants;
import com.valvivo.loveread.util.Session;

/**
 * @description 微信支付结果回调页（微信以 "包名.wxapi.WXPayEntryActivity" 调起）。
 * 用 PayDetailActivity 存在 Session 中的订单信息打开 PayResultActivity，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    /**
     * Requests are ignored; only a response leads to the result screen.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 is a payment made; -1 an error, -2 cancelled by the user.
     */
    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("order_number", getSessionString(AppConstants.SESSION_ORDERNUMBER));
        intent.putExtra("service_name", getSessionString(AppConstants.SESSION_SERVICENAME));
        intent.putExtra("service_price", getSessionString(AppConstants.SESSION_SERVICEPRICE));
        // Only errCode 0 gives the string "true"; -1, -2 and any other code give "false".
        intent.putExtra("pay_result", resp.errCode == 0 ? "true" : "false");
        intent.putExtra("pay_style", getSessionString(AppConstants.SESSION_PAYSTYLE));
        intent.putExtra("resulturl", getSessionString(AppConstants.SESSION_PAY_RESULTURL));
        startActivity(intent);
        // Finishing right away keeps this callback screen out of the back stack.
        finish();
    }

    private String getSessionString(String key) {
        return (String) Session.getSession().get(key);
    }
}
