/*
 * Shows an image screen. A text line states the size mode and whether the avatar is replaced, and
 * a WebView loads the "api" address. All three extras are read as strings.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 图片查看页面（消息地址含 "api=1" 时打开）。
 * 参数："openType" "0" 大图 / "1" 小图，"api" 图片接口地址（网页加载），"replace" "1" 替换头像。
 */
public class PhotoShowGeneralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show_general);
        initTitle("查看图片");

        String openType = getIntent().getStringExtra("openType");
        String api = getIntent().getStringExtra("api");
        String replace = getIntent().getStringExtra("replace");

        // Only "1" selects the small image; any other value, null included, gives the large one.
        // With openType "1" and replace "1" the text reads "小图  替换头像".
        String info = "1".equals(openType) ? "小图" : "大图";
        if ("1".equals(replace)) {
            info += "  替换头像";
        }
        ((TextView) findViewById(R.id.tv_photoshow_info)).setText(info);

        WebView webView = (WebView) findViewById(R.id.wv_photoshow);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(api);
    }
}
