/*
 * Shows the invite screen with the shared plain layout and title bar; none of the intent's extras
 * are read here.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 邀请页面（消息 action 10/11 打开，intent_action 为该 action）
 */
public class Invite_select_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("邀请");
    }
}
