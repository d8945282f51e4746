package com.valvivo.loveread.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * The app's database "loveread.db" (beans stored with DbUtils).
 */
public class DbHelper {
    public static final String DB_NAME = "loveread.db";

    /** The one shared DbUtils of the app (DbUtils.create keeps one per database name). */
    public static DbUtils getDB(Context context) {
        return DbUtils.create(context, DB_NAME);
    }
}
