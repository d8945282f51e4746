/*
 * Shows the user's borrowing-card page. On creation it shows a loading tip and asks AppServer for
 * the card details. The reply comes back through GetCardInfoRequestListener, which fills in the
 * card, the QR image and the borrowed-book list, then hides the tip. If the reply fails, the
 * screen closes or shows a retry tip instead. Tapping the tip or receiving event 73 sends the
 * request again. The fields sid and sname are set from each loaded card and read when the store
 * row is tapped.
 */
package com.valvivo.loveread.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.loveread.AppManager;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.adapter.BorrowBooksAdapter;
import com.valvivo.loveread.bean.BorrowBook;
import com.valvivo.loveread.bean.CardInfo;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.square.util.WebViewUtil;
import com.valvivo.loveread.util.BitmapUtil;
import com.valvivo.loveread.util.ErweimaUtil;
import com.valvivo.loveread.util.ImageUtil;
import com.valvivo.loveread.util.TimeUtil;
import com.valvivo.loveread.util.UtilsLog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyStoreVipActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	private ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	private TextView tv_title;

	@ViewInject(R.id.iv_storevip_avatar)
	ImageView ivAvatar;
	@ViewInject(R.id.tv_storevip_name)
	TextView tvName;
	@ViewInject(R.id.tv_storevip_period)
	TextView tvPeriod;
	@ViewInject(R.id.tv_storevip_stores)
	TextView tvStores;
	@ViewInject(R.id.tv_storevip_itemname)
	TextView tvStoreName;
	@ViewInject(R.id.tv_storevip_iteminfo)
	TextView tvInCount;
	@ViewInject(R.id.lv_storevip_books)
	ListView lvBooks;
	@ViewInject(R.id.tv_storevip_nobook)
	TextView tvNobook;
	@ViewInject(R.id.iv_storevip_erweima)
	ImageView ivErweima;

	/**
	 * Store id of the last loaded card. It stays 0 and sname stays null until a reply arrives, so
	 * tapping the store row before then sends those values.
	 */
	private int sid;
	private String sname;

	@ViewInject(R.id.layout_tip)
	RelativeLayout layout_tip;
	private TextView tv_tip;
	private ImageView iv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsLog.i("MyStoreVipActivity", "onCreate");
		setContentView(R.layout.activity_my_store_vip);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * initTips must run before onRefresh because it looks up tv_tip and iv_tip, which
	 * showLoadingTip and the reply handlers use.
	 */
	private void init() {
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title.setText("借阅服务");
		initTips();
		onRefresh();
		tvStores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(StoresActivity.class);
			}
		});
	}

	private void onRefresh() {
		UtilsLog.e("MyStoreVipActivity", "onRefresh");
		AppServer.getInstance().stdbmUserinfoGetdetail(
				new GetCardInfoRequestListener(this));
	}

	/**
	 * A null or empty list shows the no-book text instead of the list. A click reads the URL from
	 * the same list the adapter was built on, by row position.
	 */
	private void initBorrowBooks(final List<BorrowBook> borrowBooks) {
		if (borrowBooks == null || borrowBooks.size() == 0) {
			lvBooks.setVisibility(View.GONE);
			tvNobook.setVisibility(View.VISIBLE);
			return;
		}
		lvBooks.setVisibility(View.VISIBLE);
		tvNobook.setVisibility(View.GONE);
		BorrowBooksAdapter adapter = new BorrowBooksAdapter(this, borrowBooks);
		lvBooks.setAdapter(adapter);
		lvBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url = borrowBooks.get(position).getBookUrl();
				WebViewUtil.getInstance().openWebBrowser(MyStoreVipActivity.this, url, null);
			}
		});
	}

	/**
	 * When TimeUtil.compareDate returns true, the formatted end date is shown in the normal text
	 * color; otherwise a red renewal message is shown.
	 */
	private void initCardInfo(CardInfo cardInfo) {
		ImageUtil.asyncLoadImage(cardInfo.getHeadpic(), ivAvatar, 0);
		tvName.setText(cardInfo.getName());
		createQbImage(cardInfo.getUserid() + "");
		String date = cardInfo.getEnddate();
		UtilsLog.e("MyStoreVipActivity", "vip date:" + date);
		boolean inService = TimeUtil.compareDate(date);
		if (inService) {
			tvPeriod.setText(TimeUtil.getTimeYMD(date) + " 到期");
			tvPeriod.setTextColor(getResources().getColor(R.color.common_text2));
		} else {
			tvPeriod.setText("服务到期 需要续费");
			tvPeriod.setTextColor(Color.parseColor("#ff5252"));
		}
		sname = cardInfo.getSname();
		tvStoreName.setText(cardInfo.getSname());
		// The span runs from index 3 to length - 1, which covers only the count. For incnt 5 the
		// text "可借阅5本" has length 5, so the span is [3,4) and covers "5". For incnt 12 it is [3,5)
		// and covers "12". The size 16 is in dip because the second argument is true.
		String text = "可借阅" + cardInfo.getIncnt() + "本";
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#4aa5ff")), 3,
				text.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(16, true), 3, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvInCount.setText(style);
		// 门店ID
		sid = cardInfo.getSid();
	}

	/**
	 * Encodes the given string, here the user id, as a 448 by 448 QR bitmap with the app logo
	 * drawn in it.
	 */
	private void createQbImage(String url) {
		Bitmap logo = BitmapUtil.readBitMap(this,
				R.drawable.common_icon_logo);
		Bitmap bitmap = ErweimaUtil
				.createLogoQRImage(url, 448, 448, logo);
		ivErweima.setImageBitmap(bitmap);
	}

	/**
	 * Only the store row is bound here. It opens the store detail page with the sid and sname
	 * stored by initCardInfo.
	 */
	@OnClick(R.id.rlayout_storevip_store)
	public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_storevip_store:
			Intent intent = new Intent(this, StoreDetailActivity.class);
			intent.putExtra("sid", sid);
			intent.putExtra("name", sname);
			startActivity(intent);
			break;
		}
	}

	private void initTips() {
		layout_tip.setVisibility(View.VISIBLE);
		tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
		showLoadingTip();
		layout_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingTip();
				onRefresh();
			}
		});
	}

	/**
	 * The cast needs anim_common_loading to inflate to an AnimationDrawable; the animation is
	 * started after the image is set.
	 */
	private void showLoadingTip() {
		layout_tip.setVisibility(View.VISIBLE);
		iv_tip.setImageResource(R.drawable.anim_common_loading);
		((AnimationDrawable) iv_tip.getDrawable()).start();
		tv_tip.setText("努力加载中...");
	}

	/**
	 * The instanceof check is needed because after an earlier failure the image is the static
	 * error icon, which cannot be cast to AnimationDrawable.
	 */
	private void showFailedTip() {
		layout_tip.setVisibility(View.VISIBLE);
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
		iv_tip.setImageResource(R.drawable.common_tip_network_error);
		tv_tip.setText("网络不给力哦");
	}

	/**
	 * Hides the tip overlay and stops the loading animation if it is still the current drawable.
	 */
	private void showContent() {
		layout_tip.setVisibility(View.GONE);
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
	}

	/**
	 * Event type 73 reloads the card. All other event types are ignored.
	 */
	@Override
	public void onEventMainThread(AppEvent event) {
		switch (event.getType()) {
		case 73:
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the activity only through a WeakReference, so a pending request does not keep a closed
	 * activity reachable. If the activity has been collected, the reply is dropped.
	 */
	static class GetCardInfoRequestListener implements OnAppRequestListener {

		private WeakReference<Object> reference;

		public GetCardInfoRequestListener(Object obj) {
			reference = new WeakReference<Object>(obj);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onAppRequest(int code, String msg, Object data) {
			UtilsLog.e("MyStoreVipActivity",
					"GetCardInfoRequestListener,code = " + code);
			final MyStoreVipActivity activity = (MyStoreVipActivity) reference
					.get();
			if (activity == null) {
				return;
			}
			if (code == 0) {
				// On code 0 the data is read as an Object[] with the card list at index 0 and the
				// borrowed-book list at index 1. Only the first card is used.
				Object[] objs = (Object[]) data;
				List<CardInfo> cardInfos = (List<CardInfo>) objs[0];
				// 有没有买过卡
				if (cardInfos != null && cardInfos.size() > 0) {
					CardInfo cardInfo = cardInfos.get(0);
					// A card with store id 0 posts event 74 and closes this screen instead of
					// showing the card.
					if (cardInfo.getSid() == 0) {
						EventBus.getDefault().post(new AppEvent(74));
						AppManager.getAppManager().finishActivity(activity);
					} else {
						activity.initCardInfo(cardInfo);
						// The borrowed-book list may be null or empty; initBorrowBooks then shows
						// the no-book text.
						List<BorrowBook> borrowBooks = (List<BorrowBook>) objs[1];
						if (cardInfos != null) {
							activity.initBorrowBooks(borrowBooks);
						}
						activity.showContent();
					}
				} else {
					activity.showToast("您还没有办理借阅卡");
					activity.onBackPressed();
				}
			} else if (code == 1) {
				activity.showToast(msg);
				activity.onBackPressed();
			} else {
				activity.showToast(msg);
				activity.showFailedTip();
			}
		}
	}

}
