package com.ralvatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start, not a test: plays the host's part. It launches the splash, lets its 2.2 s pass, opens
 * the MainActivity that the splash started, gives the device a validated network, waits for the
 * config from -Dralvatro.configUrl and prints what the screen shows. README.md says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        Host.online();
        MainActivity main = Host.launchMain(intent);

        WebView webView = main.findViewById(R.id.webview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== Ralvatro: main screen ==");
        System.out.println("Toolbar title:  " + main.getSupportActionBar().getTitle());
        System.out.println("WebView:        " + (webView.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", loaded " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Error:          " + (Host.errorShown(main) != null ? Host.errorShown(main) : "none"));
        System.out.println("Dialog:         " + (dialog != null && dialog.isShowing() ? Host.dialogText(dialog) : "none"));
        System.out.println("Drawer items:   " + Host.visibleDrawerItems(main));
    }
}
