/*
 * Tests these pieces one at a time under Robolectric. HomeFragement is hosted in a bare
 * FragmentActivity. The adapters are fed beans that Gson parses from literal JSON.
 * HomeWatcherReceiver is looked up among the application's registered receivers and called
 * directly. position() finds a MessageRecent row by its action, and homeReceivers() filters the
 * registered receivers by type.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvivo.loveread.activity.ClassCircleActivity;
import com.valvivo.loveread.activity.CommonBrowser;
import com.valvivo.loveread.adapter.WebAlbumAdapter;
import com.valvivo.loveread.adapter.WithdrawRecordAdapter;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.bean.WebAlbum;
import com.valvivo.loveread.bean.WithdrawRecord;
import com.valvivo.loveread.fragment.HomeFragement;
import com.valvivo.loveread.receive.HomeWatcherReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pieces no other file uses (HomeFragement, WebAlbumAdapter,
 * WithdrawRecordAdapter, HomeWatcherReceiver). WebViewUtil's placeholders are in MainActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RemainingPiecesTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void homeFragementShowsHeadersAndRoutesMenuAndMessageTaps() {
        // Signs in as a teacher; the class title and the visible notice button checked below
        // depend on this account.
        TestSupport.signIn("teacher1003", "t1003");
        // Hosted the way MainActivity hosts AtsHomeFragement: added to a container.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container needs the same id the fragment transaction adds into, or the add would
        // find no view.
        container.setId(R.id.fragment_container);
        host.setContentView(container);
        HomeFragement home = new HomeFragement();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, home).commitNow();
        ListView list = (ListView) host.findViewById(R.id.home_Message_lv);
        // Rows come once the new messages are stored (system notice 401 for every user).
        TestSupport.waitFor(() -> HomeFragement.getNewFlag == 0 && position(list, 7) > 0);

        assertEquals("王老师的班级", ((TextView) host.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.right_tv).getVisibility()); // 发通知, role 1
        // The list's own refresh header, the four-menu header and the spacer.
        assertEquals(3, list.getHeaderViewsCount());

        // Menu 1 is type 1 (browser), menu 3 type 2 (class circle).
        list.findViewById(R.id.home_listtable_1).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after menu 3 sees
        // only menu 3's launch.
        Intent menu = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), menu.getComponent().getClassName());
        assertEquals("http://web.loveread.example/class", menu.getStringExtra("url"));
        list.findViewById(R.id.home_listtable_3).performClick();
        assertEquals(ClassCircleActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // A tap on the notice row (action 7) opens its page.
        int pos = position(list, 7);
        // A ListView creates no children until it is laid out; the tall bounds make enough rows
        // exist for the notice row to be fetched.
        list.layout(0, 0, 480, 4000);
        // Child views are indexed from the first visible position, not from the start of the list,
        // so that offset is subtracted.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull(row);
        // Passing the real row and its id gives the fragment's listener the same arguments a touch
        // would.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        Intent notice = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), notice.getComponent().getClassName());
        assertEquals("通知", notice.getStringExtra("name"));
        assertEquals("http://web.loveread.example/notice/401", notice.getStringExtra("url"));
    }

    /** The list position of the first row with the action, or -1. */
    private static int position(ListView list, int action) {
        // Returning -1 before an adapter exists lets waitFor poll this from the moment the
        // fragment is added.
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getItemAtPosition counts header views, so the index found can go straight to
            // performItemClick; headers fail the instanceof test and are skipped.
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageRecent && ((MessageRecent) item).getAction() == action) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void adaptersShowRowsAndDeleteReportsItsRow() {
        TestSupport.signIn("mama1001", "123456");
        WebAlbum a = album("春游", 12);
        WebAlbum b = album("六一", 3);
        // Passing true enables the delete control; the adapter built further down passes false to
        // hide it.
        WebAlbumAdapter albums = new WebAlbumAdapter(AppContext.getInstance(), Arrays.asList(a, b), true);
        // The array lets the listener lambda record both the row index and the album it reports.
        final Object[] deleted = new Object[2];
        albums.setOnClickListener((pos, album) -> {
            deleted[0] = pos;
            deleted[1] = album;
        });
        assertEquals(2, albums.getCount());
        View row0 = albums.getView(0, null, null);
        View row1 = albums.getView(1, null, null);
        // Each row reads as name, photo count and 删除, with every text followed by a newline.
        assertEquals("春游\n12\n删除\n", TestSupport.texts(row0));
        assertEquals("六一\n3\n删除\n", TestSupport.texts(row1));
        row1.findViewById(R.id.img_delete_video_ll).performClick();
        // The listener receives index 1 and the second album object itself.
        assertEquals(1, deleted[0]);
        assertEquals(b, deleted[1]);
        View readOnly = new WebAlbumAdapter(AppContext.getInstance(), Arrays.asList(a, b), false).getView(0, null, null);
        // With editing off the delete control is GONE, so it takes no space in the row.
        assertEquals(View.GONE, readOnly.findViewById(R.id.img_delete_video_ll).getVisibility());

        WithdrawRecordAdapter records = new WithdrawRecordAdapter(AppContext.getInstance(),
                Arrays.asList(record("50", "2024-06-01", 0), record("20", "2024-06-02", 2)));
        assertEquals(2, records.getCount());
        View pending = records.getView(0, null, null);
        View failed = records.getView(1, null, null);
        // State 0 shows 审核中 and state 2 shows 失败, and the amount is wrapped as 提现…元.
        assertEquals("提现50元\n2024-06-01\n审核中\n", TestSupport.texts(pending));
        assertEquals("提现20元\n2024-06-02\n失败\n", TestSupport.texts(failed));
        int pendingColour = ((TextView) pending.findViewById(R.id.tv_luckymoney_item_state)).getCurrentTextColor();
        int failedColour = ((TextView) failed.findViewById(R.id.tv_luckymoney_item_state)).getCurrentTextColor();
        // Text colour follows the state, and the test pins the exact ARGB values.
        assertEquals(0xFF009CFF, pendingColour);
        assertEquals(0xFFAAAAAA, failedColour);
    }

    private static WebAlbum album(String name, int count) {
        // Builds the bean from JSON, so no setters are needed; the count is also put into the
        // cover URL, giving each album its own cover.
        return new Gson().fromJson("{\"albumName\":\"" + name + "\",\"photoCount\":" + count
                + ",\"albumCover\":\"http://img.loveread.example/album/" + count + ".png\"}", WebAlbum.class);
    }

    private static WithdrawRecord record(String price, String date, int state) {
        // Price and date go in as JSON strings and state as a bare number; the inputs are not
        // escaped, so they must not contain quotes.
        return new Gson().fromJson("{\"price\":\"" + price + "\",\"date\":\"" + date + "\",\"state\":" + state + "}",
                WithdrawRecord.class);
    }

    @Test
    public void homeKeySendsResumedMainActivityToBack() {
        TestSupport.signIn("mama1001", "123456");
        // The controller is kept so the test can pause this same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        List<BroadcastReceiver> receivers = homeReceivers(home);
        // While Main is resumed, exactly one HomeWatcherReceiver is registered with the
        // application.
        assertEquals(1, receivers.size());
        // Android hands a receiver registered on an Activity that Activity as its context
        // (Robolectric would hand it the base ContextImpl), so it is delivered as on a device.
        receivers.get(0).onReceive(main, new Intent(home).putExtra("reason", "globalactions"));
        // A different reason on the same action leaves the task in front.
        assertFalse(shadowOf(main).isTaskMovedToBack());
        receivers.get(0).onReceive(main, home);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // Pausing Main unregisters the receiver, so none is found afterwards.
        controller.pause();
        assertEquals(0, homeReceivers(home).size());
    }

    private static List<BroadcastReceiver> homeReceivers(Intent intent) {
        List<BroadcastReceiver> found = new ArrayList<>();
        // Asks the application's shadow for receivers matching the intent and keeps only
        // HomeWatcherReceiver instances, ignoring any others on the same action.
        for (BroadcastReceiver r : shadowOf(AppContext.getInstance()).getReceiversForIntent(intent)) {
            if (r instanceof HomeWatcherReceiver) {
                found.add(r);
            }
        }
        return found;
    }
}
