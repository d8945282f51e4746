/*
 * Lets the user pick Alipay or WeChat to pay for a service package whose details arrive as intent
 * extras, then creates an order on the server and hands it to the chosen payment SDK. Picking a
 * method only toggles two check icons, and the pay button reads which icon is showing. Order
 * creation is asynchronous: static listeners hold the activity weakly, close the loading dialog
 * and then call payByAlipay or payByWechat. Alipay results and the availability check come back
 * through mHandler, which opens PayResultActivity. WeChat order details are instead stored in
 * Session.
 */
package com.valvivo.loveread.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.OrderInfo;
import com.valvivo.loveread.bean.WxEntity;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.pay.alipay.AlipayUtil;
import com.valvivo.loveread.pay.alipay.PayResult;
import com.valvivo.loveread.pay.wechat.WxPayUtil;
import com.valvivo.loveread.scan.viewmodel.ScanViewModel;
import com.valvivo.loveread.util.AppConstants;
import com.valvivo.loveread.util.Session;

import java.lang.ref.WeakReference;

/**
 * @description 支付方式选择页面
 */
public class PayDetailActivity extends BaseActivity {
	
	/**
	 * ViewUtils.inject fills these in onCreate, so they are null until it runs.
	 */
	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	TextView tv_title;
	
	/**
	 * The visibility of these check icons is the only record of which payment method the user
	 * chose.
	 */
	@ViewInject(R.id.iv_paydetail_wechatchoose)
	ImageView iv_wechatchoose;
	@ViewInject(R.id.iv_paydetail_alichoose)
	ImageView iv_alichoose;
	
	/**返回的服务信息**/
	private String service_feename; //商品名称：服务包名称
	private String service_feeid; //商品编号：服务包id
	private String service_price; //价格
	private String service_desc; //详细描述
	private String service_tip; //注意事项
	/**
	 * resulturl is forwarded to PayResultActivity and to Session so the result screen knows where
	 * to go.
	 */
	private String resulturl, frompay;
	
	private AccountInfo accountInfo;
	private int uid;
	/**
	 * Set only in payByAlipay once an Alipay order exists. mHandler reads it to fill the result
	 * screen, and payByWechat falls back on it for the price.
	 */
	private OrderInfo putOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_detail);
		ViewUtils.inject(this);
		
		// AppServer must already hold the account info; a null account would throw on getUid.
		accountInfo = AppServer.getInstance().getAccountInfo();
		// A uid of 0 later counts as not logged in, and then no order is created.
		uid = accountInfo.getUid();
		
		init();
	}

	private void init() {
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title.setText("支付详情");
		
		// Without extras every field stays null, and both pay methods then reject the missing fee
		// id.
		if(getIntent().getExtras() != null){
			service_feename = getIntent().getExtras().getString("feename");
			service_feeid = getIntent().getExtras().getString("feeid");
			service_price = getIntent().getExtras().getString("price");
			service_desc = getIntent().getExtras().getString("desc");
			service_tip = getIntent().getExtras().getString("tip");
			resulturl = getIntent().getExtras().getString("resulturl");
			frompay = getIntent().getExtras().getString("frompay");
		}
		
		//检查支付宝，结果由 mHandler 提示
		new AlipayUtil(null).check(this, mHandler);
	}
	
	/**
	 * Selecting a row shows its icon and hides the other, so after any selection exactly one icon
	 * is visible.
	 */
	@OnClick({R.id.rlayout_paydetail_ali, R.id.rlayout_paydetail_wechat, R.id.tv_paydetail_pay})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_paydetail_ali:
			//支付宝支付
			iv_alichoose.setVisibility(View.VISIBLE);
			iv_wechatchoose.setVisibility(View.GONE);
			break;
		case R.id.rlayout_paydetail_wechat:
			//微信支付
			iv_alichoose.setVisibility(View.GONE);
			iv_wechatchoose.setVisibility(View.VISIBLE);
			break;
		// isShown also requires every ancestor view to be visible, so a choice counts only while
		// its icon is actually on screen.
		case R.id.tv_paydetail_pay:
			//开始支付
			if(iv_alichoose.isShown()){
				//支付宝支付
				toPayByAlipay();
			}else if(iv_wechatchoose.isShown()){
				//微信支付
				toPayByWechat();
			}else{
				//未开始选择支付方式
				showToast("您还未选择任何支付方式");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * @description 前往支付宝支付进行付款
	 */
	public void toPayByAlipay(){
		showLoadingDialog("正在创建订单...");
		if(uid != 0){
			//保证用户信息正常，再来创建订单
			if(service_feeid != null && !service_feeid.equals("")){ //保证服务信息获取到，再来创建订单
				// The trimmed fee id is sent with the fixed first and third arguments as they
				// stand, and the response arrives in MAliPayRequestListener.
				ScanViewModel.getInstance().createAlipayOrder(862914, service_feeid.trim(), "SGS", new MAliPayRequestListener(this));
			}else{
				showToast("服务信息丢失，请返回个人资料再试");
				return;
			}
		}else{
			showToast("登录信息出错，请重新登录");
		}
	}
	
	/**
	 * @description 从创建订单成功后开始进行支付的调转
	 * @param orderInfo
	 */
	private void payByAlipay(OrderInfo orderInfo){
		// A missing order or order number ends here with a toast and leaves putOrderInfo as it
		// was.
		if(orderInfo == null || orderInfo.getOrderNo() == null){
			showToast("获取订单失败,请重试");
		}else{
			// Kept so mHandler can fill in the order number, name and amount when Alipay reports
			// back.
			putOrderInfo = orderInfo;
			AlipayUtil alipay = new AlipayUtil(orderInfo);
			alipay.payByAlipay(this, mHandler);
		}
	}
	
	/**
	 * @description 前往微信支付进行付款
	 */
	public void toPayByWechat(){
		showLoadingDialog("正在创建订单...");
		if(uid != 0){
			//保证用户信息正常，再来创建订单
			if(service_feeid != null && !service_feeid.equals("")){ //保证服务信息获取到，再来创建订单
				// Uses the same checks as the Alipay path, but the response goes to
				// MWechatPayRequestListener.
				ScanViewModel.getInstance().createWechatOrder(862914, service_feeid.trim(), "SGS", new MWechatPayRequestListener(this));
			}else{
				showToast("服务信息丢失，请返回个人资料再试");
				return;
			}
		}else{
			showToast("登录信息出错，请重新登录");
		}
	}
	
	/**
	 * @description 从创建订单成功后开始进行支付的调转
	 * @param entity
	 */
	private void payByWechat(WxEntity entity){
		if(entity == null || entity.getOut_trade_no() == null){
			showToast("获取订单失败,请重试");
		}else{
			// WeChat's reply is not routed through mHandler, so the order details are left in the
			// shared Session for later screens.
			Session session = Session.getSession();
			session.put(AppConstants.SESSION_ORDERNUMBER, entity.getOut_trade_no());
			session.put(AppConstants.SESSION_SERVICENAME, entity.getFee_name());
			// An empty price extra falls back on the last Alipay order's amount if one exists. A
			// null extra fails the empty check and is stored as null.
			session.put(AppConstants.SESSION_SERVICEPRICE, "".equals(service_price) && putOrderInfo != null ? putOrderInfo.getAmount() : service_price);
			session.put(AppConstants.SESSION_PAYSTYLE, "微信");
			session.put(AppConstants.SESSION_PAY_RESULTURL, resulturl);
			
			WxPayUtil wxpay = new WxPayUtil(entity);
			// WxPayUtil builds the request from the entity and sends it to the WeChat SDK.
			wxpay.sendPayReq();
		}
	}
	
	// 微信支付请求
 	static class MWechatPayRequestListener implements OnAppRequestListener {

		/**
		 * The weak reference lets a finished activity be collected while a request is still
		 * pending; in that case the callback does nothing.
		 */
		private WeakReference<Object> reference;
		
		public MWechatPayRequestListener(Object object) {
			reference = new WeakReference<Object>(object);
		}
		
		@Override
		public void onAppRequest(int result, String result_desc, Object obj) {
			PayDetailActivity activity = (PayDetailActivity) reference.get();
			if (activity != null) {
				activity.cancelLoadingDialog();
				// A result of 0 means success, and obj is then cast to WxEntity; any other code
				// only shows result_desc.
				if (result == 0) {
					WxEntity entity = (WxEntity) obj;
					activity.payByWechat(entity);
				} else {
					activity.showToast(result_desc);
				}
			}
		}
	}
	
 	// 支付宝支付请求
  	static class MAliPayRequestListener implements OnAppRequestListener {

 		/**
 		 * Same weak-reference scheme as the WeChat listener, so a collected activity makes the
 		 * callback a no-op.
 		 */
 		private WeakReference<Object> reference;
 		
 		public MAliPayRequestListener(Object object) {
 			reference = new WeakReference<Object>(object);
 		}
 		
 		@Override
 		public void onAppRequest(int result, String result_desc, Object obj) {
 			PayDetailActivity activity = (PayDetailActivity) reference.get();
 			if (activity != null) {
 				activity.cancelLoadingDialog();
 				// On success obj is cast to OrderInfo; payByAlipay still checks it for null before
 				// paying.
 				if (result == 0) {
 					OrderInfo orderinfo = (OrderInfo) obj;
 					activity.payByAlipay(orderinfo);
 				} else {
 					activity.showToast(result_desc);
 				}
 			}
 		}
 	}
  	
  	/** 
     * 处理支付宝支付结果及检查结果的消息 
     */  
    private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            // what 1 carries Alipay's raw result string for PayResult to parse; what 2 carries the
            // availability check result.
            switch (msg.what) {  
            case 1: // 支付结果
                PayResult payResult = new PayResult((String) msg.obj);  
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签  
                String resultInfo = payResult.getResult();  
                String resultStatus = payResult.getResultStatus();  
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
                if (TextUtils.equals(resultStatus, "9000")) {
                	showToast("支付成功");
                	//统一使用 PayResultActivity 进行后期的动作处理
                	Intent resultintent = new Intent(PayDetailActivity.this, PayResultActivity.class);
                	resultintent.putExtra("order_number", putOrderInfo == null ? "" : putOrderInfo.getOrderNo());
					resultintent.putExtra("service_name", putOrderInfo == null ? "" : putOrderInfo.getFeeName());
					// If service_price is the empty string, the amount comes from putOrderInfo,
					// which must then be non-null. A null price extra is passed on as null.
					resultintent.putExtra("service_price", "".equals(service_price) ? putOrderInfo.getAmount() : service_price);
					resultintent.putExtra("pay_result", "true");
					resultintent.putExtra("pay_style", "支付宝");
					resultintent.putExtra("resulturl", resulturl);
					startActivity(resultintent);
                } else {  
                    // 判断resultStatus 为非“9000”则代表可能支付失败  
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
                    if (TextUtils.equals(resultStatus, "8000")) {  
                    	// Status 8000 only shows a toast and opens no result screen, because the
                    	// outcome is still unconfirmed.
                    	showToast("支付结果确认中");  
                    } else {  
                    	// 其他值就可以判断为支付失败
                    	Intent resultintent = new Intent(PayDetailActivity.this, PayResultActivity.class);
                    	// Any other status opens the same result screen with pay_result set to
                    	// false.
                    	resultintent.putExtra("order_number", putOrderInfo == null ? "" : putOrderInfo.getOrderNo());
    					resultintent.putExtra("service_name", putOrderInfo == null ? "" : putOrderInfo.getFeeName());
    					resultintent.putExtra("service_price", "".equals(service_price) ? putOrderInfo.getAmount() : service_price);
    					resultintent.putExtra("pay_result", "false");
    					resultintent.putExtra("pay_style", "支付宝");
    					resultintent.putExtra("resulturl", resulturl);
    					startActivity(resultintent);
    					showToast("支付失败");  
                    }  
                }  
                break;  
            case 2: // 检查结果
                // msg.obj is concatenated as it is, so a null result shows up as the text null.
                showToast("检查结果为：" + msg.obj); 
                break;  
            default:  
                break;  
            }  
        };  
    }; 
}
