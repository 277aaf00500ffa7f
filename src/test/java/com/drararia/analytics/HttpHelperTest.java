/*
 * Exercises HttpHelper's get, post and download against StubServer. Every call returns a
 * ResponseObj whose code carries the HTTP status or a non-200 failure, and whose result holds the
 * body or, for download, the saved file's path. Downloads save under the URL's file name in the
 * given directory. They report progress through an OnProgressListener, which is also polled for
 * cancellation. With the server stopped, every call still returns a code instead of throwing.
 */
package com.drararia.analytics;

import android.app.Application;

import com.drararia.analytics.http.HttpHelper;
import com.drararia.analytics.http.OnProgressListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {
    /**
     * Its last path segment, weather-5.apk, becomes the saved file's name.
     */
    static final String APK = "https://push.example:8089/files/weather-5.apk";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Restarted after each test because one test stops the server.
        StubServer.start();
    }

    @Test
    public void getSendsItsParametersInTheQuery() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("packagename", "com.drararia.browser");
        params.put("versioncode", 1);
        HttpHelper.ResponseObj response = HttpHelper.get("https://www.webshell.example/restfulApi/checkAppVersion", params);
        assertEquals(200, response.code);
        assertEquals("Y", new JSONObject(response.result).getString("updateinfo"));
        params.put("packagename", "unknown.package");
        // An unknown package yields 404, returned as the code rather than thrown.
        assertEquals(404, HttpHelper.get("https://www.webshell.example/restfulApi/checkAppVersion", params).code);
    }

    @Test
    public void downloadWritesTheFileReportsProgressAndStopsWhenCancelled() throws Exception {
        final List<long[]> progress = new ArrayList<long[]>();
        final boolean[] cancelled = {false};
        OnProgressListener listener = new OnProgressListener() {
            public void onProgress(long current, long total, boolean forceUpdate) {
                // Each callback is recorded as {current, total, forced flag}.
                progress.add(new long[]{current, total, forceUpdate ? 1 : 0});
            }

            public boolean isCancelled() {
                return cancelled[0];
            }
        };
        File dir = new File(folder.getRoot(), "apk");
        HttpHelper.ResponseObj response = HttpHelper.download(APK, dir.getPath(), listener);
        assertEquals(200, response.code);
        File file = new File(response.result);
        assertEquals(new File(dir, "weather-5.apk"), file);
        // The saved file matches, byte for byte, the one the server serves from stubs/data/files.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/weather-5.apk").toPath()),
                Files.readAllBytes(file.toPath()));
        long[] last = progress.get(progress.size() - 1);
        // The final callback reports the full length as both current and total, with the forced
        // flag set.
        assertArrayEquals(new long[]{file.length(), file.length(), 1}, last);

        file.delete();
        progress.clear();
        // With isCancelled true from the start, no progress is reported, the code is not 200 and
        // the directory stays empty.
        cancelled[0] = true;
        assertNotEquals(200, HttpHelper.download(APK, dir.getPath(), listener).code);
        assertTrue(progress.isEmpty());
        assertEquals(0, dir.list().length);

        // A file the server does not have yields 404.
        assertEquals(404, HttpHelper.download("https://push.example:8089/files/none.apk", dir.getPath(), listener).code);
    }

    @Test
    public void aServerOutOfReachAnswersANon200Code() throws Exception {
        StubServer.stop();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", "u");
        assertNotEquals(200, HttpHelper.post(AnalyticsConfig.errorLogUrl, params).code);
        assertNotEquals(200, HttpHelper.get(AnalyticsConfig.errorLogUrl, params).code);
        // download accepts a null listener here.
        assertNotEquals(200, HttpHelper.download(APK, folder.getRoot().getPath(), null).code);
    }
}
