package com.valvivo.loveread.scan.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * @description 扫一扫：zxing-android-embedded 的扫码界面，结果按 IntentIntegrator 的方式返回
 */
public class SaomaActivity extends CaptureActivity {
}
