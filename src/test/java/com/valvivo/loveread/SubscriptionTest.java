/*
 * Exercises the subscription tab of the main screen: row order, subscribing and unsubscribing
 * through the server, failure toasts, pull to refresh, a reload event, and the screens that row
 * taps open. setUp signs in, opens the main screen, switches to the tab, then keeps its ListView.
 * rows() lays the list out at a fixed width and renders each child as name:button; tapButton and
 * tapRow call it first so that the children exist when they reach one by position. stored reads
 * the local database and serverSubscription asks the server, so a test can check both sides of a
 * change.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.loveread.activity.ContactsPuacDatacardActivity;
import com.valvivo.loveread.activity.PublicAccountMessageList;
import com.valvivo.loveread.activity.WizardActivity;
import com.valvivo.loveread.bean.MessagePublicAccount;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.fragment.PuacFragment;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.util.Session;
import com.valvivo.loveread.widget.PullToRefreshHeaderView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 订阅 tab of MainActivity (PuacFragment) against the replacement server, signed
 * in as mama1001 (subscribed 16, 17, 21; stored order 16, 17, 18, 21, 22).
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Rebuilt for each test in setUp.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.signIn("mama1001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.btn_contact).performClick();
        // Called with a condition that holds at once, as a settle step before the list is looked
        // up.
        TestSupport.waitFor(() -> true);
        list = (ListView) main.findViewById(R.id.publicaccount_listview2);
    }

    private PuacFragment fragment() {
        // The tab's fragment sits at index 2 of MainActivity's static fragments array.
        return (PuacFragment) MainActivity.fragments[2];
    }

    /** The rows as shown: "name:button" each. */
    private String rows() {
        // Width is exactly 480 px and height is unspecified; laying the list out at the height it
        // measures makes the adapter's rows into child views that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child becomes one entry such as 新手指南:取消订阅, and entries are separated by single
            // spaces.
            out.append(TestSupport.texts(list.getChildAt(i)).trim().replace('\n', ':')).append(' ');
        }
        return out.toString().trim();
    }

    private void tapButton(int position) {
        // Runs the layout first, so getChildAt returns the child for this position.
        rows();
        list.getChildAt(position).findViewById(R.id.bt_puac_subscribe).performClick();
    }

    private Intent tapRow(int position) {
        rows();
        // The position serves both as the view position and as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private <T> T stored(Class<T> table, int publicid) {
        try {
            // Returns the first row whose publicid matches; a DbException is rethrown as an
            // AssertionError so the test fails.
            return DbHelper.getDB(main).findFirst(table, WhereBuilder.b("publicid", "=", publicid));
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls the list down past its header as a finger does; returns the header. */
    private View pull() {
        PullToRefreshHeaderView pull = (PullToRefreshHeaderView) main.findViewById(R.id.pull_torefresh_contact);
        // All events share one timestamp; only their coordinates vary.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The moves go to y = 40, 100, 160, 220, 280, 340 and 400 (seven steps of 60), ending 390
        // px below the down event at 10.
        for (int y = 40; y <= 400; y += 60) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // The first child is the refresh header; a height above 0 shows the pull opened it.
        View header = pull.getChildAt(0);
        assertTrue(header.getLayoutParams().height > 0);
        return header;
    }

    private int serverSubscription(int publicid) {
        // Asks the server for user 1001's accounts; index 2 of the callback answer holds the
        // account list.
        Object[] answer = TestSupport.call(l -> AppServer.getInstance().getPublics(1001, l));
        for (Object o : (java.util.List<?>) answer[2]) {
            PublicAccount p = (PublicAccount) o;
            if (p.getPublicid() == publicid) {
                return p.getSubscription();
            }
        }
        // Fails the test rather than returning a default when the account is missing.
        throw new AssertionError("no account " + publicid);
    }

    /**
     * Stored order 16, 17, 18, 21, 22 with subscribed accounts first: 新手指南 16, 阅读小助手 17 and 绘本馆 21
     * show 取消订阅, then 故事会 18 and 亲子课堂 22 show 订阅.
     */
    private static final String START =
            "新手指南:取消订阅 阅读小助手:取消订阅 绘本馆:取消订阅 故事会:订阅 亲子课堂:订阅";

    @Test
    public void tabListsStoredAccountsSubscribedFirst() {
        assertTrue(fragment().isVisible());
        assertEquals(START, rows());
    }

    @Test
    public void subscribeToastsAndResorts() {
        // Row 3 is 故事会 (18); once subscribed it joins the subscribed group in stored order,
        // between 17 and 21.
        tapButton(3);
        TestSupport.waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新手指南:取消订阅 阅读小助手:取消订阅 故事会:取消订阅 绘本馆:取消订阅 亲子课堂:订阅", rows());
        assertEquals(1, serverSubscription(18));
        // the app's contacts keep every listed account, the first (新手指南, 16) too
        java.util.List<PublicAccount> publics = AppContext.getInstance().getContacts().getPublics();
        assertEquals(5, publics.size());
        assertEquals(16, publics.get(0).getPublicid());
    }

    @Test
    public void unsubscribeAsksFirst() {
        // Row 1 is 阅读小助手 (17); unsubscribing it first opens a confirmation dialog.
        tapButton(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button cancels: no toast appears and the rows stay as START.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(START, rows());

        tapButton(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "已经成功取消订阅".equals(ShadowToast.getTextOfLatestToast()));
        // After unsubscribing 17 the subscribed group is 16, 21, followed by 17, 18, 22 in stored
        // order.
        assertEquals("新手指南:取消订阅 绘本馆:取消订阅 阅读小助手:订阅 故事会:订阅 亲子课堂:订阅", rows());
        assertEquals(0, serverSubscription(17));
    }

    /** 新手指南 (unchanged 1) shows 取消订阅 but its tap does nothing. */
    @Test
    public void unchangedAccountGetsNoDialog() {
        // Row 0 is 新手指南 (16).
        tapButton(0);
        TestSupport.waitFor(() -> true);
        // No dialog was opened at all during the test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(START, rows());
    }

    /** Without a server: both requests toast 操作失败, a pull closes its header; the list stays. */
    @Test
    public void failedRequestsToastAndKeepTheList() {
        TestSupport.stopServer();
        tapButton(3);
        TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that the second wait cannot be satisfied by the first request's toast.
        ShadowToast.reset();
        tapButton(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        View header = pull();
        // The failed refresh still closes the header back to height 0.
        TestSupport.waitFor(() -> header.getLayoutParams().height == 0);
        assertEquals(START, rows());
    }

    @Test
    public void pullToRefreshShowsServerChangeAndEvent24Reloads() throws Exception {
        // Subscribes 22 on the server only; the local rows show no change until the pull.
        TestSupport.call(l -> AppServer.getInstance().bookPublicAccount(1001, 22, 1, l));
        assertEquals(START, rows());
        View header = pull();
        TestSupport.waitFor(() -> rows().contains("亲子课堂:取消订阅"));
        assertEquals(0, header.getLayoutParams().height);
        // 亲子课堂 (22) moves into the subscribed group ahead of 故事会 (18).
        assertEquals("新手指南:取消订阅 阅读小助手:取消订阅 绘本馆:取消订阅 亲子课堂:取消订阅 故事会:订阅", rows());

        // Changes only the local row for 18; the server is not told.
        PublicAccount stored = stored(PublicAccount.class, 18);
        stored.setSubscription(1);
        DbHelper.getDB(main).update(stored, WhereBuilder.b("publicid", "=", 18), "subscription");
        // Event 24 is posted on the default EventBus, and the rows are read straight afterwards;
        // 18 now counts as subscribed.
        EventBus.getDefault().post(new AppEvent(24));
        assertEquals("新手指南:取消订阅 阅读小助手:取消订阅 故事会:取消订阅 绘本馆:取消订阅 亲子课堂:取消订阅", rows());
    }

    @Test
    public void tapsOpenMessageListOrDataCard() {
        TestSupport.waitFor(() -> stored(MessagePublicAccount.class, 21) != null); // the home tab's fetch
        // Row 2 is 绘本馆 (21), a subscribed account, so its tap opens the message list.
        Intent messages = tapRow(2);
        assertEquals(PublicAccountMessageList.class.getName(), messages.getComponent().getClassName());
        PublicAccountMessageList screen = Robolectric.buildActivity(PublicAccountMessageList.class, messages)
                .setup().get();
        assertEquals("绘本馆\n新书到店\n", TestSupport.texts(screen.getWindow().getDecorView()));

        // Row 4 is 亲子课堂 (22), not subscribed, so its tap opens the data card for publicid 22.
        Intent card = tapRow(4);
        assertEquals(ContactsPuacDatacardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(22, card.getIntExtra("publicid", 0));
        ContactsPuacDatacardActivity cardScreen = Robolectric.buildActivity(ContactsPuacDatacardActivity.class, card)
                .setup().get();
        assertTrue(TestSupport.texts(cardScreen.getWindow().getDecorView()).contains("亲子课堂\n育儿知识"));
    }

    /** check(): a guide account (18) and an account already looked at go to the messages, subscribed or not. */
    @Test
    public void guideAndSeenAccountsOpenMessagesUnsubscribed() throws Exception {
        // Row 3 is 故事会 (18), not subscribed, yet its tap opens the message list and stores "18" as
        // fromId in the session.
        Intent guide = tapRow(3);
        assertEquals(PublicAccountMessageList.class.getName(), guide.getComponent().getClassName());
        assertEquals("18", Session.getSession().get("fromId"));
        // Only one activity is started per tap.
        assertNull(shadowOf(main).getNextStartedActivity());

        // As if the account's messages had been looked at once (isfirstlook 0).
        AppContext.getInstance().openOrCreateDatabase("loveread.db", 0, null)
                .execSQL("UPDATE PublicAccount SET isfirstlook = 0 WHERE publicid = ?", new Object[]{22});
        Intent messages = tapRow(4);
        assertEquals(PublicAccountMessageList.class.getName(), messages.getComponent().getClassName());
        assertEquals("22", Session.getSession().get("fromId"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The guide page PuacFragment.showWhatPage opens names the account the "fromdId" extra points at.
    @Test
    public void wizardReadsFromdId() {
        // Called directly on the fragment with account 16 and a null second argument; the started
        // intent is then used to build the guide page.
        fragment().showWhatPage(16, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
        assertEquals("新手指南", ((TextView) wizard.findViewById(R.id.tv_wizard_title)).getText().toString());
    }
}
