package com.valvivo.loveread.util;

/**
 * 屏幕尺寸
 */
public class ScreenSizeHolder {

    /** Screen width in pixels, read by the story screens. */
    public static int screenWidth;

    /** Keeps the width; the height is not read anywhere. */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
    }
}
