/*
 * Tests SplashActivity's startup over stored preferences and the stub server. It covers resetting
 * defaults when the stored version differs from the installed one, fetching the remote config and
 * ad, and choosing between the screen's own ad with a skip countdown and the start page.
 * launchedBefore fakes the state an earlier launch leaves. Timed paths are checked by moving the
 * clock and network ones by polling, and parseDynamicInfo is also called directly to check when a
 * config is stored.
 */
package com.drararia.browser;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.browser.ad.SplashAd;
import com.drararia.browser.util.PrefsConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String AD_IMAGE = "http://www.webshell.example/files/splash-ad.png";
    private static final String AD_URL = "http://www.webshell.example/?ad=splash";
    private Application app;
    private String versionName;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrefsConfig.clear(app);
        // Read from the package so the tests follow whatever version the build has, since the
        // splash compares it with the stored one.
        versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    /** A launch after the first: the stored version is current, so nothing is reset. */
    private void launchedBefore(boolean adEnable, int displayTimes) {
        PrefsConfig.putMappedBoolean(app, "show", true);
        PrefsConfig.putMappedString(app, "version", versionName);
        // 3 is the publish number the first-launch test expects from the stub server, so a fetch
        // during these tests finds nothing newer to store.
        PrefsConfig.putMappedInt(app, "updataVersion", 3);
        PrefsConfig.putMappedBoolean(app, "AdEnable", adEnable);
        // The number of times the ad has shown; with AdDisplayCount 5, a value of 5 means the ad
        // is used up.
        PrefsConfig.putMappedInt(app, "displaytimes", displayTimes);
        PrefsConfig.putMappedInt(app, "AdDisplayCount", 5);
        // The countdown lasts 3 s, matching the skip label starting at 3.
        PrefsConfig.putMappedInt(app, "AdDisplayTime", 3);
        PrefsConfig.putMappedString(app, "AdImageURL", AD_IMAGE);
        PrefsConfig.putMappedString(app, "AdURL", AD_URL);
    }

    /**
     * Consumes the next started intent, so each call sees a start only once; it returns null when
     * nothing started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchResetsFetchesConfigAndShowsOwnSplashAdUntilTimeout() throws Exception {
        // With the preferences cleared, the stored version is missing, so setup writes the
        // defaults at once, before any network reply.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(PrefsConfig.getMappedBoolean(app, "show", false));
        assertEquals(versionName, PrefsConfig.getMappedString(app, "version", ""));
        assertEquals("http://www.webshell.example/", PrefsConfig.getMappedString(app, "hostUrl", ""));
        assertEquals(View.VISIBLE, splash.startPageImageView.getVisibility());
        ViewGroup ads = (ViewGroup) splash.findViewById(R.id.adsRl);
        SplashAd ad = (SplashAd) ads.getChildAt(0);
        // Waits up to 250 steps until the ad is visible and the fetched config has written
        // updataVersion; both come from separate server requests.
        for (int i = 0; i < 250 && (ad.getVisibility() != View.VISIBLE
                || PrefsConfig.getMappedInt(app, "updataVersion", -1) == -1); i++) {
            Idle.step();
        }
        assertEquals("the ad server's image shows", View.VISIBLE, ad.getVisibility());
        assertFalse(StubServer.received("/sdk/adRestfulApi/newWebAd").isEmpty());
        assertTrue(StubServer.received("/restfulApi/getDynamicInfo").get(0).contains("appoid="));
        assertEquals(3, PrefsConfig.getMappedInt(app, "updataVersion", -1));
        assertTrue(PrefsConfig.getMappedBoolean(app, "AdEnable", false));
        assertEquals(AD_IMAGE, PrefsConfig.getMappedString(app, "AdImageURL", ""));
        // Nothing starts while the countdown runs; 4000 ms takes it past its 3 s.
        assertEquals(null, next());
        Idle.advance(4000);
        assertEquals(BrowerseActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adCountdownSkipClickAndEnd() throws Exception {
        launchedBefore(true, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = (TextView) splash.findViewById(R.id.tv_second);
        // The label counts down once per second: 3 at start, 2 after 1000 ms.
        assertEquals("跳过(3S)", skip.getText().toString());
        assertEquals(View.VISIBLE, splash.adImageView.getVisibility());
        Idle.advance(1000);
        assertEquals("跳过(2S)", skip.getText().toString());
        // Skipping starts the browser at once and closes the splash.
        splash.findViewById(R.id.layout_skip).performClick();
        assertEquals(BrowerseActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tapping the ad opens AdBrowerseActivity with the stored AD_URL and stops the countdown,
        // so no browser start follows.
        splash.findViewById(R.id.imageView).performClick();
        Intent ad = next();
        assertEquals(AdBrowerseActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(AD_URL, ad.getStringExtra(BrowerseActivity.urlExtraKey));
        Idle.advance(3000);
        assertEquals("the countdown stops after a click", null, next());

        // Left alone, the browser starts only once the full 3 s have passed: nothing at 2000 ms, a
        // start at 3000 ms.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Idle.advance(2000);
        assertEquals(null, next());
        Idle.advance(1000);
        assertEquals(BrowerseActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void usedUpDisplayCountShowsStartPageForTheCountdown() {
        // Shown 5 times against a limit of 5, the ad and skip button stay hidden, but the start
        // page waits the same 3 s.
        launchedBefore(true, 5);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.adImageView.getVisibility());
        assertEquals(View.GONE, splash.skipLayout.getVisibility());
        assertEquals(View.VISIBLE, splash.startPageImageView.getVisibility());
        Idle.advance(2000);
        assertEquals(null, next());
        Idle.advance(1000);
        assertEquals(BrowerseActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void changedVersionResetsDefaultsAndSameVersionKeepsThem() {
        launchedBefore(true, 4);
        // A different stored version makes setup reset the display count, write the current
        // version and restore the default host URL.
        PrefsConfig.putMappedString(app, "version", "0.9");
        PrefsConfig.putMappedString(app, "hostUrl", "http://elsewhere.example/");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(0, PrefsConfig.getMappedInt(app, "displaytimes", -1));
        assertEquals(versionName, PrefsConfig.getMappedString(app, "version", ""));
        assertEquals("http://www.webshell.example/", PrefsConfig.getMappedString(app, "hostUrl", ""));

        // With the current version stored, the same values, including a changed host URL, are left
        // as they are.
        launchedBefore(true, 5);
        PrefsConfig.putMappedString(app, "hostUrl", "http://elsewhere.example/");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(5, PrefsConfig.getMappedInt(app, "displaytimes", -1));
        assertEquals("http://elsewhere.example/", PrefsConfig.getMappedString(app, "hostUrl", ""));
    }

    /**
     * Builds a complete config; only publishTime, the ad image and the host URL vary between
     * calls.
     */
    private static String config(int publishTime, String adImage, String hostUrl) {
        return "{\"showNavicationBar\":false,\"showProgressBar\":true,\"loadProgressStyle\":2,"
                + "\"locationEnable\":false,\"cleanCacheEnable\":true,\"splashTime\":3,\"refresh\":false,"
                + "\"normalAd\":true,\"adImageURL\":\"" + adImage + "\",\"adDisplayCount\":4,\"adURL\":\"u\","
                + "\"hostUrl\":\"" + hostUrl + "\",\"welcomImage\":\"w\",\"publishTime\":" + publishTime + "}";
    }

    @Test
    public void configStoredOnlyOnNewPublishTimeAndNewAdImageResetsCount() {
        launchedBefore(true, 4);
        // get() without setup runs no lifecycle, so only parseDynamicInfo writes preferences here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Publish time 7 is newer than the stored 3, so the config is stored, and its new ad image
        // resets the display count.
        splash.parseDynamicInfo(config(7, "http://x.example/a.png", "http://h1.example/"));
        assertEquals(7, PrefsConfig.getMappedInt(app, "updataVersion", -1));
        assertEquals("http://h1.example/", PrefsConfig.getMappedString(app, "hostUrl", ""));
        // parseDynamicInfo stores cleanCacheEnable under the key with the trailing space, the same
        // key the browser test sets.
        assertTrue(PrefsConfig.getMappedBoolean(app, "cleanCacheEnable ", false));
        assertEquals(0, PrefsConfig.getMappedInt(app, "displaytimes", -1));

        PrefsConfig.putMappedInt(app, "displaytimes", 2);
        // Same publish time: the new host URL is ignored and the count is kept.
        splash.parseDynamicInfo(config(7, "http://x.example/a.png", "http://h2.example/"));
        assertEquals("http://h1.example/", PrefsConfig.getMappedString(app, "hostUrl", ""));
        assertEquals(2, PrefsConfig.getMappedInt(app, "displaytimes", -1));

        // Same publish time with a different image: the count resets, yet the image URL itself is
        // not stored.
        splash.parseDynamicInfo(config(7, "http://x.example/b.png", "http://h2.example/"));
        assertEquals(0, PrefsConfig.getMappedInt(app, "displaytimes", -1));
        assertEquals("http://x.example/a.png", PrefsConfig.getMappedString(app, "AdImageURL", ""));

        // A config with only publishTime lacks the other fields, so even the newer 8 is not
        // stored.
        splash.parseDynamicInfo("{\"publishTime\":8}");
        assertEquals("a config missing fields is dropped", 7, PrefsConfig.getMappedInt(app, "updataVersion", -1));
    }
}
