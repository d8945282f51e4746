package com.valvivo.loveread.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvivo.loveread.AppContext;

/**
 * 图片异步加载
 */
public class ImageUtil {

    /** Loads url into view; defaultResId is shown while loading (0 = none). */
    public static void asyncLoadImage(String url, ImageView view, int defaultResId) {
        Glide.with(AppContext.getInstance()).load(url).placeholder(defaultResId).into(view);
    }
}
