/*
 * A Glide transformation that copies the loaded bitmap into a bitmap of the same size with rounded
 * corners. The source becomes a shader, and a rounded rectangle painted with it leaves the corners
 * out. The radius is turned from dp into pixels once, in the constructor.
 */
package com.valvivo.loveread.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 transformation that draws the image with rounded corners.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;

    /**
     * @param dp corner radius in dp
     */
    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // For example, 4 dp at density 3 gives a 12 px radius.
        radius = context.getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Reuses a bitmap of this size and config from Glide's pool when one is free, and
        // allocates one otherwise.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader maps the source one to one onto the result, because the rect below matches
        // its size exactly.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id is part of Glide's cache key, so different radii are cached apart; radii that
        // round to the same integer share an entry.
        return getClass().getName() + Math.round(radius);
    }
}
