/*
 * Hosts the app's four main tabs (home, square, subscriptions, me) in one fragment container and
 * switches them with the bottom buttons through onTabSelect and the back key. Tabs are tracked by
 * type codes 1 to 4, shared by index, currentTabIndex, getButtonByType and getFragmentByType,
 * while the static mTabs and fragments arrays hold the same tabs at positions 0 to 3. Push
 * messages and EventBus events refresh the home fragment and toggle the recent-tips dot, and
 * activity results from the video editor and the barcode scanner are handled here. On create the
 * activity either signs out a stale session and goes to login, or injects its views and then
 * builds its tabs and fragments.
 */
package com.valvivo.loveread;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.editor.EditorResult;
import com.google.common.io.Files;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.activity.ClassCircleActivity;
import com.valvivo.loveread.activity.LoginActivity;
import com.valvivo.loveread.activity.SplashActivity;
import com.valvivo.loveread.activity.WizardActivity;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.fragment.AtsHomeFragement;
import com.valvivo.loveread.fragment.MeFragement;
import com.valvivo.loveread.fragment.PuacFragment;
import com.valvivo.loveread.fragment.ServiceFragement;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.receive.PushReceiver;
import com.valvivo.loveread.square.activity.CreatePostActivity;
import com.valvivo.loveread.square.fragment.SquareFragment;
import com.valvivo.loveread.square.util.WebViewUtil;
import com.valvivo.loveread.square.viewmodel.SquareViewModel;
import com.valvivo.loveread.util.AudioPlayUtil;
import com.valvivo.loveread.util.FileUtils;
import com.valvivo.loveread.util.MediaUtil;
import com.valvivo.loveread.util.ScreenSizeHolder;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.UtilsLog;
import com.valvivo.loveread.widget.PhotoDialog;
import com.valvivo.loveread.widget.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself with PushReceiver between onResume and onPause, so onMessage only arrives while
 * the activity is in the foreground.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        PushReceiver.EventHandler {

    private AppContext appcontext;
    private AccountInfo accountInfo;

    @ViewInject(R.id.btn_home)
    Button btn_home;
    @ViewInject(R.id.btn_service)
    Button btn_service;
    @ViewInject(R.id.btn_me)
    Button btn_me;
    @ViewInject(R.id.btn_square)
    Button btn_square;
    @ViewInject(R.id.btn_contact)
    Button btn_contact;

    @ViewInject(R.id.rl_home)
    RelativeLayout rl_home;

    @ViewInject(R.id.rl_service)
    RelativeLayout rl_service;

    @ViewInject(R.id.iv_recent_tips)
    ImageView iv_recent_tips;

    /**
     * Static, so the tab buttons outlive one activity instance; onResume rebuilds them only when
     * this is still null.
     */
    private static Button[] mTabs;

    /**
     * index is the tab type chosen by the latest click and currentTabIndex the type now shown;
     * both start at 1, the home tab, matching the fragment that initFragement shows.
     */
    private int index = 1;
    private int currentTabIndex = 1;
    Toast toast;
    /**
     * Set by the first back press on the home tab and cleared after three seconds by mHandler; a
     * second press while it is true exits the app.
     */
    private boolean isExit = false;

    private SlidingMenu mMenu;
    private String type = null;

    private AtsHomeFragement homeFragment;
    private ServiceFragement serviceFragment;
    private MeFragement meFragment;
    private PuacFragment puacFragment;
    private SquareFragment squareFragment;
    /**
     * Static and cleared in onDestroy; onResume calls initFragement again when it finds this null.
     */
    public static Fragment[] fragments;

    /**
     * Any message resets the exit flag; ToQuitTheApp sends one delayed by 3000 ms, which gives the
     * three-second window for a second back press.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Only messages with what 1 are acted on, which are the ones onMessage posts with the
            // push Message in obj.
            if (msg.what == 1) {
                com.valvivo.loveread.bean.Message message = (com.valvivo.loveread.bean.Message) msg.obj;
                switch (message.getAction()) {
                    case 3:
                        if (AppContext.getInstance().getAccountInfo().getUid() == message
                                .getToid()) {
                        }

                        break;
                    case 0:
                    case 1:
                    case 2:
                    default:
                        if (AppContext.getInstance().getAccountInfo().getUid() == message
                                .getToid()) {
                        }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsLog.i("MainActivity", "into oncreate");

        // Closes the splash, login and wizard screens so that back from here cannot return to
        // them.
        AppManager.getAppManager().finishActivity(SplashActivity.class);
        AppManager.getAppManager().finishActivity(LoginActivity.class);
        AppManager.getAppManager().finishActivity(WizardActivity.class);

        // 如果未被注册，则注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (SharedPreferencesHelper.getInstance(appcontext).getInt("update", 0) == 1) {
            showUpdateDialog();
        }
        accountInfo = AppServer.getInstance().getAccountInfo();
        // Push is started only for accounts whose sysop value is 0.
        if (accountInfo != null && accountInfo.getSysop() == 0) {
            PushManager.getInstance().initialize(this.getApplicationContext());
        }
        setContentView(R.layout.activity_main2);
        initScreenSize();
        appcontext = AppContext.getInstance();
        // An islogin value of 0, including a missing key, takes the sign-out path below instead of
        // building the UI.
        int login = SharedPreferencesHelper.getInstance(appcontext).getInt("islogin", 0);
        if (login == 0) {
            // 账号已在其他设备登录，注销后回到登录页
            AppServer.getInstance().loginout(AppServer.getInstance().getAccountInfo().getUid(),
                    AppServer.getInstance().getAccountInfo().getRelationship(), new OnAppRequestListener() {
                        @Override
                        public void onAppRequest(int code, String msg, Object extra) {
                            UtilsLog.i("MainActivity", "loginout complete, code is: " + code);
                        }
                    });
            showToast("你的账号已在其他设备上登录,请重新登录!");
            // NEW_TASK lets the login screen start in its own task, and finish then drops this
            // activity from the back stack.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            accountInfo = AppServer.getInstance().getAccountInfo();
            // Injection must run before initView, which reads the @ViewInject buttons and layouts.
            ViewUtils.inject(this);
            initView();
            initFragement();
            type = getIntent().getStringExtra("type");
        }

        checkSquare();
    }

    /**
     * 检查是否有广场新的动态
     */
    private void checkSquare() {
        // Square preferences are kept in a file per user, named from PREF_SQUARE_FILE plus the
        // uid, so two accounts on one device keep separate dates and tags.
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
        // With no saved value both dates fall back to 1970-1-1, so the first request covers
        // everything.
        String hotdate = helper.getString("hotdate", "1970-1-1");
        String timedate = helper.getString("timedate", "1970-1-1");
        UtilsLog.e("MainActivity", "local hotdate = " + hotdate + ", timedate = " + timedate);
        SquareViewModel.getInstance().postReddot(hotdate, timedate, new MySquareRedhotRequestListener(this));
    }

    /**
     * Holds the activity only through a WeakReference, so a pending square request does not keep a
     * finished activity in memory; when the referent is gone the result is dropped.
     */
    static class MySquareRedhotRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public MySquareRedhotRequestListener(Object obj) {
            reference = new WeakReference<Object>(obj);
        };

        @Override
        public void onAppRequest(final int code, final String msg, final Object extra) {
            final MainActivity activity = (MainActivity) reference.get();
            if (activity != null) {
                // Code 0 is success, and extra then holds two Integers: the hot tag at position 0
                // and the time tag at position 1, both saved in the same per-user file that
                // checkSquare reads.
                if (code == 0) {
                    Integer[] tags = (Integer[]) extra;
                    int hottag = tags[0];
                    int timetag = tags[1];
                    SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                            SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
                    helper.setInt("hottag", hottag);
                    helper.setInt("timetag", timetag);
                    UtilsLog.e("MainActivity", "record square redhot, hottag = " + hottag + ", timetag = " + timetag);
                } else {
                    UtilsLog.e("MainActivity", "广场红点获取失败");
                }
            }
        };
    };

    /**
     * 获取屏幕尺寸，存入ScreenSizeHolder
     */
    private void initScreenSize() {
        // Records the display width and height in pixels, from the default display, for other
        // screens that read ScreenSizeHolder.
        ScreenSizeHolder.setScreenSize(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager()
                .getDefaultDisplay().getHeight());
    }

    private void initView() {
        UtilsLog.i("MainActivity", "initView, 为什么要initView");

        btn_home.setText("消息");
        btn_contact.setText("订阅");
        btn_square.setText("广场");
        btn_me.setText("我");

        mTabs = new Button[4];
        mTabs[0] = btn_home;
        mTabs[1] = btn_square;
        mTabs[2] = btn_contact;
        mTabs[3] = btn_me;

        // All buttons and both layouts are hidden first; the loop below shows only the four
        // buttons in mTabs, so btn_service and rl_service stay hidden.
        btn_home.setVisibility(View.GONE);
        btn_service.setVisibility(View.GONE);
        btn_contact.setVisibility(View.GONE);
        btn_square.setVisibility(View.GONE);
        btn_me.setVisibility(View.GONE);

        rl_home.setVisibility(View.GONE);
        rl_service.setVisibility(View.GONE);

        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setVisibility(View.VISIBLE);
        }
        // btn_home is one of the four shown buttons, so rl_home is made visible here as well.
        if ((btn_home != null) && (btn_home.getVisibility() == View.VISIBLE)) {
            rl_home.setVisibility(View.VISIBLE);
        }
        // Button 0 is the home tab, matching currentTabIndex 1 and the fragment shown first by
        // initFragement.
        mTabs[0].setSelected(true);
        if ((type != null) && type.equals("hometype")) {
            mTabs[0].setSelected(true);
        }
    }

    /**
     * Makes new instances of the tab fragments; serviceFragment is created but never added to the
     * container, while the other four are added here.
     */
    private void initFragement() {
        UtilsLog.i("MainActivity", "initFragement, 为什么要initFragement");
        homeFragment = new AtsHomeFragement();
        serviceFragment = new ServiceFragement();
        puacFragment = new PuacFragment();
        squareFragment = new SquareFragment();
        meFragment = new MeFragement();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tab fragments restored from saved state, or added by an earlier call, give way to the new ones.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_container) {
                fragmentTransaction.remove(fragment);
            }
        }
        // Array positions 0 to 3 hold tab types 1 to 4: home, square, subscriptions (puacFragment)
        // and me.
        fragments = new Fragment[4];
        fragments[0] = homeFragment;
        fragments[1] = squareFragment;
        fragments[2] = puacFragment;
        fragments[3] = meFragment;

        // 添加全部fragment，只显示第一个
        fragmentTransaction.add(R.id.fragment_container, fragments[0]).hide(fragments[0]);
        fragmentTransaction.add(R.id.fragment_container, fragments[1]).hide(fragments[1]);
        fragmentTransaction.add(R.id.fragment_container, fragments[2]).hide(fragments[2]);
        fragmentTransaction.add(R.id.fragment_container, fragments[3]).hide(fragments[3]);
        // commitAllowingStateLoss does not throw if the state has already been saved, which
        // matters because onResume can also call this method.
        fragmentTransaction.show(fragments[0]).commitAllowingStateLoss();
    }

    /**
     * Maps a tab type to its button: 1 home, 2 square, 3 contact, 4 me; any other value, 0
     * included, gives the me button.
     */
    private Button getButtonByType(int tabType) {
        UtilsLog.i("MainActivity", "getButtonByType:" + tabType);
        Button result = null;
        switch (tabType) {
            case 1:
                result = btn_home;
                break;
            case 2:
                result = btn_square;
                break;
            case 3:
                result = btn_contact;
                break;
            case 4:
                result = btn_me;
                break;
            default:
                result = btn_me;
        }

        return result;
    }

    /**
     * Same mapping as getButtonByType but for fragments, so type 3 gives puacFragment and unknown
     * types give meFragment; the result is null once onDestroy has cleared the fields.
     */
    private Fragment getFragmentByType(int tabType) {

        Fragment result = null;
        switch (tabType) {
            case 1:
                UtilsLog.i("MainActivity", "tabType is " + tabType + "getFragmentByType return homeFragment");
                result = homeFragment;
                break;
            case 2:
                UtilsLog.i("MainActivity", "tabType is " + tabType + "getFragmentByType return squareFragment");
                result = squareFragment;
                break;
            case 3:
                result = puacFragment;
                break;
            case 4:
                UtilsLog.i("MainActivity", "tabType is " + tabType + "getFragmentByType return meFragment");
                result = meFragment;
                break;
            default:
                result = meFragment;

        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Bound to the tab buttons; each button id sets index to its tab type, and the container is
     * changed only when that type differs from currentTabIndex.
     */
    public void onTabSelect(View view) {
        UtilsLog.i("MainActivity", "onTabSelect");
        serviceFragment.hidePullMenu();
        switch (view.getId()) {
            case R.id.btn_home:
                // Opening the home tab clears the recent-tips dot that onMessage and the EventBus
                // handler turn on for other tabs.
                iv_recent_tips.setVisibility(View.GONE);
                index = 1;
                break;
            case R.id.btn_square:
                index = 2;
                Map<Object, Object> params = new HashMap<>();
                params.put("square_refresh_page", "square_refresh_entire");
                // Opening the square posts two app events, type 44 carrying a square_refresh_page
                // entry and type 53 with no data, every time the button is pressed, even when the
                // square is already showing.
                EventBus.getDefault().post(new AppEvent(44, params));
                EventBus.getDefault().post(new AppEvent(53));

                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance());
                int firstUseSquare = helper.getInt("first_use_square", 0);
                // The first_use_square flag makes the double-tap hint appear once per install of
                // the default preferences file.
                if (firstUseSquare == 0) {
                    helper.setInt("first_use_square", 1);
                    showToast("双击标题栏可以回到广场顶部！");
                }
                break;
            case R.id.btn_contact:
                index = 3;
                break;
            case R.id.btn_me:
                index = 4;
                break;
        }
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();

            // 隐藏当前fragment
            if (getFragmentByType(currentTabIndex).isAdded()) {
                trx.hide(getFragmentByType(currentTabIndex));
            }
            // 判断需要显示的是否已被 add
            if (!getFragmentByType(index).isAdded()) {
                UtilsLog.i("MainActivity", "module is not added, add index : " + index);
                // 如果未被 add 就add
                if (getFragmentByType(index) == null) {
                    UtilsLog.i("MainActivity", "index is null !!!!!!");
                }

                trx.add(R.id.fragment_container, getFragmentByType(index));
            }
            // show 当前应该显示的fragment
            trx.show(getFragmentByType(index)).commitAllowingStateLoss();

        }
        // 设置当前tab的选中状态
        getButtonByType(currentTabIndex).setSelected(false);
        getButtonByType(index).setSelected(true);
        currentTabIndex = index;
    }

    /**
     * 返回键：不在首页时回到首页，在首页时退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any open pull menu on the square is closed first, on every key press, before the key
        // itself is handled.
        if (squareFragment != null) {
            squareFragment.hidePullMenu();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Which tab is showing is judged by whether the home button is selected, not by
                // currentTabIndex.
                if (!mTabs[0].isSelected()) {
                    // 当前页面显示的fragment不为主fragment，则回到主fragment
                    if (currentTabIndex != 0) {

                        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                        // currentTabIndex holds a tab type from 1 to 4, so getFragmentByType gives
                        // the fragment now showing, which is hidden before home is shown.
                        trx.hide(getFragmentByType(currentTabIndex));
                        if (!fragments[0].isAdded()) {
                            // 添加fragment
                            trx.add(R.id.fragment_container, fragments[0]);
                        }
                        trx.show(fragments[0]).commitAllowingStateLoss();
                    }

                    // 设置当前显示tab
                    getButtonByType(currentTabIndex).setSelected(false);
                    if (mTabs.length > 0) {
                        mTabs[0].setSelected(true);
                        // currentTabIndex becomes 1, the home tab's type.
                        currentTabIndex = 1;
                    }
                } else {
                    ToQuitTheApp();
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        // Other keys (volume and the rest) go on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First call sets isExit, shows a short toast and schedules mHandler to clear the flag in 3000
     * ms; a call while isExit is still true opens the launcher, releases the audio player and asks
     * AppManager to exit the app.
     */
    private void ToQuitTheApp() {
        if (isExit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            isExit = false;
            startActivity(intent);
            if (toast != null) {
                toast.cancel();
            }
            AudioPlayUtil.getInstance().relese();
            AppManager.getAppManager().AppExit(appcontext);

        } else {
            isExit = true;
            toast = android.widget.Toast.makeText(AppContext.getInstance(), "再按一次退出APP", android.widget.Toast.LENGTH_SHORT);
            toast.show();

            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void onMessage(com.valvivo.loveread.bean.Message message) {
        int voice = message.getVoice();
        if (1 != voice) {
            AppContext.getInstance().ringDown();
        }

        // The message is also handed to handler as a what-1 message, so its processing happens on
        // the handler's looper.
        android.os.Message handlerMsg = handler.obtainMessage(1);
        handlerMsg.obj = message;
        handler.sendMessage(handlerMsg);

        if (homeFragment != null) {
            // The home list is refreshed whichever tab is showing, so it is current when the user
            // returns to it.
            homeFragment.refresh();
        }

        // The recent-tips dot is hidden only on the home tab (currentTabIndex 1).
        if (currentTabIndex == 1) {
            iv_recent_tips.setVisibility(View.GONE);
        } else {
            iv_recent_tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        UtilsLog.i("MainActivity", "into onresume");
        super.onResume();
        // Any open ClassCircleActivity is closed whenever this screen comes back to the front.
        AppManager.getAppManager().finishActivity(ClassCircleActivity.class);
        // Registering here and removing in onPause keeps this activity in the receiver's list only
        // while it is in the foreground.
        PushReceiver.ehList.add(this);
        // 取消通知栏提醒
        appcontext.getNotificationManager().cancel(0);
        PushReceiver.mNewNum = 0;
        registerHomeKeyReceiver(this);
        accountInfo = AppServer.getInstance().getAccountInfo();

        // Both checks rebuild the tabs only when the static arrays are null, for example when a
        // new instance resumes after onDestroy cleared fragments.
        if (mTabs == null) {
            initView();
        }

        if (fragments == null) {
            initFragement();
        }
    }

    @Override
    protected void onPause() {
        UtilsLog.i("MainActivity", "into onpause");
        unregisterHomeKeyReceiver(this);
        super.onPause();
        PushReceiver.ehList.remove(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UtilsLog.i("MainActivity", "into ondestroy");

        // fragments is static, so clearing it stops the next MainActivity instance from finding
        // this instance's fragments in the shared array.
        homeFragment = null;
        serviceFragment = null;
        squareFragment = null;
        fragments = null;
        puacFragment = null;
        meFragment = null;
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * 接收EventBus事件
     */
    @Override
    public void onEventMainThread(AppEvent event) {
        // Types 25 and 30 both refresh the home list and show the recent-tips dot unless the home
        // tab is showing; type 29 opens the forced update dialog.
        if (event.getType() == 25) {
            if (currentTabIndex == 1) {
                iv_recent_tips.setVisibility(View.GONE);
            } else {
                iv_recent_tips.setVisibility(View.VISIBLE);
            }
            if (homeFragment != null) {
                homeFragment.refresh();
            }

        } else if (event.getType() == 29) {
            showUpdateDialog();
        } else if (event.getType() == 30) {
            UtilsLog.i("MainActivity", "接收刷新消息");
            if (currentTabIndex == 1) {
                iv_recent_tips.setVisibility(View.GONE);
                if (homeFragment != null) {
                    homeFragment.refresh();
                }

            } else {
                if (homeFragment != null) {
                    homeFragment.refresh();
                }
                iv_recent_tips.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // AccountInfo is stored as a Serializable under account and read back in
        // onRestoreInstanceState.
        outState.putSerializable("account", accountInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        accountInfo = (AccountInfo) savedInstanceState.getSerializable("account");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the unread counter is reset; setIntent is not called, so getIntent keeps returning
        // the intent that started the activity.
        PushReceiver.mNewNum = 0;
        UtilsLog.i("MainActivity", "onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, request 10001 is the video editor result and
        // IntentIntegrator.REQUEST_CODE is the barcode scan; result codes 1, 2 and 3 instead open
        // the warning dialog with positions 0, 1 and 2 for accounts whose kid is 0 or less.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10001) {
                UtilsLog.i("MainActivity", "进入回调");
                EditorResult result = new EditorResult(data);

                String videoPath = result.getPath(); // 拿到视频文件的路径
                String[] videoThum = result.getThumbnail(); // 拿到视频缩略图的路径
                long duration = result.getDuration();
                UtilsLog.e("video", "videoPath" + videoPath);
                // The editor may return several thumbnails; only the first one is logged and
                // moved.
                UtilsLog.e("video", "videoThum" + videoThum[0]);
                UtilsLog.e("duration", "duration" + duration);

                // 视频移动到outgoing文件夹下的新路径
                String mediaPath = FileUtils.newOutgoingFilePath();
                // 缩略图的目标路径
                String mediaPhotoPath = videoPath + ".jpg";
                // A failed move shows a toast and stops here: the draft is kept and
                // CreatePostActivity does not open.
                try {
                    Files.move(new File(videoPath), new File(mediaPath));
                    Files.move(new File(videoThum[0]), new File(mediaPhotoPath));
                } catch (IOException e) {
                    showToast("拷贝失败");
                    e.printStackTrace();
                    return;
                }
                //拷贝完成 删除草稿数据
                QupaiDraftManager draftManager = new QupaiDraftManager();
                // The draft is deleted only after both moves succeed.
                draftManager.deleteDraft(data);

                //跳转到创建话题activity
                Intent intent = new Intent(this, CreatePostActivity.class);
                // The new post is opened with file_type 3 and the moved video's path, and
                // MediaUtil then checks the file at that same path.
                intent.putExtra("file_type", 3);
                intent.putExtra("media_url", mediaPath);
                startActivity(intent);
                MediaUtil.checkMedia(mediaPath);
            } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    // A scan result without contents means the scan was cancelled, which only
                    // shows a toast.
                    if (scanResult.getContents() == null) {
                        UtilsLog.i("MainActivity", "Cancelled scan");
                        showToast("取消");
                    } else {
                        UtilsLog.i("MainActivity", "结果：" + scanResult.getContents());
                        handleSaomaResult(scanResult.getContents());
                    }
                } else {
                    UtilsLog.i("MainActivity", "Weird");
                    // This is important, otherwise the result will not be passed to the fragment
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (resultCode == 1) {
            if (accountInfo != null) {
                if (accountInfo.getKid() <= 0) {
                    showWaringDialog(0);
                }
            }
        } else if (resultCode == 2) {
            if (accountInfo != null) {
                if (accountInfo.getKid() <= 0) {
                    showWaringDialog(1);
                }
            }
        } else if (resultCode == 3) {
            if (accountInfo != null) {
                if (accountInfo.getKid() <= 0) {
                    showWaringDialog(2);
                }
            }
        }
    }

    /**
     * 处理扫码返回结果
     */
    private void handleSaomaResult(String result) {
        // The uid string is built but not used; the map supplies only the scanned text under the
        // key isbn, the same name as the [isbn] placeholder in the URL template.
        String uid = accountInfo.getUid() + "";
        HashMap<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("isbn", result);
        WebViewUtil.getInstance()
                .openWebBrowser(this,
                        "http://m.app.example/ReadingGuide/Index_View_ISBN?tag=1&isbn=[isbn]&appver=[appver]&client=[client]&uid=[uid]",
                        urlParamsMap);
    }

    /**
     * pos is passed straight to PhotoDialog; onActivityResult calls this with 0, 1 or 2 for result
     * codes 1, 2 and 3.
     */
    public void showWaringDialog(final int pos) {
        PhotoDialog dialog = new PhotoDialog(this, pos);
        dialog.show();
    }

    /**
     * Forced update dialog: it cannot be dismissed by back or by touching outside, and its only
     * button opens the site in a browser and finishes this activity.
     */
    public void showUpdateDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_ForceUpdate);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_force_upload, null);
        dialog.setContentView(view);

        final Button force = (Button) view.findViewById(R.id.force_upload_bt);
        force.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app.example/"));
                startActivity(intent);
                AppManager.getAppManager().finishActivity(MainActivity.this);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back key events with repeat count 0, the first down and the up, so the
                // dialog's own back handling never cancels it.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void toggleMenu(View v) {
        mMenu.toggle();
    }

}
