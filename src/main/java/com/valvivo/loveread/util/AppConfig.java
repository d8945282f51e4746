package com.valvivo.loveread.util;

import android.os.Environment;

/**
 * 应用配置
 */
public class AppConfig {

    /** Folder where the home menu icons are cached as "<uid><index>.jpg". */
    public static String MAIN_MENU_IMG = Environment.getExternalStorageDirectory().getPath()
            + "/loveread/menu";
}
