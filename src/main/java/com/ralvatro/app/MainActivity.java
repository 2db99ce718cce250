/*
 * Hosts a web app in a WebView and puts a remotely fetched config in front of it. onCreate finds
 * the views and creates four managers. It then wires their callbacks so that page errors, retry
 * and back taps on the error screen, and connectivity changes all lead back to checkNetworkAndLoad
 * or the maintenance screen. On a fresh start, checkRemoteConfig stores the fetched config in
 * currentConfig and rebuilds the drawer from it. It then picks between the disabled screen, the
 * maintenance screen, the update dialogs and loading the page. currentConfig is shared by drawer
 * clicks, retry and back handling, and it stays null until a fetch succeeds.
 */
package com.ralvatro.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {

    private WebViewManager webViewManager;
    private DialogManager dialogManager;
    /**
     * ErrorHandler gets the WebView and both the error and content views. isErrorShowing on it is
     * the main signal the callbacks below use to decide whether to reload.
     */
    private ErrorHandler errorHandler;
    private NetworkManager networkManager;
    private UpdateDialogManager updateDialogManager;
    private Handler handler;

    // Views
    private Toolbar toolbar;
    private View mainContainer;
    private View contentView;
    private View errorView;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private boolean hasLoadedOnce = false;
    /**
     * Set to true once the config fetch finishes, whether it succeeded or failed.
     */
    private boolean isRemoteConfigChecked = false;
    /**
     * Assigned only in the fetch's onSuccess. While it is null, the disabled and maintenance gates
     * are skipped, and home and back use FALLBACK_URL.
     */
    private RemoteConfig.Config currentConfig = null;

    /**
     * Used for home, back and the initial load whenever the config has no non-empty homeUrl.
     */
    private static final String FALLBACK_URL = "https://webapp.example/default.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initializeViews and the setup methods below look
        // up views in it.
        setContentView(R.layout.activity_main);

        handler = new Handler(Looper.getMainLooper());

        // Initialize views
        initializeViews();
        setupToolbar();
        setupEdgeToEdge();
        setupDrawer();

        // Initialize managers
        WebView webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        
        // progressBar is handed straight to WebViewManager, so the loading hooks in the callback
        // below have nothing to do.
        webViewManager = new WebViewManager(this, webView, progressBar);
        dialogManager = new DialogManager(this);
        errorHandler = new ErrorHandler(this, webView, errorView, contentView);
        networkManager = new NetworkManager(this);
        updateDialogManager = new UpdateDialogManager(this);

        // Set callbacks
        webViewManager.setCallback(new WebViewManager.WebViewCallback() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onPageError() {
                // The error screen appears only while no page is loaded. Once a page is up, a
                // later error leaves the visible page in place.
                if (!webViewManager.isPageLoaded()) {
                    errorHandler.show(R.string.page_unavailable);
                }
            }

            @Override
            public void onPageFinished() {
                // A successful load clears any error screen, for example after a retry or a
                // reconnect.
                if (errorHandler.isErrorShowing()) {
                    errorHandler.hide();
                }
            }
        });

        errorHandler.setCallback(new ErrorHandler.ErrorCallback() {
            @Override
            public void onRetry() {
                // Retry reads the cached config and does not fetch it again. The maintenance
                // screen therefore stays until checkRemoteConfig runs on a fresh start.
                if (currentConfig != null && currentConfig.maintenance) {
                    showMaintenanceScreen();
                } else {
                    checkNetworkAndLoad();
                }
            }

            @Override
            public void onGoBack() {
                // The fallback order is WebView history, then the config home URL, then
                // FALLBACK_URL.
                if (webViewManager.canGoBack()) {
                    webViewManager.goBack();
                } else if (currentConfig != null && currentConfig.homeUrl != null && !currentConfig.homeUrl.isEmpty()) {
                    webViewManager.loadUrl(currentConfig.homeUrl);
                } else {
                    webViewManager.loadUrl(FALLBACK_URL);
                }
            }
        });

        networkManager.setCallback(new NetworkManager.NetworkCallback() {
            @Override
            public void onConnected() {
                // Reconnecting reloads only when an error screen is up, so a page that is already
                // showing is not reloaded.
                if (errorHandler.isErrorShowing()) {
                    if (currentConfig != null && currentConfig.maintenance) {
                        showMaintenanceScreen();
                    } else {
                        checkNetworkAndLoad();
                    }
                }
            }

            @Override
            public void onDisconnected() {
                // The no-internet message appears only when nothing has loaded and no other error,
                // such as maintenance, is already shown.
                if (!webViewManager.isPageLoaded() && !errorHandler.isErrorShowing()) {
                    errorHandler.show(R.string.no_internet_connection);
                }
            }
        });

        // Setup back press handler
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first closes the drawer, then walks the WebView history, and only then asks
                // about exiting.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (webViewManager.canGoBack()) {
                    webViewManager.goBack();
                } else {
                    dialogManager.showExitDialog();
                }
            }
        };
        // Registering with this activity as lifecycle owner removes the callback when the activity
        // is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Initialised with the application context before the config fetch; shareApp reports
        // failures through it.
        CrashLogger.getInstance().init(getApplicationContext());

        // A null bundle means a fresh start. On recreation the config is not fetched again, so
        // currentConfig stays null and the drawer keeps only the default items.
        if (savedInstanceState == null) {
            checkRemoteConfig();
        } else {
            restoreWebViewState(savedInstanceState);
            hasLoadedOnce = true;
        }
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        mainContainer = findViewById(R.id.mainContainer);
        contentView = findViewById(R.id.contentView);
        errorView = findViewById(R.id.errorView);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navView);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Ralvatro");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void setupDrawer() {
        // The toggle draws the toolbar's drawer icon and opens the drawer; syncState matches the
        // icon to the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        
        // Keep the icons' own colors
        navigationView.setItemIconTintList(null);
        // Building with a null config gives a working drawer of default items before, or without,
        // a successful fetch.
        buildDynamicDrawer(null);
    }

    private void setupEdgeToEdge() {
        // Content draws behind transparent system bars. Passing false to the light-appearance
        // setters asks for light bar icons, which suit the dark primary background.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                getWindow(), getWindow().getDecorView()
        );
        if (controller != null) {
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        }

        // Only the toolbar takes the status-bar inset, which pushes its contents below the status
        // bar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            return applyStatusBarInsets(v, insets);
        });

        if (mainContainer != null) {
            mainContainer.setBackgroundColor(getResources().getColor(R.color.primary));
        }
    }

    /**
     * Replaces the top padding with the status-bar height and keeps the other sides. A 24px bar
     * gives a top padding of 24, and repeated dispatches do not add up. The insets are returned
     * unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyStatusBarInsets(View view, WindowInsetsCompat insets) {
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        view.setPadding(
                view.getPaddingLeft(),
                statusBarInsets.top,
                view.getPaddingRight(),
                view.getPaddingBottom()
        );
        return insets;
    }

    private void checkRemoteConfig() {
        // Shows the spinner and hides the WebView until the config decides what to show.
        showLoadingScreen();

        RemoteConfig remoteConfig = new RemoteConfig(this);
        remoteConfig.fetchConfig(new RemoteConfig.ConfigCallback() {
            @Override
            public void onSuccess(RemoteConfig.Config config) {
                isRemoteConfigChecked = true;
                currentConfig = config;

                // Rebuild drawer based on config
                buildDynamicDrawer(config);

                // Check App Disabled
                if (!config.appEnabled) {
                    showAppDisabledScreen();
                    return;
                }

                // Check Maintenance
                if (config.maintenance) {
                    showMaintenanceScreen();
                    return;
                }

                // Version Check
                int currentVersionCode = 1;
                if (currentVersionCode < config.minVersionCode) {
                    showUpdateRequiredDialog(config);
                    return;
                }

                if (config.forceUpdate && currentVersionCode < config.latestVersionCode) {
                    showUpdateRequiredDialog(config);
                    return;
                }

                // This dialog does not block, so the announcement dialog and the page load still
                // follow it.
                if (currentVersionCode < config.latestVersionCode && !config.forceUpdate) {
                    showUpdateAvailableDialog(config);
                }

                // Show Announcement
                if (config.announcementEnabled && !config.announcementTitle.isEmpty()) {
                    showAnnouncementDialog(config);
                }

                // Proceed to load WebView
                hideLoadingScreen();
                checkNetworkAndLoad();
            }

            @Override
            public void onError(String error) {
                // A failed fetch still loads the page; with currentConfig null, FALLBACK_URL is
                // used.
                isRemoteConfigChecked = true;
                hideLoadingScreen();
                checkNetworkAndLoad();
            }
        });
    }

    private void buildDynamicDrawer(RemoteConfig.Config config) {
        Menu menu = navigationView.getMenu();
        // Clearing first lets a rebuild replace the earlier items instead of adding duplicates.
        menu.clear();
        
        // First, add all default items
        String[] defaultIds = {"home", "refresh", "share", "rate", "about", "privacy", "terms", "contact", "exit"};
        int[] menuItemIds = {R.id.nav_home, R.id.nav_refresh, R.id.nav_share, R.id.nav_rate, 
                             R.id.nav_about, R.id.nav_privacy, R.id.nav_terms, R.id.nav_contact, R.id.nav_exit};
        int[] icons = {R.drawable.ic_home, R.drawable.ic_refresh, R.drawable.ic_share, 
                       R.drawable.ic_star, R.drawable.ic_about, R.drawable.ic_privacy, R.drawable.ic_terms, 
                       R.drawable.ic_contact, R.drawable.ic_exit};
        String[] titles = {"Home", "Refresh", "Share App", "Rate App", "About Ralvatro", "Privacy Policy", "Terms of Service", "Contact Us", "Exit"};
        
        // Add all default items
        for (int i = 0; i < defaultIds.length; i++) {
            MenuItem item = menu.add(Menu.NONE, menuItemIds[i], Menu.NONE, titles[i]);
            item.setIcon(ContextCompat.getDrawable(this, icons[i]));
            item.setVisible(true);
            
            // Each listener captures its own item key, which handleDefaultItemClick switches on.
            final String itemId = defaultIds[i];
            item.setOnMenuItemClickListener(menuItem -> {
                handleDefaultItemClick(itemId);
                return true;
            });
        }
        
        // Then apply visibility from config
        if (config != null && config.drawerItems != null && !config.drawerItems.isEmpty()) {
            for (RemoteConfig.DrawerItem configItem : config.drawerItems) {
                if (configItem.isDefault) {
                    String itemId = configItem.id.replace("default_", "");
                    int menuItemId = getResources().getIdentifier("nav_" + itemId, "id", getPackageName());
                    if (menuItemId > 0) {
                        MenuItem menuItem = menu.findItem(menuItemId);
                        if (menuItem != null) {
                            menuItem.setVisible(configItem.enabled);
                            Log.d("MainActivity", "Default item: " + itemId + " enabled: " + configItem.enabled);
                        }
                    }
                }
            }
        }
        
        // Add custom drawer items from config
        if (config != null && config.drawerItems != null) {
            // Custom items get ids counted up from 1001, one per item added. Three enabled items
            // become 1001, 1002 and 1003. Disabled custom items are not added at all.
            int customItemCount = 0;
            for (RemoteConfig.DrawerItem configItem : config.drawerItems) {
                if (!configItem.isDefault && configItem.enabled) {
                    try {
                        // A missing title shows as "Custom".
                        String title = configItem.title != null ? configItem.title : "Custom";
                        Drawable icon = getDrawableIcon(configItem.icon);
                        
                        int itemId = 1001 + customItemCount;
                        MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, title);
                        if (icon != null) {
                            menuItem.setIcon(icon);
                        }
                        menuItem.setOnMenuItemClickListener(item -> {
                            handleCustomDrawerClick(configItem);
                            return true;
                        });
                        customItemCount++;
                        Log.d("MainActivity", "Added custom item: " + title);
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error adding custom drawer item: " + configItem.title, e);
                    }
                }
            }
        }
        
        // Closing after the rebuild keeps the drawer from staying open with a changed menu.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Looks up the drawable "ic_" plus the name, so "star" resolves to ic_star. A null or unknown
     * name falls back to ic_home.
     */
    private Drawable getDrawableIcon(String iconName) {
        if (iconName == null) return ContextCompat.getDrawable(this, R.drawable.ic_home);
        
        int resId = getResources().getIdentifier("ic_" + iconName, "drawable", getPackageName());
        if (resId > 0) {
            return ContextCompat.getDrawable(this, resId);
        }
        return ContextCompat.getDrawable(this, R.drawable.ic_home);
    }

    private void handleDefaultItemClick(String itemId) {
        // The keys are the ones captured from defaultIds. A key with no case here only closes the
        // drawer.
        switch (itemId) {
            case "home":
                if (currentConfig != null && currentConfig.homeUrl != null && !currentConfig.homeUrl.isEmpty()) {
                    loadUrlInWebView(currentConfig.homeUrl);
                } else {
                    loadUrlInWebView(FALLBACK_URL);
                }
                if (errorHandler.isErrorShowing()) {
                    errorHandler.hide();
                }
                break;
            case "refresh":
                webViewManager.reload();
                Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show();
                break;
            case "share":
                shareApp();
                break;
            // The store page opens outside the app. Privacy, terms and contact below open inside
            // the WebView instead, and show a toast when their URL is missing.
            case "rate":
                openUrlInBrowser("https://play.google.com/store/apps/details?id=com.ralvatro.app");
                break;
            case "about":
                showAboutDialog();
                break;
            case "privacy":
                if (currentConfig != null && currentConfig.privacyUrl != null && !currentConfig.privacyUrl.isEmpty()) {
                    loadUrlInWebView(currentConfig.privacyUrl);
                } else {
                    Toast.makeText(this, "Privacy URL not configured", Toast.LENGTH_SHORT).show();
                }
                break;
            case "terms":
                if (currentConfig != null && currentConfig.termsUrl != null && !currentConfig.termsUrl.isEmpty()) {
                    loadUrlInWebView(currentConfig.termsUrl);
                } else {
                    Toast.makeText(this, "Terms URL not configured", Toast.LENGTH_SHORT).show();
                }
                break;
            case "contact":
                if (currentConfig != null && currentConfig.contactUrl != null && !currentConfig.contactUrl.isEmpty()) {
                    loadUrlInWebView(currentConfig.contactUrl);
                } else {
                    Toast.makeText(this, "Contact URL not configured", Toast.LENGTH_SHORT).show();
                }
                break;
            case "exit":
                dialogManager.showExitDialog();
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void handleCustomDrawerClick(RemoteConfig.DrawerItem item) {
        try {
            // Custom items always open in an external app, never in the WebView.
            if (item.url != null && !item.url.isEmpty()) {
                openUrlInBrowser(item.url);
            } else {
                Toast.makeText(this, R.string.no_url_configured, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.cannot_open_item, Toast.LENGTH_SHORT).show();
            Log.e("MainActivity", "Error opening custom item: " + item.title, e);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void openUrlInBrowser(String url) {
        if (url != null && !url.isEmpty()) {
            try {
                // startActivity throws when no app can handle the URI; the catch turns that into a
                // toast.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Cannot open URL", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "URL not configured", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadUrlInWebView(String url) {
        if (url != null && !url.isEmpty()) {
            webViewManager.loadUrl(url);
            // Hiding the error screen after starting the load uncovers the WebView for the new
            // page.
            if (errorHandler.isErrorShowing()) {
                errorHandler.hide();
            }
        } else {
            Toast.makeText(this, "URL not configured", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, 
                "Check out Ralvatro App!\n\nDownload it from Play Store:\nhttps://play.google.com/store/apps/details?id=com.ralvatro.app");
            // The chooser lets the user pick a target app each time. An exception is logged and
            // shown as a toast.
            startActivity(Intent.createChooser(shareIntent, "Share Ralvatro"));
        } catch (Exception e) {
            CrashLogger.getInstance().logError("Failed to share app", e);
            Toast.makeText(this, "Failed to share", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAboutDialog() {
        String title = "About Ralvatro";
        String message = "Ralvatro v1.0\n\nA professional WebView application.\n\nDeveloped with ❤️";
        
        // The config's "default_about" item can override the dialog through the "title" and
        // "message" keys of its JSON. An empty or missing value keeps the built-in text, and the
        // search stops at the first matching item.
        if (currentConfig != null && currentConfig.drawerItems != null) {
            for (RemoteConfig.DrawerItem item : currentConfig.drawerItems) {
                if (item.isDefault && item.id.equals("default_about")) {
                    if (item.config != null) {
                        String configTitle = item.config.optString("title", "");
                        String configMessage = item.config.optString("message", "");
                        if (!configTitle.isEmpty()) title = configTitle;
                        if (!configMessage.isEmpty()) message = configMessage;
                    }
                    break;
                }
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * The disabled and maintenance flags are checked again here, so the retry and reconnect paths
     * cannot reach the page while either is set. The URL order is the config home URL, then
     * FALLBACK_URL.
     */
    private void checkNetworkAndLoad() {
        if (currentConfig != null && !currentConfig.appEnabled) {
            showAppDisabledScreen();
            return;
        }

        if (currentConfig != null && currentConfig.maintenance) {
            showMaintenanceScreen();
            return;
        }

        // Connectivity is checked just before loading. Without a network, the error screen shows
        // and the page is not requested.
        if (networkManager.isNetworkAvailable()) {
            if (currentConfig != null && currentConfig.homeUrl != null && !currentConfig.homeUrl.isEmpty()) {
                webViewManager.loadUrl(currentConfig.homeUrl);
            } else {
                webViewManager.loadUrl(FALLBACK_URL);
            }
        } else {
            errorHandler.show(R.string.no_internet_connection);
        }
    }

    private void showLoadingScreen() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Hides the WebView so a stale page cannot show behind the spinner. hideLoadingScreen
        // changes only the progress bar.
        WebView webView = webViewManager.getWebView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingScreen() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showMaintenanceScreen() {
        // The maintenance and disabled screens reuse the error screen and also hide the WebView.
        errorHandler.show(R.string.maintenance_mode);
        WebView webView = webViewManager.getWebView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    private void showAppDisabledScreen() {
        errorHandler.show(R.string.app_disabled);
        WebView webView = webViewManager.getWebView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    private void showAnnouncementDialog(RemoteConfig.Config config) {
        new AlertDialog.Builder(this)
                .setTitle(config.announcementTitle)
                .setMessage(config.announcementMessage)
                .setPositiveButton("OK", null)
                .show();
    }

    private void showUpdateAvailableDialog(RemoteConfig.Config config) {
        updateDialogManager.showUpdateDialog(config, false);
    }

    private void showUpdateRequiredDialog(RemoteConfig.Config config) {
        updateDialogManager.showUpdateDialog(config, true);
    }

    private void restoreWebViewState(Bundle state) {
        WebView webView = webViewManager.getWebView();
        if (webView != null && state != null) {
            // Restores the history that onSaveInstanceState wrote into the same bundle.
            webView.restoreState(state);
        }
        hasLoadedOnce = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The cast requires the WebView's chrome client to be a WebChromeClientImpl. The result is
        // forwarded to it so it can complete the request it started.
        WebChromeClientImpl webChromeClient = (WebChromeClientImpl) webViewManager.getWebView().getWebChromeClient();
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WebView webView = webViewManager.getWebView();
        if (webView != null) {
            // Writes the WebView history into the bundle that onCreate later passes to
            // restoreWebViewState.
            webView.saveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebView webView = webViewManager.getWebView();
        if (webView != null) {
            webView.onResume();
            // The timer calls affect every WebView in the process, so pausing in onPause and
            // resuming here must stay paired.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView webView = webViewManager.getWebView();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The managers are released after super.onDestroy. Removing with a null token then drops
        // every pending callback and message on the handler.
        webViewManager.cleanup();
        errorHandler.cleanup();
        networkManager.cleanup();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Gives other components access to the WebViewManager that onCreate built.
     */
    public WebViewManager getWebViewManager() {
        return webViewManager;
    }
}
