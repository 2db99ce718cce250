/*
 * Drives MainActivity's WebView through its Robolectric shadow. Each test starts the activity
 * against Host's loopback config server. It then calls the WebViewClient, WebChromeClient and
 * DownloadListener by hand, as the engine would, and checks the screen, the upload answers and the
 * DownloadManager. start(), fail() and tap() share the main and webView fields, so a test that
 * calls start() again works on the new activity from then on.
 */
package com.ralvatro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Pages, the error screen, uploads and downloads. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * HOME is the page the configs name; FALLBACK is the page the activity loads when the config
     * gives no home_url, as the {} configs below show.
     */
    private static final String HOME = "https://webapp.example/home.php";
    private static final String FALLBACK = "https://webapp.example/default.php";

    private MainActivity main;
    private WebView webView;

    /**
     * Goes online before launching, so the screen does not start on the offline error; launchMain
     * returns once the config has been handled.
     */
    private void start(String config) throws Exception {
        Host.online();
        Host.serveConfig(config);
        main = Host.launchMain();
        webView = main.findViewById(R.id.webview);
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * WebViewManager's onReceivedError reads only isForMainFrame, so a bare request and a null
     * error are enough. True stands for a failed page, false for a failed frame or resource.
     */
    private void fail(boolean mainFrame) {
        client().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(HOME); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
    }

    /**
     * The 800 ms of main-looper time cover the retry delay measured below, where nothing has
     * loaded at 600 ms and the page has loaded by 800 ms.
     */
    private void tap(int buttonId) {
        main.findViewById(buttonId).performClick();
        Host.idle(800);
    }

    @Test
    public void pagesShowProgressTitleAndErrors() throws Exception {
        start("{'home_url': '" + HOME + "'}");
        WebChromeClient chrome = webView.getWebChromeClient();
        ProgressBar bar = main.findViewById(R.id.progressBar);
        // showLoadingProgress keeps the bar visible below 100, so 40 shows at 40 and 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onReceivedTitle(webView, "Shop");
        // The toolbar is expected to keep Shop, so about:blank does not replace a title already
        // shown.
        chrome.onReceivedTitle(webView, "about:blank");
        assertEquals("Shop", main.getSupportActionBar().getTitle().toString());

        client().onPageStarted(webView, HOME, null);
        // A main-frame error between start and finish sets hasPageError, so the finish that
        // follows skips onPageFinished and the error screen stays up.
        fail(true);
        client().onPageFinished(webView, HOME);
        assertEquals("Page unavailable", Host.errorShown(main));
        // onPageStarted clears hasPageError, so this clean load reaches onPageFinished, which
        // hides the error and shows the WebView again.
        client().onPageStarted(webView, HOME, null);
        client().onPageFinished(webView, HOME);
        assertNull(Host.errorShown(main));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void errorsAfterAPageLoadedOrInFramesKeepThePage() throws Exception {
        start("{}");
        // A frame error fails the main-frame check and is dropped, so no error screen appears.
        fail(false);
        assertNull(Host.errorShown(main));
        // With no error since the start, this finish sets isPageLoaded. The main-frame error after
        // it still reaches onPageError, but the activity is expected to keep the loaded page.
        client().onPageFinished(webView, FALLBACK);
        fail(true);
        assertNull(Host.errorShown(main));
    }

    @Test
    public void retryReloadsAfterItsAnimationAndGoBackFollowsItsOrder() throws Exception {
        // There is no Host.online() here, so the device has no validated network and the launch
        // ends on the offline error.
        Host.serveConfig("{'home_url': '" + HOME + "'}");
        main = Host.launchMain();
        webView = main.findViewById(R.id.webview);
        assertEquals("No internet connection", Host.errorShown(main));
        Host.online();
        main.findViewById(R.id.retryButton).performClick();
        // At 600 ms the retry has loaded nothing yet; 200 ms more make it load the configured home
        // page and clear the error.
        Host.idle(600);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        Host.idle(200);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertNull(Host.errorShown(main));

        fail(true);
        // With history present, the close button on the error screen goes back once.
        shadowOf(webView).setCanGoBack(true);
        tap(R.id.closeButton);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Without history, the close button loads the configured home page, not the page that
        // failed.
        shadowOf(webView).setCanGoBack(false);
        webView.loadUrl("https://webapp.example/other.php");
        fail(true);
        tap(R.id.closeButton);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void goBackWithoutConfigLoadsFallbackAndRetryKeepsMaintenanceOrDisabled() throws Exception {
        Host.online();
        // A 404 leaves the activity with no config, so the close button falls back to FALLBACK.
        Host.serve(404, "gone");
        main = Host.launchMain();
        webView = main.findViewById(R.id.webview);
        webView.loadUrl("https://webapp.example/other.php");
        fail(true);
        tap(R.id.closeButton);
        assertEquals(FALLBACK, shadowOf(webView).getLastLoadedUrl());

        // start() replaces main and webView with a fresh activity that reads the new config.
        start("{'maintenance': true, 'home_url': '" + HOME + "'}");
        assertEquals("Under maintenance. Please check back soon.", Host.errorShown(main));
        // Retry keeps the maintenance message and loads no page; app_enabled false below behaves
        // the same, with its own message.
        tap(R.id.retryButton);
        assertEquals("Under maintenance. Please check back soon.", Host.errorShown(main));
        assertNull(shadowOf(webView).getLastLoadedUrl());

        start("{'app_enabled': false, 'home_url': '" + HOME + "'}");
        tap(R.id.retryButton);
        assertEquals("This app is currently disabled.", Host.errorShown(main));
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fileChooserAnswersThePage() throws Exception {
        start("{}");
        // One-slot arrays let the lambdas record the Uri array and whether the page was answered
        // at all.
        Uri[][] answers = new Uri[1][];
        boolean[] answered = {false};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        Uri one = Uri.parse("content://files/1");
        Uri two = Uri.parse("content://files/2");

        assertTrue(webView.getWebChromeClient().onShowFileChooser(webView, uris -> { answers[0] = uris; answered[0] = true; }, params));
        // Only the first chooser intent is taken from the shadow. Its request code is reused for
        // every later result, so each chooser is expected to use that same code.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // A single data URI comes back as a one-element array.
        main.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, answers[0]);

        webView.getWebChromeClient().onShowFileChooser(webView, uris -> answers[0] = uris, params);
        ClipData clip = ClipData.newRawUri("files", one);
        clip.addItem(new ClipData.Item(two));
        Intent several = new Intent();
        several.setClipData(clip);
        // With ClipData, every item is passed in clip order, here one then two.
        main.onActivityResult(chooser.requestCode, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{one, two}, answers[0]);

        answered[0] = false;
        webView.getWebChromeClient().onShowFileChooser(webView, uris -> { answers[0] = uris; answered[0] = true; }, params);
        // A cancel still answers the page, with null rather than an empty array.
        main.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        assertNull(answers[0]);

        // No app can take the chooser: the page is answered once, and WebView is told so.
        answered[0] = false;
        // checkActivities(true) makes starting an intent that no app resolves fail, so the chooser
        // cannot open. onShowFileChooser still returns true and answers the page with null.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(webView.getWebChromeClient().onShowFileChooser(webView, uris -> { answers[0] = uris; answered[0] = true; }, params));
        assertTrue(answered[0]);
        assertNull(answers[0]);
    }

    @Test
    public void downloadsOnlyHttpsIntoDownloads() throws Exception {
        start("{}");
        DownloadManager manager = main.getSystemService(DownloadManager.class);
        // A plain http URL is not queued, so the manager holds no request.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://files.example/plain.pdf", "UA",
                "attachment; filename=\"plain.pdf\"", "application/pdf", 10);
        assertEquals(0, shadowOf(manager).getRequestCount());
        shadowOf(webView).getDownloadListener().onDownloadStart("https://files.example/get?id=7", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The title comes from the Content-Disposition filename, report.pdf, not from the URL
        // path, which ends in get.
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        assertEquals(Uri.parse("https://files.example/get?id=7"), shadowOf(request).getUri());
        // The file lands under the public Downloads directory with the same name, and the request
        // may not run while roaming.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
        assertFalse(shadowOf(request).getAllowedOverRoaming());
    }
}
