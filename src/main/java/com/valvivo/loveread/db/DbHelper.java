package com.valvivo.loveread.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * The app's database "loveread.db" (beans stored with DbUtils).
 */
public class DbHelper {

    /** The one shared DbUtils of the app (DbUtils.create keeps one per database name). */
    public static DbUtils getDB(Context context) {
        return DbUtils.create(context, "loveread.db");
    }
}
