/*
 * Shows one bookstore's details in three tabs: details, books and rules. The store id arrives as
 * the "sid" intent extra. A loading tip covers the screen while the store is fetched from
 * AppServer, and tapping the tip retries. On success the result is kept in store, the title is
 * taken from the "name" extra, and tab 0 is shown. Each tab click builds its fragment on first
 * use, with arguments taken from store or sid. It then swaps that fragment into the container and
 * slides the indicator line under the chosen tab.
 */
package com.valvivo.loveread.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.Store;
import com.valvivo.loveread.fragment.BaseFragment;
import com.valvivo.loveread.fragment.StoreBooksFragment;
import com.valvivo.loveread.fragment.StoreDetailFragment;
import com.valvivo.loveread.fragment.StoreRuleFragment;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;

import java.lang.ref.WeakReference;

public class StoreDetailActivity extends BaseActivity {
	@ViewInject(R.id.navigation_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_storedetail_map)
	private TextView tvMap;
	@ViewInject(R.id.navigation_left_btn)
	private ImageView btn_left;

	@ViewInject(R.id.layout_tip)
	RelativeLayout layout_tip;
	private TextView tv_tip;
	private ImageView iv_tip;

	@ViewInject(R.id.line_storedetail_toptab)
	private View tabline;

	private StoreDetailFragment storeDetailFragment;
	private StoreBooksFragment storeBooksFragment;
	private StoreRuleFragment storeRuleFragment;
	/**
	 * Slots stay null until insertFragment builds the fragment for that index and writes it in.
	 */
	private BaseFragment[] fragments;
	/**
	 * -1 means nothing has been added yet, so insertFragment adds instead of hiding the current
	 * tab.
	 */
	private int currentTabIndex = -1;

	private Store store;
	private int sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		ViewUtils.inject(this);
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
		tv_title.setText("书店详情");
		tvMap.setVisibility(View.GONE);

		initTips();

		sid = getIntent().getIntExtra("sid", 0);
		// 0 is the default when the extra is absent, so a missing or zero id closes the screen
		// without a request; the rest of init still runs afterwards.
		if (sid == 0) {
			showToast("数据错误");
			onBackPressed();
		} else {
			getStoreDetail();
		}

		// All three fragment fields are still null here, so the array starts as three nulls.
		fragments = new BaseFragment[] { storeDetailFragment, storeBooksFragment, storeRuleFragment };
	}

	private void getStoreDetail() {
		AppServer.getInstance().stdbmStoreinfoGetdetail(sid, new MyStoreDetailRequestListener(this));
	}

	@OnClick({ R.id.rbtn_storedetail_detail, R.id.rbtn_storedetail_books, R.id.rbtn_storedetail_rule })
	public void tabClick(View v) {
		// Any other view id falls through to tab 0.
		int index = 0;
		switch (v.getId()) {
		case R.id.rbtn_storedetail_detail:
			index = 0;
			break;
		case R.id.rbtn_storedetail_books:
			index = 1;
			break;
		case R.id.rbtn_storedetail_rule:
			index = 2;
			break;
		}
		insertFragment(index);
		setTablineMargin(tabline, index);
	}

	private void insertFragment(int tabIndex) {
		switch (tabIndex) {
		case 0:
			// Each fragment is built once and reused later; tabs 0 and 2 read their arguments from
			// store, so they rely on the fetch having succeeded.
			if (storeDetailFragment == null) {
				storeDetailFragment = new StoreDetailFragment();
				// 传递数据
				Bundle bundle = new Bundle();
				bundle.putString("intro", store.getIntro());
				bundle.putString("sname", store.getSname());
				bundle.putString("saddress", store.getAddress());
				bundle.putInt("isfollow", store.getIsfollow());
				bundle.putInt("isvip", store.getIsvip());
				bundle.putInt("sid", sid);
				storeDetailFragment.setArguments(bundle);
				fragments[tabIndex] = storeDetailFragment;
			}
			break;
		case 1:
			if (storeBooksFragment == null) {
				storeBooksFragment = new StoreBooksFragment();
				// 传递数据
				Bundle bundle = new Bundle();
				bundle.putInt("sid", sid);
				storeBooksFragment.setArguments(bundle);
				fragments[tabIndex] = storeBooksFragment;
			}
			break;
		case 2:
			if (storeRuleFragment == null) {
				storeRuleFragment = new StoreRuleFragment();
				// 传递数据
				Bundle bundle = new Bundle();
				bundle.putString("rule", store.getRules());
				storeRuleFragment.setArguments(bundle);
				fragments[tabIndex] = storeRuleFragment;
			}
			break;
		}

		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		// On the first call the fragment is only added. After that a different tab hides the old
		// fragment and adds the new one if needed, while re-selecting the same tab just shows it
		// again.
		if (currentTabIndex == -1) {
			trx.add(R.id.fragment_container_storedetail, fragments[tabIndex]);
		} else {
			if (currentTabIndex != tabIndex) {
				trx.hide(fragments[currentTabIndex]);
				if (!fragments[tabIndex].isAdded()) {
					trx.add(R.id.fragment_container_storedetail, fragments[tabIndex]);
				}
			}
		}
		// Allowing state loss lets the commit run after the activity has saved its state, for
		// example when a response arrives late, at the cost of the change not being restored.
		trx.show(fragments[tabIndex]).commitAllowingStateLoss();
		currentTabIndex = tabIndex;
	}

	private void setTablineMargin(View tabline, int tabIndex) {
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int screenWeidth = mDisplay.getWidth();
		// Three equal tabs: e.g. width 1080 and tab index 2 give a 720 px left margin.
		int margin = (int) (screenWeidth * tabIndex / 3.0);
		// The cast requires the line's parent to give it margin-capable layout params.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabline.getLayoutParams();
		layoutParams.setMargins(margin, 0, 0, 0);
		tabline.setLayoutParams(layoutParams);
	}

	private void initTips() {
		layout_tip.setVisibility(View.VISIBLE);
		tv_tip = (TextView) layout_tip.findViewById(R.id.tv_tip);
		iv_tip = (ImageView) layout_tip.findViewById(R.id.iv_tip);
		showLoadingTip();
		// Tapping the tip, mainly after a failure, shows the loading state again and repeats the
		// request.
		layout_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingTip();
				getStoreDetail();
			}
		});
	}

	private void showLoadingTip() {
		layout_tip.setVisibility(View.VISIBLE);
		iv_tip.setImageResource(R.drawable.anim_common_loading);
		((AnimationDrawable) iv_tip.getDrawable()).start();
		tv_tip.setText("努力加载中...");
	}

	private void showFailedTip(String msg) {
		layout_tip.setVisibility(View.VISIBLE);
		// After a failure the image is a static drawable, so the check keeps the stop call from a
		// bad cast.
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
		iv_tip.setImageResource(R.drawable.common_tip_network_error);
		tv_tip.setText(msg);
	}

	private void showContent() {
		layout_tip.setVisibility(View.GONE);
		if (iv_tip.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv_tip.getDrawable()).stop();
		}
	}

	static class MyStoreDetailRequestListener implements OnAppRequestListener {

		/**
		 * Held weakly so a pending request does not keep a closed activity alive; if it has been
		 * collected, the response is dropped.
		 */
		private WeakReference<Object> reference;

		public MyStoreDetailRequestListener(Object host) {
			reference = new WeakReference<Object>(host);
		}

		@Override
		public void onAppRequest(int code, String message, Object data) {
			StoreDetailActivity activity = (StoreDetailActivity) reference.get();
			if (activity != null) {
				// Code 0 is treated as success and data is cast to Store; any other code shows the
				// server message on the retry tip.
				if (code == 0) {
					activity.store = (Store) data;
					// The title comes from the launching intent, not from the fetched store.
					String sname = activity.getIntent().getStringExtra("name");
					activity.tv_title.setText(sname);
					activity.insertFragment(0);
					activity.showContent();
				} else {
					activity.showFailedTip(message);
				}
			}
		}

	}

}
