/*
 * Shows a web page inside the app. The page address comes from the "url" extra and the title from
 * the "name" extra, and the WebView loads the address after the title bar is set.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;

/**
 * @description 应用内网页：加载 "url"，标题为 "name"
 */
public class CommonBrowser extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_browser);

        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        // A missing "name" extra leaves the title text empty.
        initTitle(name);

        WebView webView = (WebView) findViewById(R.id.wv_commonbrowser);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
