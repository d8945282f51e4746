/*
 * Drives the home screen's recent-conversation list: MessageRecent rows are read from the local
 * xUtils database into mdata and shown through MessageRecentAdapter in an XListView. The list can
 * be topped by a four-tile menu header, a reward banner and a spacer header, each built from
 * stored CustomBean rows. Pull-to-refresh, Handler messages and EventBus AppEvents call
 * getNewMessage; its server reply is merged into the database by handleMessage(MessageNews), and
 * the list is then re-read through initMsgData, while an empty or failed reply falls back to
 * ParentGetMessage and getRecentMessage. The static getNewFlag is 1 while a fetch runs and is set
 * back to 0 as each route finishes, so overlapping triggers are dropped. onCreateView injects
 * views and reads the account first; onActivityCreated then registers for events, adds the headers
 * before the adapter, and either shows the reload panel or starts a fetch.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.AppManager;
import com.valvivo.loveread.R;
import com.valvivo.loveread.activity.ClassCircleActivity;
import com.valvivo.loveread.activity.CommonBrowser;
import com.valvivo.loveread.activity.ContactsFriendRequestActivity;
import com.valvivo.loveread.activity.GrowthDiaryActivity;
import com.valvivo.loveread.activity.Invite_select_Activity;
import com.valvivo.loveread.activity.MeInfoActivity;
import com.valvivo.loveread.activity.PhotoShowGeneralActivity;
import com.valvivo.loveread.activity.PublicAccountMessageList;
import com.valvivo.loveread.activity.WizardActivity;
import com.valvivo.loveread.adapter.MessageRecentAdapter;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.Chat;
import com.valvivo.loveread.bean.CustomBean;
import com.valvivo.loveread.bean.MainUrlBean;
import com.valvivo.loveread.bean.MessageNews;
import com.valvivo.loveread.bean.MessagePublicAccount;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.bean.MessageSystems;
import com.valvivo.loveread.bean.Msgtypes;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.db.MessageDb;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.task.SimpleTask;
import com.valvivo.loveread.util.AppConfig;
import com.valvivo.loveread.util.AppUtils;
import com.valvivo.loveread.util.BitmapUtil;
import com.valvivo.loveread.util.GlideUtils;
import com.valvivo.loveread.util.HuanxinController;
import com.valvivo.loveread.util.ImageLoadOptions;
import com.valvivo.loveread.util.Session;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.StringUtils;
import com.valvivo.loveread.util.UtilsLog;
import com.valvivo.loveread.widget.GlideRoundTransform;
import com.valvivo.loveread.widget.percent.PercentLinearLayout;
import com.valvivo.loveread.widget.xlist.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the Handler.Callback for mhandler, as the item click and long-click listener for
 * messageLv, and as its pull-refresh listener, so list gestures and delayed handler work all come
 * back into this instance and its shared fields.
 */
public class HomeFragement extends BaseFragment implements Handler.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener {

    public static final String TAG = "HomeFragement";

    /**
     * Tile containers and icons of the menu header inflated in initMenuList. They are looked up
     * there before it is known whether the header is used, and they get click handlers only when
     * exactly four menu rows are stored.
     */
    PercentLinearLayout listtable_1;
    PercentLinearLayout listtable_2;
    PercentLinearLayout listtable_3;
    PercentLinearLayout listtable_4;
    ImageView reward_icon;
    ImageView table_icon_1;
    ImageView table_icon_2;
    ImageView table_icon_3;
    ImageView table_icon_4;
    /**
     * Together with reward_icon, shows the stored reward CustomBean's title and image; both views
     * are found inside topView_Custom_Reward.
     */
    TextView reward_title;


    /**
     * Header views are kept as fields so their children and listeners can be set after inflation.
     * initMenuList adds them to messageLv in the order menus, reward, spacer, and adds each one
     * only when its data is present.
     */
    private View topView_Custom_Menus;
    private View topView_Custom_Reward;
    private View topView_Custom_Message;

    /**
     * Assigned in initView; it is null before that, which is why initRecentData and initMenuList
     * check it before setting an adapter.
     */
    XListView messageLv = null;

    /**
     * Rows currently handed to the adapter. initRecentData and initMsgData replace the whole list
     * instead of editing it, and onItemClick reads rows from it by list position, so it has to
     * match what the adapter shows.
     */
    List<MessageRecent> mdata = new ArrayList<MessageRecent>();

    private MessageRecentAdapter messageRecentAdapter;

    /**
     * Tap counter for the double-tap filter in onItemClick. A first tap sets it to 1; handler
     * message 3, posted 1000 ms later, or a second tap sets it back to 0.
     */
    private int count = 0;

    /**
     * Time of the first tap from System.currentTimeMillis, compared with the second tap; it is 0
     * when no first tap is pending.
     */
    private long firClick = 0;

    /**
     * Number of headers this fragment added, from 0 to 3. List position p maps to mdata index p -
     * headviewCount - 1, so positions 0 through headviewCount are not data rows. With all three
     * headers headviewCount is 3, and position 4 is mdata index 0.
     */
    private int headviewCount = 0;

    /**
     * Account read in onCreateView and again in initMsgData. getNewMessage takes the relationship
     * from it, and ParentGetMessage and getRecentMessage take the uid, so it must be set before
     * those run.
     */
    private AccountInfo accountinfo;

    @ViewInject(R.id.header_title)
    TextView tv_headerTitle;

    @ViewInject(R.id.network_listener_ll)
    RelativeLayout netCheckRL;

    @ViewInject(R.id.network_listener_tv)
    TextView netCheckTv;

    @ViewInject(R.id.reload_data_ll)
    LinearLayout reload_data_ll;

    @ViewInject(R.id.reload_data)
    Button reload_data;

    //控制是否能够获取最新消息
    public static int getNewFlag = 0;

    /**
     * Created and registered in onCreateView and unregistered in onDestroy; it shows or hides
     * netCheckRL as connectivity changes.
     */
    NetWorkStateReceive mReceiver;

    // handleMessage用于处理非UI线程调用
    private Handler mhandler = new Handler(this);

    /**
     * One decoded drawable shared by all four tiles when any menu icon URL is empty; onDestroy
     * recycles it once for all of them.
     */
    Bitmap bitmap =null;

    @ViewInject(R.id.right_tv)
    TextView right_tv;

    /**
     * Dispatches mhandler messages. Code 1 relabels the reload button after a failed load, and 2
     * does nothing. Code 3 ends the double-tap window opened in onItemClick, and 4 opens the
     * force-update dialog queued by handleMessage(MessageNews) for a system message with action
     * 49. Any other code reloads rows from the database and asks for new messages. Returning false
     * lets the Handler also run its own handleMessage, which a plain Handler leaves empty.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 加载失败
                reload_data.setText("加载失败，重试");
                break;
            case 2:
                break;
            case 3:
                // 双击实现
                count = 0;
                break;
            case 4:
                // 信息版本过旧
                showUpdateDialog();
                break;
            default:
                // The NullPointerException catch keeps handler work going when getNewMessage or
                // ParentGetMessage hit an unset account or list; the database reload before them
                // still takes effect.
                initRecentData();
                try {
                    UtilsLog.i("HomeFragement", "handleMessage default getNewMessage msg.what: " + msg.what);
                    getNewMessage();

                    // Runs right after getNewMessage has sent its request, so the list is rebuilt
                    // from locally stored public-account data without waiting for the server
                    // answer.
                    ParentGetMessage();


                } catch (NullPointerException e) {
                    e.printStackTrace();
                    UtilsLog.i("HomeFragement", "getNewMessage, TeacherGetMessage NullPointerException");
                }
                break;
        }

        return false;
    }

    /**
     * Opens the tile at index after checking the list bounds and a null entry. Type 1 opens
     * CommonBrowser with the URL passed through AppUtils.replaceUnifiedUrl and the menu title as
     * name. Type 2 opens the class circle screen and type 3 the growth diary; any other type does
     * nothing.
     */
    private void openHomeListMenu(List<CustomBean> customMemus, int index) {
        if (customMemus != null && index >= 0 && index < customMemus.size()) {

            if (customMemus.get(index) != null) {
                if (customMemus.get(index).getType() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", AppUtils.replaceUnifiedUrl(customMemus.get(index).getUrl()));
                    bundle.putString("name", customMemus.get(index).getTitle());
                    startAnimActivity(CommonBrowser.class, bundle);
                } else if (customMemus.get(index).getType() == 2) {
                    Intent intent = new Intent(getActivity(),
                            ClassCircleActivity.class);
                    startActivity(intent);
                } else if (customMemus.get(index).getType() == 3) {
                    Intent intent = new Intent(getActivity(),
                            GrowthDiaryActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilsLog.i(TAG, "HomeFragement into onCreateView");
        View view = inflater.inflate(R.layout.activity_home_main, container, false);
        // Fills every @ViewInject field from the inflated view. The listeners set below and the
        // receiver's banner updates use these fields, so injection has to come first.
        ViewUtils.inject(this, view);

        // Read once here; the notice-button check below treats a null account like any account
        // whose role is not 2.
        accountinfo = AppServer.getInstance().getAccountInfo();
        mReceiver = new NetWorkStateReceive();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the host activity, so onDestroy unregisters it there; from then on,
        // CONNECTIVITY_ACTION broadcasts drive the offline banner.
        getActivity().registerReceiver(mReceiver, mFilter);

        netCheckRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the offline banner sends the user to the system Wi-Fi settings screen.
                Intent wifiSettingsIntent = new Intent(
                        Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
                UtilsLog.i(TAG, "wifiSettingIntent to settings.WIFI_SETTINGS");
            }
        });

        reload_data.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // ContactsService.isDoGeting marks a load that is already running. Only when it is
                // false is the service started with needPost set. The button text then reads as
                // loading until onEventMainThread handles type 33 with a failure label or type 32
                // through showReloadView. A tap during a load only shows a toast.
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

        right_tv.setText("发通知");
        // Role 2 accounts get no send-notice button; any other role, or no account, sees it.
        if (null != accountinfo && accountinfo.getRole() == 2) {
            right_tv.setVisibility(View.GONE);
        } else {
            right_tv.setVisibility(View.VISIBLE);
        }

        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice URL comes from the stored main URL bean. A missing bean or a null or
                // empty URL makes the tap do nothing; otherwise CommonBrowser opens the URL after
                // AppUtils.replaceUrl.
                MainUrlBean mainUrlBean = AppUtils.getAppUrl();
                String noticeUrl = "";
                if (mainUrlBean == null) {
                    noticeUrl = "";
                } else {
                    noticeUrl = mainUrlBean.getSend_notice_url();
                }
                if (noticeUrl != null && !noticeUrl.equals("")) {
                    Bundle noticebundle = new Bundle();
                    noticebundle.putString("url",
                            AppUtils.replaceUrl(noticeUrl));
                    noticebundle.putString("name", "发通知");
                    startAnimActivity(CommonBrowser.class, noticebundle);
                }
            }
        });

        return view;
    }

    // 初始化控件
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the injected views and accountinfo are ready here.
        super.onActivityCreated(savedInstanceState);
        UtilsLog.i(TAG, "HomeFragement into onActivityCreated");
        // EventBus throws when the same subscriber registers twice, so this check avoids that
        // exception on a repeated onActivityCreated; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must come first, because it assigns messageLv and the adapter that
        // showReloadView reaches through initRecentData and getNewMessage.
        initView();
        showReloadView();

    }

    @Override
    public void onDestroy() {
        // Releases what this instance set up. The shared tile bitmap is recycled, and getNewFlag
        // returns to 0 so a later instance can fetch even if a request was still open. The
        // receiver and the EventBus registration are dropped, and queued handler messages 1 to 4
        // are removed so they cannot reach views after destruction.
        super.onDestroy();
        UtilsLog.i(TAG, "into onDestroy");
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        getNewFlag = 0;
        getActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        if (mhandler != null) {
            mhandler.removeMessages(1);
            mhandler.removeMessages(3);
            mhandler.removeMessages(4);
            mhandler.removeMessages(2);
        }
    }

    /**
     * @Title: initView
     * @Description: 初始化所有View
     */
    private void initView() {
        // A custom home title from AppUtils is used when present; a null or empty one falls back
        // to the built-in title.
        String homeTitle = AppUtils.getCustomString("home_title");
        if (homeTitle != null && !homeTitle.equals("")) {
            tv_headerTitle
                    .setText(homeTitle);
        } else {
            tv_headerTitle
                    .setText("时光树");
        }
        // Listeners are attached before initMenuList adds headers, so header and data taps alike
        // reach onItemClick and onItemLongClick, which filter out header positions themselves.
        messageLv = (XListView) findViewById(R.id.home_Message_lv);
        messageLv.setOnItemClickListener(this);
        messageLv.setOnItemLongClickListener(this);
        // initMenuList adds the headers and then sets a first adapter, the order ListView requires
        // on older platforms; initXListView then configures pull-refresh and reloads rows through
        // initOrRefresh.
        initMenuList();
        initXListView();
    }

    private void initMenuList() {
        topView_Custom_Reward = LayoutInflater.from(getActivity()).inflate(
                R.layout.headerview_home_reward, null);
        topView_Custom_Message = LayoutInflater.from(getActivity()).inflate(
                R.layout.headerview_space_message, null);
        topView_Custom_Menus = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_home_menus, null);

        listtable_1 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_1);
        listtable_2 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_2);
        listtable_3 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_3);
        listtable_4 = (PercentLinearLayout) topView_Custom_Menus.findViewById(R.id.home_listtable_4);
        table_icon_1 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_1);
        table_icon_2 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_2);
        table_icon_3 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_3);
        table_icon_4 = (ImageView) topView_Custom_Menus.findViewById(R.id.home_listtable_icon_4);
        reward_title = (TextView) topView_Custom_Reward.findViewById(R.id.reward_title);
        reward_icon = (ImageView) topView_Custom_Reward.findViewById(R.id.reward_icon);

        List<CustomBean> menus = null;
        CustomBean reward = null;
        try {
            // A DbException from the first lookup leaves both values null; one from the second
            // leaves only reward null. In every case a missing value just skips its header.
            menus = DbHelper.getDB(AppContext.getInstance()).findAll(CustomBean.class, WhereBuilder.b("customname", "=", "menus"));
            reward = DbHelper.getDB(AppContext.getInstance()).findFirst(CustomBean.class, WhereBuilder.b("customname", "=", "reward"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The menu header appears only with exactly four stored menu rows, one per tile; three or
        // five rows mean no menu header and no tile listeners. headviewCount starts at 1 here, and
        // the reward and spacer headers add to it.
        if (menus != null && menus.size() == 4) {
            messageLv.addHeaderView(topView_Custom_Menus);
            headviewCount = 1;
            UtilsLog.i("HomeFragement","主菜单数据库为OK");
            // Cached or downloaded icons are used only when all four rows carry a non-empty icon
            // URL; if any one is empty, every tile shows the same default drawable.
            if (menus
                    .get(0) != null
                    && !StringUtils.isEmptyString(menus.get(0)
                    .getIco())
                    && !StringUtils.isEmptyString(menus
                    .get(1).getIco())
                    && !StringUtils.isEmptyString(menus
                    .get(2).getIco())
                    && !StringUtils.isEmptyString(menus
                    .get(3).getIco())) {
                // Tile icons are cached as files under AppConfig.MAIN_MENU_IMG, and the directory
                // is created when missing.
                File filedir = new File(AppConfig.MAIN_MENU_IMG);
                if (!filedir.exists()) {
                    filedir.mkdirs();
                }
                // A cache file is named by the tile index plus .jpg, prefixed with the uid when an
                // account is known. For example, uid 1024 and tile 2 give MAIN_MENU_IMG +
                // "/10242.jpg", so each account keeps its own icon files.
                String path1 = AppConfig.MAIN_MENU_IMG + "/0.jpg";
                String path2 = AppConfig.MAIN_MENU_IMG + "/1.jpg";
                String path3 = AppConfig.MAIN_MENU_IMG + "/2.jpg";
                String path4 = AppConfig.MAIN_MENU_IMG + "/3.jpg";
                if (accountinfo != null) {
                    path1 = AppConfig.MAIN_MENU_IMG + "/" + accountinfo.getUid() + "0.jpg";
                    path2 = AppConfig.MAIN_MENU_IMG + "/" + accountinfo.getUid() + "1.jpg";
                    path3 = AppConfig.MAIN_MENU_IMG + "/" + accountinfo.getUid() + "2.jpg";
                    path4 = AppConfig.MAIN_MENU_IMG + "/" + accountinfo.getUid() + "3.jpg";
                }
                // An existing cache file is loaded from disk with corner radius 8. Otherwise
                // loadMenuImage fetches the URL and writes the result to this path, so the next
                // header build finds the file. The same check repeats for tiles 2 to 4.
                if (new File(path1).exists()) {
                    GlideUtils.loadcircleImage(table_icon_1,
                            "file:///" + path1, 8);
                } else {
                    loadMenuImage(menus.get(0)
                            .getIco(), table_icon_1, path1);
                }
                if (new File(path2).exists()) {
                    GlideUtils.loadcircleImage(table_icon_2,
                            "file:///" + path2, 8);
                } else {
                    loadMenuImage(menus.get(1)
                            .getIco(), table_icon_2, path2);
                }
                if (new File(path3).exists()) {
                    GlideUtils.loadcircleImage(table_icon_3,
                            "file:///" + path3, 8);
                } else {
                    loadMenuImage(menus.get(2)
                            .getIco(), table_icon_3, path3);
                }
                if (new File(path4).exists()) {
                    GlideUtils.loadcircleImage(table_icon_4,
                            "file:///" + path4, 8);
                } else {
                    loadMenuImage(menus.get(3)
                            .getIco(), table_icon_4, path4);
                }
            } else {
                // readBitMap decodes the default icon once, and the same Bitmap goes into all four
                // views; that is why onDestroy recycles the field only once.
                bitmap = GlideUtils.readBitMap(R.drawable.home_listicon_read);
                table_icon_1.setImageBitmap(bitmap);
                table_icon_2.setImageBitmap(bitmap);
                table_icon_3.setImageBitmap(bitmap);
                table_icon_4.setImageBitmap(bitmap);
            }
            // Each listener captures this final reference and a fixed index from 0 to 3;
            // openHomeListMenu checks the index again at tap time.
            final List<CustomBean> finalCustomMemus = menus;
            listtable_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHomeListMenu(finalCustomMemus, 0);
                }
            });
            listtable_2
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHomeListMenu(finalCustomMemus, 1);
                        }
                    });
            listtable_3
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHomeListMenu(finalCustomMemus, 2);
                        }
                    });
            listtable_4
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHomeListMenu(finalCustomMemus, 3);
                        }
                    });
        }

        // The reward banner needs a stored reward row with a non-empty title. Its image is loaded
        // by Universal Image Loader with the home list options, and tapping it opens the reward
        // URL in CommonBrowser.
        if ((reward != null &&  reward.getTitle() != null && !reward.getTitle().equals(""))){
            messageLv
                    .addHeaderView(topView_Custom_Reward);
            reward_title.setText(reward.getTitle() == null ? "开心领红包" : reward.getTitle());
            ImageLoader.getInstance().displayImage(reward.getImg(), reward_icon,
                    ImageLoadOptions.getHomeListOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                        }
                    });
            // Counts the banner for the header-position arithmetic used by onItemClick and
            // onItemLongClick.
            headviewCount++;
            final CustomBean finalReward = reward;
            topView_Custom_Reward
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            if (finalReward != null) {
                                bundle.putString("url", AppUtils
                                        .replaceUnifiedUrl(finalReward.getUrl()));
                                bundle.putString("name", finalReward.getTitle());
                                startAnimActivity(CommonBrowser.class, bundle);
                            }
                        }
                    });
        }

        // The spacer header is added when at least one of the menu and reward headers was added.
        // headviewCount therefore ends at 0 with neither, 2 with one of them and 3 with both.
        if ((reward != null &&  reward.getTitle() != null && !reward.getTitle().equals(""))
                || (menus != null && menus.size() == 4)) {
            messageLv
                    .addHeaderView(topView_Custom_Message);
            headviewCount++;
        }

        // The adapter is set only after every header has been added; initRecentData then swaps in
        // a new adapter over the database rows.
        messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), mdata);
        if (null != messageLv) {
            messageLv.setAdapter(messageRecentAdapter);
        }

        initRecentData();

    }

    /**
     * Downloads a tile icon with Glide, rounded with radius 8 and showing a placeholder while
     * loading. On failure it retries through GlideUtils.loadcircleImage with the same URL. On
     * success it converts the drawable to a Bitmap, saves it to path at quality 90 for
     * initMenuList's cache check, and recycles that copy. Both listener methods return false, so
     * Glide still applies its own result or error drawable to table_icon.
     */
    public void loadMenuImage(final String ico, final ImageView table_icon, final String path) {
        Glide.with(AppContext.getInstance())
                .load(ico)
                .transform(new GlideRoundTransform(AppContext.getInstance(), 8))
                .placeholder(R.drawable.common_circle_bg).crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        GlideUtils.loadcircleImage(table_icon, ico, 8);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (glideDrawable != null) {
                            Bitmap bitmap = BitmapUtil.drawableToBitmap(glideDrawable);
                            BitmapUtil.saveImageByPath(bitmap, path, 90);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }

                        }
                        return false;
                    }
                }).error(R.drawable.common_defalut_photo_loading)
                .into(table_icon);
    }

    // 初始化消息列表
    private void initXListView() {
        // Pull-up loading is turned off, which is why onLoadMore is empty; refresh gestures go to
        // onRefresh through the listener set here.
        messageLv.setPullLoadEnable(false);
        messageLv.setPullRefreshEnable(true);
        // 刷新监听器
        messageLv.setXListViewListener(this);

        // Shows the refreshing state at once; it ends when a getNewMessage answer or
        // handleMessage(MessageNews) calls stopRefresh.
        messageLv.pullRefreshing();
        messageLv.setDividerHeight(0);

        // Re-reads the rows through initMsgData, which also deletes a stored force-update row and
        // drops chats that do not match the account's relationship.
        initOrRefresh();
    }

    // 长按删除
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
                                   long arg3) {
        // Only data rows open the delete dialog, because positions up to headviewCount are
        // headers. Returning true consumes the long press, so no click follows it.
        if (position >= headviewCount + 1) {
            MessageRecent messageRecent = (MessageRecent) messageRecentAdapter
                    .getItem(position - headviewCount - 1);
            showDialog(messageRecent.getName(), "确定", "删除会话", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // 删除操作
                    deleteRecent(messageRecent);
                }
            });
        }
        return true;
    }


    /**
     * Removes the row from the adapter's list and redraws before deleting it from the database. A
     * DbException is only printed, so in that case the row stays stored and comes back on the next
     * reload.
     */
    private void deleteRecent(MessageRecent recent) {
        messageRecentAdapter.getList().remove(recent);
        messageRecentAdapter.notifyDataSetChanged();
        try {
            DbHelper.getDB(getActivity()).delete(recent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 点击跳转
    @Override
    public void onItemClick(AdapterView<?> arg0, final View view, int position,
                            long arg3) {
        // Skips the row at position headviewCount. A first tap goes through, its time is recorded
        // and handler message 3 clears the counter 1000 ms later; a second tap inside that window
        // is swallowed. For example, taps at 0 ms and 400 ms open one screen, while a tap at 1500
        // ms opens again because the counter was already reset.
        if (position != headviewCount) {
        Session session = Session.getSession();
            count++;
            if (count == 1) {
                firClick = System.currentTimeMillis();
                // 规定时单位时间内
                mhandler.sendEmptyMessageDelayed(3, 1000);
            } else if (count == 2) {
                count = 0;
                long secClick = System.currentTimeMillis();
                UtilsLog.i("HomeFragement", "相差时间 : " + (secClick - firClick));
                if (secClick - firClick < 1000) {
                    // 进行双击效果相应
                    firClick = 0;
                    return;
                }
                firClick = 0;
            } else {
                count = 0;
            }
            // Both bounds are checked because a tap on a header other than the skipped one gives a
            // negative index, and mdata may have been replaced since the row was drawn.
            if (mdata.size() > 0) {// 过滤
                if (mdata.size() > position - headviewCount - 1 && position - headviewCount - 1 >= 0) {
                    final MessageRecent message = mdata.get(position - headviewCount - 1);
                    // Opening a row clears its unread count. Only the newcount column is written
                    // back, and the badge in the tapped row view is hidden directly, without
                    // redrawing the list.
                    message.setNewcount(0);
                    try {
                        DbHelper.getDB(getActivity()).update(message, "newcount");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    ((TextView) view.findViewById(R.id.tv_message_num)).setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    // 点击到公众号消息
                    if (message.getAction() == 1) {
                        // Action 1 is a public-account row. Session keys fromId, typeid and state
                        // are set for PublicAccountMessageList, and the bundle carries fromId.
                        // When a PublicAccount with this publicid is stored, an intent_title taken
                        // from the tapped row is also passed, using its name when non-empty and
                        // its title otherwise.
                        PublicAccount account = null;
                        try {
                            account = DbHelper.getDB(AppContext.getInstance()).findFirst(PublicAccount.class, WhereBuilder.b("publicid", "=", message.getFromId()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (account != null) {
                            String intent_title = "";
                            if (mdata != null && mdata.size() > (position - headviewCount - 1)) {
                                // 开始进行跳转
                                MessageRecent msgrecent = mdata.get(position - headviewCount - 1);

                                if (msgrecent.getAction() == 0 && !msgrecent.getHxfrom().equals("0")) {
                                    // action为0是普通聊天消息
                                    intent_title = HuanxinController.getRelationNameByRecent(msgrecent);
                                } else if (null != msgrecent.getName() && msgrecent.getName().length() != 0) {
                                    intent_title = msgrecent.getName();
                                } else {
                                    intent_title = msgrecent.getTitle();
                                }
                            }

                            session.put("fromId", "" + message.getFromId());
                            session.put("typeid", message.getTypeid() == -1 ? -1
                                    : message.getTypeid());
                            session.put("state", "puacfragment_lookpuac");
                            bundle.putString("fromId", "" + message.getFromId());
                            bundle.putString("intent_title", intent_title);
                            startAnimActivity(PublicAccountMessageList.class, bundle);
                        } else {
                            // With no stored account row for this publicid, the same screen opens
                            // with the same session values but no intent_title.
                            session.put("fromId", "" + message.getFromId());
                            session.put("typeid", message.getTypeid() == -1 ? -1
                                    : message.getTypeid());
                            session.put("state", "puacfragment_lookpuac");
                            bundle.putString("fromId", "" + message.getFromId());
                            startAnimActivity(PublicAccountMessageList.class, bundle);
                        }
                    } else if (message.getAction() == 2) {
                        // 点击friend请求 过来friend请求页面
                        startAnimActivity(ContactsFriendRequestActivity.class);
                    } else if (message.getAction() == 7) {
                        // 7发通知
                        if (message.getUrl() != null && !message.getUrl().equals("") && message.getUrl().contains("http")) {
                            // Action 7 opens the notice URL in CommonBrowser only when it is
                            // non-empty and contains "http"; anything else is just logged.
                            Bundle taskbundle = new Bundle();
                            taskbundle.putString("url", AppUtils.replaceUnifiedUrl(message.getUrl()));
                            taskbundle.putString("name", "通知");
                            startAnimActivity(CommonBrowser.class, taskbundle);
                        } else {
                            UtilsLog.i(TAG, "into action notice fail");
                        }
                    } else if (message.getAction() == 10 ||
                            message.getAction() == 11) {
                        // Actions 10 and 11 open Invite_select_Activity and pass the action as
                        // intent_action.
                        Bundle guideBundle = new Bundle();
                        guideBundle.putInt("intent_action", message.getAction());
                        startAnimActivity(Invite_select_Activity.class, guideBundle);
                    } else if (message.getAction() >= 50) {
                        // For actions of 50 and above: 77 opens the profile screen, a URL
                        // containing api=1 opens the photo viewer, and any other URL goes to
                        // CommonBrowser, titled with the message title.
                        if (message.getAction() == 77) {
                            Intent intent = new Intent(getActivity(), MeInfoActivity.class);
                            startActivity(intent);
                        } else if (message.getUrl() != null && message.getUrl().contains("api=1")) {
                            // openType = "0"大图，"1"小图
                            String openType = "";
                            // replace = "1"：这个接口是替换头像，"0"不是替换头像
                            String replace = "";
                            // openType takes the URL's mode= value only when it is "0" or "1"; a
                            // missing value, or one such as "2", gives "0". The replace= value is
                            // passed through as found, or empty when absent.
                            if (!StringUtils.getValue(message.getUrl(), "mode=").equals("") &&
                                    (StringUtils.getValue(message.getUrl(), "mode=").equals("0") ||
                                            StringUtils.getValue(message.getUrl(), "mode=").equals("1"))) {
                                openType = StringUtils.getValue(message.getUrl(), "mode=");
                            } else {
                                openType = "0";
                            }

                            if (!StringUtils.getValue(message.getUrl(), "replace=").equals("")) {
                                replace = StringUtils.getValue(message.getUrl(), "replace=");
                            } else {
                                replace = "";
                            }
                            Intent showPhotoIntent = new Intent(getActivity(), PhotoShowGeneralActivity.class);
                            showPhotoIntent.putExtra("openType", openType + "");
                            // The viewer receives the URL with its {result} placeholder replaced
                            // by 1.
                            showPhotoIntent.putExtra("api", message.getUrl().replace("{result}", "1"));
                            showPhotoIntent.putExtra("replace", replace);
                            startActivity(showPhotoIntent);
                        } else {
                            // 公众号的消息（作业之类的都是这个）
                            Bundle taskbundle = new Bundle();
                            taskbundle.putString("url", AppUtils.replaceUnifiedUrl(message.getUrl()));
                            taskbundle.putString("name", message.getTitle());
                            startAnimActivity(CommonBrowser.class, taskbundle);
                        }
                    }

                }
            }

        }

    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // A pull gesture only asks for new messages; the spinner stops in getNewMessage's
        // callback. If getNewFlag is already 1 the call returns at once, and the spinner stops
        // when the running request answers.
        try {
            UtilsLog.i("HomeFragement", "onRefresh - begin to getNewMessage");
            getNewMessage();
        } catch (NullPointerException e) {
            e.printStackTrace();
            UtilsLog.i("HomeFragement", "onRefresh - NullPointerException");
        }

    }

    // 上拉加载
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        UtilsLog.i(TAG, "into onHiddenChanged");
    }

    /**
     * Reads every MessageRecent row addressed to the current uid, ordered by date with the
     * Selector's descending flag set, and installs a fresh adapter over it. Unlike initMsgData, it
     * adds no rows with action above 70 and does not filter chats by relationship. A DbException
     * keeps the previous mdata and adapter.
     */
    private void initRecentData() {
        try {
            mdata = DbHelper
                    .getDB(getActivity())
                    .findAll(Selector
                            .from(MessageRecent.class)
                            .where(WhereBuilder.b("toId", "="
                                    , AppContext.getInstance().getAccountInfo().getUid()))
                            .orderBy("date", true));
            if (mdata == null) {
                mdata = new ArrayList<MessageRecent>();
            }
            messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), mdata);
            if (null != messageLv) {
                messageLv.setAdapter(messageRecentAdapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list shown after a server merge or a refresh. It first deletes the first stored
     * row with action 49, so a force-update notice is removed before listing. It then selects rows
     * addressed to the current uid, plus any row with action above 70, ordered newest first by
     * date. For role 2 it drops chats that do not match the account's relationship. The result
     * becomes mdata and is returned, with an empty list in place of null.
     */
    private List<MessageRecent> initMsgData() {

        UtilsLog.i("HomeFragement", "initMsgData - start");
        List<MessageRecent> list = new ArrayList<MessageRecent>();
        List<MessageRecent> mismatchedChats = new ArrayList<MessageRecent>();
        try {
            // tableIsExist keeps the lookup from running before the MessageRecent table has been
            // created.
            if (DbHelper.getDB(AppContext.getInstance()).tableIsExist(MessageRecent.class)) {
                MessageRecent messageRecent = DbHelper.getDB(AppContext.getInstance()).findFirst(MessageRecent.class, WhereBuilder
                        .b("action", "=", 49));
                if (null != messageRecent) {
                    DbHelper.getDB(AppContext.getInstance()).delete(
                            messageRecent);
                    UtilsLog.i("HomeFragement", "initMsgData - delete force update message");
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
            UtilsLog.i("HomeFragement", "initMsgData - find or delete force update message DbException");
        }

        try {
            accountinfo = AppServer.getInstance().getAccountInfo();
            // Only role 2 accounts get the relationship filter below; both branches run the same
            // query.
            if (accountinfo.getRole() == 2) {
                list = DbHelper
                        .getDB(getActivity())
                        .findAll(
                                Selector.from(MessageRecent.class)
                                        .where(WhereBuilder
                                                .b("toId", "=",
                                                        AppServer
                                                                .getInstance()
                                                                .getAccountInfo()
                                                                .getUid()))
                                        .or("action", ">", 70)
                                        .orderBy("date", true));
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // 聊天消息与当前身份不符的不显示
                        if (list.get(i).getAction() == 0) {
                            // The last character of hxto is compared with the account's
                            // relationship: hxto "ab3" is kept for relationship 3 and dropped for
                            // relationship 1. Values shorter than two characters are skipped and
                            // stay in the list.
                            String hxId = list.get(i).getHxto();
                            // An hxto shorter than two characters is skipped.
                            if (hxId.length() < 2) {
                                continue;
                            }
                            String relation = hxId.substring(
                                    hxId.length() - 1, hxId.length());
                            if (!relation.equals("" + accountinfo.getRelationship())) {
                                mismatchedChats.add(list.get(i));
                                UtilsLog.i("HomeFragement", "initMsgData - this message is mismatch role, message title : " + list.get(i).getTitle());
                            }
                        }
                    }
                }
            } else {
                list = DbHelper
                        .getDB(getActivity())
                        .findAll(
                                Selector.from(MessageRecent.class)
                                        .where(WhereBuilder
                                                .b("toId", "=",
                                                        AppServer
                                                                .getInstance()
                                                                .getAccountInfo()
                                                                .getUid()))
                                        .or("action", ">", 70)
                                        .orderBy("date", true));
            }
            if (list != null) {
                // Rows are removed after the loop so the indexed walk above is not disturbed while
                // it runs.
                list.removeAll(mismatchedChats);
            } else {
                list = new ArrayList<MessageRecent>();
            }
            // mdata now points at the new list, so onItemClick indexes the same rows the adapter
            // will show. When an exception is thrown before this, the assignment is skipped and
            // whatever list exists is returned.
            mdata = list;
        } catch (Exception e) {
            e.printStackTrace();
            UtilsLog.e("HomeFragement", "initMsgData - happen Exception. message: " + e.getMessage() + ", cause: " + e.getCause());
            if (list == null) {
                list = new ArrayList<MessageRecent>();
            }
            return list;
        }
        UtilsLog.i("HomeFragement", "initMsgData is finish");
        return list;
    }

    /**
     * Merges one server batch into the database and redraws. A null batch only releases
     * getNewFlag. Friend chats are stored and acknowledged with status 0, and only the first
     * system message is handled, then acknowledged with status 2. Public-account messages are
     * filtered to known accounts and stored in a background task; after that the list is rebuilt,
     * the flag released and the messages acknowledged with status 1. With no public messages the
     * list is rebuilt at once. The refresh spinner is stopped on the UI thread at the end.
     */
    @SuppressWarnings("deprecation")
    public void handleMessage(MessageNews messageNew) {
        UtilsLog.i("HomeFragement", "handleMessage - start");
        AccountInfo info = AppServer.getInstance().getAccountInfo();
        final MessageDb mdb = new MessageDb();
        if (messageNew == null) {
            getNewFlag = 0;
        } else {
            final List<Chat> messageFriends = messageNew.getFriends();
            final List<MessagePublicAccount> messagePublicAccounts = messageNew.getPublics();
            final List<MessageSystems> messageSystemses = messageNew.getSystems();
            if(messageFriends != null && messageFriends.size() > 0){
                mdb.updateNewsFriends(messageFriends);
            }
            if (messageFriends != null) {
                // Pmids are joined with commas and the trailing comma is cut off, so pmids 5 and 9
                // become "5,9"; the size check keeps an empty string from reaching substring with
                // an end of -1.
                StringBuffer chatPmid = new StringBuffer();
                for (Chat chat : messageFriends) {
                    chatPmid.append(chat.getPmid() + ",");
                }
                if (messageFriends != null && messageFriends.size() > 0) {
                    String newchatPmid = chatPmid.toString()
                            .substring(0, chatPmid.toString().length() - 1);
                    AppServer.getInstance().updateMessageStatus(newchatPmid,
                            info.getUid(), 0, info.getRelationship(),
                            new OnAppRequestListener() {
                                @Override
                                public void onAppRequest(int code, String message,
                                                         Object obj) {
                                }
                            });
                }
            }

            UtilsLog.i("HomeFragement", "handleMessage - 聊天消息OK");
            //系统消息，只处理第一条
            if (null != messageSystemses && messageSystemses.size() != 0) {
                // Only index 0 is read, even when several system messages arrive. Action 49 posts
                // handler message 4 for the force-update dialog and is not stored; any other
                // action is stored under that action. The message is acknowledged with status 2 in
                // both cases.
                int i = 0;
                MessageSystems systemMessage = messageSystemses.get(i);
                //check MessageSystemForceUpdate
                if (systemMessage.getAction() == 49) {
                    // 需要强制升级
                    mhandler.sendEmptyMessage(4);
                } else {
                    mdb.addNewSystemMessage(messageSystemses.get(i), messageSystemses.get(i).getAction());
                }

                AppServer.getInstance().updateMessageStatus(messageSystemses.get(i).getPmid(), info.getUid(), 2,
                        info.getRelationship(),
                        new OnAppRequestListener() {
                            @Override
                            public void onAppRequest(int code, String message, Object obj) {

                            }
                        });
            }
            UtilsLog.i("HomeFragement", "handleMessage - 系统消息OK");

            //公众号消息
            List<MessagePublicAccount> messageList = new ArrayList<MessagePublicAccount>();
            if (null != messagePublicAccounts && messagePublicAccounts.size() > 0) {
                //clear the other account public message

                List<Integer> account_ids = new ArrayList<Integer>();
                try {
                    // An account counts as known when its subscription is 1 or its publicid is 16,
                    // 17 or 18; these ids drive both the cleanup of stored messages and the filter
                    // on incoming ones.
                    List<PublicAccount> accounts = DbHelper.getDB(AppContext.getInstance()).findAll(PublicAccount.class);
                    if (accounts != null) {
                        for (PublicAccount account : accounts) {
                            if ((account.getSubscription() == 1) ||
                                    account.getPublicid() == 16 || account.getPublicid() == 17
                                    || account.getPublicid() == 18) {
                                account_ids.add(account.getPublicid());
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();

                }

                List<MessagePublicAccount> messagepublics = null;
                try {
                    // Stored public messages whose publicid is not among the known ids, and is not
                    // 16, 17 or 18, are deleted. A DbException stops the cleanup where it happens
                    // and is only logged.
                    messagepublics = DbHelper.getDB(AppContext.getInstance()).findAll(MessagePublicAccount.class);
                    if (messagepublics != null) {
                        for (MessagePublicAccount messagepub : messagepublics) {
                            // 不属于本地已订阅公众号的消息删除
                            if (!account_ids.contains(messagepub.getPublicid()) &&
                                    messagepub.getPublicid() != 16 &&
                                    messagepub.getPublicid() != 17 &&
                                    messagepub.getPublicid() != 18) {
                                DbHelper.getDB(AppContext.getInstance()).delete(
                                        messagepub);
                                UtilsLog.i("HomeFragement", "删除未订阅消息: title : " + messagepub.getTitle() + " publicid: " + messagepub.getPublicid());
                            }
                        }
                    }
                } catch (DbException e1) {

                    UtilsLog.i("HomeFragement", "PublicAccount is not exist the messagePublicAccount, delete it but fail: DbException");
                    e1.printStackTrace();
                }

                UtilsLog.i("HomeFragement", "handleMessage - 删除未订阅消息OK");

                for (int i = 0; i < messagePublicAccounts.size(); i++) {
                    // With no known account the loop stops on its first pass and records
                    // isAccountNull in shared preferences, so messageList stays empty.
                    if (account_ids.size() == 0) {
                        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setBoolean("isAccountNull", true);
                        break;
                    }
                    // Incoming messages from known accounts are kept, and the rest are logged and
                    // dropped. A kept message with a positive typeid takes its name and avatar
                    // from the matching Msgtypes row, with the name falling back to the built-in
                    // default when typename is null. Every kept message gets toId set to the
                    // current uid before it is stored.
                    if (account_ids.contains(messagePublicAccounts.get(i).getPublicid()) ||
                            messagePublicAccounts.get(i).getPublicid() == 16 ||
                            messagePublicAccounts.get(i).getPublicid() == 17 ||
                            messagePublicAccounts.get(i).getPublicid() == 18) {
                        MessagePublicAccount pa = messagePublicAccounts.get(i);
                        if (pa.getTypeid() > 0) {
                            try {
                                Msgtypes type = DbHelper.getDB(AppContext.getInstance()).findFirst(Msgtypes.class,
                                        WhereBuilder.b("publicid", "=", pa
                                                .getPublicid())
                                                .and("typeid", "=",
                                                        pa.getTypeid()));
                                if (type != null) {
                                    pa.setName(null == type.getTypename() ? "幼儿园"
                                            : type.getTypename());
                                    pa.setAvatar(type.getAvatar() + "");
                                } else {
                                    UtilsLog.i("HomeFragement", "msgtypes is null, setName default value");
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        pa.setToId(info.getUid());
                        messageList.add(pa);
                    } else {
                        UtilsLog.i("HomeFragement", "公众号没有的消息: title : " + messagePublicAccounts.get(i).getTitle() + " publicid: " + messagePublicAccounts.get(i).getPublicid());
                    }
                }
                UtilsLog.i("HomeFragement", "handleMessage - 过滤公众号消息OK");

                final MessageDb finalmdb = mdb;
                final List<MessagePublicAccount> finalmessageList = messageList;
                final List<MessagePublicAccount> finalmessagePublicAccounts = messagePublicAccounts;
                if (null != messageList) {
                    UtilsLog.i("HomeFragement", "get finalmdb： " + messageList.size());
                }
                // The database write runs in doInBackground. onPostExecute comes after it: it
                // rebuilds the list with initMsgData, installs a new adapter and releases
                // getNewFlag, then acknowledges every incoming public message, kept or dropped,
                // with status 1.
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
                        messageRecentAdapter = new MessageRecentAdapter(
                                AppContext.getInstance(), datalist);
                        messageLv.setAdapter(messageRecentAdapter);
                        getNewFlag = 0;
                        if (finalmessagePublicAccounts == null || finalmessagePublicAccounts.size() == 0) {
                            return;
                        }
                        // Uses the same comma join as for chats: pmids 12 and 15 become "12,15".
                        StringBuffer publicAccountPmid = new StringBuffer();
                        AccountInfo intoinfo = AppServer.getInstance()
                                .getAccountInfo();
                        for (MessagePublicAccount pa : finalmessagePublicAccounts) {
                            publicAccountPmid.append(pa.getPmid() + ",");
                        }
                        String newpapmid = publicAccountPmid.toString()
                                .substring(0, publicAccountPmid.toString().length() - 1);
                        AppServer.getInstance().updateMessageStatus(newpapmid,
                                intoinfo.getUid(), 1,
                                intoinfo.getRelationship(),
                                new OnAppRequestListener() {
                                    @Override
                                    public void onAppRequest(int code,
                                                             String message, Object obj) {
                                        UtilsLog.i("HomeFragement", "updateMessageStatus ok");
                                    }
                                });
                    }
                }
                        ;
                task.execute();


            } else {
                // With no public messages, the list is rebuilt synchronously and the flag is
                // released here, not in a task.
                UtilsLog.i("HomeFragement", "messagePublicAccounts is empty REFRSH_VIEW ");
                List<MessageRecent> datalist = initMsgData();
                messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), datalist);
                messageLv.setAdapter(messageRecentAdapter);
                getNewFlag = 0;
            }
            UtilsLog.i("HomeFragement", "公众号消息OK ");


            UtilsLog.i("HomeFragement", "handleMessage ok begin to refresh ");
            // The pull-to-refresh spinner stops here too, after the messages are in.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    messageLv.stopRefresh();
                }
            });
        }
    }


    /**
     * Starts one server fetch when the uid is non-zero and getNewFlag is 0, setting the flag first
     * so later calls log a duplicate and return. The callback stops the spinner and sends a batch
     * with entries in friends, publics or systems to handleMessage. An empty batch or a non-zero
     * code falls back to ParentGetMessage, while a null object with code 0 only releases the flag.
     * A uid of 0 leaves the flag unchanged.
     */
    public void getNewMessage() {
        UtilsLog.i("HomeFragement", "getNewMessage - start");
        // The relationship comes from the accountinfo field read in onCreateView, while the uid is
        // read fresh from AppServer.
        int relationship = accountinfo.getRelationship();
        UtilsLog.i("HomeFragement", "getNewMessage - relationship is: " + relationship);
        if (AppServer.getInstance().getAccountInfo().getUid() != 0) {
            if (getNewFlag == 0) {
                getNewFlag = 1;
                AppServer
                        .getInstance()
                        .getNewMessage(
                                AppServer.getInstance().getAccountInfo()
                                        .getUid(), relationship,
                                new OnAppRequestListener() {
                                    @Override
                                    public void onAppRequest(int code,
                                                             String message, Object obj) {
                                        UtilsLog.i("HomeFragement", "getNewMessage - call back");
                                        // Every answer ends the pull-refresh state.
                                        messageLv.stopRefresh();
                                        if (code == 0) {
                                            UtilsLog.i("HomeFragement", "getNewMessage - success");
                                            MessageNews messageNew = (MessageNews) obj;
                                            // The null check comes first, so the size checks below
                                            // never run on a null batch.
                                            if ((obj == null && messageNew == null)){
                                                getNewFlag = 0;
                                            }else if(((messageNew.getFriends() != null && messageNew
                                                    .getFriends().size() != 0)
                                                    || (messageNew.getPublics() != null && messageNew
                                                    .getPublics().size() != 0) || (messageNew
                                                    .getSystems() != null && messageNew
                                                    .getSystems().size() != 0))){
                                                UtilsLog.i("HomeFragement", "getNewMessage - size:"
                                                        + (messageNew.getPublics() == null ? 0 : messageNew.getPublics().size()));
                                                handleMessage(messageNew);
                                            }else {
                                                ParentGetMessage();
                                            }
                                        }else {
                                            ParentGetMessage();
                                        }
                                    }
                                });
            } else {
                UtilsLog.i("HomeFragement", "getNewMessage - 重复了");
            }
        }

    }


    /**
     * @throws NullPointerException
     * @Description: 从本地公众号消息刷新列表，本地没有时再拉取会话消息
     */
    private void ParentGetMessage() throws NullPointerException {
        // Decision order: stored recent public-account rows exist, so stop. Otherwise, stored
        // public-account messages exist, so enrich them, store them and refresh. Otherwise, known
        // public accounts exist, so fetch conversations from the server. Otherwise there is
        // nothing to do. All but the server fetch release getNewFlag.
        UtilsLog.i("HomeFragement", "TeacherGetMessage is start");
        // publicAccountRecentList holds this uid's MessageRecent rows with action 1.
        // publicAccountMessageList holds stored MessagePublicAccount rows with action 1 for any
        // recipient, and it is only used when the first list is empty.
        try {
            MessageDb db = new MessageDb();
            List<MessageRecent> publicAccountRecentList = DbHelper
                    .getDB(AppContext.getInstance()).findAll(
                            MessageRecent.class,
                            WhereBuilder.b("action", "=",
                                    1).and("toId",
                                    "=", accountinfo.getUid()));

            List<MessagePublicAccount> publicAccountMessageList = DbHelper
                    .getDB(AppContext.getInstance()).findAll(
                            MessagePublicAccount.class,
                            WhereBuilder.b("action", "=",
                                    1));

            if (null == publicAccountRecentList || publicAccountRecentList.size() == 0) {
                // 不存在
                if (null == publicAccountMessageList || publicAccountMessageList.size() == 0) {
                    // 公众号合集,看是否为0
                    List<PublicAccount> publicAccountList = new ArrayList<>();
                    publicAccountList = DbHelper
                            .getDB(AppContext.getInstance()).findAll(
                                    PublicAccount.class);

                    // getRecentMessage leaves getNewFlag at 1; its callback, or
                    // handleMessage(MessageNews), releases it.
                    if (null == publicAccountList || publicAccountList.size() == 0) {
                        //不存在, 没有新的消息
                        getNewFlag = 0;
                    } else {
                        // 存在PublicAccount
                        getRecentMessage();
                    }
                } else {
                    // 存在MessagePublicAccount
                    for (int i = 0; i < publicAccountMessageList.size(); i++) {
                        // Each stored public message gets the same name, avatar and toId
                        // enrichment as in handleMessage(MessageNews); the whole list is then
                        // written back in one call and the list refreshed.
                        MessagePublicAccount pa = publicAccountMessageList.get(i);
                        if (pa.getTypeid() > 0) {
                            try {
                                Msgtypes type = DbHelper
                                        .getDB(AppContext.getInstance())
                                        .findFirst(
                                                Msgtypes.class,
                                                WhereBuilder
                                                        .b("publicid", "=",
                                                                pa.getPublicid())
                                                        .and("typeid", "=",
                                                                pa.getTypeid()));
                                if (type != null) {
                                    pa.setName(null == type.getTypename() ? "幼儿园"
                                            : type.getTypename());
                                    pa.setAvatar(type.getAvatar() + "");
                                }

                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        pa.setToId(accountinfo.getUid());
                        publicAccountMessageList.set(i, pa);
                    }

                    db.updateNewsPublicAccounts(publicAccountMessageList);

                    refresh();
                    getNewFlag = 0;

                }
            } else {

                // 存在 MessageRecent
                getNewFlag = 0;
            }


        } catch (DbException e) {
            // A DbException anywhere in this method releases the flag, so later refreshes can
            // fetch again.
            getNewFlag = 0;
            e.printStackTrace();
        }
        UtilsLog.i("HomeFragement", "TeacherGetMessage is finish");
    }

    /**
     * Asks the server for conversation messages for the current uid and relationship. A success
     * that carries an object goes through handleMessage(MessageNews); a null object or a non-zero
     * code only releases getNewFlag.
     */
    private void getRecentMessage() {
        UtilsLog.i("HomeFragement", "getRecentMessage - start");
        AppServer.getInstance().getConversationMessages(accountinfo.getUid(),
                accountinfo.getRelationship(),
                new OnAppRequestListener() {

                    @Override
                    public void onAppRequest(int code, String message,
                                             Object obj) {
                        if (code == 0) {
                            UtilsLog.i("HomeFragement", "getRecentMessage - success");
                            MessageNews messageNew = (MessageNews) obj;
                            if (obj == null || messageNew == null) {
                                getNewFlag = 0;
                                return;
                            }
                            // The qualified call reaches this fragment's MessageNews overload from
                            // inside the listener.
                            HomeFragement.this.handleMessage(messageNew);

                        } else {
                            getNewFlag = 0;
                        }
                    }
                });
    }

    // Recent form refresh 利用RECENT表将消息显示到位置上
    private void initOrRefresh() {
        // Called from initXListView, when the adapter from initMenuList already exists. An
        // existing adapter takes the list through setList; with no adapter, a new one is created
        // and set.
        List<MessageRecent> list = initMsgData();
        if (messageRecentAdapter != null) {
            // The existing adapter takes the freshly read list (now mdata), so taps index the
            // rows shown.
            if (list != null) {
                UtilsLog.i("HomeFragement", "initOrRefresh - setList");
                messageRecentAdapter.setList(list);
            }
        } else {
            if (list != null) {
                messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), list);
                messageLv.setAdapter(messageRecentAdapter);
            }

        }
    }

    /**
     * Posts a rebuild to the UI thread: initMsgData re-reads the rows, and an existing adapter
     * receives them through addData, while a new adapter is created when none exists. The catch
     * covers a detached fragment, where getActivity() returns null.
     */
    public void refresh() {
        UtilsLog.i("HomeFragement", "refresh - start");
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<MessageRecent> list = initMsgData();
                    if (list != null) {
                        UtilsLog.i("HomeFragement",
                                "list is not null, set list");
                        if (messageRecentAdapter != null) {
                            messageRecentAdapter.addData(list);
                        } else {
                            UtilsLog.i("HomeFragement", "list is null, new MessageRecentAdapter");
                            messageRecentAdapter = new MessageRecentAdapter(AppContext.getInstance(), list);
                            messageLv.setAdapter(messageRecentAdapter);
                        }

                    }
                }
            });
        } catch (Exception e) {
            UtilsLog.i("HomeFragement", "Exception, " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * @Title: showUpdateDialog
     * @Description: 提示打开浏览器下载更新应用
     */
    public void showUpdateDialog() {
        // Shows a dialog that neither the first press of the back key nor a touch outside
        // dismisses. Its button opens a download page in the browser and finishes the host
        // activity through AppManager.
        Dialog dialog = new Dialog(getActivity(),
                R.style.Dialog_ForceUpdate);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_force_upload, null);
        dialog.setContentView(view);

        Button force = (Button) view.findViewById(R.id.force_upload_bt);
        force.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://download.example/"));
                startActivity(intent);
                AppManager.getAppManager().finishActivity(
                        HomeFragement.this.getActivity());
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key's first press, with repeat count 0, keeps the dialog on
                // screen.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Chooses one of three states from ContactsService's static flags. If contacts are not loaded
     * and a load is running, a loading dialog appears; if they are not loaded and nothing runs,
     * the reload panel appears. Once loaded, the panel is hidden, rows are reloaded from the
     * database and a fetch starts.
     */
    private void showReloadView() {
        if (!ContactsService.isGetContact) {
            if (ContactsService.isDoGeting) {
                showCircleLoadingDialog("正在加载数据...");
            } else {
                cancelCircleLoadingDialog();
                reload_data_ll.setVisibility(View.VISIBLE);
            }
        } else {
            cancelCircleLoadingDialog();
            reload_data_ll.setVisibility(View.GONE);
            initRecentData();
            try {
                UtilsLog.i("HomeFragement", "showReloadView getNewMessage");
                getNewMessage();
            } catch (NullPointerException e) {
                e.printStackTrace();
                UtilsLog.i("HomeFragement", "getNewMessage, TeacherGetMessage NullPointerException");
            }
        }

    }

    /**
     * Opens WizardActivity with the row serialized under message. The fromdId extra is set only
     * for 11, 12, 13, 16, 17 and 18; any other id opens the activity without it.
     */
    public void showWhatPage(int fromId, MessageRecent message) {
        Intent intent = new Intent(getActivity(), WizardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        switch (fromId) {
            case 11:
                intent.putExtra("fromdId", 11);
                break;
            case 12:
                intent.putExtra("fromdId", 12);
                break;
            case 13:
                intent.putExtra("fromdId", 13);
                break;
            case 16:
                intent.putExtra("fromdId", 16);
                break;
            case 17:
                intent.putExtra("fromdId", 17);
                break;
            case 18:
                intent.putExtra("fromdId", 18);
                break;

        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 相应AppEvent发送信息，避免调用此fragment的方法
    @Override
    public void onEventMainThread(AppEvent event) {
        // Maps AppEvent types to work on the main thread. Types 1, 2, 4, 6, 16 and 17 rebuild the
        // list through refresh, and 6 also closes the loading dialog. Type 20 starts a server
        // fetch, 32 reruns showReloadView, and 33 sets a failure label on the reload button before
        // doing the same. Other types are ignored.
        if (event.getType() == 1) {
            // hanlder message and update recent
            UtilsLog.i(TAG, "onEventMainThread - PUSH_ADDFRIEND begin to refresh");
            refresh();
        } else if (event.getType() == 2) {
            UtilsLog.i(TAG, "onEventMainThread - PUSH_AGREEFRIEND begin to refresh");
            refresh();
        } else if (event.getType() == 16) {
            UtilsLog.i(TAG, "onEventMainThread - HOMEFRAGMENT_REFRESH_SYSTEMMESSAGE begin to refresh");
            refresh();
        } else if (event.getType() == 17) {
            UtilsLog.i(TAG, "onEventMainThread - HOMEFRAGMENT_REFRESH_GUIDE begin to refresh");
            refresh();
        } else if (event.getType() == 6) {
            UtilsLog.i(TAG, "onEventMainThread - HOMEFRAGMENT_REFRESH_NOTICE begin to refresh");
            cancelCircleLoadingDialog();
            refresh();
        } else if (event.getType() == 4) {
            UtilsLog.i(TAG, "onEventMainThread - HOMEFRAGMENT_REFRESH_CHAT begin to refresh");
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
        }
    }

    /**
     * Posts an AppEvent of the given type on the default EventBus, the same bus this fragment
     * registers with in onActivityCreated.
     */
    public void postEvent(int type) {
        EventBus.getDefault().post(new AppEvent(type));
        UtilsLog.i(TAG, "postEvent begin to post " + type);
    }


    /**
     * An inner class, so it can reach the fragment's banner views. Each connectivity broadcast
     * hides netCheckRL when an active network is available; otherwise it shows the banner with the
     * offline text.
     */
    public class NetWorkStateReceive extends BroadcastReceiver {

        private ConnectivityManager connectivityManager;
        private NetworkInfo info;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    netCheckRL.setVisibility(View.GONE);
                } else {
                    netCheckRL.setVisibility(View.VISIBLE);
                    netCheckTv.setText("网络不可用，请检查您的网络设置。");
                }
            }

        }
    }

}
