/*
 * Plays one audio url at a time through one shared MediaPlayer. initPlay frees any earlier player,
 * builds a new one and prepares it without blocking. Playback starts once preparation ends, and
 * the caller's handler is told when it completes; relese frees the player.
 */
package com.valvivo.loveread.util;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * 短音频播放（单例）
 */
public class AudioPlayUtil {

    /** Message sent to the initPlay handler when playback ends. */
    public static final int MSG_PLAY_COMPLETE = 1929;

    private static AudioPlayUtil instance;

    private MediaPlayer mediaPlayer;

    /**
     * Synchronized so that two threads calling this at once cannot create two instances.
     */
    public static synchronized AudioPlayUtil getInstance() {
        if (instance == null) {
            instance = new AudioPlayUtil();
        }
        return instance;
    }

    /**
     * Plays url from the start; handler gets MSG_PLAY_COMPLETE when it ends.
     */
    public void initPlay(String url, final Handler handler) throws IOException {
        // Freeing the previous player first means a new clip stops the old one, and only one
        // player holds resources.
        relese();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.sendEmptyMessage(MSG_PLAY_COMPLETE);
            }
        });
        mediaPlayer.setDataSource(url);
        // Returns at once and playback starts later in onPrepared, so isPlaying() stays false
        // until preparation ends.
        mediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Pauses; called only while isPlaying(). */
    public void pausePlay() {
        mediaPlayer.pause();
    }

    /** Stops and releases the player. */
    public void relese() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes isPlaying() return false and makes a second relese do
            // nothing.
            mediaPlayer = null;
        }
    }
}
