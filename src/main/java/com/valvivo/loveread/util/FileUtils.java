package com.valvivo.loveread.util;

import android.content.Context;

import com.valvivo.loveread.AppContext;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * A new path for an outgoing video in the app's "outgoing" folder (external files dir, or the
     * internal one when there is no external storage). The folder is created.
     */
    public static String newOutgoingFilePath() {
        Context context = AppContext.getInstance();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "outgoing");
        dir.mkdirs();
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
