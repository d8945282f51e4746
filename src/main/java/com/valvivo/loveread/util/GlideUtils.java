package com.valvivo.loveread.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.widget.GlideRoundTransform;

/**
 * Glide 加载
 */
public class GlideUtils {

    public static void loadATSImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads url into imageView with rounded corners of the given radius. */
    public static void loadcircleImage(ImageView imageView, String url, int radius) {
        Glide.with(AppContext.getInstance()).load(url)
                .transform(new GlideRoundTransform(AppContext.getInstance(), radius))
                .into(imageView);
    }

    /** Decodes a bitmap resource of the app. */
    public static Bitmap readBitMap(int resId) {
        return BitmapUtil.readBitMap(AppContext.getInstance(), resId);
    }
}
