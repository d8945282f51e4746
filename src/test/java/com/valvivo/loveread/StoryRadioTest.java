/*
 * Drives the story radio screen, its player service and the full player under Robolectric,
 * checking paging, tab switches, a failed load, collecting, play controls, repeat modes, back
 * handling and bedtime mode. setUp registers a LENGTH-ms media entry for each story and song URL
 * and records each MediaPlayer Robolectric creates in player, so assertions read the latest one.
 * The usual path runs through the helpers: open waits for the first page, tapStory returns the
 * startService intent a row tap produced, and deliver hands that intent to one service instance
 * built on first use, then idles the main looper so posted work runs. tearDown puts back the
 * default time zone that the bedtime test changes.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.loveread.activity.StoryPlayActivity;
import com.valvivo.loveread.activity.StoryRadioActivity;
import com.valvivo.loveread.adapter.StoryStoryAdapter;
import com.valvivo.loveread.service.MP3PlayerService;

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

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.TimeZone;

/**
 * The story radio (StoryRadioActivity) of mama1001 against the replacement server, its
 * player service MP3PlayerService, the full player StoryPlayActivity and bedtime mode.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryRadioTest {

    /**
     * Base URL for every registered story and song path, and for the paths assertPlaying compares
     * against.
     */
    private static final String MEDIA = "http://media.loveread.example/";
    /** Each story plays 1 s here; a device would stream it. */
    private static final int LENGTH = 1000;

    /**
     * Set by the create listener in setUp, so it always holds the player created last; the tests
     * read its playing state and data source.
     */
    private MediaPlayer player;
    /**
     * Built by deliver on the first intent and reused afterwards, so later intents act on the same
     * player state that a running service would keep.
     */
    private MP3PlayerService service;
    /**
     * Incremented before each onStart call, so every delivered intent gets a distinct, rising
     * start id starting at 1.
     */
    private int startId;
    /**
     * Captured when the test instance is built; JUnit 4 builds one instance per test method, so
     * this is the zone from before the test body ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.signIn("mama1001", "123456");
        // Ids 1 to 6 register story/1.mp3 to story/6.mp3 and song/101.mp3 to song/106.mp3.
        for (int id = 1; id <= 6; id++) {
            addMedia(MEDIA + "story/" + id + ".mp3");
            addMedia(MEDIA + "song/" + (100 + id) + ".mp3");
        }
        // Each player created after this point replaces the previous value of player, so a player
        // rebuilt for the next story is the one the assertions see.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void tearDown() {
        // Needed because bedtimePlaysThreeStoriesThenSaysGoodNight changes the JVM-wide default
        // zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void storyTabPagesUntilNoMore() {
        StoryRadioActivity radio = open();
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        // Page 1 is 6, 5, 4 | 3 under the two headers, then the footer.
        assertTrue(TestSupport.texts(list).startsWith("本期推荐\n大家一起拔萝卜\n"));
        // 4 stories + 2 section headers + 1 footer = 7 items.
        assertEquals(4 + 2 + 1, list.getAdapter().getItemCount());

        // Scrolling well past the end brings in page 2; its two stories raise the count to 6 + 2 +
        // 1 = 9.
        list.scrollBy(0, 5000);
        assertTrue(TestSupport.texts(list).contains("精品故事\n骄傲的兔子和坚持的乌龟\n"));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6 + 2 + 1);
        // A second scroll to the end finds no further page; the screen toasts 没有更多了 and keeps all
        // six stories.
        list.scrollBy(0, 5000);
        // Runs the posted work, including the toast, before the texts and the toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        String end = TestSupport.texts(list);
        assertTrue(end, end.contains("三只小猪盖房子") && end.contains("小兔子乖乖，把门开开"));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    /** A first page of two stories: the first header, both stories and the footer. */
    @Test
    public void storyPageOfTwoShowsBoth() {
        StoryRadioActivity radio = open();
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        StoryStoryAdapter stories = (StoryStoryAdapter) list.getAdapter();
        // Trims the adapter's own list in place to its first two entries, then notifies and idles
        // so the RecyclerView rebinds before the count is read.
        stories.getList().subList(2, stories.getList().size()).clear();
        stories.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 stories + 1 header + 1 footer; the second section header goes with the stories that
        // were removed.
        assertEquals(2 + 1 + 1, stories.getItemCount());
        assertTrue(TestSupport.texts(list).startsWith("本期推荐\n大家一起拔萝卜\n"));
    }

    /** A pull on one tab answered after a switch to another: the spinner stops, paging goes on. */
    @Test
    public void answerAfterTabSwitchEndsItsRequest() throws Exception {
        StoryRadioActivity radio = open();
        radio.findViewById(R.id.rbtn_radio_song).performClick();
        RecyclerView songs = radio.findViewById(R.id.rcv_radio_songlist);
        TestSupport.waitFor(() -> songs.getAdapter().getItemCount() > 1);
        SwipeRefreshLayout swipe = radio.findViewById(R.id.channel_swipe_radio);
        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener; reading
        // it by reflection fires the same refresh a pull gesture would, without faking touches.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true); // the pull's spinner, then its refresh
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The switch back to the story tab comes before the song tab's refresh is answered; that
        // answer must still stop the spinner, and the story list must still page up to 9 items.
        radio.findViewById(R.id.rbtn_radio_story).performClick();
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        list.scrollBy(0, 5000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6 + 2 + 1);
    }

    @Test
    public void failedLoadShowsRetryOverlay() {
        // With the server down the first load fails; the activity is built directly because open()
        // would wait for items that never arrive.
        TestSupport.stopServer();
        StoryRadioActivity radio = Robolectric.buildActivity(StoryRadioActivity.class).setup().get();
        TextView loading = radio.findViewById(R.id.tv_storyradio_loading);
        TestSupport.waitFor(() -> loading.getText().toString().startsWith("获取失败"));

        // Restarts the server and signs in again before the retry tap on the loading overlay.
        TestSupport.setUp();
        TestSupport.signIn("mama1001", "123456");
        radio.findViewById(R.id.rlayout_storyradio_loading).performClick();
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Once the list has items, the overlay is no longer shown.
        assertFalse(radio.findViewById(R.id.rlayout_storyradio_loading).isShown());
    }

    @Test
    public void songTabLeavesOutRecommended() {
        StoryRadioActivity radio = open();
        radio.findViewById(R.id.rbtn_radio_song).performClick();
        RecyclerView songs = radio.findViewById(R.id.rcv_radio_songlist);
        TestSupport.waitFor(() -> songs.getAdapter().getItemCount() > 1);
        String texts = TestSupport.texts(songs);
        // Page 1 is 106, 105 (recommended), 104, 103.
        assertTrue(texts, texts.contains("门前大桥下") && texts.contains("两只老虎跑得快"));
        assertFalse(texts, texts.contains("睡吧睡吧"));
        // 3 songs + 1 footer: of the four songs on page 1, the recommended one is left out.
        assertEquals(3 + 1, songs.getAdapter().getItemCount());
    }

    @Test
    public void collectingThePlayingStoryFillsTheCollectionTab() {
        StoryRadioActivity radio = open();
        // Position 1 is the first story row, directly under the first header.
        tapStory(radio, 1);
        radio.findViewById(R.id.iv_play_collection).performClick();
        // Index 0 of AppContext's mp3Infos is the story tapped at position 1; its collect flag
        // becomes 1 once the server answers.
        TestSupport.waitFor(() -> AppContext.getInstance().mp3Infos.get(0).getIscollect() == 1);

        radio.findViewById(R.id.rbtn_radio_collection).performClick();
        RecyclerView collection = radio.findViewById(R.id.rcv_radio_collectionlist);
        TestSupport.waitFor(() -> TestSupport.texts(collection).contains("大家一起拔萝卜"));
        assertTrue(TestSupport.texts(collection).contains("三只小猪盖房子"));

        // A second tap on collect for the same story un-collects it, while the other collected
        // story stays in the tab.
        radio.findViewById(R.id.iv_play_collection).performClick();
        TestSupport.waitFor(() -> !TestSupport.texts(collection).contains("大家一起拔萝卜"));
        assertTrue(TestSupport.texts(collection).contains("三只小猪盖房子"));
    }

    @Test
    public void tapPlaysThroughServiceWithPauseResumeNext() {
        StoryRadioActivity radio = open();
        Intent play = tapStory(radio, 1);
        // Position 1 maps to story 6 because page 1 lists ids from highest to lowest.
        assertEquals(MEDIA + "story/6.mp3", play.getStringExtra("url"));
        // tapStory only captures the intent; playback starts once it is delivered to the service.
        deliver(play);
        TestSupport.waitFor(() -> player.isPlaying());
        assertPlaying("story/6.mp3");
        assertEquals("拔萝卜", barTitle(radio));

        // Each tap on play/pause starts a new service intent, and each one is delivered so that
        // the service toggles the same player.
        radio.findViewById(R.id.iv_play_start).performClick();
        deliver(shadowOf(radio).getNextStartedService());
        assertFalse(player.isPlaying());
        radio.findViewById(R.id.iv_play_start).performClick();
        deliver(shadowOf(radio).getNextStartedService());
        assertTrue(player.isPlaying());

        // Next moves from story 6 to story 5, and the bottom bar title follows.
        radio.findViewById(R.id.iv_play_next).performClick();
        deliver(shadowOf(radio).getNextStartedService());
        TestSupport.waitFor(() -> player.isPlaying());
        assertPlaying("story/5.mp3");
        assertEquals("丑小鸭", barTitle(radio));

        // Sent straight to the service rather than from a button; the player must be stopped right
        // after delivery.
        deliver(new Intent(radio, MP3PlayerService.class).putExtra("MSG", 2)); // stop
        assertFalse(player.isPlaying());
    }

    /** Next on the last story leaves it current: collect still acts on it. */
    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void nextOnLastStoryKeepsItCurrent() {
        // The tall qualifier lets every row be laid out, so position 5 has a view holder; with the
        // rows header, 6, 5, 4, header, 3, that position is story 3, index 3 of mp3Infos and the
        // last one loaded.
        StoryRadioActivity radio = open();
        deliver(tapStory(radio, 5));
        radio.findViewById(R.id.iv_play_next).performClick();
        assertEquals("没有下一首了", ShadowToast.getTextOfLatestToast());
        radio.findViewById(R.id.iv_play_collection).performClick();
        TestSupport.waitFor(() -> AppContext.getInstance().mp3Infos.get(3).getIscollect() == 1);
    }

    @Test
    public void fullPlayerCyclesModesAndSteps() {
        StoryRadioActivity radio = open();
        // Position 2 is story 5 (丑小鸭), index 1 of mp3Infos, so in-order next asks for index 2 and
        // previous asks for index 1.
        tapStory(radio, 2);
        // The bottom bar's tap starts the full player with the current repeat mode in the
        // repeatState extra, 3 until it is changed.
        radio.findViewById(R.id.prl_botton_layout).performClick();
        Intent full = shadowOf(radio).getNextStartedActivity();
        assertEquals(3, full.getIntExtra("repeatState", 0));
        // The full player is built from the captured intent, the same way the system would launch
        // it.
        StoryPlayActivity screen = Robolectric.buildActivity(StoryPlayActivity.class, full).setup().get();
        assertEquals("丑小鸭", ((TextView) screen.findViewById(R.id.tv_play_title)).getText().toString());

        // Mode 3 (in order): next and previous step through the list.
        assertEquals(2, step(screen, R.id.iv_play_next, 3));
        assertEquals("小马过河", ((TextView) screen.findViewById(R.id.tv_play_title)).getText().toString());
        assertEquals(1, step(screen, R.id.iv_play_before, 3));

        // Each loop tap moves the mode on and toasts its name: 3 to 1 (单曲循环), 1 to 2 (随机播放), 2
        // back to 3 (顺序播放).
        screen.findViewById(R.id.iv_play_loop).performClick();
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        // In mode 1, next and previous both ask for the current index 1 again.
        assertEquals(1, step(screen, R.id.iv_play_next, 1));
        assertEquals(1, step(screen, R.id.iv_play_before, 1));

        screen.findViewById(R.id.iv_play_loop).performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        // In random mode only the range can be checked: one of the four loaded indices, 0 to 3.
        int random = step(screen, R.id.iv_play_next, 2);
        assertTrue(random >= 0 && random < 4);
        // The radio screen follows the mode: its bar now opens the full player in mode 2.
        shadowOf(Looper.getMainLooper()).idle();
        radio.findViewById(R.id.prl_botton_layout).performClick();
        assertEquals(2, shadowOf(radio).getNextStartedActivity().getIntExtra("repeatState", 0));

        screen.findViewById(R.id.iv_play_loop).performClick();
        assertEquals("顺序播放", ShadowToast.getTextOfLatestToast());

        // Opened while paused, the full player shows the play icon.
        radio.findViewById(R.id.iv_play_start).performClick();
        // Reopens the full player from the radio screen after the pause tap above, using the next
        // activity intent the radio screen started.
        radio.findViewById(R.id.prl_botton_layout).performClick();
        StoryPlayActivity paused = Robolectric.buildActivity(StoryPlayActivity.class,
                shadowOf(radio).getNextStartedActivity()).setup().get();
        ImageView button = paused.findViewById(R.id.iv_play_start);
        // getCreatedFromResId names the drawable resource the button's image came from, which
        // tells the play icon apart from the pause icon.
        assertEquals(R.drawable.story_play_start, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bedtimePlaysThreeStoriesThenSaysGoodNight() {
        // Local noon: the session ends after this morning's 6 a.m., the mark a reopened screen checks.
        int offset = 12 - Instant.now().atZone(ZoneOffset.UTC).getHour();
        // Picks the whole-hour offset that puts local time at the noon hour: at 09:xx UTC the
        // offset is 12 - 9 = +3, giving a local hour of 12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        StoryRadioActivity radio = open();
        radio.findViewById(R.id.rbtn_radio_bedtime).performClick();
        radio.findViewById(R.id.btn_into_hedtime).performClick();
        // Bedtime starts asynchronously, so the test waits for the first service intent before it
        // reads the dialog.
        TestSupport.waitFor(() -> shadowOf(radio).peekNextStartedService() != null);
        Dialog bedtime = ShadowDialog.getLatestDialog();
        assertEquals("1/3", progress(bedtime));

        // Collections 2 and 101 first, then the first story not among them.
        Intent first = shadowOf(radio).getNextStartedService();
        // Unlike the repeat modes 1 to 3 seen in the full player, the bedtime start carries status
        // 4.
        assertEquals(4, first.getIntExtra("status", 0));
        deliver(first);
        TestSupport.waitFor(() -> player.isPlaying());
        assertPlaying("story/2.mp3");
        // Every source was registered as LENGTH ms long, so idling that long finishes the item;
        // the service moves on and the dialog goes from 1/3 to 2/3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals("2/3", progress(bedtime));
        assertPlaying("song/101.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals("3/3", progress(bedtime));
        assertPlaying("story/6.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        // After the third item the service stops itself and the good-night dialog shows.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertGoodNight();

        // A new screen opened at the same local time shows the good-night dialog again without
        // being told to.
        Robolectric.buildActivity(StoryRadioActivity.class).setup().get();
        assertGoodNight();
    }

    @Test
    public void backOutsideBedtimeStopsThePlayer() {
        StoryRadioActivity radio = open();
        deliver(tapStory(radio, 1));
        // Both the down and the up event are sent, so the activity's key handling sees a complete
        // back press.
        radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Outside bedtime, back stops the player service with stopService and finishes the screen.
        Intent stop = shadowOf(radio).getNextStoppedService();
        assertEquals(MP3PlayerService.class.getName(), stop.getComponent().getClassName());
        assertTrue(radio.isFinishing());
    }

    @Test
    public void reopenedScreenKeepsRunningBedtime() {
        // The controller is kept so this first screen can be paused, stopped and destroyed while
        // the service keeps playing.
        ActivityController<StoryRadioActivity> first = Robolectric.buildActivity(StoryRadioActivity.class).setup();
        TestSupport.waitFor(() -> ((RecyclerView) first.get().findViewById(R.id.rcv_radio_list)).getAdapter().getItemCount() > 0);
        first.get().findViewById(R.id.rbtn_radio_bedtime).performClick();
        first.get().findViewById(R.id.btn_into_hedtime).performClick();
        TestSupport.waitFor(() -> shadowOf(first.get()).peekNextStartedService() != null);
        deliver(shadowOf(first.get()).getNextStartedService());
        first.pause().stop().destroy();

        // The service still plays, and the device lists it as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(AppContext.getInstance(), MP3PlayerService.class);
        ActivityManager manager = (ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager shadow reports only the services set here; listing the
        // player service lets the new screen find bedtime still running.
        shadowOf(manager).setServices(Collections.singletonList(running));
        StoryRadioActivity radio = open();
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        // Tapping the first story row while bedtime runs is refused with a toast.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("睡前模式不支持", ShadowToast.getTextOfLatestToast());
        // The refused tap must not start the service.
        assertNull(shadowOf(radio).getNextStartedService());
    }

    private static void addMedia(String url) {
        // MediaInfo(LENGTH, 0): each source lasts LENGTH ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
    }

    /** Opens the story radio and waits for the story tab's first page. */
    private static StoryRadioActivity open() {
        // visible() attaches the window so the RecyclerView lays out rows and their view holders
        // exist for taps.
        StoryRadioActivity radio = Robolectric.buildActivity(StoryRadioActivity.class).setup().visible().get();
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return radio;
    }

    /** Taps the story row at the adapter position and gives the service intent it starts. */
    private static Intent tapStory(StoryRadioActivity radio, int position) {
        RecyclerView list = radio.findViewById(R.id.rcv_radio_list);
        // The row must already be laid out; findViewHolderForAdapterPosition returns null for a
        // row that is not.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent start = shadowOf(radio).getNextStartedService();
        assertEquals(MP3PlayerService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** Runs a startService intent on the player service, creating it first as the system does. */
    private void deliver(Intent intent) {
        // The first intent both creates the service, which runs onCreate, and is delivered; every
        // later intent goes to that same instance.
        if (service == null) {
            service = Robolectric.buildService(MP3PlayerService.class, intent).create().get();
        }
        // Calls onStart directly with a fresh id each time, in place of the system's dispatch.
        service.onStart(intent, ++startId);
        // Runs everything the service posted, so callers can assert right after deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a full-player button; gives the list position it asks the service for, in the mode. */
    private static int step(StoryPlayActivity player, int button, int mode) {
        player.findViewById(button).performClick();
        Intent intent = shadowOf(player).getNextStartedService();
        // The intent must carry the mode the caller expects, so a step taken in the wrong mode
        // fails here.
        assertEquals(mode, intent.getIntExtra("status", 0));
        // -1 if the intent carries no listPosition extra.
        return intent.getIntExtra("listPosition", -1);
    }

    private void assertPlaying(String path) {
        // Compares the current player's data source with the URL built from the same MEDIA prefix.
        assertEquals(DataSource.toDataSource(MEDIA + path), shadowOf(player).getDataSource());
    }

    private static String barTitle(StoryRadioActivity radio) {
        // Reads the bottom bar's title view, whose id is tv_paly_title as the layout names it.
        return ((TextView) radio.findViewById(R.id.tv_paly_title)).getText().toString();
    }

    private static String progress(Dialog dialog) {
        // Reads the dialog's progress text, such as 2/3.
        return ((TextView) dialog.findViewById(R.id.tv_hedtime_mode_progress)).getText().toString();
    }

    private static void assertGoodNight() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Gathers every text in the dialog's decor view, so the message is found wherever the
        // layout puts it.
        String texts = TestSupport.texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("宝宝晚安了，明天再来吧~"));
    }
}
