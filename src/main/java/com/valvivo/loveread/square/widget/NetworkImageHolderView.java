/*
 * Fills one carousel page: createView builds a single cropping ImageView, and UpdateUI loads each
 * Banner's image into that same view.
 */
package com.valvivo.loveread.square.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvivo.loveread.bean.Banner;
import com.valvivo.loveread.widget.carousel.holder.Holder;

/**
 * @description 首页轮播（ConvenientBanner）的一页：加载 Banner 的图片
 */
public class NetworkImageHolderView implements Holder<Banner> {

    /**
     * Set by createView and reused by every UpdateUI call, so createView must run before the first
     * update.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Banner data) {
        // The load is asynchronous, so the page stays empty until Glide delivers the image.
        Glide.with(context).load(data.getImg()).into(imageView);
    }
}
