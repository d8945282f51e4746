package com.valvivo.loveread.util;

import android.media.MediaScannerConnection;

import com.valvivo.loveread.AppContext;

/**
 * 媒体文件
 */
public class MediaUtil {

    /** Lets the media scanner index the file at path. */
    public static void checkMedia(String path) {
        MediaScannerConnection.scanFile(AppContext.getInstance(), new String[]{path}, null, null);
    }
}
