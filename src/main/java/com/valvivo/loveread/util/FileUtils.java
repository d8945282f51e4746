package com.valvivo.loveread.util;

import com.valvivo.loveread.AppContext;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * A new path for an outgoing video in the "outgoing" folder of the app's external files
     * directory. The folder is created.
     */
    public static String newOutgoingFilePath() {
        File dir = new File(AppContext.getInstance().getExternalFilesDir(null), "outgoing");
        dir.mkdirs();
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
