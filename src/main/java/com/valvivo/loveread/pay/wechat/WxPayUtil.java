/*
 * Starts a WeChat Pay request from the order parameters held in a WxEntity. It creates the SDK
 * api, registers it under the entity's appid, copies the entity's fields into a PayReq and sends
 * it.
 */
package com.valvivo.loveread.pay.wechat;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.bean.WxEntity;

/**
 * @description 微信支付：用支付服务器返回的参数发起支付请求，结果由 wxapi.WXPayEntryActivity 接收
 */
public class WxPayUtil {

    private WxEntity entity;

    public WxPayUtil(WxEntity entity) {
        this.entity = entity;
    }

    public void sendPayReq() {
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getInstance(), entity.getAppid());
        api.registerApp(entity.getAppid());

        // Every value is copied unchanged from the entity, the sign included; nothing is computed
        // or signed here.
        PayReq req = new PayReq();
        req.appId = entity.getAppid();
        req.partnerId = entity.getPartnerid();
        req.prepayId = entity.getPrepayid();
        req.nonceStr = entity.getNoncestr();
        req.timeStamp = entity.getTimestamp();
        req.packageValue = entity.getPackageValue();
        req.sign = entity.getSign();
        api.sendReq(req);
    }
}
