/*
 * Plays the audio URLs of a story list with one MediaPlayer, driven by the MSG code in each start
 * intent and by play-mode changes arriving as CTL_ACTION broadcasts. play resets the player, loads
 * path and prepares asynchronously; PreparedListener then starts playback, seeks if needed and
 * broadcasts the duration, while the handler broadcasts loading-complete and then the position
 * every second. When a track completes, status picks repeat-one (1), random (2), sequential (3) or
 * sleep mode (4), which after the last item records the time and stops the service. UPDATE_ACTION
 * broadcasts carry the index now playing.
 */
package com.valvivo.loveread.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.util.AudioPlayUtil;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.StoryUtil;
import com.valvivo.loveread.util.UtilsLog;

import java.util.List;

@SuppressLint("NewApi")
public class MP3PlayerService extends Service {

    private MediaPlayer mediaPlayer; // 媒体播放器对象
    private String path; // 音乐文件路径
    /**
     * Command code from the most recent start intent; see onStart for the meaning of each value.
     */
    private int msg;
    private boolean isPause; // 暂停状态

    /**
     * Index into mp3Infos; it is -1 when a start intent omits listPosition.
     */
    private int current = 0; // 记录当前正在播放的音乐
    private List<Story> mp3Infos;

    /**
     * Takes the values 1 to 4 handled in the completion listener; set both by start intents and by
     * MyReceiver.
     */
    private int status = 3;// 播放状态，默认为顺序播放

    private MyReceiver myReceiver;// 自定义广播接收器

    /**
     * Last progress value in milliseconds, written by onStart for MSG 7 and by the handler's
     * progress loop.
     */
    private int currentTime;

    private int duration;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service", "service created");
        mediaPlayer = new MediaPlayer();
        // Holds the same list object as AppContext, so changes made there are seen here.
        mp3Infos = AppContext.getInstance().mp3Infos;

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // With no list, completion does nothing and the player stays at the end of the
                // track.
                if (mp3Infos == null || mp3Infos.size() == 0) return;
                if (status == 1) {// 单曲循环
                    UtilsLog.i(TAG,"单曲循环");
                    // Repeat-one restarts the already loaded source without reloading it.
                    mediaPlayer.start();
                } else if (status == 2) {// 随机播放
                    UtilsLog.i(TAG,"随机播放");
                    current = StoryUtil.getRandomIndex(mp3Infos.size() - 1);
                    System.out.println("currentIndex ->" + current);
                    // 发送广播给Activity更新文本
                    Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
                    sendIntent.putExtra("current", current);
                    sendBroadcast(sendIntent);
                    path = mp3Infos.get(current).getUrl();
                    play(0);
                } else if (status == 3) {// 顺序播放
                    // Example with three stories: current 2 becomes 3, which exceeds size-1 = 2,
                    // so the else branch rewinds and broadcasts index 0 without playing.
                    current++;
                    UtilsLog.i(TAG,"顺序播放");
                    if (current <= mp3Infos.size() - 1) {
                        // 发送广播给Activity更新文本
                        Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
                        sendIntent.putExtra("current", current);
                        sendBroadcast(sendIntent);
                        path = mp3Infos.get(current).getUrl();
                        play(0);
                    } else {
                        //播放完毕了
                        mediaPlayer.seekTo(0);
                        current = 0;
                        // 播放完所有，发送广播给Activity更新文本
                        Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
                        sendIntent.putExtra("current", current);
                        sendBroadcast(sendIntent);
                    }
                } else if (status == 4) {// 睡眠模式
                    // Advances like sequential mode; only the end-of-list handling differs.
                    current++;
                    UtilsLog.i(TAG, "睡眠模式");
                    if (current <= mp3Infos.size() - 1) {
                        UtilsLog.i(TAG, "下一首，current : " + current + ", mp3Infos.size() is : " + mp3Infos.size());
                        // 发送广播给Activity更新文本
                        Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
                        sendIntent.putExtra("current", current);
                        sendBroadcast(sendIntent);
                        path = mp3Infos.get(current).getUrl();
                        play(0);
                    } else {
                        // 播放完毕了
                        mediaPlayer.seekTo(0);
                        current = 0;
                        UtilsLog.i(TAG, "播放完成，current : " + current + ", mp3Infos.size() is : " + mp3Infos.size());
                        // The finish time is saved under time_sleepmode before SLEEP_MODE is
                        // broadcast; stopSelf then leads to onDestroy, which releases the player.
                        long currentTime = System.currentTimeMillis();
                        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setLong("time_sleepmode", currentTime);
                        // 播放完所有，发送睡眠模式广播后停止服务
                        Intent sendIntent = new Intent("com.valvivo.kindergaten.action.SLEEP_MODE");
                        sendIntent.putExtra("current", current);
                        sendBroadcast(sendIntent);
                        stopSelf();
                    }
                }
            }
        });

        // 注册自定义广播接收器
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvivo.kindergaten.action.CTL_ACTION");
        registerReceiver(myReceiver, filter);

    }

    /**
     * 自定义广播接收器，用于接收播放模式控制指令
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, and any value outside 1 to 4 leaves status unchanged.
            int control = intent.getIntExtra("control", -1);
            UtilsLog.i(TAG, "onReceive, status : " + control);
            switch (control) {
                case 1:
                    status = 1;
                    break;
                case 2:
                    status = 2;
                    break;
                case 3:
                    status = 3;
                    break;
                case 4:
                    status = 4;
                    break;
            }
            UtilsLog.i(TAG,"接收播放模式 : "+status);
        }
    }
    private String TAG = "MP3PlayerService";
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service is only used through start intents, not binding.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            path = intent.getStringExtra("url"); // 歌曲路径
            // With listPosition missing, current is -1, so a sequential completion increments it
            // to 0.
            current = intent.getIntExtra("listPosition", -1); // 当前播放歌曲的在mp3Infos的位置
            msg = intent.getIntExtra("MSG", 0); // 播放信息
            // Every start intent overwrites status, defaulting to 3, so a mode set earlier by
            // broadcast is lost unless the intent repeats it.
            status = intent.getIntExtra("status", 3);
            UtilsLog.i(TAG,"onStart, status : "+status);
            mp3Infos = AppContext.getInstance().mp3Infos;
            if (msg == 1) { // 直接播放音乐
                play(0);
            } else if (msg == 3) { // 暂停
                pause();
            } else if (msg == 2) { // 停止
                stop();
            } else if (msg == 4) { // 继续播放
                resume();
            } else if (msg == 5) { // 上一首
                // previous and next do not change current or path themselves; they broadcast the
                // intent's listPosition and play the URL the intent carried.
                previous();
            } else if (msg == 6) { // 下一首
                next();
            } else if (msg == 7) { // 从指定进度播放
                // A missing progress gives -1, and PreparedListener seeks only for values above 0,
                // so playback then starts from the beginning.
                currentTime = intent.getIntExtra("progress", -1);
                play(currentTime);
            } else if (msg == 8) {//已经开始播放了，界面效果
                // Starts the once-per-second progress broadcast without reloading the track.
                handler.sendEmptyMessage(1);
            }
            super.onStart(intent, startId);
        }

    }

    /**
     * play控制
     */
    private void play(int currentTime) {
        try {
            // Calls relese on the AudioPlayUtil instance first; reset then returns this player to
            // the idle state, where setDataSource is allowed whatever state it was in.
            AudioPlayUtil.getInstance().relese();
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            UtilsLog.i(TAG,"mediaPlayer.reset() complete");
            mediaPlayer.setDataSource(path);
            UtilsLog.i(TAG,"mediaPlayer.setDataSource(path) complete");
            // prepareAsync returns at once; the actual start happens later in PreparedListener
            // with the offset passed here.
            mediaPlayer.prepareAsync(); // 进行缓冲
            UtilsLog.i(TAG,"mediaPlayer.prepare() complete");
            mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));// 注册一个监听器
            UtilsLog.i(TAG,"mediaPlayer.setOnPreparedListener complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停控制
     */
    private void pause() {
        // Pauses only while playing; isPause records it so resume starts only a player this method
        // paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 恢复播放控制
     */
    private void resume() {
        if (isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * 上一首控制
     */
    private void previous() {
        // 发送广播给Activity更新文本
        Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
        sendIntent.putExtra("current", current);
        sendBroadcast(sendIntent);
        play(0);
    }

    /**
     * 下一首控制
     */
    private void next() {
        // 发送广播给Activity更新文本
        Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
        sendIntent.putExtra("current", current);
        sendBroadcast(sendIntent);
        play(0);
    }

    /**
     * 停止控制
     */
    private void stop() {
        if (mediaPlayer != null) {
            // After stop the player cannot be started again until it has been prepared once more.
            mediaPlayer.stop();
            try {
                // Prepared again without the play listener, so it stays stopped.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the player also ends the handler's progress loop, which stops rescheduling when
        // mediaPlayer is null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (myReceiver != null) {
            // Pairs with the registration in onCreate.
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    public boolean stopService(Intent name) {
        // Switches to sleep mode before delegating the stop request.
        status = 4;
        return super.stopService(name);
    }

    /**
     * Message 1 broadcasts the current position and reschedules itself every 1000 ms while the
     * player exists; message 2 broadcasts loading-complete and then starts that loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    currentTime = mediaPlayer.getCurrentPosition();
                    Intent intent = new Intent();
                    intent.setAction("com.valvivo.kindergaten.action.MUSIC_CURRENT");
                    intent.putExtra("currentTime", currentTime);
                    sendBroadcast(intent); // 广播当前播放进度
                    // Each progress message schedules the next, so one MSG 8 or prepare keeps the
                    // loop running until onDestroy.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }

            }
            else if (msg.what == 2) {
                UtilsLog.i(TAG, "发送加载完成广播");
                Intent intent = new Intent();
                intent.setAction("com.valvivo.kindergaten.action.MUSIC_LOADING_COMPLETE");
                sendBroadcast(intent); // 广播加载完成
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        };
    };

    /**
     * 实现一个OnPrepareLister接口,当音乐准备好的时候开始播放
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Start offset in milliseconds captured for one play call; it shadows the service's
         * currentTime field.
         */
        private int currentTime;

        public PreparedListener(int currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts before the seek, and the seek happens only for an offset above 0.
            mediaPlayer.start(); // 开始播放
            handler.sendEmptyMessage(2);//已经开始播放
            if (currentTime > 0) { // 如果音乐不是从头播放
                mediaPlayer.seekTo(currentTime);
            }
            Intent intent = new Intent();
            intent.setAction("com.valvivo.kindergaten.action.MUSIC_DURATION");
            // The length is stored in the service field as well as sent to listeners.
            duration = mediaPlayer.getDuration();
            intent.putExtra("duration", duration); // 通过Intent来传递歌曲的总长度
            sendBroadcast(intent);
        }
    }

}
