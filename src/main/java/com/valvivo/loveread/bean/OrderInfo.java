package com.valvivo.loveread.bean;

/**
 * An order created on the pay server for Alipay (JSON keys = field names).
 */
public class OrderInfo {
    private String orderNo;
    private String feeName;
    /** Price in yuan, e.g. "199.00". */
    private String amount;

    public String getOrderNo() {
        return orderNo;
    }

    public String getFeeName() {
        return feeName;
    }

    public String getAmount() {
        return amount;
    }
}
