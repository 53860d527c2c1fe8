/*
 * Shows a titled web page inside the app. onCreate binds the views and reads the "link" and
 * "title" extras from the launching Intent. initData puts the title in the header, enables
 * JavaScript and loads the link, and the back image closes the screen.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrilio.young.R;

public class SafeUrlActivity extends Activity {

    @Bind(R.id.webview)
    WebView mWebview;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    @Bind(R.id.tv_title)
    TextView mTvTitle;

    private String mTitle;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_url);
        AppManager.getInstance().addActivity(this);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null){
            // Without an Intent or these extras, the fields stay null and are passed to setText
            // and loadUrl as null.
            mUrl = intent.getStringExtra("link");
            mTitle = intent.getStringExtra("title");
        }
        initData();
    }

    private void initData() {
        mTvTitle.setText(mTitle);
        //设置web可以加载js
        mWebview.getSettings().setJavaScriptEnabled(true);
        //访问网页
        mWebview.loadUrl(mUrl);
        //点击超链接，还在自己的webview上加载
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//加载现在的url
                return false;//return true:拦截url，return false不拦截url
            }
        });

    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        SafeUrlActivity.this.finish();
    }
}
