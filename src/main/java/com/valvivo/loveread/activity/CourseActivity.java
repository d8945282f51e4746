/*
 * Shows the video course screen: it sets the shared plain layout and a title bar whose back button
 * closes the screen.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 视频课程页面（首页菜单 type 4 打开，无参数）
 */
public class CourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("视频课程");
    }
}
