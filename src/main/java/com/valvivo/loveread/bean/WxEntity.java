/*
 * Carries the WeChat Pay request fields that Gson reads from the pay server's JSON, plus the order
 * number and fee name, each as the string the server sent.
 */
package com.valvivo.loveread.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters of an order created on the pay server (JSON keys = field names,
 * "package" kept in packageValue).
 */
public class WxEntity {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * Kept as a string, so the value is passed on exactly as received.
     */
    private String timestamp;
    /**
     * "package" is a Java keyword and cannot name a field, so this annotation maps the JSON key to
     * packageValue.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;
    private String out_trade_no;
    private String fee_name;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getFee_name() {
        return fee_name;
    }
}
