/*
 * Fetches the config through RemoteConfig against replies set up with Host and checks either the
 * parsed Config or the error string. The fetch helper turns the callback into a return value by
 * polling and idling the main looper. The second test relies on a successful fetch having filled
 * the cache that later failed fetches fall back to.
 */
package com.ralvatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parsing the config, and the cache that stands in for a failed fetch. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * One-slot holder that the anonymous callback can write into, since a captured local would
     * have to be effectively final; it ends up holding a Config on success or the error String.
     */
    private final Object[] answer = new Object[1];

    private Object fetch() throws Exception {
        answer[0] = null;
        new RemoteConfig(RuntimeEnvironment.getApplication()).fetchConfig(new RemoteConfig.ConfigCallback() {
            @Override
            public void onSuccess(RemoteConfig.Config config) {
                answer[0] = config;
            }

            @Override
            public void onError(String error) {
                answer[0] = error;
            }
        });
        // Polls up to 1000 times at 10 ms, roughly ten seconds, running queued main-looper tasks
        // each round so that a callback posted there is delivered; on timeout null is returned and
        // the caller's cast or assertion fails.
        for (int i = 0; i < 1000 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void parsesKeysDefaultsAndDrawerItems() throws Exception {
        Host.serveConfig("{'version_name': '2.1', 'force_update': true, 'stats': {'total_installs': 9}, 'drawer_menu': "
                + "[{'id': 'default_about', 'is_default': true, 'config': {'title': 'T'}}, 7, {'id': 'x', 'config': {'a': 1}}]}");
        RemoteConfig.Config config = (RemoteConfig.Config) fetch();
        assertTrue(config.appEnabled && config.forceUpdate);
        assertEquals(1, config.minVersionCode);
        assertEquals("2.1", config.versionName);
        assertEquals(30000, config.loadingTimeout);
        assertEquals(9, config.stats.totalInstalls);
        // The bare 7 is not an object and is expected to be dropped, leaving two items; keys
        // absent from this JSON are expected to come back as min version 1 and timeout 30000.
        assertEquals(2, config.drawerItems.size());
        assertEquals("T", config.drawerItems.get(0).config.optString("title"));
        RemoteConfig.DrawerItem custom = config.drawerItems.get(1);
        assertEquals("link", custom.icon);
        assertEquals("url", custom.type);
        assertTrue(custom.enabled);
        assertEquals(3, custom.position);
        assertNull(custom.config);
    }

    @Test
    public void failedFetchesUseTheCacheElseReportAnError() throws Exception {
        Host.serve(200, "{'success': false}");
        assertEquals("Unable to connect", fetch());

        Host.serveConfig("{'home_url': 'https://site.example', 'drawer_menu': "
                + "[{'id': 'default_about', 'is_default': true, 'position': 5, 'config': {'title': 'T'}}]}");
        fetch();
        for (String failure : new String[]{"{'success': false}", "not json", "{'success': true, 'config': {'drawer_menu': 'x'}}"}) {
            Host.serve(200, failure);
            RemoteConfig.Config cached = (RemoteConfig.Config) fetch();
            assertEquals("https://site.example", cached.homeUrl);
            assertEquals(5, cached.drawerItems.get(0).position);
            assertNull(cached.drawerItems.get(0).config);
        }
    }
}
