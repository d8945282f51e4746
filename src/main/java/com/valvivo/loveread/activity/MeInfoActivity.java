package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.net.AppServer;

/**
 * @description 个人信息页面（消息 action 77 打开，无参数）：显示当前登录的账号
 */
public class MeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        initTitle("个人信息");

        AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
        ((TextView) findViewById(R.id.tv_meinfo_name)).setText("姓名：" + accountInfo.getName());
        ((TextView) findViewById(R.id.tv_meinfo_account)).setText("账号：" + accountInfo.getAccount());
    }
}
