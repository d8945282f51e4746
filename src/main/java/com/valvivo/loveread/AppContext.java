package com.valvivo.loveread;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.Contacts;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.net.AppServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: an app-wide Context and the state the screens share (the play list, the
 * loaded contacts).
 */
public class AppContext extends Application {

    private static AppContext instance;

    /** The current play list of the story radio, the player and MP3PlayerService. */
    public List<Story> mp3Infos = new ArrayList<Story>();

    private Contacts contacts;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Universal Image Loader must be set up before the home lists call displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The signed-in account (AppServer keeps it; uid 0 when nobody is signed in). */
    public AccountInfo getAccountInfo() {
        return AppServer.getInstance().getAccountInfo();
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    /** Plays the default notification sound for a new push message. */
    public void ringDown() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        // null when the device has no notification sound
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
