/*
 * Fakes the device's surroundings for MainActivity under Robolectric. online() gives the active
 * network the internet and validated capabilities. serve() answers the config endpoint from a
 * loopback HTTP server. launchMain() starts the activity and pumps the main looper until its
 * config request has been handled. errorShown, visibleDrawerItems and dialogText read the
 * resulting views back as plain strings. The server is static, so every test in one JVM shares it,
 * and only the status and body change between calls.
 */
package com.ralvatro.app;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the start and the tests: a validated network, a config server on
 * 127.0.0.1 for the tests, waiting for the config to arrive, and reading what the screen shows.
 */
final class Host {

    private static HttpServer server;
    /**
     * These are volatile because the exchange handler reads them on the server's thread while
     * tests write them on the test thread.
     */
    private static volatile int status;
    private static volatile String body;

    private Host() {
    }

    static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Both capabilities go on the active network; tests that skip this call start on the
        // offline error.
        shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Answers RemoteConfig with this status and body; single quotes in it stand for double quotes. */
    static void serve(int code, String response) throws IOException {
        status = code;
        // Every single quote becomes a double quote, so tests can write JSON inside Java strings.
        // An apostrophe meant as text would be changed too.
        body = response.replace('\'', '"');
        // The server and the configUrl property are set up on the first call only; later calls
        // just swap the status and body that the handler sends.
        if (server == null) {
            // Port 0 lets the system pick a free loopback port, which is read back below for the
            // URL.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/config.php", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            System.setProperty("ralvatro.configUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/api/config.php");
        }
    }

    static void serveConfig(String config) throws IOException {
        // Wraps the config in the success envelope; for example, {} is served as {"success": true,
        // "config": {}}.
        serve(200, "{'success': true, 'config': " + config + "}");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts MainActivity as the splash does and waits for its config. */
    static MainActivity launchMain() throws Exception {
        return launchMain(null);
    }

    static MainActivity launchMain(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitConfig(activity);
        return activity;
    }

    /** Runs the main looper until RemoteConfig has answered MainActivity (10 s at most). */
    static void awaitConfig(MainActivity activity) throws Exception {
        // The private isRemoteConfigChecked flag, read by reflection, is the signal that the
        // config answer has been handled.
        Field checked = MainActivity.class.getDeclaredField("isRemoteConfigChecked");
        checked.setAccessible(true);
        // 1000 rounds of 10 ms bound the wait at about 10 s. If the flag never turns true, the
        // loop just ends and the caller goes on without an error.
        for (int i = 0; i < 1000 && !checked.getBoolean(activity); i++) {
            Thread.sleep(10);
            // Each idle runs whatever has been posted to the main looper since the last round, so
            // a result posted from another thread is handled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The error view's message while it shows, else null. */
    static String errorShown(MainActivity activity) {
        // Any visibility other than VISIBLE, INVISIBLE included, counts as no error.
        if (activity.findViewById(R.id.errorView).getVisibility() != View.VISIBLE) return null;
        return ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString();
    }

    static List<String> visibleDrawerItems(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.navView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.isVisible()) titles.add(item.getTitle().toString());
        }
        return titles;
    }

    /** The title and message of an update dialog or an AlertDialog. */
    static String dialogText(Dialog dialog) {
        return text(dialog, R.id.dialog_title, androidx.appcompat.R.id.alertTitle) + " / "
                + text(dialog, R.id.dialog_message, android.R.id.message);
    }

    /**
     * The custom layout's id is tried first and the AlertDialog id second. If neither exists, that
     * part is empty, which is why a dialog with no message reads as "Update required / ".
     */
    private static String text(Dialog dialog, int customId, int alertId) {
        TextView view = dialog.findViewById(customId);
        if (view == null) view = dialog.findViewById(alertId);
        return view == null ? "" : String.valueOf(view.getText());
    }
}
