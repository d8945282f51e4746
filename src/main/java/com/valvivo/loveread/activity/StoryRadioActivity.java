/*
 * Runs a four-tab audio screen (stories, songs, collection and bedtime) whose lists come from
 * AppServer and whose items play by sending intents to MP3PlayerService. Tapping an item makes
 * that tab's list the app-wide AppContext.mp3Infos and records currentPosition; the play bar, the
 * collect button, next() and StoryPlayActivity then read the current story from that shared list
 * by index. StoryRadioReceiver handles the broadcasts the page listens for, updating position,
 * duration, mode and the loading dialog. The network listeners hold the activity weakly and apply
 * a result only while its tab is still active. Bedtime mode (currentMode 4) builds a short list
 * from the collection and the story tab, plays it and blocks most controls until its dialog's exit
 * button is used. Once a sleep time is stored that is later than the morning cutoff, opening the
 * page shows only a good-night dialog.
 */
package com.valvivo.loveread.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.adapter.StoryRadioAdapter;
import com.valvivo.loveread.adapter.StoryStoryAdapter;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.listener.HidingScrollListener;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.net.OnAppRequestListenerFriend;
import com.valvivo.loveread.service.MP3PlayerService;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.StoryUtil;
import com.valvivo.loveread.util.TimeUtil;
import com.valvivo.loveread.util.UtilsLog;
import com.valvivo.loveread.widget.BlurringView;
import com.valvivo.loveread.widget.RecyclerViewOnItemClickLitener;
import com.valvivo.loveread.widget.SwitchView;
import com.valvivo.loveread.widget.percent.PercentLinearLayout;
import com.valvivo.loveread.widget.percent.PercentRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 故事电台(互动区)
 */
public class StoryRadioActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.navigation_left_btn)
    ImageView navigation_left_btn;
    @ViewInject(R.id.navigation_title)
    TextView navigation_title;
    @ViewInject(R.id.iv_radio_instructions)
    ImageView navigation_instructions;

    /**
     * 主界面
     */
    @ViewInject(R.id.rcv_radio_list)
    RecyclerView module_radio_list;
    @ViewInject(R.id.rcv_radio_songlist)
    RecyclerView module_songlist;
    @ViewInject(R.id.rcv_radio_collectionlist)
    RecyclerView module_collectionlist;
    @ViewInject(R.id.pll_radio_hedtime)
    PercentLinearLayout module_hedtime;

    @ViewInject(R.id.tv_storyradio_loading)
    TextView tvLoading;
    @ViewInject(R.id.iv_storyradio_loading)
    ImageView ivLoading;
    @ViewInject(R.id.rlayout_storyradio_loading)
    RelativeLayout layoutLoading;
    /**
     * Set by getData and cleared by the story, song and collection response listeners. onLoadMore
     * is the only place that checks it, so a scroll to the bottom cannot start a second page while
     * one request is still out.
     */
    private boolean mHasRequested = false;//防止重复请求
    /**
     * Becomes true on the first tap of the bedtime tab in this activity instance. The bedtime
     * rules dialog therefore appears at most once per instance, and not at all if that first tap
     * happens while currentMode is 4.
     */
    private boolean isFirstcheck = false;

    //下拉刷新
    @ViewInject(R.id.channel_swipe_radio)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 播放起
     */
    @ViewInject(R.id.prl_botton_layout)
    PercentRelativeLayout prl_botton_layout;
    @ViewInject(R.id.iv_play_icon)
    ImageView iv_play_icon;
    @ViewInject(R.id.iv_play_start)
    ImageView iv_play_start;
    @ViewInject(R.id.iv_play_next)
    ImageView iv_play_next;
    @ViewInject(R.id.tv_paly_title)
    TextView tv_paly_title;
    @ViewInject(R.id.tv_play_count3)
    TextView tv_play_count3;
    @ViewInject(R.id.tv_play_count4)
    TextView tv_play_count4;
    @ViewInject(R.id.tv_play_count5)
    TextView tv_play_count5;
    @ViewInject(R.id.tv_play_count6)
    TextView tv_play_count6;
    @ViewInject(R.id.rbtn_radio_story)
    RadioButton rbtn_radio_story;
    @ViewInject(R.id.rbtn_radio_song)
    RadioButton rbtn_radio_song;
    @ViewInject(R.id.rbtn_radio_collection)
    RadioButton rbtn_radio_collection;
    @ViewInject(R.id.rbtn_radio_bedtime)
    RadioButton rbtn_radio_bedtime;
    @ViewInject(R.id.btn_into_hedtime)
    Button btn_into_hedtime;
    /**
     * Looked up with findViewById rather than injected. onCreate points it at blurredView, and
     * loadSyncPlayUI invalidates it after putting a new cover into blurredView so the blur is
     * redrawn.
     */
    private BlurringView mBlurringView;
    @ViewInject(R.id.blurred_view)
    ImageView blurredView;
    @ViewInject(R.id.overlay)
    View overlay;
    @ViewInject(R.id.iv_play_collection)
    ImageView iv_play_collection;


    @ViewInject(R.id.v_radio_displaybar)
    View v_display_bar;
    @ViewInject(R.id.swv_only_collection)
    SwitchView swv_only_collection;
    /**
     * Each adapter is built in recyclerViewInit around the list of the same tab below. The story
     * and song lists are filled in place and shown with notifyDataSetChanged, while the collection
     * list is replaced by reference and handed over again with setList.
     */
    private StoryStoryAdapter mStoryAdapter;
    private StoryRadioAdapter mSongAdapter;
    private StoryRadioAdapter mCollectionAdapter;
    private List<Story> mStoryDatas = new ArrayList<>();
    private List<Story> mSongDatas = new ArrayList<>();
    private List<Story> mCollectionDatas = new ArrayList<>();
    /**
     * Follows swv_only_collection and is true while the switch is open. When it is true and the
     * collection is non-empty, intoHedTimeMode fills the bedtime list from the collection first
     * and tops it up from the story tab.
     */
    private boolean isOnlyHedtime = true;
    /**
     * Number of items in the bedtime list, 3 to 6 as set by the tv_play_count buttons. The default
     * 3 matches tv_play_count3 being selected in initView.
     */
    private int count_hedtime = 3;
    private Dialog pullDialog = null; 			//提示弹出框
    private Bitmap bitmap;		//播放界面图
    private Bitmap bitmapback;

    /**
     * Dialog kinds for showInstructionDialog: the bedtime tab passes the first and the
     * instructions icon the second.
     */
    private static int DIALOG_BEDTIME = 1;
    private static int DIALOG_COPYRIGGHT = 2;

    /**
     * Active tab: -1 story, 2 song, 1 collection, 0 bedtime. getData picks its request from this
     * value, and each list response listener drops results that arrive for a tab no longer shown.
     */
    private int currentType; // 区分哪个页面请求数据
    /**
     * Static, so the value outlives one activity instance while the process runs. 4 is bedtime
     * mode: item taps and play-bar controls only show a toast, and leaving the page keeps the
     * service running. It is set by intoHedTimeMode (4), the exit button (3), onCreate's service
     * check (3) and the REPEAT_ACTION broadcast.
     */
    private static int currentMode;

    /**
     * Index into AppContext.mp3Infos, the shared play list, not into whichever tab is visible. It
     * is -1 until something is picked, and every reader bounds-checks it before get().
     */
    private int currentPosition = -1;

    /**
     * Kept from this page's own actions (item taps, next, play/pause). It picks which message
     * iv_play_start sends and is passed to StoryPlayActivity as isPlaying.
     */
    private boolean isPlaying; 	//是否正在播放音乐

    /**
     * Last value of the MUSIC_DURATION broadcast, -1 when the extra is missing; forwarded to
     * StoryPlayActivity.
     */
    private int duration = 0;

    /**
     * Registered in initParam and unregistered in onDestroy. onCreate calls initParam before
     * branching, so the two calls always pair up.
     */
    StoryRadioReceiver storyRadioReceiver;

    /**
     * morningTime is the cutoff built in onCreate, and sleepTime is the moment stored by the
     * SLEEP_MODE handler. The test sleepTime > morningTime marks the good-night state and is
     * checked in onCreate, showBedDialog and onKeyDown.
     */
    long morningTime = 0;
    long sleepTime = 0;

    /**
     * 列表滚动，滑到底部加载更多
     */
    HidingScrollListener mOnScrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {
            UtilsLog.e("StoryRadioActivity", "onHide");
        }

        @Override
        public void onLoadMore() {
            UtilsLog.e("StoryRadioActivity", "onLoadMore");
            // A page request is already running; its listener clears the flag when it answers.
            if (mHasRequested) {
                return;
            }
            // A next id of 0 is what the listener stored when the server had no further page, so
            // the end is reported instead of requesting again. A value of -1 (nothing loaded yet)
            // falls through and loads the first page.
            if (currentType == -1 && storyNextid == 0) {
                showToast("没有更多了");
            } else if (currentType == 2 && songNextid == 0) {
                showToast("没有更多了");
            } else {
                // The footer goes on the active tab's adapter, and getData uses the same
                // currentType to choose the request. refreshUI hides the footer again once the
                // page arrives.
                if (currentType == -1) {
                    mStoryAdapter.showFooterView();
                }
                if (currentType == 2) {
                    mSongAdapter.showFooterView();
                }
                getData();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            UtilsLog.e("StoryRadioActivity", "onScrollStateChanged");
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onShow() {
            UtilsLog.e("StoryRadioActivity", "onShow");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ViewUtils.inject, because the injection resolves the
        // @ViewInject ids against this layout.
        setContentView(R.layout.activity_story_radio);
        ViewUtils.inject(this);

        mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
        mBlurringView.setBlurredView(blurredView);

        // 今天早上6点
        morningTime = TimeUtil.getYesterdayMaxTimeMillis() + 21600000L;
        // The line above adds 21600000 ms, which is 6 × 3600 × 1000 or six hours, to
        // TimeUtil.getYesterdayMaxTimeMillis(). sleepTime is the time_sleepmode value written when
        // a SLEEP_MODE broadcast arrived, 0 if never, so a page that has never seen that broadcast
        // does not open in the good-night state.
        sleepTime = SharedPreferencesHelper.getInstance(AppContext.getInstance())
                .getLong("time_sleepmode", 0);
        // Registers the receiver and selects the story tab before either branch, so onDestroy can
        // always unregister the receiver.
        initParam();

        // Good-night state: only the dialog is shown. initView is skipped, so the tabs and play
        // bar get no listeners and no list is fetched.
        if (sleepTime > morningTime) {
            showBedDialog(2);
        } else {
            // Looks up the service on a worker thread while initView carries on. If the service is
            // not running, a stale static currentMode, such as 4 from an earlier bedtime session,
            // is reset to 3 so the controls are not blocked.
            new Thread(new Runnable() {
                @Override
                public void run() { // 判断service是否开启
                    if (!StoryUtil.isServiceWork(AppContext.getInstance(),
                            "com.valvivo.loveread.service.MP3PlayerService")) {
                        currentMode = 3;
                        UtilsLog.i("StoryRadioActivity", "服务没有运行");
                    } else {
                        UtilsLog.i("StoryRadioActivity", "服务正在运行");
                    }
                    UtilsLog.i("StoryRadioActivity", "currentMode is : " + currentMode);
                }
            }).start();
            initView();

            // currentType is already -1 from initParam and storyNextid is still -1, so this asks
            // for the first story page. StoryRequestV2Listener hides the overlay on success or
            // turns it into the failure view.
            showLoadingAnimation();
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the collect flag of the current item in the shared play list each time the page
        // comes back to the front, so the icon shows that list's current state.
        if (isCollectioned()){
            iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
        } else {
            iv_play_collection.setImageResource(R.drawable.story_main_collection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmapback != null && !bitmapback.isRecycled()) {
            bitmapback.recycle();
            bitmapback = null;
        }
        unregisterReceiver(storyRadioReceiver);
    }


    /**
     * 初始化参数
     */
    private void initParam() {
        storyRadioReceiver = new StoryRadioReceiver();
        IntentFilter filter = new IntentFilter();
        // StoryRadioReceiver.onReceive matches actions by these exact strings, so a name changed
        // here must also change there and wherever the broadcast is sent.
        filter.addAction("com.valvivo.kindergaten.action.UPDATE_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_CURRENT");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_DURATION");
        filter.addAction("com.valvivo.kindergaten.action.REPEAT_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.SHUFFLE_ACTION");
        filter.addAction("com.valvivo.kindergaten.action.MUSIC_LOADING_COMPLETE");
        filter.addAction("com.valvivo.kindergaten.action.SLEEP_MODE");
        filter.addAction("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
        registerReceiver(storyRadioReceiver, filter);
        // The story tab is the default, matching showRadioList in initView and the first getData
        // in onCreate.
        currentType = -1;
    }

    /**
     * 页面事件
     */
    private void initView() {
        navigation_title.setVisibility(View.VISIBLE);
        navigation_title.setText("故事电台");
        navigation_left_btn.setVisibility(View.VISIBLE);
        navigation_left_btn.setOnClickListener(this);
        navigation_instructions.setOnClickListener(this);
        /** 默认页面 */
        showRadioList();

        rbtn_radio_story.setOnClickListener(this);
        rbtn_radio_song.setOnClickListener(this);
        rbtn_radio_collection.setOnClickListener(this);
        rbtn_radio_bedtime.setOnClickListener(this);
        prl_botton_layout.setOnClickListener(this);//跳转到播放界面
        btn_into_hedtime.setOnClickListener(this);
        tv_play_count3.setOnClickListener(this);
        // Pre-selected to match count_hedtime's default of 3.
        tv_play_count3.setSelected(true);
        tv_play_count4.setOnClickListener(this);
        tv_play_count5.setOnClickListener(this);
        tv_play_count6.setOnClickListener(this);
        iv_play_start.setOnClickListener(this);//播放,暂停
        iv_play_next.setOnClickListener(this);//下一首
        iv_play_collection.setOnClickListener(this);//收藏
        recyclerViewInit();
        // The switch only records the choice. It is read when btn_into_hedtime starts bedtime
        // mode.
        swv_only_collection.setSlideListener(new SwitchView.SlideListener() {
            @Override
            public void open() {
                isOnlyHedtime = true;
            }

            @Override
            public void close() {
                isOnlyHedtime = false;
            }
        });
        //下拉刷新
        swipeRefreshLayout.setColorScheme(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // Pull-to-refresh resets the active tab's next id to -1, so its listener clears the list
        // before adding the first page again. On the collection tab getData refetches the whole
        // list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UtilsLog.e("StoryRadioActivity", "onRefresh");
                if (currentType == -1) {
                    storyNextid = -1;
                }
                if (currentType == 2) {
                    songNextid = -1;
                }
                getData();
            }
        });
        // Only the story and song lists page on scroll. The collection list is fetched whole, so
        // it gets no scroll listener.
        module_radio_list.addOnScrollListener(mOnScrollListener);
        module_songlist.addOnScrollListener(mOnScrollListener);
    }

    /**
     * 加载列表
     */
    private void recyclerViewInit() {
        // Each list gets its own vertical LinearLayoutManager. The adapters wrap the data lists
        // declared above, which the response listeners fill later.
        module_radio_list.setLayoutManager(new LinearLayoutManager(this));
        module_songlist.setLayoutManager(new LinearLayoutManager(this));
        module_collectionlist.setLayoutManager(new LinearLayoutManager(this));
        module_radio_list.setAdapter(mStoryAdapter = new StoryStoryAdapter(mStoryDatas));
        // The three item-click handlers follow the same order: refuse in bedtime mode, make the
        // tapped tab's list the shared play list, update the bar, start playback, refresh the
        // collect icon, then report the play to the server.
        mStoryAdapter.setOnItemClickLitener(new RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                UtilsLog.i("StoryRadioActivity", "点击item播放");
                // The dialog stays up until the MUSIC_LOADING_COMPLETE broadcast calls
                // cancelLoadingDialog.
                showLoadingDialog("准备播放...");
                currentPosition = position;
                isPlaying = true;
                // From here on next(), the receiver, the collect button and StoryPlayActivity all
                // index this list with currentPosition. It must be set before the
                // get(currentPosition) calls below.
                AppContext.getInstance().mp3Infos = mStoryAdapter.getList();

                loadSyncPlayUI(true,
                        AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(),
                        AppContext.getInstance().mp3Infos.get(currentPosition).getCover());
                Story mp3Info = mStoryAdapter.getList().get(position);
                // Sends MSG 1 with status 3. play() first broadcasts control 3 through
                // repeat_none, then starts the service with the url and currentPosition.
                play(mp3Info.getUrl(), 1, 3);
                if (isCollectioned()) {
                    iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                } else {
                    iv_play_collection.setImageResource(R.drawable.story_main_collection);
                }

                // The play is recorded only when both the account uid and the story id are
                // non-zero. The answer goes to CreatePlayRequestListener.
                int uidParam = AppServer.getInstance().getAccountInfo().getUid();
                int storyidParam = mp3Info.getStoryid();
                if (uidParam != 0 && storyidParam != 0) {
                    AppServer.getInstance().createPlay(uidParam, storyidParam, new CreatePlayRequestListener(StoryRadioActivity.this));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        module_songlist.setAdapter(mSongAdapter = new StoryRadioAdapter(mSongDatas));
        mSongAdapter.setOnItemClickLitener(new RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                UtilsLog.i("StoryRadioActivity", "点击item播放");
                showLoadingDialog("准备播放...");
                currentPosition = position;
                isPlaying = true;
                AppContext.getInstance().mp3Infos = mSongAdapter.getList();
                loadSyncPlayUI(true,
                        AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(),
                        AppContext.getInstance().mp3Infos.get(currentPosition).getCover());

                Story mp3Info = mSongAdapter.getList().get(position);
                play(mp3Info.getUrl(), 1, 3);
                if (isCollectioned()) {
                    iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                } else {
                    iv_play_collection.setImageResource(R.drawable.story_main_collection);
                }

                int uidParam = AppServer.getInstance().getAccountInfo().getUid();
                int storyidParam = mp3Info.getStoryid();
                if (uidParam != 0 && storyidParam != 0) {
                    AppServer.getInstance().createPlay(uidParam, storyidParam, new CreatePlayRequestListener(StoryRadioActivity.this));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Same steps as the song list, except that no loading dialog is opened before playback.
        module_collectionlist.setAdapter(mCollectionAdapter = new StoryRadioAdapter(mCollectionDatas));
        mCollectionAdapter.setOnItemClickLitener(new RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                currentPosition = position;
                isPlaying = true;
                AppContext.getInstance().mp3Infos = mCollectionAdapter.getList();
                loadSyncPlayUI(true,
                        AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(),
                        AppContext.getInstance().mp3Infos.get(currentPosition).getCover());

                Story mp3Info = mCollectionAdapter.getList().get(position);
                play(mp3Info.getUrl(), 1, 3);
                if (isCollectioned()) {
                    iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                } else {
                    iv_play_collection.setImageResource(R.drawable.story_main_collection);
                }

                int uidParam = AppServer.getInstance().getAccountInfo().getUid();
                int storyidParam = mp3Info.getStoryid();
                if (uidParam != 0 && storyidParam != 0) {
                    AppServer.getInstance().createPlay(uidParam, storyidParam, new CreatePlayRequestListener(StoryRadioActivity.this));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // The collection is loaded whole, so its footer starts hidden, and
        // CollectionRequestListener hides it again after each load.
        mCollectionAdapter.hideFooterView(); //首次不显示footer，没有刷新出来

    }

    /**
     *  事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                // Leaving by the title-bar arrow stops the service unless bedtime mode is on. In
                // bedtime mode playback carries on after the page closes.
                if (currentMode != 4) {
                    Intent stopServiceIntent = new Intent(this, MP3PlayerService.class);
                    stopService(stopServiceIntent);
                } //睡前模式下 退出播放器播放不停止
                onBackPressed();
                break;
            case R.id.prl_botton_layout:
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                UtilsLog.i("StoryRadioActivity", "底部点击了跳转");
                // Nothing opens until an item has been picked and its index still fits the shared
                // list.
                if (AppContext.getInstance().mp3Infos != null && AppContext.getInstance().mp3Infos.size() > currentPosition && currentPosition >= 0) {
                    Story mp3Info = AppContext.getInstance().mp3Infos.get(currentPosition);
                    //取出收藏集合
                    String collections = "";
                    // Builds comma-joined collection ids with a trailing comma; for example, ids
                    // 12 and 40 give "12,40,". With no collection the string stays empty.
                    if (mCollectionDatas != null && mCollectionDatas.size() != 0) {
                        for (int i = 0; i < mCollectionDatas.size(); i++) {
                            collections += (mCollectionDatas.get(i).getStoryid() + ",");
                        }
                    }

                    Intent intent = new Intent(this, StoryPlayActivity.class);
                    intent.putExtra("title", mp3Info.getTitle());
                    intent.putExtra("url", mp3Info.getUrl());
                    intent.putExtra("cover", mp3Info.getCover());
                    intent.putExtra("listPosition", currentPosition);// 当前播放的歌曲位置
                    intent.putExtra("duration", duration);
                    intent.putExtra("currentTime", 0);
                    // The static currentMode goes over as repeatState.
                    intent.putExtra("repeatState", currentMode);
                    intent.putExtra("collections", collections);
                    UtilsLog.i("StoryRadioActivity", "传递收藏集 : " + collections);
                    intent.putExtra("isPlaying", isPlaying);
                    intent.putExtra("MSG", 8);
                    startActivity(intent);
                    UtilsLog.i("StoryRadioActivity", "开始跳转");
                }
                break;
            case R.id.iv_play_start:
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                Intent startIntent = new Intent(this, MP3PlayerService.class);
                // isPlaying picks the branch. When true, MSG 3 is sent and the start icon is
                // shown. Otherwise MSG 4 is sent, the pause icon is shown and the collect icon is
                // refreshed. The flag flips here at once, without waiting for the service.
                if (isPlaying) {
                    UtilsLog.i("StoryRadioActivity", "暂停播放，播放图标");
                    iv_play_start.setImageResource(R.drawable.story_main_start);
                    startIntent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
                    startIntent.putExtra("MSG", 3);
                    startService(startIntent);
                    isPlaying = false;
                } else {
                    if (isCollectioned()) {
                        iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                    } else {
                        iv_play_collection.setImageResource(R.drawable.story_main_collection);
                    }
                    UtilsLog.i("StoryRadioActivity", "开始播放，暂停图标");
                    iv_play_start.setImageResource(R.drawable.story_main_pause);
                    startIntent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
                    startIntent.putExtra("MSG", 4);
                    startService(startIntent);
                    isPlaying = true;
                }
                break;
            case R.id.iv_play_next:
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                // The dialog opened here is closed either by MUSIC_LOADING_COMPLETE or by next()
                // when the list has no further item.
                showLoadingDialog("下一首...");
                iv_play_start.setImageResource(R.drawable.story_main_pause);
                isPlaying = true;
                next();
                break;
            case R.id.iv_play_collection:
                if (currentMode == 4) {
                    showCenterToast("睡前模式不支持");
                    return;
                }
                collectionStory();
                break;

            case R.id.iv_radio_instructions:
                showInstructionDialog(DIALOG_COPYRIGGHT);
                break;
            case R.id.rbtn_radio_story:
                prl_botton_layout.setVisibility(View.VISIBLE);
                clickStory();
                // The footer follows the paging state. storyNextid 0 means the server has no
                // further page, so no footer is shown; any other value leaves room for onLoadMore.
                if (storyNextid == 0) {
                    mStoryAdapter.hideFooterView();
                } else {
                    mStoryAdapter.showFooterView();
                }
                break;
            case R.id.rbtn_radio_song:
                prl_botton_layout.setVisibility(View.VISIBLE);
                clickSong();
                if (songNextid == 0) {
                    mSongAdapter.hideFooterView();
                } else {
                    mSongAdapter.showFooterView();
                }
                break;
            case R.id.rbtn_radio_collection:
                // The collection tab has no paging, so it has no footer logic; clickCollection
                // refetches the list.
                prl_botton_layout.setVisibility(View.VISIBLE);
                clickCollection();
                break;
            case R.id.rbtn_radio_bedtime:
                clickBedtime();
                // Bedtime has its own panel and no play bar.
                prl_botton_layout.setVisibility(View.GONE);
                if (!isFirstcheck && currentMode != 4) {
                    showInstructionDialog(DIALOG_BEDTIME);
                }
                isFirstcheck = true;
                break;
            case R.id.tv_play_count3:
                // The four count buttons act as one group: each sets count_hedtime and leaves only
                // itself selected.
                count_hedtime = 3;
                tv_play_count3.setSelected(true);
                tv_play_count4.setSelected(false);
                tv_play_count5.setSelected(false);
                tv_play_count6.setSelected(false);
                break;
            case R.id.tv_play_count4:
                count_hedtime = 4;
                tv_play_count3.setSelected(false);
                tv_play_count4.setSelected(true);
                tv_play_count5.setSelected(false);
                tv_play_count6.setSelected(false);
                break;
            case R.id.tv_play_count5:
                count_hedtime = 5;
                tv_play_count3.setSelected(false);
                tv_play_count4.setSelected(false);
                tv_play_count5.setSelected(true);
                tv_play_count6.setSelected(false);
                break;
            case R.id.tv_play_count6:
                count_hedtime = 6;
                tv_play_count3.setSelected(false);
                tv_play_count4.setSelected(false);
                tv_play_count5.setSelected(false);
                tv_play_count6.setSelected(true);
                break;
            case R.id.btn_into_hedtime:
                // Refetches the collection (type 2) from any tab, then starts bedtime mode with
                // it. After a failed call the previous mCollectionDatas is kept and
                // intoHedTimeMode still runs.
                AppServer.getInstance().getStorysByType(AppServer.getInstance().getAccountInfo().getUid(),
                        2, new OnAppRequestListener() {
                            @Override
                            public void onAppRequest(int code, String message, Object obj) {
                                if (code == 0) {
                                    List<Story> storyList = (List<Story>) obj;
                                    if (storyList != null && storyList.size() != 0) {
                                        mCollectionDatas = storyList;
                                    } else {
                                        mCollectionDatas.clear();
                                    }
                                }
                                // The collection adapter is updated even when another tab is
                                // showing, so it is current when that tab opens.
                                mCollectionAdapter.setList(mCollectionDatas);
                                mCollectionAdapter.hideFooterView();

                                dismissLoading();
                                //跳转睡前模式
                                intoHedTimeMode();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the collect state of the current item: tag 1 adds it, and tag 0 removes it when
     * isCollectioned() is true. For example, an item with iscollect 1 sends tag 0. Nothing is sent
     * while uid or storyid is 0, which also covers an invalid currentPosition. The Story object
     * goes to the listener so it can find the item again by indexOf even if its position has
     * changed.
     */
    private void collectionStory() {
        int uid = AppServer.getInstance().getAccountInfo().getUid();
        List<Story> mp3Infos = AppContext.getInstance().mp3Infos;
        int storyid = 0;
        if (mp3Infos != null && currentPosition <= mp3Infos.size() - 1 && currentPosition >= 0) {
            storyid = mp3Infos.get(currentPosition).getStoryid();
        }
        int tag = 1; //默认加入收藏
        if (storyid != 0 && isCollectioned()) {
            //取消收藏
            tag = 0;
        }
        if (uid != 0 && storyid != 0 && tag != -1) {
            AppServer.getInstance().collectionStory(uid, storyid, tag, new CreateCollectRequestListener(StoryRadioActivity.this, tag, mp3Infos.get(currentPosition)));
        }
    }

    /**
     * True only for a valid index whose item has iscollect 1. A null list, currentPosition -1 or
     * an out-of-range index all count as not collected.
     */
    private boolean isCollectioned() {
        List<Story> currentPlayList = AppContext.getInstance().mp3Infos;
        if (currentPlayList != null && currentPlayList.size() > currentPosition && currentPosition >= 0) {
            if (currentPlayList.get(currentPosition).getIscollect() == 1) {
                //已收藏
                return true;
            }
        }
        return false;
    }

    public void next() {
        // The position moves forward before the bounds check. Past the last item it steps back,
        // the loading dialog the caller opened is closed and a toast is shown instead of playback.
        currentPosition ++;
        List<Story> mp3Infos = AppContext.getInstance().mp3Infos;
        if (mp3Infos != null && currentPosition <= mp3Infos.size() - 1) {
            Story mp3Info = mp3Infos.get(currentPosition);
            loadSyncPlayUI(true, mp3Info.getTitle(), mp3Info.getCover());

            // MSG 6 carries the new position and url. Unlike play(), this sends no CTL_ACTION
            // broadcast first.
            Intent intent = new Intent(this, MP3PlayerService.class);
            intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
            intent.putExtra("listPosition", currentPosition);// 当前播放的歌曲位置
            intent.putExtra("url", mp3Info.getUrl());
            intent.putExtra("MSG", 6);
            startService(intent);
            if (isCollectioned()) {
                iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
            } else {
                iv_play_collection.setImageResource(R.drawable.story_main_collection);
            }
        } else {
            currentPosition --;
            cancelLoadingDialog();
            Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示规则说明对话框
     */
    private void showInstructionDialog(int dialogType) {
        //初始化Dialog
        pullDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        // A new Dialog is built on every call and stored in pullDialog, and the confirm view
        // dismisses it. Only the icon and title differ between the two types; any other type keeps
        // the layout's defaults.
        pullDialog.setContentView(R.layout.dialog_storyradio_rules);
        ImageView iv_radio_icon = (ImageView)pullDialog.findViewById(R.id.iv_radio_icon);
        TextView iv_radio_title = (TextView)pullDialog.findViewById(R.id.iv_radio_title);
        TextView iv_radio_comfig = (TextView)pullDialog.findViewById(R.id.iv_radio_comfig);
        if (dialogType == DIALOG_BEDTIME) {
            iv_radio_icon.setImageResource(R.drawable.dialog_radio_bedtime);
            iv_radio_title.setText("选择睡前模式，设定好今晚播放的数量，孩子再闹也不怕");
        } else if (dialogType == DIALOG_COPYRIGGHT) {
            iv_radio_icon.setImageResource(R.drawable.dialog_radio_copyright);
            iv_radio_title.setText("这是一群格外喜欢给孩子讲故事的爸爸妈妈，她们用业余时间录制了这些节目，我们筛选了其中最精良的作品陈列在这里。");
        }
        iv_radio_comfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullDialog != null && pullDialog.isShowing()) {
                    pullDialog.dismiss();
                }
            }
        });
        pullDialog.show();
    }

    /**
     * 点击故事页面
     */
    private void clickStory() {
        // The story tab refetches only while its list is empty. Unlike clickSong, it does not
        // start the loading animation first.
        if (currentType != -1) {
            currentType = -1;
            rbtn_radio_story.setChecked(true);
            setTablineMargin(v_display_bar,0);
            showRadioList();
            /**
             * 请求数据
             */
            if (mStoryDatas == null || mStoryDatas.size() == 0) {
                getData();
            }
        }
    }

    /**
     * 点击歌曲页面
     */
    private void clickSong() {
        if (currentType != 2) {//防止重复点击
            currentType = 2;
            rbtn_radio_song.setChecked(true);
            setTablineMargin(v_display_bar,1);
            showSongList();
            // Loads with the overlay only while the list is empty; later pages come through
            // onLoadMore.
            if (mSongDatas == null || mSongDatas.size() == 0) {
                showLoadingAnimation();
                getData();
            }
        }
    }

    /**
     * 点击我的收藏页面
     */
    private void clickCollection() {
        // Entering the collection tab always refetches, so items collected from the play bar show
        // up. The overlay is used only when there is nothing to display yet.
        if (currentType != 1) {
            currentType = 1;
            rbtn_radio_collection.setChecked(true);
            setTablineMargin(v_display_bar,2);
            showCollectionList();
            if (mCollectionDatas == null || mCollectionDatas.size() == 0) {
                showLoadingAnimation();
            }
            getData();
        }
    }

    /**
     * 点击睡前模式页面
     */
    private void clickBedtime() {
        // While bedtime mode is running, entering this tab brings back the bedtime dialog with its
        // exit button.
        if (currentType != 0) {
            currentType = 0;
            rbtn_radio_bedtime.setChecked(true);
            setTablineMargin(v_display_bar, 3);
            showBedtime();
            if (currentMode == 4) {
                showBedDialog(1);
            }
        }
    }

    /**
     * 更新UI
     */
    private void loadSyncPlayUI(boolean isPlaying, String title, String picPath) {
        // Sets the title and the play/pause icon, then loads the cover with Glide into
        // iv_play_icon. Both listener callbacks return false, so Glide still applies the image or
        // the error drawable to iv_play_icon. On success the same drawable also goes to
        // blurredView and the overlay is shown.
        tv_paly_title.setText(title);
        if (isPlaying) {
            iv_play_start.setImageResource(R.drawable.story_main_pause);
        } else {
            iv_play_start.setImageResource(R.drawable.story_main_start);
        }
        Glide.with(AppContext.getInstance())
                .load(picPath)
                .centerCrop()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> glideDrawableTarget, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> glideDrawableTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                        overlay.setVisibility(View.VISIBLE);
                        blurredView.setImageDrawable(glideDrawable);
                        mBlurringView.invalidate();
                        return false;
                    }
                })
                .error(R.drawable.common_background_image_default)
                .into(iv_play_icon);
    }

    /**
     * 动态设置底部Tab布局的宽
     * @param tabline
     */
    private void setTablineMargin(View tabline,int percent) {
        //屏幕宽度
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Four tabs share the screen width, and percent is really the tab index 0 to 3. For
        // example, on a 1080 px screen index 2 gives 1080 × 2 / 4.0 = 540 px of left margin.
        int marginLeft = (int)(screenWidth*percent/4.0);

        ViewGroup.MarginLayoutParams lineParams =
                (ViewGroup.MarginLayoutParams)tabline.getLayoutParams();
        lineParams.setMargins(marginLeft, 0, 0, 0);
        tabline.setLayoutParams(lineParams);
    }

    /**
     * 刷新页面
     */
    private void refreshUI() {
        // Only the paged tabs are refreshed here; the collection tab updates its adapter through
        // setList. The footer is hidden once a page has arrived.
        if (currentType == -1) {
            mStoryAdapter.notifyDataSetChanged();
            mStoryAdapter.hideFooterView();
        } else if (currentType == 2) {
            mSongAdapter.notifyDataSetChanged();
            mSongAdapter.hideFooterView();
        }

    }

    /**
     * Sends the control broadcast before starting the service intent, which carries url,
     * currentPosition, MSG playerMsg and status modePlay. Item taps pass 1 and 3; bedtime passes 1
     * and 4.
     */
    public void play(String url, int playerMsg, int modePlay){
        UtilsLog.i("StoryRadioActivity", "顺序播放");
        repeat_none(modePlay);

        Intent intent = new Intent(this, MP3PlayerService.class);
        intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
        intent.putExtra("url", url);
        intent.putExtra("listPosition", currentPosition);
        intent.putExtra("MSG", playerMsg);
        intent.putExtra("status", modePlay);
        startService(intent);
    }

    /**
     * 顺序播放
     */
    public void repeat_none(int modePlay){
        // Broadcasts the control value on CTL_ACTION. The value is whatever play() passes, which
        // is 4 in bedtime mode.
        Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
        intent.putExtra("control", modePlay);
        sendBroadcast(intent);
    }

    /**
     * Holds the activity weakly, so a slow request does not keep a closed page in memory. The
     * result is only logged, and only while the collection tab is active.
     */
    static class CreatePlayRequestListener implements com.valvivo.loveread.net.OnAppRequestListener {
        private WeakReference<Object> reference;

        public CreatePlayRequestListener(Object object) {
            reference = new WeakReference<Object>(object);
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            if (storyRadioActivity != null) {
                if (storyRadioActivity.currentType == 1) {
                    if (code == 0) {
                        UtilsLog.i("StoryRadioActivity", "create play success");
                    } else {
                        UtilsLog.i("StoryRadioActivity", "create play fail : " + message);
                    }
                }
            }
        }
    }

    /**
     * 收藏/取消收藏回调
     */
    static class CreateCollectRequestListener implements com.valvivo.loveread.net.OnAppRequestListener {
        private WeakReference<Object> reference;
        /**
         * tag and the Story are captured when the request is sent, so the response acts on that
         * item even if the user has moved on to another one.
         */
        private int tag;
        private Story addStory;

        public CreateCollectRequestListener(Object object, int tag, Story story) {
            reference = new WeakReference<Object>(object);
            this.tag = tag;
            this.addStory = story;
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            if (storyRadioActivity != null) {
                // Any open loading dialog is closed before the result is handled, whatever the
                // code.
                storyRadioActivity.cancelLoadingDialog();
                if (code == 0) {
                    // Updates the collect flag on the collected story, wherever the play list
                    // holds it when the response arrives (not found: the list has changed).
                    int position = AppContext.getInstance().mp3Infos.indexOf(addStory);
                    if (position >= 0
                            && position < AppContext.getInstance().mp3Infos.size()) {
                        Story mp3Info = AppContext.getInstance().mp3Infos.get(position);
                        if (tag == 1) {
                            mp3Info.setIscollect(1);
                        } else if (tag == 0) {
                            mp3Info.setIscollect(0);
                        }
                        AppContext.getInstance().mp3Infos.set(position, mp3Info);
                    }
                    // tag is what collectionStory sent: 1 for added and 0 for removed. Either way
                    // NOTIFY_COLLECTION is broadcast, and this activity's own receiver answers it
                    // by reloading the collection list.
                    if (tag == 1) {
                        storyRadioActivity.iv_play_collection.setImageResource(R.drawable.story_main_collection_press);
                        Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
                        intent.putExtra("story", addStory);
                        storyRadioActivity.sendBroadcast(intent);
                    } else if (tag == 0) {
                        storyRadioActivity.iv_play_collection.setImageResource(R.drawable.story_main_collection);
                        Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
                        intent.putExtra("story", addStory);
                        storyRadioActivity.sendBroadcast(intent);
                    }
                } else {
                    // On failure the list and the icon stay as they were, and the server message
                    // is shown.
                    storyRadioActivity.showToast(message);
                }
            }
        }
    }

    /**
     * 故事电台
     */
    static class StoryRequestV2Listener implements OnAppRequestListenerFriend {
        private WeakReference<Object> reference;
        public StoryRequestV2Listener(Object object) {reference = new WeakReference<Object>(object);}
        @Override
        public void onAppRequestFriend(int code, String message, Object obj, int nextid) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            if (storyRadioActivity != null) {
                // A response arriving after the user switched tabs is ignored, so it cannot
                // overwrite the visible list; it still ends its request and the pull spinner.
                if (storyRadioActivity.currentType != -1) {
                    storyRadioActivity.swipeRefreshLayout.setRefreshing(false);
                    storyRadioActivity.mHasRequested = false;
                    return;
                }
                // Closes a loading dialog if one is open, such as one from an item tap.
                storyRadioActivity.cancelLoadingDialog();
                if (code == 0) {
                    List<Story> storyList = (List<Story>) obj;
                    if (storyList != null && storyList.size() != 0) {
                        // storyNextid -1 marks a first load or a pull-to-refresh, so the old items
                        // are removed before the new page is added; with any other value the page
                        // is appended. An empty page leaves the list unchanged.
                        if (storyRadioActivity.storyNextid == -1) {
                            storyRadioActivity.mStoryDatas.clear();
                        }
                        storyRadioActivity.mStoryDatas.addAll(storyList);
                        storyRadioActivity.refreshUI();
                    }
                    storyRadioActivity.dismissLoading();
                    // The server's next id is saved only on success, and 0 tells onLoadMore there
                    // is nothing more. For example, after a refresh a reply with ten items and
                    // next id 57 empties the list, adds the ten, and the next scroll to the bottom
                    // asks for 57.
                    storyRadioActivity.storyNextid = nextid;
                } else {
                    UtilsLog.e("StoryRadioActivity", message);
                    // The failure view is used only when there is nothing to show; with items
                    // already on screen a toast is enough.
                    if (storyRadioActivity.mStoryDatas.size() == 0) {
                        storyRadioActivity.showLoadingFailed();
                    } else {
                        storyRadioActivity.showToast(message);
                    }
                }
                // Both paths end the refresh spinner and free onLoadMore for the next page.
                storyRadioActivity.swipeRefreshLayout.setRefreshing(false);
                storyRadioActivity.mHasRequested = false;
            }
        }
    }

    /**
     * 歌曲列表
     */
    static class SongRequestV2Listener implements OnAppRequestListenerFriend {
        /**
         * Same flow as the story listener, using the song tab, songNextid and one extra filter.
         */
        private WeakReference<Object> reference;
        public SongRequestV2Listener(Object object) {reference = new WeakReference<Object>(object);}
        @Override
        public void onAppRequestFriend(int code, String message, Object obj, int nextid) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();
            if (storyRadioActivity != null) {
                if (storyRadioActivity.currentType != 2) {
                    storyRadioActivity.swipeRefreshLayout.setRefreshing(false);
                    storyRadioActivity.mHasRequested = false;
                    return;
                }
                storyRadioActivity.cancelLoadingDialog();
                if (code == 0) {
                    List<Story> storyList = (List<Story>) obj;
                    if (storyList != null && storyList.size() != 0) {
                        if (storyRadioActivity.songNextid == -1) {
                            storyRadioActivity.mSongDatas.clear();
                        }
                        for (Story story : storyList) {
                            // Items with isrecommend 1 are dropped, so a page may add fewer items
                            // than the server sent.
                            if (story.getIsrecommend() != 1) {
                                //跳过推荐项
                                storyRadioActivity.mSongDatas.add(story);
                            }
                        }
                        storyRadioActivity.refreshUI();
                    }
                    storyRadioActivity.dismissLoading();
                    storyRadioActivity.songNextid = nextid;
                } else {
                    UtilsLog.e("StoryRadioActivity", message);
                    if (storyRadioActivity.mSongDatas.size() == 0) {
                        storyRadioActivity.showLoadingFailed();
                    } else {
                        storyRadioActivity.showToast(message);
                    }
                }
                storyRadioActivity.swipeRefreshLayout.setRefreshing(false);
                storyRadioActivity.mHasRequested = false;
            }
        }
    }

    /**
     * 收藏列表
     */
    static class CollectionRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;
        public CollectionRequestListener(Object object) {reference = new WeakReference<Object>(object);}
        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoryRadioActivity storyRadioActivity = (StoryRadioActivity) reference.get();

            if (storyRadioActivity != null) {
                // Drops the result if the collection tab is not showing. btn_into_hedtime uses its
                // own listener and writes mCollectionDatas directly.
                if (storyRadioActivity.currentType != 1) {
                    storyRadioActivity.swipeRefreshLayout.setRefreshing(false);
                    storyRadioActivity.mHasRequested = false;
                    return;
                }
                storyRadioActivity.cancelLoadingDialog();
                if (code == 0) {
                    List<Story> storyList = (List<Story>) obj;
                    if (storyList != null && storyList.size() != 0) {
                        // A non-empty reply replaces the list reference; an empty one clears the
                        // current list and shows a toast. Either way the adapter gets the list
                        // again through setList.
                        storyRadioActivity.mCollectionDatas = storyList;
                    } else {
                        storyRadioActivity.mCollectionDatas.clear();
                        storyRadioActivity.showCenterToast("还没有收藏哦!");
                    }
                    storyRadioActivity.mCollectionAdapter.setList(storyRadioActivity.mCollectionDatas);
                    storyRadioActivity.mCollectionAdapter.hideFooterView();
                    storyRadioActivity.dismissLoading();
                } else {
                    UtilsLog.e("StoryRadioActivity", message);
                    if (storyRadioActivity.mCollectionDatas.size() == 0) {
                        storyRadioActivity.showLoadingFailed();
                    } else {
                        storyRadioActivity.showToast(message);
                    }
                }
                storyRadioActivity.swipeRefreshLayout.setRefreshing(false);
                storyRadioActivity.mHasRequested = false;
            }
        }
    }

    /**
     * 获取分页数据
     */
    int storyNextid = -1;
    /**
     * Paging cursors for the story and song tabs: -1 asks for the first page and tells the
     * listener to clear the list, 0 means the server has no more, and any other value is sent as
     * the next id.
     */
    int songNextid = -1;
    int collectionNextid = -1;
    /**
     * Sends the request for the active tab: the story tab calls getStoryV2 with type 1, the song
     * tab getStoryV2 with type 2, and the collection tab getStorysByType with type 2. The bedtime
     * tab (0) sends nothing.
     */
    private void getData() {
        mHasRequested = true;
        int uidParam = AppServer.getInstance().getAccountInfo().getUid();
        int typeParam;
        if (currentType == -1) {
            typeParam = 1;
            AppServer.getInstance().getStoryV2(uidParam, typeParam, storyNextid, new StoryRequestV2Listener(StoryRadioActivity.this));
        } else if (currentType == 2) {
            typeParam = 2;
            AppServer.getInstance().getStoryV2(uidParam, typeParam, songNextid, new SongRequestV2Listener(StoryRadioActivity.this));
        } else if (currentType == 1) {
            typeParam = 2;
            AppServer.getInstance().getStorysByType(uidParam, typeParam, new CollectionRequestListener(StoryRadioActivity.this));
        }
    }

    /**
     * Builds the bedtime play list from the data already loaded and starts it; nothing is fetched
     * here.
     */
    private void intoHedTimeMode() {

        List<Story> sleepStorys = new ArrayList<>();
        // Collection first: take up to count_hedtime collected items, then fill the rest from the
        // story tab, skipping ids already taken. For example, with count 5, collection ids 7 and 9
        // and stories 9, 3, 4, 8, need is 3: story 9 is skipped and 3, 4 and 8 are added, giving
        // 7, 9, 3, 4, 8.
        if (isOnlyHedtime && (mCollectionDatas != null && mCollectionDatas.size() != 0)) {
            List<String> collectStoryids = new ArrayList<>();
            for (Story story : mCollectionDatas) {
                sleepStorys.add(story);
                // Ids are kept as strings so the check below matches on story id rather than on
                // the Story object.
                collectStoryids.add(story.getStoryid() + "");
                if (sleepStorys.size() >= count_hedtime) {
                    break;
                }
            }
            if (sleepStorys.size() < count_hedtime) {
                UtilsLog.i("StoryRadioActivity", "开启睡眠模式, 收藏列表不够 : count_hedtime ：" + count_hedtime + ", size : " + sleepStorys.size());
                if (mStoryDatas != null && mStoryDatas.size() != 0) {
                    int count = 0;
                    int need = count_hedtime - sleepStorys.size();
                    for (int i = 0; i < mStoryDatas.size(); i++) {
                        if (count < need) {
                            UtilsLog.i("StoryRadioActivity", "count = " + count + ", count_hedtime " + count_hedtime + ", mCollectionDatas size is " + mCollectionDatas.size());
                            if (!collectStoryids.contains(mStoryDatas.get(i).getStoryid() + "")) {
                                count ++;
                                sleepStorys.add(mStoryDatas.get(i));
                                UtilsLog.i("StoryRadioActivity", "not contains id : " + mStoryDatas.get(i).getStoryid());
                            } else {
                                UtilsLog.i("StoryRadioActivity", "contains id : " + mStoryDatas.get(i).getStoryid());
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        } else {
            // With the switch off or no collection, the list takes the first count_hedtime
            // stories, or all of them when fewer are loaded. For example, 10 stories with count 4
            // give the first four, and 2 stories give both.
            if (mStoryDatas == null || mStoryDatas.size() == 0) {
                showCenterToast("不好意思，没有可播放的故事");
                return;
            }
            //直接播放mStoryDatas总数量的count_hedtime首
            if (mStoryDatas != null && mStoryDatas.size() != 0 && mStoryDatas.size() > count_hedtime) {
                for (int i = 0; i < count_hedtime; i++) {
                    sleepStorys.add(mStoryDatas.get(i));
                }
            } else {
                for (int i = 0; i < mStoryDatas.size(); i++) {
                    sleepStorys.add(mStoryDatas.get(i));
                }
            }
        }

        // Sets mode 4 and swaps the shared play list before playing, so the service and the
        // UPDATE_ACTION handler index into the bedtime list. currentPosition is reset to 0 with it
        // so playback starts at its first item. The extra CTL_ACTION broadcast repeats control
        // 4, which play() has already sent via repeat_none.
        if (sleepStorys != null && sleepStorys.size() != 0) {
            currentMode = 4;
            currentPosition = 0;
            AppContext.getInstance().mp3Infos = sleepStorys;
            //开始播放第一首
            showBedDialog(1);
            loadSyncPlayUI(true, AppContext.getInstance().mp3Infos.get(currentPosition).getTitle(),
                    AppContext.getInstance().mp3Infos.get(currentPosition).getCover());
            Story mp3Info = AppContext.getInstance().mp3Infos.get(currentPosition);
            play(mp3Info.getUrl(), 1, 4);
            Intent intent=new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
            intent.putExtra("control", 4);
            sendBroadcast(intent);
        } else {
            showCenterToast("不好意思，当前没有可播放的故事");
        }
    }

    /**
     * 进入睡前模式
     */
    private Dialog bedtimeDialog = null;
    /**
     * A new dialog is built on every call and stored in bedtimeDialog, which the receiver and
     * onKeyDown check before touching it.
     */
    private void showBedDialog(int dialogType) {
        //初始化Dialog
        bedtimeDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        // The dialog cannot be dismissed by touch or back, save in the good-night case below.
        // Exiting bedtime goes through its button, which resets the mode to 3 and stops the service.
        bedtimeDialog.setCancelable(false);//默认false点击屏幕或返回不关闭
        bedtimeDialog.setContentView(R.layout.dialog_storyradio_bedtime);
        ImageView iv_left = (ImageView)bedtimeDialog.findViewById(R.id.iv_left);
        ImageView iv_icon_hedtime_mode = (ImageView)bedtimeDialog.findViewById(R.id.iv_icon_hedtime_mode);
        TextView tv_hedtime_mode_tip = (TextView)bedtimeDialog.findViewById(R.id.tv_hedtime_mode_tip);
        TextView tv_hedtime_mode_progress = (TextView)bedtimeDialog.findViewById(R.id.tv_hedtime_mode_progress);
        TextView btn_exit_bedtime_mode = (TextView)bedtimeDialog.findViewById(R.id.btn_exit_bedtime_mode);
        // Type 2 is the good-night dialog, with no exit button; any other type is the running
        // bedtime dialog.
        if (dialogType == 2) {
            iv_icon_hedtime_mode.setImageResource(R.drawable.story_dialog_sleeping);
            tv_hedtime_mode_tip.setText("宝宝晚安了，明天再来吧~");
            btn_exit_bedtime_mode.setVisibility(View.GONE);
        } else {
            iv_icon_hedtime_mode.setImageResource(R.drawable.story_dialog_bedtime_mode);
            tv_hedtime_mode_tip.setText("宝宝正在收听睡前故事...");
            btn_exit_bedtime_mode.setVisibility(View.VISIBLE);
        }
        // Progress starts at 1 out of the play list size, and the UPDATE_ACTION handler rewrites
        // it as items advance. Without a list it reads just "1/".
        tv_hedtime_mode_progress.setText("1/" + (AppContext.getInstance().mp3Infos == null ? "" : AppContext.getInstance().mp3Infos.size()));
        btn_exit_bedtime_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接改变播放模式,重新运行
                currentMode = 3;
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                }
                //停掉service
                Intent stopServiceIntent = new Intent(StoryRadioActivity.this, MP3PlayerService.class);
                stopService(stopServiceIntent);
            }
        });
        // In the good-night case back cancels the dialog, and the cancel listener finishes the page.
        if (sleepTime > morningTime) {
            bedtimeDialog.setCancelable(true);
            bedtimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        bedtimeDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { //防止多次重复返回键
            // Back stops the service unless bedtime mode is on, the same as the title-bar arrow.
            if (currentMode != 4) {
                //退出时停止播放
                Intent stopServiceIntent = new Intent(this, MP3PlayerService.class);
                stopService(stopServiceIntent);
            }
            //已进入睡眠，直接关闭页面
            if (sleepTime > morningTime) {
                // In the good-night state back closes the dialog and the page and consumes the
                // key; otherwise the default back handling runs.
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示加载动画
     */
    private void showLoadingAnimation() {
        // Covers the content area until a response listener hides it on success or switches it to
        // the failure view when its list is empty.
        layoutLoading.setVisibility(View.VISIBLE);
        Glide.with(AppContext.getInstance())
                .load(R.drawable.story_icon_loading)
                .into(ivLoading);
        tvLoading.setText("玩命加载中...");
        tvLoading.setTextColor(getResources().getColor(R.color.common_text2));
    }

    /**
     * 加载失败
     */
    private void showLoadingFailed() {
        layoutLoading.setVisibility(View.VISIBLE);
        Glide.with(AppContext.getInstance())
                .load(R.drawable.story_icon_load_failed)
                .into(ivLoading);
        tvLoading.setText("获取失败\n点击屏幕，重新加载");
        tvLoading.setTextColor(getResources().getColor(R.color.common_text3));
        // Tapping the overlay retries the request of whichever tab is active at that moment.
        layoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingAnimation();
                getData();
            }
        });
    }

    /**
     * 隐藏进度提示，弹框
     */
    private void dismissLoading() {
        // Hides the full-area overlay only; the dialog from showLoadingDialog is closed separately
        // by cancelLoadingDialog.
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * 显示故事界面
     */
    private void showRadioList() {
        // Each of the four show methods leaves exactly one of the four panels visible.
        module_radio_list.setVisibility(View.VISIBLE);
        module_songlist.setVisibility(View.GONE);
        module_collectionlist.setVisibility(View.GONE);
        module_hedtime.setVisibility(View.GONE);
    }

    /**
     * 显示歌曲界面
     */
    private void showSongList() {
        module_radio_list.setVisibility(View.GONE);
        module_songlist.setVisibility(View.VISIBLE);
        module_collectionlist.setVisibility(View.GONE);
        module_hedtime.setVisibility(View.GONE);
    }

    /**
     * 显示我的收藏
     */
    private void showCollectionList() {
        module_radio_list.setVisibility(View.GONE);
        module_songlist.setVisibility(View.GONE);
        module_collectionlist.setVisibility(View.VISIBLE);
        module_hedtime.setVisibility(View.GONE);
    }

    /**
     * 显示睡前模式
     */
    private void showBedtime() {
        module_radio_list.setVisibility(View.GONE);
        module_songlist.setVisibility(View.GONE);
        module_collectionlist.setVisibility(View.GONE);
        module_hedtime.setVisibility(View.VISIBLE);
    }

    /**
     * An inner, non-static class, so it can read and write the activity's fields. registerReceiver
     * without a handler delivers on the main thread, so the view updates here are allowed.
     * NOTIFY_COLLECTION refetches the collection, which CollectionRequestListener applies only
     * while the collection tab is showing.
     */
    public class StoryRadioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.valvivo.kindergaten.action.UPDATE_ACTION")) { // 更新歌曲
                // Takes the service's index into the shared list, or -1 when the extra is missing.
                // With -1 the UI update is skipped, but currentPosition is still overwritten.
                currentPosition = intent.getIntExtra("current", -1);
                List<Story> currentPlayList = AppContext.getInstance().mp3Infos;
                if (currentPosition >= 0 && currentPlayList != null && currentPlayList.size() != 0 && currentPlayList.size() > currentPosition) {
                    String imagePath = currentPlayList.get(currentPosition).getCover();
                    loadSyncPlayUI(true, currentPlayList.get(currentPosition).getTitle(), imagePath);
                }

                //更新界面
                //如果是睡前模式
                if (currentMode == 4 && bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    // Bedtime progress is the position plus one over the list size; for example,
                    // index 2 in a list of 5 reads "3/5".
                    TextView tv_hedtime_mode_progress = (TextView)bedtimeDialog.findViewById(R.id.tv_hedtime_mode_progress);
                    tv_hedtime_mode_progress.setText((currentPosition + 1) + "/" + AppContext.getInstance().mp3Infos.size());
                }

            } else if (action.equals("com.valvivo.kindergaten.action.MUSIC_LOADING_COMPLETE")) {
                UtilsLog.i("StoryRadioActivity", "接收广播，加载结束");
                // Closes the dialog opened by an item tap or the next button.
                cancelLoadingDialog();
            } else if (action.equals("com.valvivo.kindergaten.action.REPEAT_ACTION")) {
                // Lets the broadcast set the static mode, or -1 if the extra is missing.
                currentMode = intent.getIntExtra("repeatState", -1);
            } else if (action.equals("com.valvivo.kindergaten.action.MUSIC_DURATION")) {
                duration = intent.getIntExtra("duration", -1);

            } else if (action.equals("com.valvivo.kindergaten.action.SLEEP_MODE")) {
                UtilsLog.i("StoryRadioActivity", "收到睡眠模式通知");
                // Stores the current time under time_sleepmode, so the next onCreate compares it
                // with the morning cutoff and opens in the good-night state. Only the stored value
                // changes; the sleepTime field keeps what onCreate read.
                currentPosition = intent.getIntExtra("current", -1);
                long currentTime = System.currentTimeMillis();
                SharedPreferencesHelper.getInstance(AppContext.getInstance()).setLong("time_sleepmode", currentTime);
                if (bedtimeDialog != null && bedtimeDialog.isShowing()) {
                    bedtimeDialog.dismiss();
                }
                UtilsLog.i("StoryRadioActivity", "准备显示小孩睡觉了");
                //显示小孩睡觉了
                showBedDialog(2);
            } else if (action.equals("com.valvivo.kindergaten.action.NOTIFY_COLLECTION")) {
                //刷新收藏列表
                AppServer.getInstance().getStorysByType(AppServer.getInstance().getAccountInfo().getUid(),
                        2, new CollectionRequestListener(StoryRadioActivity.this));
            }
        }
    }

}
