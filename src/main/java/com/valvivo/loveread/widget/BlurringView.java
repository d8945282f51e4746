package com.valvivo.loveread.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valvivo.loveread.R;

/**
 * Draws a blurred copy of another view (the blurred view) under a translucent overlay. The copy
 * is taken on every draw, so callers invalidate this view after the blurred view changes.
 */
public class BlurringView extends View {

    /** The copy is drawn at 1/DOWNSAMPLE of the size, then box-blurred and scaled back up. */
    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 2;

    private View blurredView;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the view whose drawing is blurred. */
    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView == null) {
            return;
        }
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(0);
        Canvas small = new Canvas(bitmap);
        small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        small.translate(blurredView.getLeft() - getLeft(), blurredView.getTop() - getTop());
        blurredView.draw(small);
        boxBlur(bitmap);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        canvas.drawColor(getResources().getColor(R.color.widget_blur_overlay));
    }

    /** One horizontal and one vertical box-blur pass of RADIUS pixels. */
    private static void boxBlur(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        b.getPixels(src, 0, w, 0, 0, w, h);
        pass(src, dst, w, h, 1, w);
        pass(dst, src, h, w, w, 1);
        b.setPixels(src, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its neighbours along one axis (step) for every line (lineStep). */
    private static void pass(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, bl = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    bl += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (bl / n);
            }
        }
    }
}
