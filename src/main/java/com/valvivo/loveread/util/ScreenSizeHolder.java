package com.valvivo.loveread.util;

/**
 * 屏幕尺寸
 */
public class ScreenSizeHolder {

    public static int screenWidth;
    public static int screenHeight;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
