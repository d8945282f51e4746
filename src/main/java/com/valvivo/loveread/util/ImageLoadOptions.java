package com.valvivo.loveread.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 显示配置
 */
public class ImageLoadOptions {

    /** Home list images, cached in memory and on disk. */
    public static DisplayImageOptions getHomeListOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
