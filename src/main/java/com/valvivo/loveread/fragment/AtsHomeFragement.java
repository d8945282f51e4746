/*
 * Shows the home tab: a header with an ad carousel, a reward entry or a daily-story player, and up
 * to six menu icons, above a list of recent conversations read from the local xUtils database.
 * Server data flows through getNewMessage into handleMessage(MessageNews), which stores chats,
 * system messages and public-account messages, sends read receipts, and rebuilds the list from
 * initMsgData. When the server returns nothing or fails, ParentGetMessage and getRecentMessage are
 * the fallbacks. The static getNewFlag lets getNewMessage start a fetch only while it is 0.
 * EventBus events, a connectivity receiver and Handler messages trigger refreshes. Views are
 * injected in onCreateView, before onActivityCreated runs initView.
 */
package com.valvivo.loveread.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.AppManager;
import com.valvivo.loveread.R;
import com.valvivo.loveread.activity.CommonBrowser;
import com.valvivo.loveread.activity.ContactsFriendRequestActivity;
import com.valvivo.loveread.activity.CourseActivity;
import com.valvivo.loveread.activity.Invite_select_Activity;
import com.valvivo.loveread.activity.MeInfoActivity;
import com.valvivo.loveread.activity.MyStoreErweimaActivity;
import com.valvivo.loveread.activity.PhotoShowGeneralActivity;
import com.valvivo.loveread.activity.PublicAccountMessageList;
import com.valvivo.loveread.activity.StoryRadioActivity;
import com.valvivo.loveread.adapter.MessageRecentAdapter;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.Banner;
import com.valvivo.loveread.bean.Chat;
import com.valvivo.loveread.bean.CustomBean;
import com.valvivo.loveread.bean.MainUrlBean;
import com.valvivo.loveread.bean.MessageNews;
import com.valvivo.loveread.bean.MessagePublicAccount;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.bean.MessageSystems;
import com.valvivo.loveread.bean.Msgtypes;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.db.MessageDb;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.scan.activity.SaomaActivity;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.service.MP3PlayerService;
import com.valvivo.loveread.square.util.WebViewUtil;
import com.valvivo.loveread.square.widget.NetworkImageHolderView;
import com.valvivo.loveread.task.SimpleTask;
import com.valvivo.loveread.util.AppUtils;
import com.valvivo.loveread.util.AudioPlayUtil;
import com.valvivo.loveread.util.GlideUtils;
import com.valvivo.loveread.util.HuanxinController;
import com.valvivo.loveread.util.ImageLoadOptions;
import com.valvivo.loveread.util.Session;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.StringUtils;
import com.valvivo.loveread.util.UtilsLog;
import com.valvivo.loveread.widget.carousel.ConvenientBanner;
import com.valvivo.loveread.widget.carousel.holder.CBViewHolderCreator;
import com.valvivo.loveread.widget.carousel.listener.OnItemClickListener;
import com.valvivo.loveread.widget.percent.PercentLinearLayout;
import com.valvivo.loveread.widget.xlist.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页消息列表
 * 
 */
public class AtsHomeFragement extends BaseFragment implements Handler.Callback,
AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,XListView.IXListViewListener {
	public static final String TAG="HomeFragement";

	/**
	 * Menu entries and the reward entry, both CustomBean rows read in initMenuList. initDailyStory
	 * reads reward later, because getDailyStory starts only after initView.
	 */
	private List<CustomBean> menus = null;
	private CustomBean reward = null;

	/**
	 * Looked up in initView. onItemClick, the adapters and the pull-refresh callbacks all use it,
	 * so initView must run first.
	 */
	XListView messageLv=null;
	private MessageRecentAdapter messageRecentAdapter;
	private AccountInfo accountinfo;
	/**导航菜单**/
	@ViewInject(R.id.iv_menu_1)
	ImageView iv_menu_1;
	@ViewInject(R.id.iv_menu_2)
	ImageView iv_menu_2;
	@ViewInject(R.id.iv_menu_3)
	ImageView iv_menu_3;
	@ViewInject(R.id.iv_menu_4)
	ImageView iv_menu_4;
	@ViewInject(R.id.iv_menu_5)
	ImageView iv_menu_5;
	@ViewInject(R.id.iv_menu_6)
	ImageView iv_menu_6;
	@ViewInject(R.id.rlayout_home_tools_part)
	PercentLinearLayout rlayout_home_menu;
	@ViewInject(R.id.pll_menu_fix)
	PercentLinearLayout pll_menu_fix;
	@ViewInject(R.id.v_menu_blank)
	View v_menu_blank;

	@ViewInject(R.id.right_tv)
	TextView right_tv;

	/**红包**/
	@ViewInject(R.id.rlayout_home_redbag)
	PercentLinearLayout rlayout_home_redbag;
	@ViewInject(R.id.iv_home_redbag)
	ImageView ivRedbag;
	@ViewInject(R.id.tv_home_redbag_name)
	TextView tvRedbagName;

	/**每日一故事**/
	@ViewInject(R.id.rlayout_home_daily_story)
	View layoutDailyStory;//每日一故事布局
	@ViewInject(R.id.iv_home_daily_story)
	ImageView ivStroyBg;//每日一故事背景
	@ViewInject(R.id.tv_home_daily_story)
	TextView tvDailyStory;//每日一故事文本
	@ViewInject(R.id.iv_home_story_play)
	ImageView ivStoryPlay;//每日一故事播放按钮
	/**
	 * Built in initDailyStory, and started or cleared by the story tap and by storyPlayHandler.
	 */
	private RotateAnimation rotateAnimation;
	/**广告轮播**/
	@ViewInject(R.id.home_convenientBanner)
	ConvenientBanner convenientBanner;

	/**标题**/
	@ViewInject(R.id.header_title)
	TextView  tv_headerTitle;
	
	/**正在加载view**/
	@ViewInject(R.id.reload_data_ll)
	LinearLayout reload_data_ll;
	/** 点击reload 加载数据**/
	@ViewInject(R.id.reload_data)
	Button reload_data;
	
	/**没有网络布局**/
	@ViewInject(R.id.network_listener_ll)
	RelativeLayout netCheckRL;
	/**没有网络提示文本**/
	@ViewInject(R.id.network_listener_tv)
	TextView netCheckTv;

	/*记载最近信息的List*/
	List<MessageRecent> mdata=new ArrayList<>();

	/**
	 * Tap counter for the list. With firClick and handler message 3, it drops a second tap that
	 * comes within one second of the first.
	 */
	private int count=0;
	private long firClick=0; //第一次点击的时间
	/**
	 * Set to 1 once topView_Custom is added as a header. List positions are shifted by
	 * headviewCount + 1 to reach mdata.
	 */
	private int headviewCount=0; //导航 view的条数
	/**列表头部view**/
	private View topView_Custom;
	/**网络监测广播**/
	NetWorkStateReceive mReceiver;
	
	/**
	 * Built with this fragment as Handler.Callback, so messages 1 to 4 and any other what value
	 * land in handleMessage(Message) below.
	 */
	private Handler mhandler=new Handler(this);
	Bitmap bitmap = null;
	@Override
	public boolean handleMessage(Message msg) {
		// what 1 marks a failed load on the reload button, 2 is ignored, 3 ends the one-second tap
		// window and 4 shows the forced-update dialog; every other value reloads the list.
		switch (msg.what) {
		case  1:
			reload_data.setText("加载失败，重试");
			break;
		case  2:
			break;
		case  3:
			// Sent 1000 ms after a first tap. Once it runs, the next tap counts as a first tap
			// again.
			count=0;
			break;
		case 4:
			showUpdateDialog();
			break;
		default:
			// Reads the list from the database first so rows show at once, then asks the server.
			// getNewMessage only logs if getNewFlag says a fetch is running, while
			// ParentGetMessage still runs.
			initRecentData();
			try {
				UtilsLog.i("HomeFragement", "handleMessage default getNewMessage msg.what: " + msg.what);
				getNewMessage();//接收到主页刷新消息，获取最近消息。
				ParentGetMessage();
			} catch (NullPointerException e) {
				e.printStackTrace();
				UtilsLog.i("HomeFragement", "getNewMessage, TeacherGetMessage NullPointerException");
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilsLog.i(TAG, "HomeFragement into onCreateView");
		View rootView = inflater.inflate(R.layout.activity_home_main, container,false);
		// Binds the @ViewInject fields and the @OnClick method to views in this layout. Views
		// inside block_home_head are bound by a second inject in initMenuList.
		ViewUtils.inject(this, rootView);
		accountinfo = AppServer.getInstance().getAccountInfo();

		// Registered here and unregistered in onDestroy. Both calls go through getActivity(), so
		// the fragment must be attached each time.
		mReceiver = new NetWorkStateReceive();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mReceiver, mFilter);

		netCheckRL .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the no-network bar opens the system Wi-Fi settings.
				Intent wifiSettingsIntent = new Intent(
						Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettingsIntent);
				UtilsLog.i(TAG, "wifiSettingIntent to settings.WIFI_SETTINGS");
			}
		});

		reload_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ContactsService.isDoGeting stops the service from being started twice. The
				// waiting text stays until handler message 1 or event 33 replaces it.
				if (!ContactsService.isDoGeting) {
					reload_data.setText("正在加载，请稍等...");
					Intent it = new Intent(getActivity(), ContactsService.class);
					it.putExtra("needPost", true);
					getActivity().startService(it);
				} else {
					ShowToast("正在加载数据，请稍后再操作");
				}
			}
		});
		//发通知
		right_tv.setText("发通知");
		right_tv.setVisibility(View.GONE);
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice URL comes from AppUtils.getAppUrl(). A null bean, or a null or empty
				// URL, means the tap does nothing.
				String noticeUrl = "";
				MainUrlBean mainUrlBean = AppUtils.getAppUrl();
				if(mainUrlBean==null){
					noticeUrl="";
				}else{
					noticeUrl=mainUrlBean.getSend_notice_url();//发通知
				}
				if(noticeUrl!=null&&!noticeUrl.equals("")){
					Bundle noticebundle=new Bundle();
					noticebundle.putString("url", AppUtils.replaceUrl(noticeUrl));
					noticebundle.putString("name", "发通知");
					startAnimActivity(CommonBrowser.class, noticebundle);
				}

			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UtilsLog.i(TAG, "HomeFragement into onActivityCreated");

		// EventBus throws if the same subscriber registers twice, so registration is skipped when
		// it already exists.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// initView must come before showReloadView, which may call initRecentData and
		// getNewMessage; both use messageLv and the adapter.
		initView();
		getDailyStory();
		showReloadView();
	}

	/**
	 * Holds the fragment only weakly, so a pending daily-story request does not keep it alive. If
	 * the fragment has been collected, the reply is dropped.
	 */
	static class MDailyStoryRequestListener implements OnAppRequestListener {

		private WeakReference<Object> reference;
		public MDailyStoryRequestListener(Object fragment) {
			reference = new WeakReference<>(fragment);
		}

		@Override
		public void onAppRequest(int code, String message, Object obj) {
			// The constructor takes Object, so this cast relies on the caller passing an
			// AtsHomeFragement, as getDailyStory does.
			AtsHomeFragement fragment = (AtsHomeFragement) reference.get();
			if (fragment != null) {
				if (code == 0) {// 加载每日一故事
					Story story = (Story) obj;
					fragment.initDailyStory(story);
				} else {
					fragment.ShowToast(message);
				}
			}
		}
	}

	private void getDailyStory(){
		AppServer.getInstance().getDailyStory(new MDailyStoryRequestListener(this));
	}

	private void initDailyStory(final Story story){
		// One full turn about the view's centre every 3000 ms, repeated without end. The linear
		// interpolator keeps the speed even, and setFillAfter keeps the last frame after the
		// animation is cleared.
		rotateAnimation = new RotateAnimation(0f, +360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		rotateAnimation.setDuration(3000);
		rotateAnimation.setFillAfter(true);

		// Only role 2 decides here. The story shows when the reward has no title and hides
		// otherwise, matching initMenuList, where a titled reward takes its place. Other roles
		// keep the GONE set in initMenuList.
		if (accountinfo != null && accountinfo.getRole() == 2) {
			if (reward == null || reward.getTitle() == null || reward.getTitle().equals("")) {//没有红包
				//display动画故事布局
				layoutDailyStory.setVisibility(View.VISIBLE);
			} else {
				layoutDailyStory.setVisibility(View.GONE);
			}
		}
		tvDailyStory.setText(story.getContents());
		//动画故事播放事件
		layoutDailyStory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap toggles. While AudioPlayUtil is playing, it pauses and stops the spin;
				// otherwise it starts this story's URL and spins the cover.
				if (AudioPlayUtil.getInstance().isPlaying()) {
					AudioPlayUtil.getInstance().pausePlay();
					ivStoryPlay.setSelected(false);
					ivStroyBg.clearAnimation();
				} else{
					initMediaPlayer(story.getUrl());
					ivStoryPlay.setSelected(true);
					ivStroyBg.startAnimation(rotateAnimation);
				}
			}
		});
		// Loads with the application context, so the load is not tied to this fragment's
		// lifecycle.
		Glide.with(AppContext.getInstance()).load(story.getCover()).into(ivStroyBg);
	}

	private void initMediaPlayer(String url) {
		//故事播放
		try {
			// The end of playback comes back through storyPlayHandler as
			// AudioPlayUtil.MSG_PLAY_COMPLETE.
			AudioPlayUtil.getInstance().initPlay(url,storyPlayHandler);
		}catch (Exception e){
			e.printStackTrace();
			ShowToast("文件不存在");
			// puts the play button and cover back, as at the end of a story
			storyPlayHandler.sendEmptyMessage(AudioPlayUtil.MSG_PLAY_COMPLETE);
		}
		//背景音乐停止服务
		Intent stopServiceIntent = new Intent(getActivity(), MP3PlayerService.class);
		// Runs whether or not play started, so background music stops each time a story is tapped
		// to play.
		getActivity().stopService(stopServiceIntent);
	}


	/** 处理handler消息 */
	private Handler storyPlayHandler = new Handler() {
		// The anonymous Handler uses the Looper of the thread that creates the fragment, and it
		// handles only MSG_PLAY_COMPLETE.
		@Override
		public void handleMessage(Message msg) {
			//处理handler消息
			switch (msg.what) {
				//播放器通知后将ui恢复成播放前的状态
				case AudioPlayUtil.MSG_PLAY_COMPLETE:
					ivStoryPlay.setSelected(false);
					ivStroyBg.clearAnimation();
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.i(TAG, "into onDestroy");

		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
		// getNewFlag is static, so it is reset here; a new fragment instance can then start a
		// fetch even if this one left a fetch pending.
		getNewFlag=0;
		getActivity().unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
		// Clears queued messages, so a pending tap reset or update dialog does not run after
		// destroy.
		if (mhandler!=null) {
			mhandler.removeMessages(1);
			mhandler.removeMessages(3);
			mhandler.removeMessages(4);
			mhandler.removeMessages(2);
		}
	}

	private void initView() {
		// The title comes from a custom string; null or empty falls back to the default title.
		String title = AppUtils.getCustomString("home_title");
		if (title != null && !title.equals("")) {
			tv_headerTitle.setText(title);
		} else {
			tv_headerTitle.setText("时光树");
		}
		messageLv=(XListView) findViewById(R.id.home_Message_lv);
		messageLv.setOnItemClickListener(this);
		messageLv.setOnItemLongClickListener(this);
		// initMenuList must run before initXListView. It adds the header and the first adapter,
		// which initOrRefresh then fills.
		initMenuList();
		initXListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		//开始自动翻页
		if (convenientBanner != null) {
			// The carousel turns pages every 4000 ms while the fragment is resumed and stops in
			// onPause.
			convenientBanner.startTurning(4000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//停止自动翻页
		if (convenientBanner != null) {
			convenientBanner.stopTurning();
		}
	}

	/**
	 * @description 初始化导航条目
	 * void
	 */
	private void initMenuList()
	{
		//初始化banner
		topView_Custom = LayoutInflater.from(getActivity()).inflate(R.layout.block_home_head, null);
		// The header is inflated on its own, so views that live in it are injected from it; the
		// inject in onCreateView did not reach them.
		ViewUtils.inject(this, topView_Custom);
		List<Banner> banners = new ArrayList<>();
		try {
			// On a database error, banners stays the empty list, so the carousel is hidden.
			banners = DbHelper.getDB(AppContext.getInstance()).findAll(Banner.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The carousel shows only for role 2 with at least one stored banner. With none it is
		// hidden, since the page dots need pages.
		if (accountinfo != null && accountinfo.getRole() == 2) {
			if (banners == null || banners.size() == 0) {//没有banner
				//没有banner不能显示圆点
				convenientBanner.setVisibility(View.GONE);
			} else {
				//display banner
				convenientBanner.setVisibility(View.VISIBLE);
				initBookCommand(banners);
			}
		} else {
			convenientBanner.setVisibility(View.GONE);
		}

		//初始化红包和每日一故事
		try {
			// A DbException leaves menus or reward null, and the checks below treat that as no
			// menu and no reward.
			menus = DbHelper.getDB(AppContext.getInstance()).findAll(CustomBean.class, WhereBuilder.b("customname", "=", "menus"));
			reward = DbHelper.getDB(AppContext.getInstance()).findFirst(CustomBean.class, WhereBuilder.b("customname", "=", "reward"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// For role 2 the reward and the story exclude each other: a reward with a title shows the
		// reward block, otherwise the story stays hidden until initDailyStory shows it. Other
		// roles hide both.
		if (accountinfo != null && accountinfo.getRole() == 2) {
			if (reward == null || reward.getTitle() == null || reward.getTitle().equals("")) {//没有红包
				layoutDailyStory.setVisibility(View.GONE);
				rlayout_home_redbag.setVisibility(View.GONE);
			} else {//有红包，显示红包，隐藏动画故事
				rlayout_home_redbag.setVisibility(View.VISIBLE);
				layoutDailyStory.setVisibility(View.GONE);
				tvRedbagName.setText(reward.getTitle() == null ? "开心领红包" : reward.getTitle());
				ImageLoader.getInstance().displayImage(reward.getImg(), ivRedbag, ImageLoadOptions.getHomeListOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						//加载完后不播放动画
					}
				});
				// Copied to a final local, so the click listener keeps this reward even if the
				// field is reassigned later.
				final CustomBean finalReward = reward;
				//点击红包
				ivRedbag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle  bundle = new Bundle();
						if (finalReward != null) {
							bundle.putString("url", AppUtils.replaceUnifiedUrl(finalReward.getUrl()));
							bundle.putString("name", finalReward.getTitle());
							startAnimActivity(CommonBrowser.class, bundle);
						}

					}
				});
			}
		} else {
			layoutDailyStory.setVisibility(View.GONE);
			rlayout_home_redbag.setVisibility(View.GONE);
		}

		//初始化导航
		if (menus != null && menus.size() >= 4) {
			rlayout_home_menu.setVisibility(View.VISIBLE);
			// The spacer shows only when the banner or the reward sits above the menu.
			if (convenientBanner.getVisibility() == View.GONE && rlayout_home_redbag.getVisibility() == View.GONE) {
				v_menu_blank.setVisibility(View.GONE);
			} else {
				v_menu_blank.setVisibility(View.VISIBLE);
			}
			if (menus.size() == 4) {
				pll_menu_fix.setVisibility(View.GONE);
			} else if (menus.size() == 6) {
				pll_menu_fix.setVisibility(View.VISIBLE);
				GlideUtils.loadATSImage(AppContext.getInstance(), menus.get(4).getIco(), iv_menu_5);
				GlideUtils.loadATSImage(AppContext.getInstance(), menus.get(5).getIco(), iv_menu_6);
			}
			GlideUtils.loadATSImage(AppContext.getInstance(),menus.get(0).getIco(),iv_menu_1);//下载Glide
			GlideUtils.loadATSImage(AppContext.getInstance(),menus.get(1).getIco(),iv_menu_2);//下载Glide
			GlideUtils.loadATSImage(AppContext.getInstance(),menus.get(2).getIco(),iv_menu_3);//下载Glide
			GlideUtils.loadATSImage(AppContext.getInstance(),menus.get(3).getIco(),iv_menu_4);//下载Glide
		} else {
			rlayout_home_menu.setVisibility(View.GONE);
		}

		//加入banner
		messageLv.addHeaderView(topView_Custom);
		// One header view. onItemClick and onItemLongClick offset positions by this count.
		headviewCount = 1;
		// The first adapter wraps mdata. initRecentData, called right after, replaces both mdata
		// and the adapter with the database contents.
		messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), mdata);
		if (messageLv != null) {
			messageLv.setAdapter(messageRecentAdapter);
		}
		initRecentData();
	}

	/**
	 * 加载广告轮播
	 * @param banners
     */
	private void initBookCommand(final List<Banner> banners) {
		// A NetworkImageHolderView draws each page. The two drawables are the page dots, normal
		// and focused.
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, banners)
				.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// position indexes the same banners list that was handed to setPages.
						String url = AppUtils.replaceUnifiedUrl(banners.get(position).getUrl());
						WebViewUtil.getInstance().openWebBrowser(getActivity(), url, null);
					}
				});
	}

	/**
	 *<pre>
	 * @description 初始化消息列表
	 * void
	 *</pre>
	 */
	private void initXListView()
	{
		// Only pull-down refresh is on, and onLoadMore does nothing. pullRefreshing shows the
		// refreshing state until a fetch callback calls stopRefresh.
		messageLv.setPullLoadEnable(false);
		messageLv.setPullRefreshEnable(true);
		messageLv.setXListViewListener(this);
		messageLv.pullRefreshing();
		messageLv.setDividerHeight(0);
		// Fills the list from the database at once, before any server reply.
		initOrRefresh();
	}
	@OnClick({R.id.iv_menu_1,R.id.iv_menu_2,R.id.iv_menu_3,R.id.iv_menu_4,R.id.iv_menu_5,R.id.iv_menu_6})
	public void onClick(View v)
	{
		// Menus are read again at tap time instead of using the field, so the action follows what
		// is stored now.
		List<CustomBean> menus = null;
		try {
			menus = DbHelper.getDB(AppContext.getInstance()).findAll(CustomBean.class, WhereBuilder.b("customname", "=", "menus"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Each icon id maps to an index from 0 to 5 in the stored menu list.
		int position = -1;
		switch(v.getId())
		{
			case R.id.iv_menu_1:
				position = 0;
				break;
			case R.id.iv_menu_2:
				position = 1;
				break;
			case R.id.iv_menu_3:
				position = 2;
				break;
			case R.id.iv_menu_4:
				position = 3;
				break;
			case R.id.iv_menu_5:
				position = 4;
				break;
			case R.id.iv_menu_6:
				position = 5;
				break;
			default:
				break;
		}
		// The index must fall inside the stored list. For example, tapping the sixth icon with
		// only four entries does nothing.
		if (menus != null && position < menus.size()) {
			// Type 1 opens the entry URL in the in-app browser. Type 2 starts a ZXing scan with
			// SaomaActivity as the capture screen. Types 3 and 4 open the story radio and course
			// screens. Other types do nothing.
			switch (menus.get(position).getType()) {
				case 1://inside browser
					String url = "";
					url = AppUtils.replaceUnifiedUrl(url);
					url = AppUtils.replaceUnifiedUrl(menus.get(position).getUrl());
					WebViewUtil.getInstance().openWebBrowser(getActivity(),url,null);
					break;
				case 2://扫一扫
					new IntentIntegrator(getActivity()).setCaptureActivity(SaomaActivity.class).initiateScan();
					break;
				case 3://听故事
					startAnimActivity(StoryRadioActivity.class);
					break;
				case 4://视频课程
					startAnimActivity(CourseActivity.class);
					break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions up to headviewCount + 1 are headers. With headviewCount 1, position 2 is
		// adapter item 0.
		if(position>=headviewCount+1)
		{
			final MessageRecent messageRecent=	(MessageRecent)messageRecentAdapter.getItem(position-headviewCount-1);
			// Confirming the dialog removes the conversation from the list and from the database.
			showDialog(messageRecent.getName(), "确定", "删除会话",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					deleteRecent(messageRecent);
				}
			});
		}
		return true;
	}

	private void deleteRecent(MessageRecent recent) {
		// The adapter's list changes first, so the row disappears at once even if the database
		// delete fails.
		messageRecentAdapter.getList().remove(recent);
		messageRecentAdapter.notifyDataSetChanged();
		try {
			DbHelper.getDB(getActivity()).delete(recent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// The position equal to headviewCount is the banner header, and taps on it are ignored.
		if (position == headviewCount) {//点击被banner
			return;
		}
		Session session=Session.getSession();
		count++;
		// Example: a tap at 0 ms sets count to 1 and opens the row. A tap at 600 ms sets count to
		// 2, and the gap of 600 is under 1000, so it returns without opening. If message 3 has
		// already reset count, that second tap counts as a first tap and opens.
		if(count==1)
		{
			firClick = System.currentTimeMillis();
			mhandler.sendEmptyMessageDelayed(3, 1000);
		}else if(count==2)
		{
			count=0;
			long  secClick= System.currentTimeMillis();
			UtilsLog.i(TAG, "相差时间 : "+(secClick - firClick));
			if (secClick - firClick < 1000)
			{
				firClick=0;
				return;
			}
			firClick=0;
		}else
		{
			count=0;
		}
		// With headviewCount 1, position 2 reads mdata index 0. Positions that map below 0 or past
		// the end are ignored, and so is any tap on an empty list.
		if(mdata.size()>0 && mdata.size() > position - headviewCount - 1 &&position-headviewCount-1 >= 0)
		{
			MessageRecent message = mdata.get(position - headviewCount - 1);
			// Clears the unread count in memory, in the database (only the newcount column) and on
			// the tapped row's badge, before anything opens.
			message.setNewcount(0);
			try {
				DbHelper.getDB(getActivity()).update(message, "newcount");
			} catch (DbException e) {
				e.printStackTrace();
			}
			((TextView)view.findViewById(R.id.tv_message_num)).setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			//一个公众号的全部消息
			if (message.getAction() == 1) {
				// Action 1 opens the public account's message list. fromId, typeid and state go
				// into the Session as well as into the bundle.
				PublicAccount account = null;
				try {
					account = DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class, WhereBuilder.b("publicid", "=", message.getFromId()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (account != null) {
					// The screen title is the row's name when it is non-empty, otherwise its
					// title. With no PublicAccount row, no title is passed.
					String intent_title = "";
					if(mdata!=null&&mdata.size()>position-headviewCount-1)
					{
						MessageRecent msgrecent = mdata.get(position-headviewCount-1);
						if(msgrecent.getAction()==0 && !msgrecent.getHxfrom().equals("0")){
							intent_title = HuanxinController.getRelationNameByRecent(msgrecent);
						}else if(msgrecent.getName()!=null&&msgrecent.getName().length()!=0)
						{
							intent_title = msgrecent.getName();
						}else {
							intent_title = msgrecent.getTitle();
						}
					}
					session.put("fromId", message.getFromId()+"");
					session.put("typeid", message.getTypeid() == -1 ? -1 : message.getTypeid());
					session.put("state", "puacfragment_lookpuac");
					bundle.putString("fromId", message.getFromId()+"");
					bundle.putString("intent_title", intent_title);
					startAnimActivity(PublicAccountMessageList.class, bundle);
				} else {
					session.put("fromId", message.getFromId()+"");
					session.put("typeid", message.getTypeid() == -1 ? -1 : message.getTypeid());
					session.put("state", "puacfragment_lookpuac");
					bundle.putString("fromId", message.getFromId()+"");
					startAnimActivity(PublicAccountMessageList.class, bundle);
				}
			}
			//好友请求
			else if(message.getAction()==2){
				startAnimActivity(ContactsFriendRequestActivity.class);
			}
			else if(message.getAction()==7)//公告类型
			{
				// Action 7 opens its URL in the browser only when the URL contains "http";
				// otherwise it is logged and nothing opens.
				if(message.getUrl()!=null&&(!message.getUrl().equals(""))&&message.getUrl().contains("http"))
				{
					Bundle taskbundle=new Bundle();
					taskbundle.putString("url", AppUtils.replaceUnifiedUrl(message.getUrl()));
					taskbundle.putString("name", "通知");
					startAnimActivity(CommonBrowser.class,taskbundle);
				}else{
					UtilsLog.i(TAG, "into action notice fail");
				}
			}else if (message.getAction() == 10 || message.getAction() == 11) {
				// Actions 10 and 11 open the invite screen, which receives the action as
				// intent_action.
				Bundle guideBundle = new Bundle();
				guideBundle.putInt("intent_action",message.getAction());
				startAnimActivity(Invite_select_Activity.class, guideBundle);
			}else if(message.getAction()>=50)
			{
				// For actions of 50 and above: 77 opens personal info, a URL containing "api=1"
				// opens the photo viewer, and any other opens the URL in the browser under the
				// row's title. Actions below 50 that are not handled above only clear the unread
				// badge.
				if(message.getAction() == 77)//个人信息
				{
					Intent intent = new Intent(getActivity(), MeInfoActivity.class );
					this.startActivity(intent);

				}else if((message.getUrl()!=null)&&message.getUrl().contains("api=1"))
				{
					// mode defaults to "0". Only a mode= value of "0" or "1", as read by
					// StringUtils.getValue, replaces it; for example, "2" leaves "0".
					String mode = "0";
					if(!StringUtils.getValue(message.getUrl(), "mode=").equals(""))
					{
						if(StringUtils.getValue(message.getUrl(), "mode=").equals("0")
								||StringUtils.getValue(message.getUrl(), "mode=").equals("1")	)
						{
							mode = StringUtils.getValue(message.getUrl(), "mode=");
						}
					}
					String replace = "";
					if(!StringUtils.getValue(message.getUrl(), "replace=").equals(""))
					{
						replace = StringUtils.getValue(message.getUrl(), "replace=");
					}
					Intent showPhotoIntent = new Intent(getActivity(), PhotoShowGeneralActivity.class);
					showPhotoIntent.putExtra("openType",mode+"");
					// The {result} placeholder in the URL becomes "1" before the URL is passed as
					// the api extra.
					showPhotoIntent.putExtra("api",message.getUrl().replace("{result}", "1"));
					showPhotoIntent.putExtra("replace", replace);
					startActivity(showPhotoIntent);
				}
				else{
					Bundle taskbundle=new Bundle();
					taskbundle.putString("url", AppUtils.replaceUnifiedUrl(message.getUrl()));
					taskbundle.putString("name", message.getTitle());
					startAnimActivity(CommonBrowser.class,taskbundle);
				}

			}

		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh asks the server. A NullPointerException, such as from accountinfo
		// being null, is logged, and the list keeps its state.
		try {
			UtilsLog.i(TAG, "onRefresh - begin to getNewMessage");
			getNewMessage();
		} catch (NullPointerException e) {
			e.printStackTrace();
			UtilsLog.i(TAG, "onRefresh - NullPointerException");
		}
	}
	/**
	 *<pre>
	 * @description 上拉加载
	 * void
	 *</pre>
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		UtilsLog.i(TAG, "into onHiddenChanged");
	}

	private void initRecentData() {
		try {
			// Shows only rows addressed to the current uid, newest first. Unlike initMsgData, it
			// does not add rows with action above 70 and does not drop chats of another role.
			// mdata and the adapter are both replaced, so taps index the new list.
			mdata = DbHelper.getDB(getActivity()).findAll(Selector.from(MessageRecent.class)
					.where(WhereBuilder.b("toId", "=",AppContext.getInstance().getAccountInfo().getUid())).orderBy("date",true));
			if (mdata == null) {
				mdata = new ArrayList<MessageRecent>();
			}
			messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), mdata);
			if (messageLv != null) {
				messageLv.setAdapter(messageRecentAdapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private List<MessageRecent> initMsgData(){
		UtilsLog.i(TAG, "initMsgData - start");
		List<MessageRecent> list = new ArrayList<>();
		List<MessageRecent> mismatchedChats = new ArrayList<>();
		try{
			// The first stored row with action 49, the forced-update message, is deleted before
			// reading, so it does not reach the list.
			if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(MessageRecent.class)) {
				MessageRecent messageRecent = DbHelper.getDB(AppContext.getInstance()).findFirst(MessageRecent.class, WhereBuilder.b("action", "=", 49));
				if (messageRecent != null) {
					DbHelper.getDB(AppContext.getInstance()).delete(messageRecent);
					UtilsLog.i(TAG,"initMsgData - delete force update message");
				}
			}
		}catch (DbException e){
			e.printStackTrace();
			UtilsLog.i(TAG,"initMsgData - find or delete force update message DbException");
		}
		try{
			accountinfo = AppServer.getInstance().getAccountInfo();
			// accountinfo is read again here. Both roles select rows addressed to the uid or with
			// action above 70, newest first, and role 2 then filters its chats.
			if (accountinfo.getRole() == 2) {
				list = DbHelper.getDB(getActivity()).findAll(Selector.from(MessageRecent.class)
						.where(WhereBuilder.b("toId", "=", AppServer.getInstance().getAccountInfo().getUid())).or("action", ">", 70).orderBy("date", true));
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getAction() == 0) {//chat
							String hxId = list.get(i).getHxto();
							// The last character of hxto is compared with the user's relationship.
							// For hxto "u1231" and relationship 2, the chat belongs to another
							// role and is removed. An hxto shorter than 2 characters is skipped.
							if (hxId.length() < 2) {
								continue;
							}
							String relation = hxId.substring(hxId.length() - 1, hxId.length());
							if (!relation.equals(accountinfo.getRelationship() + "")) {
								mismatchedChats.add(list.get(i));
								UtilsLog.i(TAG,"initMsgData - this message is mismatch role, message title : "+list.get(i).getTitle());
							}
						}
					}
				}
			} else {
				list = DbHelper.getDB(getActivity()).findAll(Selector.from(MessageRecent.class)
						.where(WhereBuilder.b("toId", "=", AppServer.getInstance().getAccountInfo().getUid())).or("action", ">", 70).orderBy("date", true));
			}
			if (list != null) {
				// Only role 2 builds mismatchedChats; for other roles this removes nothing.
				list.removeAll(mismatchedChats);
			} else {
				list = new ArrayList<>();
			}
			// mdata must be the same list that the caller hands to the adapter.
			mdata = list;
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e(TAG,"initMsgData - happen Exception. message: "+e.getMessage()+", cause: "+e.getCause());
			if (list == null) {
				list = new ArrayList<>();
			}
			return list;
		}
		UtilsLog.i(TAG,"initMsgData is finish");
		return list;
	}

	/**
	 * Stores and acknowledges one server batch, then rebuilds the list. A null batch only releases
	 * getNewFlag. Every branch that rebuilds the list also resets getNewFlag to 0.
	 */
	public void handleMessage(final MessageNews messageNew) {
		UtilsLog.i(TAG, "handleMessage - start");
		AccountInfo info=	AppServer.getInstance().getAccountInfo();
		final MessageDb mdb = new MessageDb();
		if (messageNew == null)
		{
			getNewFlag = 0;
		} else {
			List<Chat> messageFriends = messageNew.getFriends();
			final List<MessagePublicAccount> messagePublicAccounts = messageNew.getPublics();
			final List<MessageSystems> messageSystemses = messageNew.getSystems();
			// Friend chats are written through MessageDb before their read receipt is sent.
			if(messageFriends!=null&&messageFriends.size()>0)
			{
				mdb.updateNewsFriends(messageFriends);
			}
			//聊天消息回执
			if(messageFriends!=null)
			{
				// pmids are joined with commas and the trailing comma is cut off; for example,
				// pmids 5 and 9 give "5,9". Receipts use type 0 for chats, 2 for system messages
				// and 1 for public-account messages.
				StringBuffer chatPmid=new StringBuffer();
				for (Chat chat : messageFriends)
				{
					chatPmid.append(chat.getPmid()+",");
				}
				if(messageFriends!=null &&messageFriends.size()>0)
				{
					String newchatPmid=chatPmid.toString().substring(0, chatPmid.toString().length()-1);
					AppServer.getInstance().updateMessageStatus(newchatPmid, info.getUid(),0 , info.getRelationship(),new OnAppRequestListener() {

						@Override
						public void onAppRequest(int code, String message, Object obj) {

						}
					});
				}
			}
			UtilsLog.i(TAG, "handleMessage - 聊天消息OK");
			//系统消息 回执
			if(messageSystemses!=null&&messageSystemses.size()!=0)
			{
				for (int i = 0; i < messageSystemses.size(); i++) {
					MessageSystems systemMessage = messageSystemses.get(i);
					// A system message with action 49 is not stored. Instead it posts what 4, so
					// the forced-update dialog shows on the handler's thread. Every system
					// message, that one included, is acknowledged one at a time.
					if (systemMessage.getAction() == 49) {//强制更新版本
						mhandler.sendEmptyMessage(4);
					} else {
						mdb.addNewSystemMessage(messageSystemses.get(i), messageSystemses.get(i).getAction());
					}
					AppServer.getInstance().updateMessageStatus(messageSystemses.get(i).getPmid(), info.getUid(),2 , info.getRelationship(),new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {
						}
					});
				}
			}
			UtilsLog.i(TAG, "handleMessage - 系统消息OK");
			//公众号消息先消息表更新，获取消息recent消息
			final List<MessagePublicAccount> finalmessageList = new ArrayList<>();
			if (messagePublicAccounts != null&&messagePublicAccounts.size()>0) {
				// account_ids collects subscribed accounts plus public ids 16, 17 and 18, which
				// are kept even when unsubscribed.
				final List<Integer> account_ids = new ArrayList<>();
				try {
					List<PublicAccount> accounts = DbHelper.getDB(AppContext.getInstance()).findAll(PublicAccount.class);
					if (accounts != null) {
						for (PublicAccount account : accounts) {
							//已订阅的公众号及16、17、18号公众号加入
							if (account.getSubscription() == 1 || account.getPublicid() == 16 || account.getPublicid() == 17 || account.getPublicid() == 18) {
								account_ids.add(account.getPublicid());
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				try {
					// Stored public messages from accounts outside account_ids are deleted, except
					// those with ids 16 to 18. A DbException ends the loop for the remaining rows.
					List<MessagePublicAccount> messagepublics = DbHelper.getDB(AppContext.getInstance()).findAll(MessagePublicAccount.class);//想查询全部数据
					if (messagepublics != null) {
						for (MessagePublicAccount messagepub : messagepublics) {
							if (!account_ids.contains(messagepub.getPublicid())) {//删除未订阅公众号的消息
								if(messagepub.getPublicid()==16||messagepub.getPublicid()==17||messagepub.getPublicid()==18){
									continue;
								}else{
									DbHelper.getDB(AppContext.getInstance()).delete(messagepub);
									UtilsLog.i(TAG, "删除未订阅消息: title : " + messagepub.getTitle() + " publicid: " + messagepub.getPublicid());
								}
							}
						}
					}
				} catch (DbException e) {
					UtilsLog.i(TAG,"PublicAccount is not exist the messagePublicAccount, delete it but fail: DbException");
					e.printStackTrace();
				}
				UtilsLog.i(TAG, "handleMessage - 删除未订阅消息OK");
				for (int i = 0; i < messagePublicAccounts.size(); i++) {
					// With no kept accounts at all, a flag is set in SharedPreferences and no
					// incoming message is kept. Otherwise only messages of kept accounts reach
					// finalmessageList, so ids 16 to 18 pass only when present in the account
					// table.
					if (account_ids.size() == 0) {//未订阅任何公众号
						SharedPreferencesHelper.getInstance(AppContext.getInstance()).setBoolean("isAccountNull", true);
						break;
					} else {
						if (!account_ids.contains(messagePublicAccounts.get(i).getPublicid())) {
							if(messagePublicAccounts.get(i).getPublicid()==16||messagePublicAccounts.get(i).getPublicid()==17||messagePublicAccounts.get(i).getPublicid()==18){
								continue;
							}else{
								UtilsLog.i(TAG, "公众号没有的消息: title : " + messagePublicAccounts.get(i).getTitle() + " publicid: " + messagePublicAccounts.get(i).getPublicid());
								continue;
							}
						} else {//推送到来的消息：存在publicID
							MessagePublicAccount pa = messagePublicAccounts.get(i);
							// A positive typeid takes its name and avatar from the matching
							// Msgtypes row, and a null typename gives the default name. With no
							// matching row, the message keeps its own fields.
							if (pa.getTypeid() > 0) {//如果是多条消息取得公众号typeid
								try {
									Msgtypes type = DbHelper.getDB(AppContext.getInstance()).findFirst(Msgtypes.class, WhereBuilder.b("publicid", "=", pa.getPublicid()).and("typeid", "=", pa.getTypeid()));
									if(type!=null){
										pa.setName(type.getTypename()==null?"幼儿园":type.getTypename());//公众号名称
										pa.setAvatar(type.getAvatar()+"");//公众号图片
									}else{
										UtilsLog.i(TAG,"msgtypes is null, setName default value");
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							// toId is set to the current uid, so the new rows match the toId
							// filters used when the list is read.
							pa.setToId(info.getUid());
							finalmessageList.add(pa);
						}
					}
				}//消息列表
				UtilsLog.i(TAG, "handleMessage - 过滤公众号消息OK");
				final MessageDb finalmdb = mdb;
				final List<MessagePublicAccount> finalmessagePublicAccounts = messagePublicAccounts;
				if(finalmessageList!=null)
				{
					UtilsLog.i(TAG, "get finalmdb： " + finalmessageList.size());
				}
				// The write is done in doInBackground and the list is rebuilt in onPostExecute,
				// after the write, so the rebuilt list includes the new rows.
				SimpleTask<String> task = new SimpleTask<String>() {
					@Override
					protected String doInBackground() {
						finalmdb.updateNewsPublicAccounts(finalmessageList);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						List<MessageRecent> datalist = initMsgData();
						messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), datalist);
						messageLv.setAdapter(messageRecentAdapter);
						getNewFlag = 0;
						// Receipts go out for every incoming public message, including those
						// filtered out above.
						if (finalmessagePublicAccounts != null && finalmessagePublicAccounts.size() != 0) {
							StringBuffer publicAccountPmid=new StringBuffer();
							AccountInfo intoinfo=	AppServer.getInstance().getAccountInfo();
							for (MessagePublicAccount pa : finalmessagePublicAccounts)
							{
								publicAccountPmid.append(pa.getPmid() + ",");
							}
							String newpapmid=publicAccountPmid.toString().substring(0, publicAccountPmid.toString().length()-1);
							AppServer.getInstance().updateMessageStatus(newpapmid, intoinfo.getUid(),1 , intoinfo.getRelationship(),
									new OnAppRequestListener() {
										@Override
										public void onAppRequest(int code, String message, Object obj) {
											UtilsLog.i(TAG, "updateMessageStatus ok");
										}
									});
						}
					}
				};
				task.execute();
 			} else {
				UtilsLog.i(TAG, "messagePublicAccounts is empty REFRSH_VIEW ");
				// With no public messages, the list is rebuilt straight away on the calling
				// thread.
				List<MessageRecent> datalist = initMsgData();
				messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), datalist);
				messageLv.setAdapter(messageRecentAdapter);
				getNewFlag = 0;
 			}
			UtilsLog.i(TAG, "公众号消息OK ");
			//刷新
			UtilsLog.i(TAG, "handleMessage ok begin to refresh ");
			/** stop pull refresh */
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// stopRefresh is posted to the UI thread. The getNewMessage callback has
					// already called it once directly.
					messageLv.stopRefresh();
				}

			});
		}
	}


	/** 刷新消息 */
	public static int getNewFlag=0;

	/** 获取最新消息 */

	public void getNewMessage() {
		UtilsLog.i(TAG, "getNewMessage - start");
		// accountinfo is the copy read in onCreateView. A null value throws here, and the callers
		// that wrap this call catch the NullPointerException.
		int relationship = accountinfo.getRelationship();
		UtilsLog.i(TAG, "getNewMessage - relationship is: "+relationship);

		// A uid of 0 means no fetch starts and getNewFlag is left as it is.
		if(AppServer.getInstance().getAccountInfo().getUid() != 0){
			// getNewFlag is static and shared by all instances. It is 1 while a fetch and its
			// follow-up work run and 0 when free, so a second call during a fetch only logs.
			if (getNewFlag == 0) {
				//如果标志为0，那么开始获取新消息
				//标志置为1
				getNewFlag = 1;
				AppServer.getInstance().getNewMessage(AppServer.getInstance().getAccountInfo().getUid(),relationship,new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						UtilsLog.i(TAG, "getNewMessage - call back");
						// stopRefresh ends the pull-refresh state on success and on failure.
						messageLv.stopRefresh();
						if (code == 0)
						{
							UtilsLog.i(TAG, "getNewMessage - success");
							MessageNews messageNew = (MessageNews) obj;
							// A null result only releases the flag. An all-empty batch or a failed
							// request falls back to ParentGetMessage, and any other batch goes to
							// handleMessage.
							if ((obj == null) && (messageNew == null)) {
								getNewFlag = 0;
							}else if((messageNew.getFriends()==null
									||messageNew.getFriends().size()==0)
									&&(messageNew.getPublics() == null
									||messageNew.getPublics().size()==0)
										&&(messageNew.getSystems()==null
										||messageNew.getSystems().size()==0)
										) {
									ParentGetMessage();//公众号消息
							} else {
								//服务器返回消息，而且不为空
								UtilsLog.i(TAG, "getNewMessage - size:" + (messageNew.getPublics() == null ? "0" : messageNew.getPublics().size()));
								handleMessage(messageNew);
							}
						} else {
							//获取失败
							ParentGetMessage();//公众号消息
						}
					}
				});
			} else {
				//如果正在获取
				UtilsLog.i(TAG, "getNewMessage - 重复了");
			}

		}
	}

	/**
	 * 接口获取publicAccount的MessageRecent，获取到时候直接创建
	 * @throws NullPointerException
	 */
	private void ParentGetMessage() throws NullPointerException {
		UtilsLog.i(TAG, "TeacherGetMessage is start");
		/** 获取publicAccount的MessageRecent，**/
		MessageDb db=new MessageDb();
		try {
			// There are three cases. If recent rows for public accounts already exist, nothing
			// more is done. Otherwise stored public messages become recent rows. Failing both, the
			// server's conversation list is fetched if any public account is known.
			List<MessageRecent> publicAccountRecentList = DbHelper.getDB(AppContext.getInstance()).findAll(
					MessageRecent.class,
					WhereBuilder.b("action", "=", 1).and("toId","=",accountinfo.getUid())
			);
			/** 创建公众号消息 */
			List<MessagePublicAccount> publicAccountMessageList = DbHelper.getDB(AppContext.getInstance()).findAll(MessagePublicAccount.class,WhereBuilder.b("action", "=", 1));

			if (publicAccountRecentList!=null&&publicAccountRecentList.size()!=0) {

				getNewFlag = 0;
			} else if (publicAccountMessageList!=null&&publicAccountMessageList.size()!=0){

				// As in handleMessage, each message takes its name and avatar from Msgtypes when
				// typeid > 0, and gets the current uid as toId.
				for (int i = 0; i < publicAccountMessageList.size(); i++) {
					MessagePublicAccount	pa = publicAccountMessageList.get(i);
					if (pa.getTypeid() > 0) {//如果是多条消息取得公众号typeid
						try {
							Msgtypes type = DbHelper.getDB(AppContext.getInstance()).findFirst(Msgtypes.class, WhereBuilder.b("publicid", "=", pa.getPublicid()).and("typeid", "=", pa.getTypeid()));
							if (type != null) {
								// As in handleMessage, a null typename gives the default name.
								pa.setName(type.getTypename()==null?"幼儿园":type.getTypename());//公众号名称
								pa.setAvatar(type.getAvatar()+"");//公众号图片
							}
						}catch (DbException e){
							e.printStackTrace();
						}
					}
					pa.setToId(accountinfo.getUid());
					publicAccountMessageList.set(i,pa);
				}
				db.updateNewsPublicAccounts(publicAccountMessageList);//将所有公众号的消息插入Recent
				// refresh rereads the list on the UI thread after the rows are written.
				refresh();
				getNewFlag = 0;
			}else{
				List<PublicAccount> publicAccountList = new ArrayList<>();
				publicAccountList = DbHelper.getDB(AppContext.getInstance()).findAll(PublicAccount.class);
				// getRecentMessage leaves getNewFlag at 1 until its callback, or handleMessage,
				// resets it.
				if (publicAccountList != null && publicAccountList.size() != 0) {
					getRecentMessage();
				} else {
					getNewFlag = 0;
				}
			}
		} catch (DbException e) {
			getNewFlag = 0;
			e.printStackTrace();
		}
		UtilsLog.i(TAG, "TeacherGetMessage is finish");
	}

	/**
	 * 获取最近的会话
	 */
	private void getRecentMessage(){
		UtilsLog.i(TAG, "getRecentMessage - start");
		// A non-zero code or a null result releases getNewFlag. A result goes through
		// handleMessage like a new-message batch.
		AppServer.getInstance().getConversationMessages(accountinfo.getUid(), accountinfo.getRelationship(), new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {

				if (code == 0) {
					UtilsLog.i(TAG, "getRecentMessage - success");
					MessageNews messageNew = (MessageNews) obj;
					if ((obj == null) && (messageNew == null)) {
						getNewFlag = 0;
					}else{
						handleMessage(messageNew);
					}
 				} else {
					getNewFlag = 0;
				}
			}
		});

	}

	private void initOrRefresh(){
		// Runs from initXListView. It reuses the adapter built in initMenuList when one exists,
		// and creates one otherwise.
		List<MessageRecent> list = initMsgData();
		if (messageRecentAdapter!=null) {
			// The adapter takes the list read above (now mdata), so taps index the rows shown.
			if (list != null) {
				UtilsLog.i(TAG,"initOrRefresh - setList");
				messageRecentAdapter.setList(list);
			}

		} else {
			if (list!=null) {
				messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), list);
				messageLv.setAdapter(messageRecentAdapter);
			}
		}
	}
	public void refresh() {
		UtilsLog.i(TAG,"refresh - start");
		//重新读取最近消息并更新adapter
		try {
			// The reread is posted to the UI thread, so refresh can be called from other threads.
			// An exception from getActivity() or from the post itself is caught, but one thrown
			// inside run is not.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					List<MessageRecent> list = initMsgData();
					if (list != null) {
						UtilsLog.i(TAG, "list is not null, set list");
						if (messageRecentAdapter != null) {
							// When an adapter is already set, the list goes to addData instead of
							// into a new adapter.
							messageRecentAdapter.addData(list);
						} else {
							UtilsLog.i(TAG, "list is null, new MessageRecentAdapter");
							messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), list);
							messageLv.setAdapter(messageRecentAdapter);
						}
					}
				}
			});
		} catch (Exception e) {
			UtilsLog.i(TAG,"Exception, "+e.getMessage());
			e.printStackTrace();
		}
	}
	//强制更新弹出框
	public void showUpdateDialog()
	{
		// The dialog cannot be dismissed: outside taps are off and Back is consumed. Its button
		// opens the update page in a browser and finishes the host activity.
		final Dialog dialog = new Dialog(getActivity(),R.style.Dialog_ForceUpdate);
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_force_upload,null);
		dialog.setContentView(view);
		final Button force=(Button)view.findViewById(R.id.force_upload_bt);
		force.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://update.example/"));
				startActivity(intent);
				AppManager.getAppManager().finishActivity(getActivity());
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for Back with repeat count 0 swallows the press; other keys pass
				// through.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showReloadView() {
		// ContactsService flags give three states. Contacts not loaded and still loading shows a
		// spinner. Not loaded and idle shows the reload panel. Loaded hides both and loads the
		// list from the database and the server.
		if (!ContactsService.isGetContact) {
			if (ContactsService.isDoGeting) {
				showCircleLoadingDialog("正在加载数据...");
			}else {
				cancelCircleLoadingDialog();
				reload_data_ll.setVisibility(View.VISIBLE);
			}
		}else {
			cancelCircleLoadingDialog();
			reload_data_ll.setVisibility(View.GONE);
			initRecentData();
			try {
				UtilsLog.i(TAG, "showReloadView getNewMessage");
				getNewMessage();
			} catch (NullPointerException e) {
				e.printStackTrace();
				UtilsLog.i(TAG, "getNewMessage, TeacherGetMessage NullPointerException");
			}
		}
	}

	@Override
	public void onEventMainThread(AppEvent event) {
		// Event types 1, 2, 4, 6, 16 and 17 reread the local list. Type 20 asks the server. Types
		// 32 and 33 rerun the reload check, 33 after marking the failure. Type 74 opens
		// MyStoreErweimaActivity.
		if (event.getType()== 1) {//PUSH_ADDFRIEND
			UtilsLog.i(TAG,"onEventMainThread - PUSH_ADDFRIEND begin to refresh");
			refresh();
		} else if (event.getType() == 2) {//PUSH_AGREEFRIEND
			UtilsLog.i(TAG,"onEventMainThread - PUSH_AGREEFRIEND begin to refresh");
			refresh();
		} else if (event.getType() == 16) {//处理系统消息，添加到recent datalist
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_SYSTEMMESSAGE begin to refresh");
			refresh();
		} else if (event.getType() == 17) {//添加消息到最新消息
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_GUIDE begin to refresh");
			refresh();
		} else if (event.getType() == 6) {//加通知消息到最新消息
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_NOTICE begin to refresh");
			cancelCircleLoadingDialog();
			refresh();
		} else if (event.getType() == 4) {// 更新聊天消息到最近消息，刷新
			UtilsLog.i(TAG,"onEventMainThread - HOMEFRAGMENT_REFRESH_CHAT begin to refresh");
			refresh();
		} else if (event.getType() == 20) {
			UtilsLog.i(TAG, "onEventMainThread - REFRESHGETNEWMESSAGE begin to getNewMessage");
			 getNewMessage();
		} else if (event.getType() == 32) {
			UtilsLog.i(TAG, "onEventMainThread - REFRESH_MAIN_MSG begin to showReloadView");
			showReloadView();
		} else if (event.getType() == 33) {
			UtilsLog.i(TAG, "onEventMainThread - REFRESH_MAIN_MSG_FAIL begin to showReloadView");
			reload_data.setText("加载失败，重新加载");
			showReloadView();
		}else if(event.getType()==74){
			showCodeInfo();
		}
	}

	private void showCodeInfo() {
		startAnimActivity(MyStoreErweimaActivity.class);
	}
	/**
	 * 通过按钮活动刷新主界面
	 */
	public void postEvent(int type) {
		// Every registered AppEvent subscriber receives this event, this fragment included, which
		// handles it in onEventMainThread.
		EventBus.getDefault().post(new AppEvent(type));
		UtilsLog.i(TAG, "postEvent begin to post " + type);
	}

	/**
	 * 网络状态变化监测
	 *
	 */
	public class NetWorkStateReceive extends BroadcastReceiver
	{
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// An active, available network hides the warning bar. No active network shows the
				// bar with a hint to check the network settings.
				if (info != null && info.isAvailable())
				{
					netCheckRL.setVisibility(View.GONE);
				}
				else
				{
					netCheckRL.setVisibility(View.VISIBLE);
					netCheckTv.setText("网络不可用，请检查您的网络设置。");
				}
			}
		}
	}
}
