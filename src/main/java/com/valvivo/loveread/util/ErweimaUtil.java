/*
 * Builds a QR code bitmap with a logo drawn over its middle. ZXing encodes the text into a bit
 * matrix, and each module becomes a black or white pixel. The logo is then scaled and painted onto
 * the center.
 */
package com.valvivo.loveread.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ErweimaUtil {

    /**
     * QR code of content (error correction H) with logo, scaled to a fifth of the width, in the
     * middle. Returns null when the content cannot be encoded.
     */
    public static Bitmap createLogoQRImage(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H recovers the most damaged area of the QR levels (about 30%), which leaves room
        // for the logo covering the center.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap takes its size from the matrix the writer returned, not from the requested
        // width and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: in a 100-wide matrix, pixel x=3, y=2 is stored at 2*100+3 =
                // 203.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        int logoWidth = w / 5;
        // Keeps the logo's aspect ratio: a 400-wide matrix gives an 80-wide logo, and a 200x100
        // logo then gets 80*100/200 = 40 high.
        int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
        int left = (w - logoWidth) / 2;
        // Halving the leftover space centers it, e.g. (400-80)/2 = 160 from the left.
        int top = (h - logoHeight) / 2;
        // A null source rect draws the whole logo, scaled into the destination rect.
        new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        return bitmap;
    }
}
