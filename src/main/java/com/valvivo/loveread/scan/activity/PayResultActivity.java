/*
 * Shows how a payment ended. It reads the order, service, price, result, method and result-url
 * extras from the launching intent and fills the result page's text views with them. When a url is
 * given, the url line opens it through WebViewUtil.
 */
package com.valvivo.loveread.scan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.square.util.WebViewUtil;

/**
 * @description 支付结果页面（支付宝由 PayDetailActivity 打开，微信由 WXPayEntryActivity 打开）。
 * 参数（均为 String）："order_number"、"service_name"、"service_price"、
 * "pay_result"（"true"/"false"）、"pay_style"、"resulturl"（有时可点击查看）。
 */
public class PayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initTitle("支付结果");

        String orderNumber = getIntent().getStringExtra("order_number");
        String serviceName = getIntent().getStringExtra("service_name");
        String servicePrice = getIntent().getStringExtra("service_price");
        String payResult = getIntent().getStringExtra("pay_result");
        String payStyle = getIntent().getStringExtra("pay_style");
        // Declared final so the click listener below can capture it.
        final String resulturl = getIntent().getStringExtra("resulturl");

        TextView tvState = (TextView) findViewById(R.id.tv_payresult_state);
        // Only the exact string "true" counts as success. A missing extra or any other value,
        // "false" included, shows the failure text in the red_f91e1e colour.
        if ("true".equals(payResult)) {
            tvState.setText("支付成功");
            tvState.setTextColor(getResources().getColor(R.color.screens_pay_success));
        } else {
            tvState.setText("支付失败");
            tvState.setTextColor(getResources().getColor(R.color.red_f91e1e));
        }
        ((TextView) findViewById(R.id.tv_payresult_order)).setText("订单号：" + orderNumber);
        ((TextView) findViewById(R.id.tv_payresult_name)).setText("服务名称：" + serviceName);
        ((TextView) findViewById(R.id.tv_payresult_price)).setText("金额：" + servicePrice);
        ((TextView) findViewById(R.id.tv_payresult_style)).setText("支付方式：" + payStyle);

        TextView tvResultUrl = (TextView) findViewById(R.id.tv_payresult_url);
        // With a null or empty url, the line keeps the visibility the layout gives it and gets no
        // click listener.
        if (!TextUtils.isEmpty(resulturl)) {
            tvResultUrl.setVisibility(View.VISIBLE);
            tvResultUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewUtil.getInstance().openWebBrowser(PayResultActivity.this, resulturl, null);
                }
            });
        }
    }
}
