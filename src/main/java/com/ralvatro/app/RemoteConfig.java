/*
 * Loads the app's remote settings as JSON over HTTP on a single background thread and turns them
 * into a Config. Each successful fetch is written to a private SharedPreferences file, and that
 * copy is rebuilt into a Config whenever the request fails, returns a non-200 status, reports
 * success false, or cannot be parsed. The result goes to a ConfigCallback through a Handler on the
 * main looper, so callers get it on the UI thread. Config's field defaults match the fallback
 * values used by parseConfig and getCachedConfig, so a missing key reads the same from either
 * source.
 */
package com.ralvatro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
    
    private static final String TAG = "RemoteConfig";
    private static final String API_URL = "https://app-config.example/api/config.php";
    /**
     * Names the private preferences file that holds the cached copy; its keys reuse the JSON field
     * names, such as app_enabled and drawer_items.
     */
    private static final String PREFS_NAME = "RalvatroConfig";
    
    private Context context;
    /**
     * The same preferences object is written by saveCache on the worker thread and read by
     * getCachedConfig, also on the worker thread.
     */
    private SharedPreferences prefs;
    /**
     * A single worker thread, so overlapping fetchConfig calls run one after another in the order
     * they were submitted.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper, so every callback runs on the UI thread no matter which thread
     * built this object.
     */
    private Handler mainHandler;
    /**
     * Replaced by each fetchConfig call; posted results read it only when they run, so a result
     * from an earlier fetch goes to whichever callback is current at that moment.
     */
    private ConfigCallback callback;
    
    /**
     * Receives the outcome on the main thread: onSuccess gets fresh or cached settings, and
     * onError gets "Unable to connect" only when no cache exists.
     */
    public interface ConfigCallback {
        void onSuccess(Config config);
        void onError(String error);
    }
    
    /**
     * One drawer menu entry, filled by parseConfig from the network or by getCachedConfig from the
     * cache; position falls back to the entry's one-based index.
     */
    public static class DrawerItem {
        public String id;
        public String title;
        public String icon;
        public String type;
        public String url;
        public boolean enabled;
        public boolean isDefault;
        public int position;
        /**
         * Set only for network items flagged is_default that carry a config object; saveCache does
         * not write it, so cached items always have it null.
         */
        public JSONObject config;
        
        public DrawerItem() {}
        
        public DrawerItem(String id, String title, String icon, String type, String url, 
                         boolean enabled, boolean isDefault, int position) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.type = type;
            this.url = url;
            this.enabled = enabled;
            this.isDefault = isDefault;
            this.position = position;
        }
    }
    
    /**
     * Holds the parsed settings as public mutable fields; the initial values here are the defaults
     * used when a key is absent.
     */
    public static class Config {
        public boolean appEnabled = true;
        public boolean maintenance = false;
        public String appName = "Ralvatro";
        public int minVersionCode = 1;
        public int latestVersionCode = 1;
        public boolean forceUpdate = false;
        public boolean announcementEnabled = false;
        public String announcementTitle = "";
        public String announcementMessage = "";
        public String homeUrl = "";
        public String privacyUrl = "";
        public String termsUrl = "";
        public String contactUrl = "";
        public int loadingTimeout = 30000;
        public String telegramUrl = "";
        public String whatsappNumber = "";
        public boolean statsEnabled = true;
        public String versionName = "1.0.0";
        public String releaseNotes = "";
        public String updateMessage = "";
        
        // Contact links
        public String email = "";
        public String instagram = "";
        public String facebook = "";
        public String youtube = "";
        public String websiteUrl = "";
        
        // Drawer items
        public List<DrawerItem> drawerItems = new ArrayList<>();
        
        public Stats stats = new Stats();
        
        /**
         * Counters copied from the optional stats object; each stays 0 when absent.
         */
        public static class Stats {
            public int totalInstalls;
            public int activeUsers;
            public int last7Days;
            public int last30Days;
        }
    }
    
    /**
     * Opens the preferences file, the worker thread and the main-thread Handler once, and reuses
     * them for every fetch.
     */
    public RemoteConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Returns at once; the network work runs on the executor, and the outcome arrives later
     * through the callback on the main thread.
     */
    public void fetchConfig(ConfigCallback callback) {
        this.callback = callback;
        
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // The system property ralvatro.configUrl points the fetch at another server (stubs/).
                URL url = new URL(System.getProperty("ralvatro.configUrl", API_URL));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Both limits are in milliseconds, so a stalled connect or read fails after ten
                // seconds and falls through to the cache.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Accept", "application/json");
                
                // Sends the request; a failure to connect or a timeout throws here and is handled
                // by the catch block below.
                int responseCode = connection.getResponseCode();
                
                // Only status 200 counts as success; any other code, including redirects the
                // connection did not follow, falls back to the cache.
                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    
                    // readLine drops line terminators, so "{\n\"a\":1\n}" becomes "{\"a\":1}";
                    // this is valid JSON because JSON strings cannot contain raw newlines.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    
                    JSONObject json = new JSONObject(response.toString());
                    Log.d(TAG, "API Response: " + json.toString());
                    
                    // getBoolean throws if success is missing or not a boolean, and getJSONObject
                    // throws if config is missing, so both cases reach the catch and its cache
                    // fallback.
                    if (json.getBoolean("success")) {
                        Config config = parseConfig(json.getJSONObject("config"));
                        Log.d(TAG, "updateMessage: " + config.updateMessage);
                        Log.d(TAG, "releaseNotes: " + config.releaseNotes);
                        Log.d(TAG, "versionName: " + config.versionName);
                        Log.d(TAG, "drawerItems size: " + (config.drawerItems != null ? config.drawerItems.size() : 0));
                        // Writes the cache before posting, so a later fallback sees this config;
                        // if parsing throws first, the previous cache stays as it is.
                        saveCache(config);
                        mainHandler.post(() -> {
                            // The null check lets the posted result be dropped quietly when no
                            // callback is set.
                            if (this.callback != null) this.callback.onSuccess(config);
                        });
                    } else {
                        // Try cache
                        Config cached = getCachedConfig();
                        // A reply that reports success false is handled like a network failure:
                        // cached settings if any, otherwise an error.
                        if (cached != null) {
                            mainHandler.post(() -> {
                                if (this.callback != null) this.callback.onSuccess(cached);
                            });
                        } else {
                            mainHandler.post(() -> {
                                if (this.callback != null) this.callback.onError("Unable to connect");
                            });
                        }
                    }
                } else {
                    // Try cache
                    Config cached = getCachedConfig();
                    // Same fallback as above, for any status other than 200.
                    if (cached != null) {
                        mainHandler.post(() -> {
                            if (this.callback != null) this.callback.onSuccess(cached);
                        });
                    } else {
                        mainHandler.post(() -> {
                            if (this.callback != null) this.callback.onError("Unable to connect");
                        });
                    }
                }
                
            } catch (Exception e) {
                // Reached by network errors, malformed JSON, a missing success or config key, and
                // any exception thrown inside parseConfig or saveCache.
                Log.e(TAG, "Fetch config error", e);
                
                // Try cache
                Config cached = getCachedConfig();
                if (cached != null) {
                    mainHandler.post(() -> {
                        if (this.callback != null) this.callback.onSuccess(cached);
                    });
                } else {
                    mainHandler.post(() -> {
                        if (this.callback != null) this.callback.onError("Unable to connect");
                    });
                }
            } finally {
                // Releases the socket and stream on every path, the failed ones included.
                if (connection != null) connection.disconnect();
            }
        });
    }
    
    /**
     * Reads each known key with opt getters, so missing keys take the same defaults as the Config
     * fields; only a drawer_menu or stats value of the wrong type throws out of this method.
     */
    private Config parseConfig(JSONObject json) throws Exception {
        Config config = new Config();
        config.appEnabled = json.optBoolean("app_enabled", true);
        config.maintenance = json.optBoolean("maintenance", false);
        config.appName = json.optString("app_name", "Ralvatro");
        config.minVersionCode = json.optInt("min_version_code", 1);
        config.latestVersionCode = json.optInt("latest_version_code", 1);
        config.forceUpdate = json.optBoolean("force_update", false);
        config.announcementEnabled = json.optBoolean("announcement_enabled", false);
        config.announcementTitle = json.optString("announcement_title", "");
        config.announcementMessage = json.optString("announcement_message", "");
        config.homeUrl = json.optString("home_url", "");
        config.privacyUrl = json.optString("privacy_url", "");
        config.termsUrl = json.optString("terms_url", "");
        config.contactUrl = json.optString("contact_url", "");
        config.loadingTimeout = json.optInt("loading_timeout", 30000);
        config.telegramUrl = json.optString("telegram_url", "");
        config.whatsappNumber = json.optString("whatsapp_number", "");
        config.statsEnabled = json.optBoolean("stats_enabled", true);
        config.versionName = json.optString("version_name", "1.0.0");
        config.releaseNotes = json.optString("release_notes", "");
        config.updateMessage = json.optString("update_message", "");
        
        // Contact links
        config.email = json.optString("email", "");
        config.instagram = json.optString("instagram", "");
        config.facebook = json.optString("facebook", "");
        config.youtube = json.optString("youtube", "");
        config.websiteUrl = json.optString("website_url", "");
        
        // Parse drawer menu
        config.drawerItems = new ArrayList<>();
        // getJSONArray throws if drawer_menu exists but is not an array, which aborts the whole
        // parse and sends the fetch to its cache fallback.
        if (json.has("drawer_menu")) {
            JSONArray menuArray = json.getJSONArray("drawer_menu");
            for (int i = 0; i < menuArray.length(); i++) {
                // Errors are caught per element, so a non-object entry is logged and skipped while
                // the rest of the menu is still read.
                try {
                    JSONObject item = menuArray.getJSONObject(i);
                    DrawerItem drawerItem = new DrawerItem();
                    drawerItem.id = item.optString("id", "");
                    drawerItem.title = item.optString("title", "");
                    drawerItem.icon = item.optString("icon", "link");
                    drawerItem.type = item.optString("type", "url");
                    drawerItem.url = item.optString("url", "");
                    drawerItem.enabled = item.optBoolean("enabled", true);
                    drawerItem.isDefault = item.optBoolean("is_default", false);
                    // The fallback is the array index plus one, counted before skips: if element 1
                    // is malformed, element 2 still gets position 3.
                    drawerItem.position = item.optInt("position", i + 1);
                    
                    // Only default items take their config object
                    if (drawerItem.isDefault && item.has("config")) {
                        // getJSONObject throws if config is not an object, and the catch below
                        // then drops the whole item, not just its config.
                        drawerItem.config = item.getJSONObject("config");
                    }
                    
                    config.drawerItems.add(drawerItem);
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing drawer item", e);
                }
            }
        }
        
        // Unlike drawer_menu, a stats value that is not an object throws out of parseConfig and
        // discards the whole fetched config.
        if (json.has("stats")) {
            JSONObject stats = json.getJSONObject("stats");
            config.stats.totalInstalls = stats.optInt("total_installs", 0);
            config.stats.activeUsers = stats.optInt("active_users", 0);
            config.stats.last7Days = stats.optInt("last_7_days", 0);
            config.stats.last30Days = stats.optInt("last_30_days", 0);
        }
        
        return config;
    }
    
    /**
     * Writes every Config field under the same key names parseConfig reads, so getCachedConfig can
     * rebuild it later.
     */
    private void saveCache(Config config) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_enabled", config.appEnabled);
        editor.putBoolean("maintenance", config.maintenance);
        editor.putString("app_name", config.appName);
        editor.putInt("min_version_code", config.minVersionCode);
        editor.putInt("latest_version_code", config.latestVersionCode);
        editor.putBoolean("force_update", config.forceUpdate);
        editor.putBoolean("announcement_enabled", config.announcementEnabled);
        editor.putString("announcement_title", config.announcementTitle);
        editor.putString("announcement_message", config.announcementMessage);
        editor.putString("home_url", config.homeUrl);
        editor.putString("privacy_url", config.privacyUrl);
        editor.putString("terms_url", config.termsUrl);
        editor.putString("contact_url", config.contactUrl);
        editor.putInt("loading_timeout", config.loadingTimeout);
        editor.putString("telegram_url", config.telegramUrl);
        editor.putString("whatsapp_number", config.whatsappNumber);
        editor.putBoolean("stats_enabled", config.statsEnabled);
        editor.putString("version_name", config.versionName);
        editor.putString("release_notes", config.releaseNotes);
        editor.putString("update_message", config.updateMessage);
        
        // Save contact links
        editor.putString("email", config.email);
        editor.putString("instagram", config.instagram);
        editor.putString("facebook", config.facebook);
        editor.putString("youtube", config.youtube);
        editor.putString("website_url", config.websiteUrl);
        
        // Save drawer items as JSON
        if (config.drawerItems != null) {
            JSONArray drawerArray = new JSONArray();
            // Each item is written without its config object, so default items lose it in the
            // cache.
            for (DrawerItem item : config.drawerItems) {
                try {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("id", item.id);
                    itemJson.put("title", item.title);
                    itemJson.put("icon", item.icon);
                    itemJson.put("type", item.type);
                    itemJson.put("url", item.url);
                    itemJson.put("enabled", item.enabled);
                    itemJson.put("is_default", item.isDefault);
                    itemJson.put("position", item.position);
                    drawerArray.put(itemJson);
                } catch (Exception e) {
                    Log.e(TAG, "Error saving drawer item", e);
                }
            }
            // The menu is stored as one JSON string; an empty list becomes "[]", which
            // getCachedConfig reads back as no items.
            editor.putString("drawer_items", drawerArray.toString());
        }
        
        editor.putInt("total_installs", config.stats.totalInstalls);
        editor.putInt("active_users", config.stats.activeUsers);
        editor.putInt("last_7_days", config.stats.last7Days);
        editor.putInt("last_30_days", config.stats.last30Days);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a fallback later in the same process already sees these values.
        editor.apply();
    }
    
    /**
     * Returns null when nothing has been cached yet; otherwise it rebuilds a Config from the
     * stored values with the same defaults as parseConfig.
     */
    private Config getCachedConfig() {
        // saveCache always writes app_enabled, so its absence means no fetch has ever been cached.
        if (!prefs.contains("app_enabled")) {
            return null;
        }
        
        Config config = new Config();
        config.appEnabled = prefs.getBoolean("app_enabled", true);
        config.maintenance = prefs.getBoolean("maintenance", false);
        config.appName = prefs.getString("app_name", "Ralvatro");
        config.minVersionCode = prefs.getInt("min_version_code", 1);
        config.latestVersionCode = prefs.getInt("latest_version_code", 1);
        config.forceUpdate = prefs.getBoolean("force_update", false);
        config.announcementEnabled = prefs.getBoolean("announcement_enabled", false);
        config.announcementTitle = prefs.getString("announcement_title", "");
        config.announcementMessage = prefs.getString("announcement_message", "");
        config.homeUrl = prefs.getString("home_url", "");
        config.privacyUrl = prefs.getString("privacy_url", "");
        config.termsUrl = prefs.getString("terms_url", "");
        config.contactUrl = prefs.getString("contact_url", "");
        config.loadingTimeout = prefs.getInt("loading_timeout", 30000);
        config.telegramUrl = prefs.getString("telegram_url", "");
        config.whatsappNumber = prefs.getString("whatsapp_number", "");
        config.statsEnabled = prefs.getBoolean("stats_enabled", true);
        config.versionName = prefs.getString("version_name", "1.0.0");
        config.releaseNotes = prefs.getString("release_notes", "");
        config.updateMessage = prefs.getString("update_message", "");
        
        // Cached contact links
        config.email = prefs.getString("email", "");
        config.instagram = prefs.getString("instagram", "");
        config.facebook = prefs.getString("facebook", "");
        config.youtube = prefs.getString("youtube", "");
        config.websiteUrl = prefs.getString("website_url", "");
        
        // Cached drawer items
        config.drawerItems = new ArrayList<>();
        String drawerJson = prefs.getString("drawer_items", "");
        // An empty string means no drawer_items key was stored, and the config then keeps an empty
        // menu.
        if (!drawerJson.isEmpty()) {
            // The outer catch covers a stored string that is not a valid array; the inner catch
            // skips single bad elements.
            try {
                JSONArray drawerArray = new JSONArray(drawerJson);
                for (int i = 0; i < drawerArray.length(); i++) {
                    try {
                        JSONObject itemJson = drawerArray.getJSONObject(i);
                        DrawerItem item = new DrawerItem();
                        item.id = itemJson.optString("id", "");
                        item.title = itemJson.optString("title", "");
                        item.icon = itemJson.optString("icon", "link");
                        item.type = itemJson.optString("type", "url");
                        item.url = itemJson.optString("url", "");
                        item.enabled = itemJson.optBoolean("enabled", true);
                        item.isDefault = itemJson.optBoolean("is_default", false);
                        // Uses the same index-plus-one fallback as parseConfig, although saved
                        // items always carry a stored position.
                        item.position = itemJson.optInt("position", i + 1);
                        config.drawerItems.add(item);
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing cached drawer item", e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error parsing cached drawer items", e);
            }
        }
        
        // Stats are read without any presence check, so a cache written without stats yields
        // zeros.
        config.stats.totalInstalls = prefs.getInt("total_installs", 0);
        config.stats.activeUsers = prefs.getInt("active_users", 0);
        config.stats.last7Days = prefs.getInt("last_7_days", 0);
        config.stats.last30Days = prefs.getInt("last_30_days", 0);
        
        return config;
    }
}
