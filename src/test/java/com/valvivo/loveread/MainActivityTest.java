/*
 * Exercises MainActivity for a signed-in sample account under Robolectric: tab switching and
 * recreation, back handling and double-press exit, the forced-update dialog, the per-user square
 * preferences, scanner and video-editor results, the photo dialog and the events that refresh the
 * home list. start signs in through TestSupport and builds the activity, keeping the controller
 * for recreate. click and pressBack idle the main looper after each action so that posted work
 * runs before the asserts. Fragments are read from the static MainActivity.fragments array, and
 * bus events are observed by registering a Recorder on the default EventBus.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.editor.EditorResult;
import com.google.common.io.Files;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.valvivo.loveread.activity.CommonBrowser;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.scan.activity.SaomaActivity;
import com.valvivo.loveread.square.activity.CreatePostActivity;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.widget.PhotoDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen (MainActivity) of a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start; the controller is kept so a test can recreate the activity.
     */
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private MainActivity start(String account, String password) {
        TestSupport.signIn(account, password);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idles the main looper so fragment transactions and posted work from the click finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in the container: exactly one of the four is visible. */
    private int shownTab() {
        // Returns -1 when no fragment is shown and fails at once if a second one is not hidden.
        int shown = -1;
        for (int i = 0; i < 4; i++) {
            if (!MainActivity.fragments[i].isHidden()) {
                assertEquals("two fragments shown", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private void pressBack() {
        // Only ACTION_DOWN is dispatched, so these tests rely on the activity handling back on key
        // down.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferencesHelper squarePrefs(int uid) {
        // Square preferences live in a file named PREF_SQUARE_FILE followed by the user id, so
        // each account has its own.
        return SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                SharedPreferencesHelper.PREF_SQUARE_FILE + uid);
    }

    /** Records the events posted on the bus. */
    public static class Recorder {
        /**
         * EventBus adds to this list on the posting thread, keeping order and duplicates.
         */
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(AppEvent event) {
            types.add(event.getType());
        }
    }

    @Test
    public void tabsSwitchFragmentsAndSquareRefreshes() {
        start("mama1001", "123456");
        assertEquals(0, shownTab());
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        // The square red-dot answer is stored; the square shows it once its tab posts 44/53.
        TestSupport.waitFor(() -> squarePrefs(1001).getInt("timetag", -1) == 1);
        View square = MainActivity.fragments[1].getView();
        assertFalse(TestSupport.texts(square), TestSupport.texts(square).contains("有新动态"));
        Recorder recorder = new Recorder();
        // Registered only after the first tab is shown, so it records the events from the tab
        // switches.
        EventBus.getDefault().register(recorder);

        click(R.id.btn_square);
        assertEquals(1, shownTab());
        assertTrue(main.findViewById(R.id.btn_square).isSelected());
        assertFalse(main.findViewById(R.id.btn_home).isSelected());
        assertTrue(recorder.types.contains(44) && recorder.types.contains(53));
        assertTrue(TestSupport.texts(square), TestSupport.texts(square).contains("热门：有新动态"));
        assertEquals("双击标题栏可以回到广场顶部！", ShadowToast.getTextOfLatestToast());
        // The count is kept so the second visit to the square can be checked to add no toast.
        int toasts = ShadowToast.shownToastCount();

        click(R.id.btn_contact);
        assertEquals(2, shownTab());
        assertTrue(main.findViewById(R.id.btn_contact).isSelected());
        assertFalse(main.findViewById(R.id.btn_square).isSelected());
        click(R.id.btn_me);
        assertEquals(3, shownTab());
        click(R.id.btn_square);
        assertEquals(1, shownTab());
        assertEquals("the hint shows once", toasts, ShadowToast.shownToastCount());
        click(R.id.btn_home);
        assertEquals(0, shownTab());
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        assertFalse(main.findViewById(R.id.btn_square).isSelected());

        // Recreated from saved state: one set of four fragments, home shown.
        controller.recreate();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        int tabs = 0;
        // Counts the fragments in the container: exactly four means the rebuilt activity did not
        // add a second set.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tabs += fragment.getId() == R.id.fragment_container ? 1 : 0;
        }
        assertEquals(4, tabs);
        assertEquals(0, shownTab());
    }

    @Test
    public void backReturnsHomeThenDoublePressExits() {
        start("mama1001", "123456");
        click(R.id.btn_me);
        // Back from another tab returns to home without finishing.
        pressBack();
        assertEquals(0, shownTab());
        assertTrue(main.findViewById(R.id.btn_home).isSelected());
        assertFalse(main.findViewById(R.id.btn_me).isSelected());
        assertFalse(main.isFinishing());
        // another tab after back: home is hidden and deselected
        click(R.id.btn_square);
        assertEquals(1, shownTab());
        assertFalse(main.findViewById(R.id.btn_home).isSelected());
        pressBack();
        assertEquals(0, shownTab());
        // keys other than back go on to the system
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        pressBack();
        // The first back on the home tab only shows the exit hint.
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // After 3001 ms the earlier press no longer counts; the press 2000 ms after this one is
        // close enough to the last and exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        pressBack(); // too late: only shows the hint again
        assertFalse(main.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        pressBack();
        // Exiting finishes the activity and starts the home launcher intent.
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void forcedUpdateDialogOpensUpdateUrl() {
        // The update preference is set to 1 before start, so the activity shows the forced-update
        // dialog when it is created.
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("update", 1);
        start("mama1001", "123456");
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close it", first.isShowing());

        // Posting event 29 shows a new dialog instance instead of reusing the first.
        EventBus.getDefault().post(new AppEvent(29));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.findViewById(R.id.force_upload_bt).performClick();
        // The button opens the update address with ACTION_VIEW and finishes the activity.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app.example/", browser.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void squareRedDotStoredPerUser() {
        TestSupport.signIn("mama1001", "123456");
        // Hot posts were seen after the server's latest hot date; the timeline never was.
        squarePrefs(1001).setString("hotdate", "2024-6-5");
        squarePrefs(1001).setInt("hottag", 7);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> squarePrefs(1001).getInt("timetag", -1) == 1);
        // The fetch resets the stored hot tag to 0, while user 1002's file stays untouched.
        assertEquals(0, squarePrefs(1001).getInt("hottag", -1));
        assertEquals(-1, squarePrefs(1002).getInt("timetag", -1));
    }

    @Test
    public void scannerFromHomeMenuThenCancelToastOrIsbnPage() {
        start("mama1001", "123456");
        MainActivity.fragments[0].getView().findViewById(R.id.iv_menu_2).performClick();
        // peek leaves the entry in place, so the get on the next line reads the same one for its
        // request code.
        Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);
        SaomaActivity scanner = Robolectric.buildActivity(SaomaActivity.class, scan).setup().get();
        // The scanner asks for the camera permission when it opens.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        // Cleared so the checks below see only what the results start.
        shadowOf(main).clearNextStartedActivities();

        // A result with no scan data counts as cancelled: a toast and no page.
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent scanned = new Intent().putExtra(Intents.Scan.RESULT, "9787533259563")
                .putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13");
        // receiveResult hands the result to the activity for the request that started scan; the
        // EAN-13 number opens the reading-guide page in CommonBrowser.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, scanned);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The url carries the ISBN after tag=1, ends with the client and the user id, and has no
        // bracketed placeholder left.
        assertTrue(url, url.startsWith("http://m.app.example/ReadingGuide/Index_View_ISBN?tag=1&isbn=9787533259563&"));
        assertTrue(url, url.endsWith("&client=android&uid=1001"));
        assertFalse(url, url.contains("["));
    }

    @Test
    public void videoResultMovesFilesAndOpensCreatePost() throws Exception {
        start("mama1001", "123456");
        File dir = main.getCacheDir();
        File video = new File(dir, "edit.mp4");
        File thumb = new File(dir, "edit_thumb.jpg");
        File draft = new File(dir, "draft.json");
        // Writes small files at the paths that the editor result below names.
        Files.write("video".getBytes(StandardCharsets.UTF_8), video);
        Files.write("thumb".getBytes(StandardCharsets.UTF_8), thumb);
        Files.write("{}".getBytes(StandardCharsets.UTF_8), draft);
        Intent data = new Intent().putExtra(EditorResult.EXTRA_PATH, video.getPath())
                .putExtra(EditorResult.EXTRA_THUMBNAIL, new String[]{thumb.getPath()})
                .putExtra(EditorResult.EXTRA_DURATION, 8000L)
                .putExtra(QupaiDraftManager.EXTRA_DRAFT, draft.getPath());

        // The result moves the video, moves the thumbnail to the video's old path with .jpg
        // appended, and deletes the draft.
        main.onActivityResult(10001, Activity.RESULT_OK, data);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), post.getComponent().getClassName());
        // file_type is 3 for this video post, and media_url is where the video was moved.
        assertEquals(3, post.getIntExtra("file_type", 0));
        File moved = new File(post.getStringExtra("media_url"));
        assertEquals("video", Files.asCharSource(moved, StandardCharsets.UTF_8).read());
        assertFalse(video.exists());
        assertEquals("thumb", Files.asCharSource(new File(video.getPath() + ".jpg"), StandardCharsets.UTF_8).read());
        assertFalse(thumb.exists());
        assertFalse(draft.exists());

        // The editor's files are gone now: the copy fails with a toast, and no post opens.
        main.onActivityResult(10001, Activity.RESULT_OK, data);
        assertEquals("拷贝失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void photoDialogOnlyWithoutKid() {
        start("mama1001", "123456"); // kid 0
        String[] texts = {"请先添加宝宝资料，再设置头像", "请先添加宝宝资料，再上传照片", "请先添加宝宝资料，再拍照"};
        for (int code = 1; code <= 3; code++) {
            // With request code 0 and no data, result codes 1 to 3 each show a PhotoDialog with
            // its own text while the account has no kid.
            main.onActivityResult(0, code, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PhotoDialog);
            assertTrue(dialog.isShowing());
            String shown = TestSupport.texts(dialog.getWindow().getDecorView());
            assertTrue(shown, shown.contains(texts[code - 1]));
            dialog.dismiss();
        }
        assertEquals(3, photoDialogs());

        // After a reset, an account with a kid gets no PhotoDialog for the same results, so the
        // total stays at 3.
        TestSupport.setUp();
        start("baba1002", "abc123"); // kid 2002
        for (int code = 1; code <= 3; code++) {
            main.onActivityResult(0, code, null);
        }
        assertEquals(3, photoDialogs());
    }

    private static int photoDialogs() {
        int count = 0;
        // Counts every dialog shown so far, including the ones dismissed above.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof PhotoDialog ? 1 : 0;
        }
        return count;
    }

    @Test
    public void events25And30RefreshHomeAndTipsDot() throws Exception {
        start("mama1001", "123456");
        View tips = main.findViewById(R.id.iv_recent_tips);
        ListView list = (ListView) main.findViewById(R.id.home_Message_lv);
        TestSupport.waitFor(() -> titles(list).size() > 0); // the home fetched its messages

        // A row saved straight to the database appears once event 25 reloads the list; the tips
        // dot stays hidden while the home tab is shown.
        DbHelper.getDB(main).save(row("新的通知一"));
        EventBus.getDefault().post(new AppEvent(25));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles(list).toString(), titles(list).contains("新的通知一"));
        assertEquals(View.GONE, tips.getVisibility());

        click(R.id.btn_me);
        DbHelper.getDB(main).save(row("新的通知二"));
        // From another tab, event 30 reloads the list and shows the tips dot, and a later event 25
        // leaves the dot shown.
        EventBus.getDefault().post(new AppEvent(30));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles(list).toString(), titles(list).contains("新的通知二"));
        assertEquals(View.VISIBLE, tips.getVisibility());
        EventBus.getDefault().post(new AppEvent(25));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tips.getVisibility());

        click(R.id.btn_home);
        // Going back to home hides the dot, and event 30 no longer shows it there.
        assertEquals(View.GONE, tips.getVisibility());
        EventBus.getDefault().post(new AppEvent(30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tips.getVisibility());
    }

    private static MessageRecent row(String title) {
        MessageRecent row = new MessageRecent();
        // toId 1001 and action 7 make it a notice for the signed-in account; the url goes in
        // content, and the unread count is left unset.
        row.setToId(1001);
        row.setAction(7);
        row.setTitle(title);
        row.setContent("http://m.app.example/notice");
        row.setDate(System.currentTimeMillis());
        return row;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A null adapter gives an empty list, and header and footer items are skipped.
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MessageRecent) {
                    titles.add(((MessageRecent) item).getTitle());
                }
            }
        }
        return titles;
    }
}
