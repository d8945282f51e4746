/*
 * Shows the class circle screen: it sets the shared plain layout and the title bar, whose back
 * button closes the screen.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 班级圈页面（首页菜单 type 2 打开，无参数）
 */
public class ClassCircleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("班级圈");
    }
}
