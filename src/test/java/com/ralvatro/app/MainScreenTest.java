/*
 * Checks what MainActivity makes of a fetched config: the page it loads, gate errors, update and
 * announcement dialogs, the drawer and its actions, back handling, network callbacks and
 * recreation. Tests serve a config through Host and launch a fresh activity. They read the outcome
 * through Host's string readers, Robolectric shadows and the latest shown dialog or toast. Since
 * those shadows report the most recent dialog, a step that opens one dismisses it before the next
 * launch is read.
 */
package com.ralvatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** What the config makes of the main screen, the drawer, back and network. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String HOME = "https://webapp.example/home.php";
    private static final String FALLBACK = "https://webapp.example/default.php";

    /**
     * The usual start: a validated network, the given config in its success envelope, and an
     * activity whose config has been handled.
     */
    private static MainActivity online(String config) throws Exception {
        Host.online();
        Host.serveConfig(config);
        return Host.launchMain();
    }

    /**
     * Returns null when the WebView is hidden, so a gate or error screen reads as no page even if
     * a URL was loaded earlier.
     */
    private static String loaded(MainActivity main) {
        WebView webView = main.findViewById(R.id.webview);
        return webView.getVisibility() == View.VISIBLE ? shadowOf(webView).getLastLoadedUrl() : null;
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navView)).getMenu();
    }

    /**
     * Only a dialog still showing counts, so a dismissed one reads as null.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void configIsFetchedCachedAndReplacedByFallback() throws Exception {
        assertEquals(HOME, loaded(online("{'home_url': '" + HOME + "'}")));
        // A 500 answer makes the next launch use the config cached by the previous one, so it
        // still loads HOME.
        Host.serve(500, "down");
        assertEquals(HOME, loaded(Host.launchMain()));
        // Clearing the RalvatroConfig preferences removes that cache. The next launch then has
        // neither a fresh nor a cached config and uses the defaults: FALLBACK as its page and nine
        // drawer items.
        RuntimeEnvironment.getApplication().getSharedPreferences("RalvatroConfig", 0).edit().clear().commit();
        MainActivity fallback = Host.launchMain();
        assertEquals(FALLBACK, loaded(fallback));
        assertEquals(9, Host.visibleDrawerItems(fallback).size());
        ((WebView) fallback.findViewById(R.id.webview)).loadUrl("https://webapp.example/news.php");
        // Home loads FALLBACK again instead of staying on the news page.
        drawer(fallback).performIdentifierAction(R.id.nav_home, 0);
        assertEquals(FALLBACK, loaded(fallback));
    }

    @Test
    public void gatesDecideWhatTheMainScreenShows() throws Exception {
        // With both flags set, the disabled message wins over maintenance.
        assertEquals("This app is currently disabled.", Host.errorShown(online("{'app_enabled': false, 'maintenance': true}")));
        assertEquals("Under maintenance. Please check back soon.", Host.errorShown(online("{'maintenance': true}")));

        // min_version_code 2 makes the update required. The dialog cannot be cancelled, has no
        // Later button and, with no update_message, an empty message.
        online("{'min_version_code': 2, 'latest_version_code': 2, 'home_url': '" + HOME + "'}");
        Dialog required = dialog();
        assertFalse(shadowOf(required).isCancelable());
        assertEquals(View.GONE, required.findViewById(R.id.btn_later).getVisibility());
        assertEquals("Update required / ", Host.dialogText(required));
        required.dismiss();

        // force_update alone also makes the dialog required, with no min_version_code.
        online("{'force_update': true, 'latest_version_code': 3}");
        assertEquals("Update required / ", Host.dialogText(dialog()));
        dialog().dismiss();

        // An optional update and an announcement both show. The announcement comes last, so the
        // update is the second-to-last shown dialog; it stays cancelable and the page still loads.
        MainActivity optional = online("{'latest_version_code': 2, 'announcement_enabled': true, 'announcement_title': 'News', "
                + "'home_url': '" + HOME + "'}");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog update = shown.get(shown.size() - 2);
        assertTrue(update.isShowing() && shadowOf(update).isCancelable());
        assertEquals("Update available / ", Host.dialogText(update));
        assertEquals("News / ", Host.dialogText(dialog()));
        assertEquals(HOME, loaded(optional));
        dialog().dismiss();
        update.dismiss();

        MainActivity announced = online("{'announcement_enabled': true, 'announcement_title': 'News', "
                + "'announcement_message': 'Sale today', 'home_url': '" + HOME + "'}");
        assertEquals("News / Sale today", Host.dialogText(dialog()));
        assertEquals(HOME, loaded(announced));
        dialog().dismiss();

        // An announcement with an empty title shows no dialog; with no home_url, the page is
        // FALLBACK.
        assertEquals(FALLBACK, loaded(online("{'announcement_enabled': true, 'announcement_title': ''}")));
        assertNull(dialog());
    }

    @Test
    public void updateDialogShowsVersionsNotesAndContactsTwoARow() throws Exception {
        // Five contacts are set: telegram, whatsapp, email, instagram and facebook.
        MainActivity main = online("{'latest_version_code': 2, 'version_name': '2.0', 'update_message': 'Get it', "
                + "'release_notes': 'Faster', 'telegram_url': 'https://t.me/ralvatro', 'whatsapp_number': '+1 (555) 123-4567', "
                + "'email': 'help@mail.example', 'instagram': 'http://insta.example/r', 'facebook': 'https://fb.example/r'}");
        Dialog update = dialog();
        assertEquals("Update available / Get it", Host.dialogText(update));
        assertEquals("Current version: v1.0\nLatest version: v2.0",
                ((TextView) update.findViewById(R.id.dialog_version)).getText().toString());
        assertEquals("Faster", ((TextView) update.findViewById(R.id.dialog_release_notes)).getText().toString());
        LinearLayout rows = update.findViewById(R.id.contact_buttons_container);
        // Contacts go two to a row, so five make three rows, with one button in the last.
        assertEquals(3, rows.getChildCount());
        assertEquals(1, ((LinearLayout) rows.getChildAt(2)).getChildCount());

        // With this telegram URL set, the update button opens it, and after 300 ms of looper time
        // the dialog is gone.
        update.findViewById(R.id.btn_update).performClick();
        assertEquals("https://t.me/ralvatro", shadowOf(main).getNextStartedActivity().getDataString());
        Host.idle(300);
        assertFalse(update.isShowing());
    }

    @Test
    public void contactAndUpdateLinksFollowTheirRules() throws Exception {
        // Buttons appear in the order telegram, whatsapp, email, instagram, youtube, two per row,
        // which the indexes below follow.
        MainActivity main = online("{'latest_version_code': 2, 'telegram_url': 'https://evil.example/t', "
                + "'whatsapp_number': '+1 (555) 123-4567', 'email': 'help@mail.example', 'instagram': 'http://insta.example/r', "
                + "'youtube': 'https://yt.example/r'}");
        LinearLayout rows = dialog().findViewById(R.id.contact_buttons_container);
        Button telegram = (Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        Button whatsapp = (Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(1);
        Button email = (Button) ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
        Button instagram = (Button) ((LinearLayout) rows.getChildAt(1)).getChildAt(1);
        Button youtube = (Button) ((LinearLayout) rows.getChildAt(2)).getChildAt(0);

        whatsapp.performClick();
        // Only the digits of the configured number are kept in the WhatsApp link.
        assertEquals("https://wa.me/15551234567", shadowOf(main).getNextStartedActivity().getDataString());
        // Email opens a SENDTO intent with a mailto URI.
        email.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@mail.example", mail.getDataString());
        youtube.performClick();
        assertEquals("https://yt.example/r", shadowOf(main).getNextStartedActivity().getDataString());
        // This instagram link uses http; clicking it starts nothing and shows a toast.
        instagram.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Cannot open Instagram", ShadowToast.getTextOfLatestToast());
        // The telegram contact button opens its URL as given.
        telegram.performClick();
        assertEquals("https://evil.example/t", shadowOf(main).getNextStartedActivity().getDataString());

        // With this telegram_url, the update button opens nothing and shows the unavailable toast.
        dialog().findViewById(R.id.btn_update).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Update channel is currently unavailable.", ShadowToast.getTextOfLatestToast());

        // A whatsapp_number with letters still gets a button, here the only one, and its click
        // shows a toast instead of opening anything.
        MainActivity badNumber = online("{'latest_version_code': 2, 'whatsapp_number': '12ab'}");
        LinearLayout only = dialog().findViewById(R.id.contact_buttons_container);
        ((LinearLayout) only.getChildAt(0)).getChildAt(0).performClick();
        assertNull(shadowOf(badNumber).getNextStartedActivity());
        assertEquals("Invalid WhatsApp number", ShadowToast.getTextOfLatestToast());
        // Later closes the dialog after the same 300 ms wait.
        dialog().findViewById(R.id.btn_later).performClick();
        Host.idle(300);
        assertNull(dialog());
    }

    @Test
    public void drawerFollowsConfigWithCustomItems() throws Exception {
        // default_rate is disabled, so Rate is hidden. default_nothing names no default item, Old
        // is disabled, and Blog and Help are custom items that each name an icon.
        MainActivity main = online("{'drawer_menu': [{'id': 'default_rate', 'is_default': true, 'enabled': false}, "
                + "{'id': 'default_nothing', 'is_default': true, 'enabled': false}, "
                + "{'title': 'Blog', 'icon': 'star', 'url': 'https://blog.example'}, "
                + "{'title': 'Help', 'icon': 'unknown', 'url': ''}, "
                + "{'title': 'Old', 'url': 'https://old.example', 'enabled': false}]}");
        // The eight remaining defaults keep their order, followed by the enabled custom items in
        // config order.
        assertEquals(Arrays.asList("Home", "Refresh", "Share App", "About Ralvatro", "Privacy Policy",
                "Terms of Service", "Contact Us", "Exit", "Blog", "Help"), Host.visibleDrawerItems(main));
        Menu menu = drawer(main);
        // Custom items get ids from 1001 up in order. A known icon name maps to its drawable; an
        // unknown one maps to the home icon.
        assertEquals(R.drawable.ic_star, shadowOf(menu.findItem(1001).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_home, shadowOf(menu.findItem(1002).getIcon()).getCreatedFromResId());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());

        // A custom item with a URL opens it outside the app with a VIEW intent; one with an empty
        // URL only shows a toast.
        menu.performIdentifierAction(1001, 0);
        Intent blog = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        assertEquals("https://blog.example", blog.getDataString());
        menu.performIdentifierAction(1002, 0);
        assertEquals("No URL configured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerActionsDoWhatTheySay() throws Exception {
        MainActivity main = online("{'home_url': '" + HOME + "', 'privacy_url': 'https://webapp.example/privacy.php', "
                + "'drawer_menu': [{'id': 'default_about', 'is_default': true, 'config': {'title': 'Us', 'message': 'We build'}}]}");
        WebView webView = main.findViewById(R.id.webview);
        Menu menu = drawer(main);
        // Privacy loads privacy_url in the WebView, and Home goes back to home_url.
        menu.performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals("https://webapp.example/privacy.php", shadowOf(webView).getLastLoadedUrl());
        menu.performIdentifierAction(R.id.nav_home, 0);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        // Refresh reloads the WebView once and shows a toast.
        menu.performIdentifierAction(R.id.nav_refresh, 0);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
        // This config sets no Terms or Contact URL, so each of these only shows a toast.
        menu.performIdentifierAction(R.id.nav_terms, 0);
        assertEquals("Terms URL not configured", ShadowToast.getTextOfLatestToast());
        menu.performIdentifierAction(R.id.nav_contact, 0);
        assertEquals("Contact URL not configured", ShadowToast.getTextOfLatestToast());

        // Share starts a chooser that wraps a SEND intent.
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Rate opens the store page for the app's own package.
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvatro.app",
                shadowOf(main).getNextStartedActivity().getDataString());
        // About takes its title and message from the config block of the default_about item.
        menu.performIdentifierAction(R.id.nav_about, 0);
        assertEquals("Us / We build", Host.dialogText(dialog()));
        dialog().dismiss();
        // Exit asks first: a dialog with a yes button shows and the activity keeps running.
        menu.performIdentifierAction(R.id.nav_exit, 0);
        assertNotNull(dialog().findViewById(R.id.btn_dialog_yes));
    }

    @Test
    public void exitDialogNoStaysYesFinishes() throws Exception {
        MainActivity main = online("{}");
        drawer(main).performIdentifierAction(R.id.nav_exit, 0);
        // No closes the dialog and the activity keeps running; Yes then finishes it.
        dialog().findViewById(R.id.btn_dialog_no).performClick();
        assertNull(dialog());
        assertFalse(main.isFinishing());
        drawer(main).performIdentifierAction(R.id.nav_exit, 0);
        dialog().findViewById(R.id.btn_dialog_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesDrawerThenWalksHistoryThenAsks() throws Exception {
        MainActivity main = online("{}");
        DrawerLayout drawerLayout = main.findViewById(R.id.drawerLayout);
        WebView webView = main.findViewById(R.id.webview);
        // The drawer opens without animation, while the close below needs looper time and a scroll
        // pass to settle.
        drawerLayout.openDrawer(GravityCompat.START, false);
        Host.idle(100);
        shadowOf(webView).setCanGoBack(true);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and leaves the history alone, even though the
        // WebView can go back.
        main.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(1000);
        drawerLayout.computeScroll(); // a frame's draw settles the drawer's slide
        Host.idle(0);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        // With the drawer shut and history present, back goes back once and shows no dialog.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(dialog());

        shadowOf(webView).setCanGoBack(false);
        // With no history, back shows the exit dialog instead of finishing.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(dialog().findViewById(R.id.btn_dialog_no));
        assertFalse(main.isFinishing());
    }

    @Test
    public void networkWatchShowsOfflineAndReloadsWhenBack() throws Exception {
        // There is no Host.online() first, so the launch ends on the offline error.
        Host.serveConfig("{'home_url': '" + HOME + "'}");
        MainActivity main = Host.launchMain();
        assertEquals("No internet connection", Host.errorShown(main));

        Host.online();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Every callback registered on the ConnectivityManager is told that the network is back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // The toast shows at once, but the page has not loaded yet.
        Host.idle(0);
        assertEquals("Network connected, reloading...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        // After 600 ms of looper time, the configured home page loads and the WebView shows.
        Host.idle(600);
        assertEquals(HOME, loaded(main));
    }

    @Test
    public void lostNetworkShowsOfflineOnlyBeforeAPageLoaded() throws Exception {
        MainActivity main = online("{'home_url': '" + HOME + "'}");
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // Losing the network before any page has finished shows the offline error.
        callback.onLost(cm.getActiveNetwork());
        Host.idle(0);
        assertEquals("No internet connection", Host.errorShown(main));

        MainActivity loadedOnce = online("{'home_url': '" + HOME + "'}");
        WebView webView = loadedOnce.findViewById(R.id.webview);
        // A clean finish sets isPageLoaded in WebViewManager.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        // Both activities' callbacks sit on the same manager, so all of them are told; the
        // activity that loaded a page keeps it.
        for (ConnectivityManager.NetworkCallback each : shadowOf(cm).getNetworkCallbacks()) {
            each.onLost(cm.getActiveNetwork());
        }
        Host.idle(0);
        assertNull(Host.errorShown(loadedOnce));
    }

    @Test
    public void rotationKeepsHistoryAndLifecyclePausesWebView() throws Exception {
        Host.online();
        Host.serveConfig("{'home_url': '" + HOME + "'}");
        // The controller is kept so the test can pause, resume and recreate the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.awaitConfig(controller.get());
        WebView webView = controller.get().findViewById(R.id.webview);
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory("https://webapp.example/news.php");
        // Pause and resume are passed on to the WebView.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        // Recreation builds a new WebView that carries the old history: its current URL is the
        // news page and it can go back.
        controller.recreate();
        WebView restored = controller.get().findViewById(R.id.webview);
        assertTrue(restored != webView);
        assertEquals("https://webapp.example/news.php", restored.getUrl());
        assertTrue(restored.canGoBack());
        // The drawer shows nine items again after recreation.
        assertEquals(9, Host.visibleDrawerItems(controller.get()).size());
    }
}
