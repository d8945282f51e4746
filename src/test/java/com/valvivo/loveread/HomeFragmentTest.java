/*
 * Drives the home tab of MainActivity under Robolectric against the server that TestSupport
 * starts, checking the header, the daily story audio, the conversation list, pull to refresh,
 * taps, long-press deletion, the contacts reload panel and the no-network banner. openHome builds
 * the activity and keeps the home fragment's view and its XListView. rows, position and row
 * translate between MessageRecent items and list positions, with two header rows before the first
 * conversation. Each test starts from TestSupport.setUp with AtsHomeFragement.getNewFlag reset to
 * 0, and most waits treat that flag returning to 0 as the end of a fetch.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.valvivo.loveread.activity.*;
import com.valvivo.loveread.bean.MessageNews;
import com.valvivo.loveread.bean.MessagePublicAccount;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.fragment.AtsHomeFragement;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.scan.activity.SaomaActivity;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.util.AudioPlayUtil;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.widget.carousel.ConvenientBanner;
import com.valvivo.loveread.widget.xlist.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The home tab (AtsHomeFragement) of MainActivity with a signed-in sample account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class HomeFragmentTest {

    /**
     * Set by openHome: home is the view of MainActivity.fragments[0] and list is its message list,
     * so every helper below needs openHome to have run first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;
    private XListView list;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // The flag is static, so it is set to 0 here to give each test's waits on getNewFlag == 0
        // a known starting value.
        AtsHomeFragement.getNewFlag = 0;
    }

    @After
    public void tearDown() {
        // Releases the shared AudioPlayUtil instance so a player started in the daily-story test
        // does not reach the next test.
        AudioPlayUtil.getInstance().relese();
    }

    /** Builds MainActivity (home tab shown); with wait, until the new messages are in the list. */
    private void openHome(boolean wait) {
        // setup() takes the activity through create, start and resume; the home fragment is read
        // from the static fragments array at index 0 once setup has run.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        home = MainActivity.fragments[0].getView();
        list = (XListView) home.findViewById(R.id.home_Message_lv);
        if (wait) {
            // More than one row means at least two conversations arrived; header and footer items
            // are not counted because rows() keeps only MessageRecent items.
            TestSupport.waitFor(() -> AtsHomeFragement.getNewFlag == 0 && rows().size() > 1);
        }
    }

    /** The conversation rows shown (the header and footer rows hold none). */
    private List<MessageRecent> rows() {
        List<MessageRecent> rows = new ArrayList<>();
        // The adapter can still be null before the fragment sets it, which gives an empty list;
        // header and footer items are skipped because they are not MessageRecent.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MessageRecent) {
                rows.add((MessageRecent) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    private static String label(MessageRecent r) {
        // Friend rows carry a name and notices only a title, so the label falls back to the title
        // when the name is null.
        return r.getName() != null ? r.getName() : r.getTitle();
    }

    private String labels() {
        // Joined with commas so tests can check for a label with contains; a label that is part of
        // a longer one also matches.
        return rows().stream().map(HomeFragmentTest::label).collect(Collectors.joining(","));
    }

    /** The list position (two header rows first) of the row with this action and name/title. */
    private int position(int action, String label) {
        for (MessageRecent r : rows()) {
            if (r.getAction() == action && label.equals(label(r))) {
                // The two header rows come first, so rows() index 0 sits at list position 2; for
                // example, a row at index 3 is clicked at position 5.
                return 2 + rows().indexOf(r);
            }
        }
        // The failure names the label that was not found.
        throw new AssertionError("no row " + label);
    }

    private View row(int position) {
        // getChildAt counts only the children on screen, so the position is shifted by the first
        // visible one; the tall screen set in @Config keeps all rows on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a row as a user does (past the 1 s double-tap filter); the screen it opened. */
    private Intent tap(int position) {
        // Advancing 1.1 s of looper time first keeps each tap more than a second after the last
        // one; the view, position and id arguments all use the same position.
        idle(1100);
        list.performItemClick(row(position), position, position);
        // Reading the next started activity removes it from the shadow's queue; null means the tap
        // opened nothing.
        return next();
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        return next();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms while moving the clock forward;
        // idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static DbUtils db() {
        return DbHelper.getDB(AppContext.getInstance());
    }

    private static String screen(Intent intent) {
        // Explicit intents give their component class, implicit ones such as the Wi-Fi settings
        // screen give their action, and null stays null so assertNull can check taps that opened
        // nothing.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** A conversation row stored in an earlier session. */
    private static void store(int toId, int fromId, int action, String title, String url, long date) throws Exception {
        // Saved straight to the database with an unread count of 1 so the row shows a badge; toId
        // is the account the row belongs to.
        MessageRecent r = new MessageRecent();
        r.setToId(toId);
        r.setFromId(fromId);
        r.setAction(action);
        r.setTitle(title);
        r.setUrl(url);
        r.setDate(date);
        r.setNewcount(1);
        db().save(r);
    }

    @Test
    public void headerShowsTitleTurningBannersMenusAndRedBag() {
        // Polls until the fetch ends so the banner, menus and red bag have their data.
        TestSupport.signIn("mama1001", "123456");
        openHome(true);
        assertEquals("爱阅读", text(R.id.header_title));
        // Two banners turning every 4 s; a tap opens the shown banner's page
        ConvenientBanner<?> banner = (ConvenientBanner<?>) home.findViewById(R.id.home_convenientBanner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // Four seconds of looper time turn the banner once, from item 0 to item 1, so the click on
        // pager child 1 reaches the page now shown.
        idle(4000);
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(1).performClick();
        assertEquals("http://web.loveread.example/banner/2", next().getStringExtra("url"));
        // Six menus: type 1 URL, 2 scanner, 3 story radio, 4 courses
        assertEquals(View.VISIBLE, shown(R.id.pll_menu_fix));
        assertEquals("http://web.loveread.example/books", click(R.id.iv_menu_1).getStringExtra("url"));
        assertEquals(SaomaActivity.class.getName(), screen(click(R.id.iv_menu_2)));
        assertEquals(StoryRadioActivity.class.getName(), screen(click(R.id.iv_menu_3)));
        assertEquals(CourseActivity.class.getName(), screen(click(R.id.iv_menu_4)));
        // The reward's red bag in place of the daily story; a tap opens the reward page
        assertEquals(View.VISIBLE, shown(R.id.rlayout_home_redbag));
        assertEquals(View.GONE, shown(R.id.rlayout_home_daily_story));
        // The reward page gets both the address and the title as extras.
        Intent reward = click(R.id.iv_home_redbag);
        assertEquals("http://web.loveread.example/reward", reward.getStringExtra("url"));
        assertEquals("开心领红包", reward.getStringExtra("name"));
    }

    @Test
    public void dailyStoryPlaysPausesAndEnds() {
        TestSupport.signIn("baba1002", "abc123");
        openHome(true);
        // This account has no menus, and its daily story appears only after the home data arrives,
        // so its visibility is polled rather than asserted at once.
        assertEquals(View.GONE, shown(R.id.pll_menu_fix));
        View story = home.findViewById(R.id.rlayout_home_daily_story);
        TestSupport.waitFor(() -> story.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown(R.id.rlayout_home_redbag));
        assertEquals("骄傲的兔子和坚持的乌龟", text(R.id.tv_home_daily_story));
        // Registers the story audio with ShadowMediaPlayer as 5000 ms long with a 100 ms
        // preparation delay; without it the shadow player has no media for that address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.loveread.example/story/3.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        View play = home.findViewById(R.id.iv_home_story_play);
        story.performClick();
        // 200 ms is past the 100 ms preparation, so playback has started and the play button is
        // selected.
        idle(200);
        assertTrue(AudioPlayUtil.getInstance().isPlaying());
        assertTrue(play.isSelected());
        // A second click on the story pauses playback, and the button's selected state follows the
        // player.
        story.performClick();
        assertFalse(AudioPlayUtil.getInstance().isPlaying());
        assertFalse(play.isSelected());
        // played again to its end: the button returns to "play"
        story.performClick();
        idle(200);
        assertTrue(play.isSelected());
        // 6000 ms is past the 5000 ms duration, so completion runs and the button goes back to
        // unselected.
        idle(6000);
        assertFalse(play.isSelected());
    }

    @Test
    public void recentMessagesShowFromDatabaseWhenOffline() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        openHome(true);
        List<MessageRecent> before = rows();
        // Destroys the first activity so the second openHome builds a fresh one that has to read
        // the stored rows.
        controller.pause().stop().destroy();
        // A row for user 1003, another account, stored with a late date; it must not appear for
        // this account.
        store(1003, 7, 7, "别人的通知", "http://web.loveread.example/n", 1800000000000L);
        // With the server stopped, the second start can show only rows stored during the first
        // session.
        TestSupport.stopServer();
        // Reset so the contacts load started with this activity runs again and fails against the
        // stopped server.
        ContactsService.isGetContact = false; // this start's contacts load fails too
        openHome(true);
        // every conversation shown before, with its unread count; no other user's row; newest first
        for (MessageRecent r : before) {
            // Each row shown before is found again by action and label, and its unread count must
            // equal the earlier one.
            assertEquals(r.getNewcount(), ((MessageRecent) list.getAdapter().getItem(position(r.getAction(), label(r)))).getNewcount());
        }
        assertFalse(labels().contains("别人的通知"));
        // the rows are the ones a tap reads, without the chat of the other identity (王老师 to 2)
        assertFalse(labels().contains("王老师"));
        // The tap on the offline row still opens the public-account list with fromId 16, taken
        // from the stored row.
        assertEquals("16", tap(position(1, "新手指南")).getStringExtra("fromId"));
        // The dates must not increase down the list, so the first row holds the newest date.
        long last = Long.MAX_VALUE;
        for (MessageRecent r : rows()) {
            assertTrue(r.getDate() <= last);
            last = r.getDate();
        }
    }

    @Test
    public void newMessagesAreStoredFilteredAcknowledgedAndRefreshed() throws Exception {
        TestSupport.signIn("baba1002", "abc123");
        openHome(true);
        // subscribed 16, 18 (16-18 always kept); 21, 22 dropped; the update message is no row
        String shown = labels();
        for (String name : new String[]{"新手指南", "阅读提醒", "活动通知", "故事会", "小米妈妈", "系统公告"}) {
            assertTrue(shown, shown.contains(name));
        }
        for (String name : new String[]{"新书速递", "绘本馆", "亲子课堂", "版本更新"}) {
            assertFalse(shown, shown.contains(name));
        }
        // Four public accounts are stored after the fetch.
        assertEquals(4, db().findAll(MessagePublicAccount.class).size());
        // acknowledged: the server hands none out again, the dropped ones included
        TestSupport.waitFor(() -> {
            MessageNews again = (MessageNews) TestSupport.call(l -> AppServer.getInstance().getNewMessage(1002, 2, l))[2];
            return again.getFriends().isEmpty() && again.getPublics().isEmpty() && again.getSystems().isEmpty();
        });
        // pull to refresh: the header shows it, the answer ends it, nothing is counted twice
        TextView hint = pull();
        assertEquals("正在加载...", hint.getText().toString());
        // The hint returning to its idle text and the flag returning to 0 together mark that the
        // refresh answer has been handled.
        TestSupport.waitFor(() -> hint.getText().toString().equals("下拉刷新") && AtsHomeFragement.getNewFlag == 0);
        assertEquals(shown, labels());
        // Every row still has an unread count of 1, so the refresh did not count the same messages
        // again.
        for (MessageRecent r : rows()) {
            assertEquals(r.getTitle(), 1, r.getNewcount());
        }
        // message 49: the forced-update dialog; back does not close it, its button opens the update
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back is sent as a down and up pair, and the looper is idled so any dismissal would run
        // before isShowing is checked.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.force_upload_bt).performClick();
        // The dialog's button opens the update address as intent data and finishes the activity.
        assertEquals("http://update.example/", next().getDataString());
        assertTrue(main.isFinishing());
    }

    /** Pulls the list down past its header as a finger does; the header's hint. */
    private TextView pull() {
        // A down at y 100, a move to y 500 and an up there, 50 ms apart: the 400 px drag goes past
        // the header so that the release starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 500, 0));
        // The hint view is found through the list because the header is one of its rows.
        return (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
    }

    /** A pull that failed ends the header's refreshing; the next pull fetches. */
    @Test
    public void pullAfterFailedFetchFetchesAgain() {
        TestSupport.signIn("mama1001", "123456");
        // The server is stopped before the activity opens, so the first fetch fails; the wait
        // still ends once the flag is back at 0.
        TestSupport.stopServer();
        openHome(false);
        TestSupport.waitFor(() -> AtsHomeFragement.getNewFlag == 0);
        TextView hint = pull();
        TestSupport.waitFor(() -> AtsHomeFragement.getNewFlag == 0);
        assertEquals("下拉刷新", hint.getText().toString());
        // A failed fetch leaves no conversation rows.
        assertTrue(rows().isEmpty());
        // With the server back for this account, the next pull has to fetch again and end with the
        // hint back at its idle text.
        TestSupport.restartServer("mama1001", "123456");
        pull();
        TestSupport.waitFor(() -> labels().contains("豆豆爸爸") && hint.getText().toString().equals("下拉刷新"));
    }

    /** With every public-account conversation deleted, an empty fetch ends and later fetches run. */
    @Test
    public void fetchingGoesOnAfterDeletedPublicAccountConversations() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        openHome(true);
        for (MessageRecent r : rows()) {
            // Deletes every row with action 0 or 1 through the long-press dialog's positive
            // button; idle(0) lets each deletion reach the list before the next position lookup.
            if (r.getAction() == 1 || r.getAction() == 0) {
                longPress(position(r.getAction(), label(r)));
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(0);
            }
        }
        // The friend row is gone before the pull.
        assertFalse(labels().contains("豆豆爸爸"));
        pull();
        // the empty fetch puts the stored public-account messages back
        TestSupport.waitFor(() -> labels().contains("新手指南"));
        // After the server restarts with this account, a further pull must still fetch and bring
        // the friend row back.
        TestSupport.restartServer("mama1001", "123456");
        pull();
        TestSupport.waitFor(() -> labels().contains("豆豆爸爸"));
    }

    @Test
    public void tapRoutesByActionAndClearsTheBadge() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        // Five rows stored before the activity opens, each with its own action; the action 7 row
        // has a url without a scheme, and the 60 and 61 rows hold placeholders in theirs.
        store(1001, 0, 2, "好友请求", null, 1800000000001L);
        store(1001, 0, 10, "邀请家人", null, 1800000000002L);
        store(1001, 5, 7, "无链接通知", "notice/5", 1800000000003L);
        store(1001, 0, 60, "照片", "http://web.loveread.example/photo?api=1&mode=1&replace=avatar&r={result}", 1800000000004L);
        store(1001, 0, 61, "活动页", "http://web.loveread.example/act?uid=[uid]", 1800000000005L);
        openHome(true);
        // a tap on the header row, or on a notice without a link, opens nothing
        assertNull(tap(1));
        assertNull(tap(position(7, "无链接通知")));
        int p = position(1, "新手指南");
        // The badge view is read before the tap and the same view is checked after it, so its
        // visibility must change in place.
        View badge = row(p).findViewById(R.id.tv_message_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        Intent opened = tap(p);
        assertEquals("16", opened.getStringExtra("fromId"));
        assertEquals(View.GONE, badge.getVisibility());
        // The unread count is cleared in the database as well, for the row with fromId 16.
        assertEquals(0, db().findFirst(MessageRecent.class,
                WhereBuilder.b("fromId", "=", 16)).getNewcount());
        // a second tap within a second counts as a double tap: ignored
        list.performItemClick(row(p), p, p);
        assertNull(next());
        // Builds the screen the tap opened from that intent, so its extras alone must be enough to
        // load the welcome message.
        PublicAccountMessageList messages = Robolectric.buildActivity(PublicAccountMessageList.class, opened).setup().get();
        assertTrue(TestSupport.texts(messages.getWindow().getDecorView()).contains("欢迎来到爱阅读"));

        assertEquals(ContactsFriendRequestActivity.class.getName(), screen(tap(position(2, "好友请求"))));
        opened = tap(position(7, "系统公告"));
        assertEquals("http://web.loveread.example/notice/401", opened.getStringExtra("url"));
        opened = tap(position(10, "邀请家人"));
        assertEquals(Invite_select_Activity.class.getName(), screen(opened));
        // The row's action, 10, is passed on as the intent_action extra.
        assertEquals(10, opened.getIntExtra("intent_action", 0));
        assertEquals(MeInfoActivity.class.getName(), screen(tap(position(77, "完善资料"))));
        opened = tap(position(60, "照片"));
        assertEquals("1", opened.getStringExtra("openType"));
        // openType is 1, and the {result} placeholder in the stored url is replaced by 1 in the
        // api extra.
        assertEquals("http://web.loveread.example/photo?api=1&mode=1&replace=avatar&r=1", opened.getStringExtra("api"));
        opened = tap(position(61, "活动页"));
        // The [uid] placeholder becomes the signed-in user id, 1001, and the row title goes in the
        // name extra.
        assertEquals("http://web.loveread.example/act?uid=1001", opened.getStringExtra("url"));
        assertEquals("活动页", opened.getStringExtra("name"));
    }

    @Test
    public void longPressDeletesConversationAfterConfirm() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        openHome(true);
        int count = rows().size();
        int p = position(0, "豆豆爸爸");
        // A long press on the header row at position 1 shows no dialog.
        longPress(1);
        assertNull(ShadowDialog.getLatestDialog());
        longPress(p);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除会话", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and leaves the row count unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(count, rows().size());
        longPress(p);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(count - 1, rows().size());
        assertFalse(labels().contains("豆豆爸爸"));
        // The row is removed from the database as well: none is left with action 0 and fromId
        // 1002.
        assertNull(db().findFirst(MessageRecent.class,
                WhereBuilder.b("action", "=", 0).and("fromId", "=", 1002)));
    }

    private void longPress(int position) {
        // Calls the listener directly instead of holding a touch down; the view, position and id
        // are passed as tap passes them.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
    }

    @Test
    public void contactsLoadingThenReloadPanelAndRetry() throws Exception {
        // Signs in without TestSupport.signIn: logs in against the server and sets the islogin
        // preference, so the ContactsService state is set by hand below.
        TestSupport.call(l -> AppServer.getInstance().login("mama1001", "123456", l));
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("islogin", 1);
        // the contacts load started at sign-in is still running when the home tab opens
        ContactsService.isDoGeting = true;
        openHome(false);
        // The latest dialog is the loading dialog shown while the contacts load runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(TestSupport.texts(loading.getWindow().getDecorView()).contains("正在加载数据..."));
        TextView reload = (TextView) home.findViewById(R.id.reload_data);
        reload.performClick();
        // Reloading while a load runs only shows this toast.
        assertEquals("正在加载数据，请稍后再操作", ShadowToast.getTextOfLatestToast());
        // that load fails (server unreachable, event 33): the reload panel replaces the spinner
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        TestSupport.runContactsService();
        System.setProperty("http.proxyPort", port);
        // The failed load hides the loading dialog and shows the reload panel.
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, shown(R.id.reload_data_ll));
        assertEquals("加载失败，重新加载", reload.getText().toString());
        // retry: the service runs again and its success (event 32) hides the panel
        reload.performClick();
        // The retry first changes the panel text to a waiting message.
        assertEquals("正在加载，请稍等...", reload.getText().toString());
        // Runs the service from the intent that the retry started, with flags 0 and start id 2.
        Robolectric.buildService(ContactsService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 2);
        // The panel hides and the list fills once the retried load and the home fetch have ended.
        TestSupport.waitFor(() -> shown(R.id.reload_data_ll) == View.GONE && AtsHomeFragement.getNewFlag == 0 && rows().size() > 1);
    }

    @Test
    public void noNetworkBannerOpensWifiSettings() {
        TestSupport.signIn("mama1001", "123456");
        openHome(false);
        // The banner is hidden while the shadow still reports a network.
        assertEquals(View.GONE, shown(R.id.network_listener_ll));
        // Clearing the active network and broadcasting the connectivity change lets the fragment's
        // receiver show the banner once idle(0) runs it.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.VISIBLE, shown(R.id.network_listener_ll));
        assertEquals("网络不可用，请检查您的网络设置。", text(R.id.network_listener_tv));
        // A click on the banner opens the Wi-Fi settings action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, screen(click(R.id.network_listener_ll)));
    }
}
