package com.valvivo.loveread.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.valvivo.loveread.bean.OrderInfo;

/**
 * @description 支付宝支付。结果都在工作线程中取得，再交给调用方的 Handler：
 * what 1 = 支付结果（原始结果字符串，用 PayResult 解析），what 2 = 账户检查结果。
 */
public class AlipayUtil {

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private OrderInfo orderInfo;

    public AlipayUtil(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Asks the Alipay SDK whether an Alipay account exists on this device.
     */
    public void check(final Activity activity, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isExist = new PayTask(activity).checkAccountIfExist();
                handler.obtainMessage(SDK_CHECK_FLAG, isExist).sendToTarget();
            }
        }).start();
    }

    /**
     * Pays the order through the Alipay SDK; the SDK call blocks, so it runs on a worker thread.
     */
    public void payByAlipay(final Activity activity, final Handler handler) {
        final String payInfo = getOrderInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * The order string handed to the SDK: order number, goods name and amount of the order.
     */
    private String getOrderInfo() {
        return "out_trade_no=\"" + orderInfo.getOrderNo() + "\""
                + "&subject=\"" + orderInfo.getFeeName() + "\""
                + "&total_fee=\"" + orderInfo.getAmount() + "\"";
    }
}
