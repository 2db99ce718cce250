package com.ralvatro.app;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Owns MainActivity's WebView: its settings, its page client, its chrome client (file uploads,
 * progress, titles) and its downloads. Page events reach the activity through WebViewCallback.
 */
public class WebViewManager {

    private AppCompatActivity activity;
    private WebView webView;
    private ProgressBar progressBar;
    private WebViewCallback callback;
    private WebChromeClientImpl webChromeClient;
    private DownloadHelper downloadHelper;
    /**
     * True once a page has finished loading without a main-frame error.
     */
    private boolean isPageLoaded = false;
    private boolean hasPageError = false;

    public interface WebViewCallback {
        void showLoading();
        void hideLoading();
        void onPageError();
        void onPageFinished();
    }

    public WebViewManager(AppCompatActivity activity, WebView webView, ProgressBar progressBar) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                hasPageError = false;
                if (callback != null) callback.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) callback.hideLoading();
                // The engine also finishes the page that failed: only a clean load counts.
                if (!hasPageError) {
                    isPageLoaded = true;
                    if (callback != null) callback.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    hasPageError = true;
                    if (callback != null) callback.onPageError();
                }
            }
        });

        webChromeClient = new WebChromeClientImpl(activity);
        webView.setWebChromeClient(webChromeClient);

        downloadHelper = new DownloadHelper(activity);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                downloadHelper.downloadFile(url, userAgent, contentDisposition, mimeType));
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * The WebView is hidden while the config loads, so a page load shows it again.
     */
    public void loadUrl(String url) {
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isPageLoaded() {
        return isPageLoaded;
    }

    /**
     * Called by WebChromeClientImpl: the bar shows the progress below 100 and hides at 100.
     */
    public void showLoadingProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    public void updatePageTitle(String title) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    public void cleanup() {
        // The chrome client answers a pending upload before it lets the activity go.
        webChromeClient.cleanup();
        downloadHelper.cleanup();
        webView.destroy();
        webView = null;
        activity = null;
    }
}
