/*
 * Shows the friend request screen: it sets the shared plain layout and gives the title bar its
 * title and a back button that closes the screen.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 好友请求页面（消息 action 2 打开，无参数）
 */
public class ContactsFriendRequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("好友请求");
    }
}
