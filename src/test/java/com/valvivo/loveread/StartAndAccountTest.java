/*
 * Tests the account lifecycle. It covers sign-in through LoginActivity and its hand-off to
 * ContactsService, SplashActivity's routing on the stored islogin and account values, and Main
 * forcing a sign-out. It also covers push delivery and server failures. State is shared through
 * the prefs reached via SharedPreferencesHelper.getInstance and through AppServer's account info,
 * which the tests read back to see what sign-in stored. signInThroughLogin fixes the order: type
 * and click, wait for the service intent, run ContactsService by hand, then wait for Main.
 * Robolectric only records started services, so that step has to be driven here.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.valvivo.loveread.activity.LoginActivity;
import com.valvivo.loveread.activity.SplashActivity;
import com.valvivo.loveread.adapter.MessageRecentAdapter;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.fragment.AtsHomeFragement;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.receive.PushReceiver;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.widget.carousel.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** Launch, sign-in, relaunch, forced sign-out and push, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private static SharedPreferencesHelper prefs() {
        // Goes through the app's own SharedPreferencesHelper, so values set here are what the
        // activities read.
        return SharedPreferencesHelper.getInstance(AppContext.getInstance());
    }

    private static LoginActivity typeAndSignIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        // Sign-in answers asynchronously, so callers wait for its toast or launches.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** The rows of the home list: name (or title) of each recent conversation. */
    private static String homeRows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.home_Message_lv);
        // Returns an empty string until Main's home list and its adapter exist, so waitFor can
        // poll it safely.
        if (list == null || list.getAdapter() == null) {
            return "";
        }
        // Header views make the list's adapter a HeaderViewListAdapter; unwrapping it yields only
        // message rows.
        MessageRecentAdapter adapter = (MessageRecentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            MessageRecent row = (MessageRecent) adapter.getItem(i);
            // Rows without a name fall back to their title, so both conversations and notices show
            // up.
            rows.append(row.getName() != null && !row.getName().isEmpty() ? row.getName() : row.getTitle()).append('\n');
        }
        return rows.toString();
    }

    /** Signs in through LoginActivity; Main opens only once ContactsService has stored the account's data. */
    private static ActivityController<MainActivity> signInThroughLogin(String account, String password) {
        LoginActivity login = typeAndSignIn(account, password);
        // Sign-in starts ContactsService first; at that point Main must not be open and the
        // progress dialog must still be showing.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedService() != null);
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        Intent service = shadowOf(login).getNextStartedService();
        assertEquals(ContactsService.class.getName(), service.getComponent().getClassName());
        // Runs the recorded service by hand, with flags 0 and start id 1, since Robolectric does
        // not run started services.
        Robolectric.buildService(ContactsService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Once the service has stored the data, Login opens Main, finishes and dismisses its
        // dialog.
        assertTrue(login.isFinishing() && !ShadowProgressDialog.getLatestDialog().isShowing());
        // Returns the controller so callers can drive Main's lifecycle.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static String header(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * The account and password typed into LoginActivity sign in, and the home of
     * the Main that opens shows the account's own title, banners, menus and red bag or daily story.
     */
    @Test
    public void signInLandsOnMainWithTheAccountsHome() {
        ActivityController<MainActivity> first = signInThroughLogin("mama1001", "123456");
        MainActivity main = first.get();
        // Sign-in stores islogin 1 and an account string that contains the uid.
        assertEquals(1, prefs().getInt("islogin", 0));
        assertTrue(prefs().getString("account", "").contains("1001"));
        assertEquals("爱阅读", header(main, R.id.header_title));
        ConvenientBanner<?> banner = (ConvenientBanner<?>) main.findViewById(R.id.home_convenientBanner);
        // The banner's first child is its ViewPager, which holds two pages for this account.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // This account gets the fixed menu and the red bag but no daily story; the second account
        // gets the reverse.
        assertEquals(View.VISIBLE, shown(main, R.id.pll_menu_fix));
        assertEquals(View.VISIBLE, shown(main, R.id.rlayout_home_redbag));
        assertEquals(View.GONE, shown(main, R.id.rlayout_home_daily_story));
        TestSupport.waitFor(() -> homeRows(main).contains("系统公告"));
        String rows = homeRows(main);
        assertTrue(rows, rows.contains("豆豆爸爸") && rows.contains("新手指南"));
        // Main is torn down fully before the second account signs in.
        first.pause().stop().destroy();

        // islogin is set back to 0, as after a sign-out, before the second sign-in.
        prefs().setInt("islogin", 0);
        MainActivity second = signInThroughLogin("baba1002", "abc123").get();
        assertEquals("豆豆的书房", header(second, R.id.header_title));
        assertEquals(View.GONE, shown(second, R.id.pll_menu_fix));
        assertEquals(View.GONE, shown(second, R.id.rlayout_home_redbag));
        assertEquals(View.VISIBLE, shown(second, R.id.rlayout_home_daily_story));
    }

    /** A wrong password shows the server's message and nothing opens. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = typeAndSignIn("mama1001", "wrong");
        TestSupport.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failure stops at the toast: no activity starts, islogin stays 0 and AppServer holds
        // no account.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(0, prefs().getInt("islogin", 0));
        assertEquals(0, AppServer.getInstance().getAccountInfo().getUid());
    }

    /** With islogin 1 and a stored account the launcher loads the account's data and opens Main. */
    @Test
    public void relaunchWithStoredAccountOpensMain() {
        prefs().setInt("islogin", 1);
        // The stored account is JSON with uid, account, role and relationship, which Splash uses
        // to load that account's data.
        prefs().setString("account", "{\"uid\":1001,\"account\":\"mama1001\",\"role\":2,\"relationship\":1}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(ContactsService.class.getName(), service.getComponent().getClassName());
        // On relaunch Splash starts ContactsService with needPost set and finishes after routing
        // to Main.
        assertTrue(service.getBooleanExtra("needPost", false));
        assertTrue(splash.isFinishing());
    }

    /** Islogin 1 without a stored account still goes to sign-in. */
    @Test
    public void isloginWithoutAccountOpensSignIn() {
        prefs().setInt("islogin", 1);
        // With no stored account string, islogin 1 alone is not enough to skip sign-in.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Main with islogin 0 signs out on the server, toasts and opens LoginActivity. */
    @Test
    public void isloginZeroReturnsToSignIn() {
        TestSupport.signIn("mama1001", "123456");
        prefs().setInt("islogin", 0);
        // Only create runs, because Main already reacts to islogin 0 while it is being created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("你的账号已在其他设备上登录,请重新登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // loginout ended the session: the server no longer answers for the account.
        TestSupport.waitFor(() -> (int) TestSupport.call(l -> AppServer.getInstance().getContacts(1001, l))[0] == 2);
    }

    /**
     * Main opened while the server was out of reach shows an empty home list; a push payload,
     * delivered as the push service does, reaches the resumed Main, lights the tips dot off the
     * home tab and makes home fetch the messages.
     */
    @Test
    public void pushReachesMainOnMessage() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        // Keeps the current proxy port so it can be restored once the failed fetch has been seen.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing it at once leaves a port nothing listens
        // on, so requests through the proxy fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening Main turns the push SDK on.
        assertTrue("push started for sysop 0", PushManager.getInstance().isPushTurnedOn(main));
        // The home fetch failed (the daily story's failure shows first) and the list is empty.
        TestSupport.waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast())
                && AtsHomeFragement.getNewFlag == 0);
        assertEquals("", homeRows(main));
        // Restores the proxy so the fetch triggered by the push reaches the server.
        System.setProperty("http.proxyPort", port);
        // Leaves the home tab first; the dot is asserted hidden here and visible after the push.
        main.findViewById(R.id.btn_square).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.iv_recent_tips).getVisibility());

        String message = "{\"action\":1,\"toid\":1001,\"voice\":1}";
        // The payload travels as UTF-8 bytes under the push SDK's payload key, in a broadcast
        // limited to the app's package.
        Intent push = new Intent(PushConsts.ACTION_MESSAGE)
                .setPackage(AppContext.getInstance().getPackageName())
                .putExtra(PushConsts.KEY_PAYLOAD, message.getBytes(StandardCharsets.UTF_8));
        AppContext.getInstance().sendBroadcast(push);
        TestSupport.waitFor(() -> homeRows(main).contains("豆豆爸爸"));
        // PushReceiver.mNewNum is a static counter, and this single push leaves it at 1.
        assertEquals(1, PushReceiver.mNewNum);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_recent_tips).getVisibility());
    }

    /** Records the last AppEvent posted. */
    public static class Events {
        /**
         * volatile so a value written by the thread that delivers the event is seen by the test
         * thread that polls it.
         */
        volatile int type;

        @Subscribe
        public void onEvent(AppEvent event) {
            type = event.getType();
        }
    }

    /** ContactsService posts 33 and stays unloaded when the server is down. */
    @Test
    public void contactsServiceFailurePosts33() {
        TestSupport.signIn("mama1001", "123456");
        // Resets the static flag so an earlier load cannot satisfy the check.
        ContactsService.isGetContact = false;
        Events events = new Events();
        EventBus.getDefault().register(events);
        // With the server stopped, the service's fetch fails.
        TestSupport.stopServer();
        TestSupport.runContactsService();
        TestSupport.waitFor(() -> events.type != 0);
        assertEquals(33, events.type);
        // After the failure neither static flag is left set.
        assertTrue(!ContactsService.isGetContact && !ContactsService.isDoGeting);
    }

    /** AppServer failure path: no server gives a non-zero code and a message. */
    @Test
    public void noServerGivesErrorCodeAndMessage() {
        TestSupport.stopServer();
        Object[] answer = TestSupport.call(l -> AppServer.getInstance().login("mama1001", "123456", l));
        // The failure comes back through the listener as code -1 with a message, and no account is
        // stored.
        assertEquals(-1, answer[0]);
        assertEquals("网络连接失败", answer[1]);
        assertEquals(0, AppServer.getInstance().getAccountInfo().getUid());
    }
}
