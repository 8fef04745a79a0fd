/*
 * Shows the web page passed as the launching intent's data URI, with a progress bar,
 * pull-to-refresh and the page title in the toolbar. onCreate binds the views before initWebView
 * configures settings and clients, then loads the URI after NetworkUtils.serverUrl has turned it
 * into the address used.
 */
package com.norvefen.zxzs;

import app.util.NetworkUtils;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Web extends AppCompatActivity {
    private WebView webView;
    private MaterialToolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private void initWebView(){
        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached content is used whenever present, even if stale; the network is used only when
        // nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView becomes visible on the first progress report. At 100 the bar is
                // hidden, and the toolbar title is replaced only by a non-empty page title.
                webView.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    String title = view.getTitle();
                    if (title != null && !title.isEmpty()) {
                        toolbar.setTitle(title);
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(() -> {
            webView.reload();
            // The refresh indicator is cleared as soon as reload starts, not when loading
            // finishes.
            swipeRefresh.setRefreshing(false);
        });
        // A pull triggers refresh only when the page is scrolled to its top.
        swipeRefresh.setOnChildScrollUpCallback((parent, child) -> webView.getScrollY() > 0);
        Uri url = getIntent().getData();
        // Without intent data no page is loaded.
        if (url != null) {
            String web_url = url.toString();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(NetworkUtils.serverUrl(this, web_url));
        }
        // Replaces the client set earlier, so every link navigation is loaded inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
    }
    private void initViews()
    {
        webView = findViewById(R.id.web);
        toolbar = findViewById(R.id.fvx_toolbar);
        swipeRefresh = findViewById(R.id.web_swipe_refresh_layout);
        progressBar = findViewById(R.id.web_progress_bar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_web);
        initViews();
        initWebView();
    }
}
