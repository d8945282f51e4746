/*
 * Shows the growth diary screen: it sets the shared plain layout and a title bar whose back button
 * closes the screen.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 成长日记页面（首页菜单 type 3 打开，无参数）
 */
public class GrowthDiaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("成长日记");
    }
}
