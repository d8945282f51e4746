/*
 * Shows the media type and path from the Intent extras as two plain text labels on the post
 * screen.
 */
package com.valvivo.loveread.square.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 创建话题页面（视频编辑完成后由 MainActivity 打开）。
 * 参数："file_type"（int，3 = 视频），"media_url"（String，视频的新路径）。
 */
public class CreatePostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        initTitle("发布话题");

        // A missing file_type reads as 0; only 3 is shown as 视频, and any other number is shown as
        // its digits, so a missing extra shows "0".
        int fileType = getIntent().getIntExtra("file_type", 0);
        // media_url is not checked, and string concatenation prints a missing extra as "null"
        // after the label.
        String mediaUrl = getIntent().getStringExtra("media_url");
        ((TextView) findViewById(R.id.tv_createpost_type)).setText("文件类型：" + (fileType == 3 ? "视频" : fileType + ""));
        ((TextView) findViewById(R.id.tv_createpost_media)).setText("文件：" + mediaUrl);
    }
}
