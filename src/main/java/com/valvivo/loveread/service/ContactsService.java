/*
 * Runs one load of the signed-in account's data each time the service is started. It reads the uid
 * from AppServer's stored account and calls getContacts. On success it rewrites four tables and
 * the custom_ and app_url preferences, then hands the Contacts to AppContext. The static flags let
 * other code see whether a load is running or has ever succeeded.
 */
package com.valvivo.loveread.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.bean.Banner;
import com.valvivo.loveread.bean.Contacts;
import com.valvivo.loveread.bean.CustomBean;
import com.valvivo.loveread.bean.Msgtypes;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.UtilsLog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Loads the signed-in account's data (getContacts) into the database (public accounts, message
 * types, banners, custom items) and the preferences (custom_* strings, app_url), then stops.
 * With the extra "needPost" it posts AppEvent 32 on success and 33 on failure.
 */
public class ContactsService extends Service {

    private static final String TAG = "ContactsService";

    /** True while a load runs. */
    public static boolean isDoGeting = false;
    /** True once a load has succeeded. */
    public static boolean isGetContact = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final boolean needPost = intent.getBooleanExtra("needPost", false);
        isDoGeting = true;
        int uid = AppServer.getInstance().getAccountInfo().getUid();
        AppServer.getInstance().getContacts(uid, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object data) {
                boolean ok = false;
                if (code == 0) {
                    // The answer arrives on the main thread, where AppServer delivers it. A failed
                    // server call and a failed save both leave ok false.
                    ok = saveContacts((Contacts) data);
                } else {
                    UtilsLog.e(TAG, "getContacts failed: " + message);
                }
                if (ok) {
                    isGetContact = true;
                }
                // This is cleared after every answer, success or not. isGetContact, by contrast,
                // is only ever set, so it stays true once any load has succeeded.
                isDoGeting = false;
                if (needPost) {
                    EventBus.getDefault().post(new AppEvent(ok ? 32 : 33));
                }
                // stopSelf with this startId stops the service only when no later start has
                // arrived, so an overlapping load is not cut short.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /** Replaces the stored rows and preferences with the loaded data; false when the DB fails. */
    private boolean saveContacts(Contacts contacts) {
        DbUtils db = DbHelper.getDB(AppContext.getInstance());
        // The tables are replaced one after another with no shared transaction. If a later one
        // fails, the earlier ones already hold the new rows, while preferences and AppContext keep
        // the old data.
        try {
            replaceAll(db, PublicAccount.class, contacts.getPublics());
            replaceAll(db, Msgtypes.class, contacts.getMsgtypes());
            replaceAll(db, Banner.class, contacts.getBanners());
            replaceAll(db, CustomBean.class, contacts.getCustoms());
        } catch (DbException e) {
            UtilsLog.e(TAG, "saving contacts failed: " + e);
            return false;
        }

        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance());
        for (Map.Entry<String, String> entry : contacts.getStrings().entrySet()) {
            // Each server string is stored under its key with a custom_ prefix, so the key title
            // becomes custom_title.
            helper.setString("custom_" + entry.getKey(), entry.getValue());
        }
        helper.setString("app_url", new Gson().toJson(contacts.getUrls()));
        AppContext.getInstance().setContacts(contacts);
        return true;
    }

    private static void replaceAll(DbUtils db, Class<?> type, List<?> rows) throws DbException {
        // All rows of the type are deleted before saving. If saveAll then throws, the table is
        // left empty.
        db.deleteAll(type);
        db.saveAll(rows);
    }
}
