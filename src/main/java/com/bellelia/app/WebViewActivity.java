/*
 * Secondary browser screen: the launching intent supplies url plus an optional hasTitle flag with
 * title text and colours, and the WebView runs JavaScript and DOM storage with navigation kept in
 * the app. Back steps through the page history before closing the screen.
 */
package com.bellelia.app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * openNavigationWebView 打开的新页面：可选的标题栏 + WebView
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.web_view);

        // hasTitle defaults to false, so an intent without it gets no title bar and the title
        // extras are ignored.
        if (getIntent().getBooleanExtra("hasTitle", false)) {
            titleBar.setText(getIntent().getStringExtra("title"));
            String navigationBarColor = getIntent().getStringExtra("navigationBarColor");
            String titleColor = getIntent().getStringExtra("titleColor");
            // Each colour is applied only when present and goes through Color.parseColor, which
            // takes forms such as #RRGGBB or #AARRGGBB.
            if (!TextUtils.isEmpty(navigationBarColor)) {
                titleBar.setBackgroundColor(Color.parseColor(navigationBarColor));
            }
            if (!TextUtils.isEmpty(titleColor)) {
                titleBar.setTextColor(Color.parseColor(titleColor));
            }
        } else {
            titleBar.setVisibility(View.GONE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of leaving for an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
