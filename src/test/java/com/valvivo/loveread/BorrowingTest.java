/*
 * Robolectric tests that drive the real borrowing-card, store list and store detail activities
 * against the server that TestSupport prepares. Each test signs a user in, builds the activity,
 * then polls with TestSupport.waitFor until loading ends, seen as the layout_tip view going GONE
 * or a tip text appearing. Failure paths stop the server, then call TestSupport.setUp and log in
 * again before tapping the tip to retry. Helpers read view texts, click list rows through their
 * adapter views, and check that a started activity is the in-app browser before returning its url
 * extra.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.gson.Gson;
import com.valvivo.loveread.activity.CommonBrowser;
import com.valvivo.loveread.activity.MyStoreErweimaActivity;
import com.valvivo.loveread.activity.MyStoreVipActivity;
import com.valvivo.loveread.activity.StoreDetailActivity;
import com.valvivo.loveread.activity.StoresActivity;
import com.valvivo.loveread.bean.CardInfo;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The borrowing card screen, the store list, the store detail with its tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorrowingTest {

    @Before
    public void setUp() {
        // Runs before every test; the failure tests call it again after stopServer, before they
        // retry.
        TestSupport.setUp();
    }

    private static MyStoreVipActivity openCard() {
        // setup() takes the activity through create, start and resume, so its first load has been
        // started when this returns.
        return Robolectric.buildActivity(MyStoreVipActivity.class).setup().get();
    }

    private static View tip(Activity a) {
        return a.findViewById(R.id.layout_tip);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Builds the row view from the adapter and passes it to performItemClick, which fires the
        // list's item click listener with that position and id.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    private static String startedUrl(Activity a) {
        // Each call takes the next recorded intent from the shadow's queue, so it consumes one
        // started activity.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    /** Name, end date, store, coloured count, QR code of the uid, books; a tap opens a book. */
    @Test
    public void cardScreenShowsCardQrCodeAndBooks() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        MyStoreVipActivity card = openCard();
        TestSupport.waitFor(() -> tip(card).getVisibility() == View.GONE);

        assertEquals("小米妈妈", text(card, R.id.tv_storevip_name));
        assertEquals("2099年12月31日 到期", text(card, R.id.tv_storevip_period));
        assertEquals("爱阅读中关村店", text(card, R.id.tv_storevip_itemname));
        CharSequence count = ((TextView) card.findViewById(R.id.tv_storevip_iteminfo)).getText();
        assertEquals("可借阅5本", count.toString());
        // Exactly one colour span, covering only the digit, checks that the count alone is
        // highlighted.
        ForegroundColorSpan[] spans = ((Spanned) count).getSpans(0, count.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("5", count.subSequence(((Spanned) count).getSpanStart(spans[0]),
                ((Spanned) count).getSpanEnd(spans[0])).toString());

        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_storevip_erweima)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bitmap is read back into ARGB pixels and decoded with ZXing's QRCodeReader, so the
        // test checks the encoded content, the uid, rather than the image.
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        assertEquals("1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        ListView books = (ListView) card.findViewById(R.id.lv_storevip_books);
        assertEquals(2, books.getAdapter().getCount());
        // Row 1 is the second book; trimmed, its row text must be just the title.
        assertEquals("好饿的毛毛虫", TestSupport.texts(books.getAdapter().getView(1, null, books)).trim());
        clickRow(books, 1);
        assertEquals("http://book.loveread.example/book/502", startedUrl(card));
    }

    /** An expired card shows the renewal notice in red; compareDate's rule behind it. */
    @Test
    public void expiredCardShowsRenewalNoticeInRed() throws Exception {
        TestSupport.signIn("mama1001", "123456");
        MyStoreVipActivity card = openCard();
        TestSupport.waitFor(() -> tip(card).getVisibility() == View.GONE);
        // The server's cards all run to 2099: show an ended card through the screen's own step.
        CardInfo ended = new Gson().fromJson("{\"enddate\":\"2020-01-01 00:00:00\",\"sid\":1}", CardInfo.class);
        // initCardInfo is private, so reflection calls it with a card parsed from JSON whose end
        // date has passed.
        Method init = MyStoreVipActivity.class.getDeclaredMethod("initCardInfo", CardInfo.class);
        init.setAccessible(true);
        init.invoke(card, ended);
        TextView period = (TextView) card.findViewById(R.id.tv_storevip_period);
        assertEquals("服务到期 需要续费", period.getText().toString());
        // The period text must turn red as well as change wording.
        assertEquals(Color.parseColor("#ff5252"), period.getCurrentTextColor());

        // compareDate cases: a date-only string for today still counts as valid, yesterday's does
        // not, and a full timestamp from a minute ago has already ended, so the time of day
        // matters only when it is given.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long now = System.currentTimeMillis();
        assertTrue("a date-only end date holds through that day", TimeUtil.compareDate(day.format(new Date(now))));
        assertFalse(TimeUtil.compareDate(day.format(new Date(now - 24 * 3600 * 1000L))));
        assertFalse(TimeUtil.compareDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(now - 60000))));
    }

    /** A card of no store (sid 0) closes the screen; event 74 has home open the store QR page. */
    @Test
    public void cardWithoutStoreOpensStoreQrPage() {
        TestSupport.signIn("baba1002", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on a condition that is already true, used here as a pause that lets queued work
        // run.
        TestSupport.waitFor(() -> true);
        // Draining the queue means the next intent read from main is the one the card screen
        // causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
        } // drops what the home screen started on its own
        MyStoreVipActivity card = openCard();
        // The card screen finishes itself for this user, and the intent is then looked up on main,
        // since the home screen is the one that starts it.
        TestSupport.waitFor(card::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyStoreErweimaActivity.class.getName(), next.getComponent().getClassName());
    }

    /** No card (code 1) toasts and goes back; a failed load shows the tip, a tap retries. */
    @Test
    public void noCardGoesBackAndFailedLoadRetries() {
        TestSupport.signIn("teacher1003", "t1003");
        MyStoreVipActivity none = openCard();
        TestSupport.waitFor(none::isFinishing);
        assertEquals("您还没有办理借阅卡", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn("mama1001", "123456");
        // The server is stopped before the screen opens, so its first load fails.
        TestSupport.stopServer();
        MyStoreVipActivity card = openCard();
        TestSupport.waitFor(() -> "网络不给力哦".equals(text(card, R.id.tv_tip)));

        // Both the server and the session are restored before the retry, which needs both.
        TestSupport.setUp();
        TestSupport.call(l -> AppServer.getInstance().login("mama1001", "123456", l));
        tip(card).performClick();
        // The tap switches the tip to the loading text at once, before the reload returns.
        assertEquals("努力加载中...", text(card, R.id.tv_tip));
        TestSupport.waitFor(() -> tip(card).getVisibility() == View.GONE);
        assertEquals("小米妈妈", text(card, R.id.tv_storevip_name));
    }

    /** Event 73 reloads the card (seen by the reload failing once the server is gone). */
    @Test
    public void event73ReloadsCard() {
        TestSupport.signIn("mama1001", "123456");
        MyStoreVipActivity card = openCard();
        TestSupport.waitFor(() -> tip(card).getVisibility() == View.GONE);
        // With the server gone, the reload can only show itself as the tip coming back with the
        // failure text.
        TestSupport.stopServer();
        EventBus.getDefault().post(new AppEvent(73));
        TestSupport.waitFor(() -> tip(card).getVisibility() == View.VISIBLE);
        assertEquals("网络不给力哦", text(card, R.id.tv_tip));
    }

    /** The store list (from the card screen) is ordered by distance; a tap opens a store. */
    @Test
    public void storeListIsOrderedByDistance() {
        TestSupport.signIn("mama1001", "123456");
        // Where the user is (Shanghai), as the location step of a device stores it.
        AppContext.getInstance().getSharedPreferences("loveread_prefs", Context.MODE_PRIVATE).edit()
                .putFloat("current_city_latitude", 31.2f).putFloat("current_city_longitude", 121.5f).apply();
        MyStoreVipActivity card = openCard();
        card.findViewById(R.id.tv_storevip_stores).performClick();
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(StoresActivity.class.getName(), open.getComponent().getClassName());

        // The intent the card screen started is reused so the store list opens just as the app
        // would open it.
        StoresActivity stores = Robolectric.buildActivity(StoresActivity.class, open).setup().get();
        ListView list = (ListView) stores.findViewById(R.id.lv_stores);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(TestSupport.texts(list.getAdapter().getView(i, null, list)).split("\n")[0]).append(',');
        }
        // Expected order puts the Shanghai store first, nearest to the stored 31.2/121.5 position,
        // then the two other stores.
        assertEquals("爱阅读浦东店,爱阅读望京店,爱阅读中关村店,", names.toString());
        // a row reused for a store neither borrowable nor followed shows no status
        View borrowable = list.getAdapter().getView(2, null, list);
        assertTrue(TestSupport.texts(borrowable).contains("可借阅"));
        assertFalse(TestSupport.texts(list.getAdapter().getView(0, borrowable, list)).contains("可借阅"));

        clickRow(list, 1);
        Intent detail = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so 2 proves the sid extra was set.
        assertEquals(2, detail.getIntExtra("sid", 0));
        assertEquals("爱阅读望京店", detail.getStringExtra("name"));
    }

    /**
     * Opens a store detail with sid and name extras and returns once its first load has hidden the
     * tip.
     */
    private static StoreDetailActivity openStore(int sid, String name) {
        Intent intent = new Intent(AppContext.getInstance(), StoreDetailActivity.class)
                .putExtra("sid", sid).putExtra("name", name);
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> tip(detail).getVisibility() == View.GONE);
        return detail;
    }

    private static int tabLineMargin(StoreDetailActivity detail) {
        View line = detail.findViewById(R.id.line_storedetail_toptab);
        // Left margin of the tab underline, which the screen moves to mark the selected tab.
        return ((ViewGroup.MarginLayoutParams) line.getLayoutParams()).leftMargin;
    }

    /** The store detail shows the store; the tabs switch and move the tab line. */
    @Test
    public void storeDetailShowsTabsAndMovesTabLine() {
        TestSupport.signIn("mama1001", "123456");
        StoreDetailActivity detail = openStore(2, "爱阅读望京店");
        assertEquals("爱阅读望京店", text(detail, R.id.navigation_title));
        assertEquals("北京市朝阳区望京街10号", text(detail, R.id.tv_storedetail_address));
        assertEquals("亲子阅读空间", text(detail, R.id.tv_storedetail_intro));
        assertEquals("取消关注", text(detail, R.id.tv_storedetail_state)); // mama follows store 2

        // Each of the three tabs takes a third of the display width: the rule tab moves the line
        // to 2/3 of it, e.g. 480 on a 720 px display, and the detail tab moves it back to 0.
        int width = detail.getWindowManager().getDefaultDisplay().getWidth();
        detail.findViewById(R.id.rbtn_storedetail_rule).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals((int) (width * 2 / 3.0), tabLineMargin(detail));
        // The store details are hidden while the rule tab is selected.
        assertFalse(detail.findViewById(R.id.tv_storedetail_name).isShown());
        detail.findViewById(R.id.rbtn_storedetail_detail).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(0, tabLineMargin(detail));
        assertTrue(detail.findViewById(R.id.tv_storedetail_name).isShown());
    }

    /** The 借阅规则 tab shows each store's own rule, its HTML formatted. */
    @Test
    public void ruleTabShowsTheStoresRule() {
        TestSupport.signIn("mama1001", "123456");
        StoreDetailActivity first = openStore(1, "爱阅读中关村店");
        first.findViewById(R.id.rbtn_storedetail_rule).performClick();
        TestSupport.waitFor(() -> true);
        // Trimming removes whitespace around the text formatted from the rule's HTML.
        assertEquals("持卡每次可借5本，借期30天", text(first, R.id.tv_storerule).trim());
        StoreDetailActivity second = openStore(2, "爱阅读望京店");
        second.findViewById(R.id.rbtn_storedetail_rule).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("持卡每次可借3本，借期21天", text(second, R.id.tv_storerule).trim());
    }

    /** Following a store toasts the server's message and turns the row to 取消关注. */
    @Test
    public void followStoreTurnsRowToUnfollow() {
        TestSupport.signIn("mama1001", "123456");
        StoreDetailActivity detail = openStore(3, "爱阅读浦东店");
        assertEquals("关注该店", text(detail, R.id.tv_storedetail_state));
        detail.findViewById(R.id.rlayout_storedetail_state).performClick();
        TestSupport.waitFor(() -> "取消关注".equals(text(detail, R.id.tv_storedetail_state)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
    }

    /** The books tab pages to the end, then 没有更多数据了; a tap opens the book. */
    @Test
    public void storeBooksPageToTheEnd() {
        TestSupport.signIn("mama1001", "123456");
        StoreDetailActivity detail = openStore(1, "爱阅读中关村店");
        detail.findViewById(R.id.rbtn_storedetail_books).performClick();
        TestSupport.waitFor(() -> true);
        // The books tab is the middle third, so the line sits at width / 3.
        assertEquals((int) (detail.getWindowManager().getDefaultDisplay().getWidth() / 3.0), tabLineMargin(detail));
        ListView list = (ListView) detail.findViewById(R.id.xlv_storebooks);
        // rows = refresh header + books + load-more footer
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 4 + 1);
        // The last adapter row is XListView's load-more footer; clicking it runs startLoadMore.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // The first page holds 4 books and the second adds 2, giving 6 books between the header
        // and footer rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 6 + 1);
        // Position 5 is the fifth book, because position 0 is the refresh header.
        assertEquals("好饿的毛毛虫", TestSupport.texts(list.getAdapter().getView(5, null, list)).trim());
        footer.performClick();
        // A third load finds nothing more and answers with a toast instead of new rows.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        clickRow(list, 1);
        // Position 1 is the first book, so its url opens in the browser.
        assertEquals("http://book.loveread.example/book/506", startedUrl(detail));
    }

    /** A missing sid toasts 数据错误 and closes; a failed load shows the tip, a tap retries. */
    @Test
    public void storeDetailMissingSidAndFailedLoad() {
        TestSupport.signIn("mama1001", "123456");
        // No extras at all, so the screen sees no sid.
        StoreDetailActivity noSid = Robolectric.buildActivity(StoreDetailActivity.class).setup().get();
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        assertTrue(noSid.isFinishing());

        TestSupport.stopServer();
        Intent intent = new Intent(AppContext.getInstance(), StoreDetailActivity.class)
                .putExtra("sid", 1).putExtra("name", "爱阅读中关村店");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        // This screen's failure tip wording differs from the card screen's.
        TestSupport.waitFor(() -> "网络连接失败".equals(text(detail, R.id.tv_tip)));
        TestSupport.setUp();
        TestSupport.call(l -> AppServer.getInstance().login("mama1001", "123456", l));
        tip(detail).performClick();
        TestSupport.waitFor(() -> tip(detail).getVisibility() == View.GONE);
        // After the retry the store's details come from the restored server.
        assertEquals("爱阅读中关村店", text(detail, R.id.tv_storedetail_name));
    }
}
