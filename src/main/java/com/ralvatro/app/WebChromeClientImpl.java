/*
 * Extends WebView's chrome client to forward page load progress and titles to the hosting
 * `MainActivity`'s web view manager. It also turns WebView file-chooser requests into an
 * activity-for-result launch. At most one pending `filePathCallback` is kept between
 * `onShowFileChooser` and the host's forwarded `onActivityResult`. `cleanup` answers any pending
 * callback with null and drops the activity reference, after which the progress and title hooks do
 * nothing.
 */
package com.ralvatro.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class WebChromeClientImpl extends WebChromeClient {

    private static final String TAG = "WebChromeClientImpl";
    /**
     * The host activity must pass its results to `onActivityResult` here, or the stored callback
     * is answered only by `cleanup`.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1001;

    private AppCompatActivity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientImpl(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // After `cleanup`, `activity` is null, so this `instanceof` fails and progress updates
        // stop.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.getWebViewManager() != null) {
                mainActivity.getWebViewManager().showLoadingProgress(newProgress);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Blank titles and "about:blank" are skipped, so the last real page title stays displayed.
        if (activity == null || title == null || title.isEmpty() || title.equals("about:blank")) {
            return;
        }
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.getWebViewManager() != null) {
                mainActivity.getWebViewManager().updatePageTitle(title);
            }
        }
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams
    ) {
        // WebView expects this callback to be answered once. It is kept until
        // handleFileChooserResult or cleanup sends it a value. On the exception path it receives
        // null immediately, and true tells WebView that it was answered.
        this.filePathCallback = filePathCallback;

        try {
            // `createIntent` builds the picker from the page's accept types. If it returns null,
            // false is returned with the callback still stored.
            Intent intent = fileChooserParams.createIntent();
            if (intent != null) {
                activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to show file chooser", e);
            if (this.filePathCallback != null) {
                this.filePathCallback.onReceiveValue(null);
                this.filePathCallback = null;
            }
            return true;
        }

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            handleFileChooserResult(resultCode, data);
        }
    }

    /**
     * On RESULT_OK, a single data URI gives a one-element array; otherwise every clip-data URI is
     * passed in order. A cancelled or empty result sends null, which WebView treats as cancelled.
     * `finally` clears the callback so it is answered only once here.
     */
    private void handleFileChooserResult(int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }

        try {
            Uri[] results = null;

            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                if (data.getData() != null) {
                    results = new Uri[]{data.getData()};
                } else if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    ArrayList<Uri> uriList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        uriList.add(data.getClipData().getItemAt(i).getUri());
                    }
                    results = uriList.toArray(new Uri[0]);
                }
            }

            filePathCallback.onReceiveValue(results);
        } catch (Exception e) {
            Log.e(TAG, "Error handling file chooser result", e);
            filePathCallback.onReceiveValue(null);
        } finally {
            filePathCallback = null;
        }
    }

    /**
     * Intended for teardown: it answers any pending chooser with null so WebView is not left
     * waiting.
     */
    public void cleanup() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        activity = null;
    }
}
