package com.valvivo.loveread.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.util.BitmapUtil;
import com.valvivo.loveread.util.ErweimaUtil;

/**
 * @description 借阅卡二维码页面（事件 74 打开，无参数）：当前登录用户 id 的二维码
 */
public class MyStoreErweimaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_store_erweima);
        initTitle("我的二维码");

        // Same content, size and logo as the QR code of MyStoreVipActivity: the user id as text.
        int uid = AppServer.getInstance().getAccountInfo().getUid();
        Bitmap logo = BitmapUtil.readBitMap(this, R.drawable.common_icon_logo);
        Bitmap bitmap = ErweimaUtil.createLogoQRImage(uid + "", 448, 448, logo);
        ((ImageView) findViewById(R.id.iv_storeerweima_code)).setImageBitmap(bitmap);
    }
}
