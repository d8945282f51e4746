package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 视频课程页面（首页菜单 type 4 打开，无参数）
 */
public class CourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        initTitle("视频课程");
    }

    private void initTitle(String title) {
        ImageView btnLeft = (ImageView) findViewById(R.id.navigation_left_btn);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.navigation_title)).setText(title);
    }
}
