/*
 * Walks ActWebview through its life. It opens with a page URL in the intent, then drives the
 * recorded WebChromeClient and DownloadListener directly and reads the results from the shadows.
 * The stub server, started once for the class, records what the app posts. After the activity is
 * destroyed, PushTests.await polls until the pushDownload event arrives.
 */
package com.drararia.push.activity;

import com.drararia.push.PushTests;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drararia.push.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActWebviewTest {
    /**
     * PAGE is what the activity must load; the report must name notes-3.apk, the last segment of
     * APK.
     */
    private static final String PAGE = "https://push.example:8089/files/index.html";
    private static final String APK = "https://push.example:8089/files/notes-3.apk";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void pageLoadsWithProgressFileChooserAndDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As NotifyDispatcher opens it for a message without app ids.
        Intent intent = new Intent(app, ActWebview.class).putExtra("webview_url", PAGE).putExtra("data3", 9)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The page URL travels under webview_url; setup() takes the activity through create, start
        // and resume.
        ActivityController<ActWebview> c = Robolectric.buildActivity(ActWebview.class, intent).setup();
        ActWebview a = c.get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // The URL from the extra is loaded during setup.
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        ProgressBar progress = (ProgressBar) a.findViewById(R.id.webview_progress);
        // Progress under 100 shows the bar with that value; 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The page's file chooser: an image pick comes back to it; a cancelled pick answers null.
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        // With null params the activity builds its own pick intent, a GET_CONTENT for images.
        shadow.getWebChromeClient().onShowFileChooser(web, callback, (WebChromeClient.FileChooserParams) null);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // An OK with data gives the callback an array holding just that URI.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        shadow.getWebChromeClient().onShowFileChooser(web, callback, (WebChromeClient.FileChooserParams) null);
        // A cancelled pick with no data answers null, not an empty array.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{image}, answers.get(0));
        assertNull(answers.get(1));

        // A download goes to the browser app, and a pushDownload event reaches the analytics server.
        shadow.getDownloadListener().onDownloadStart(APK, "ua", "attachment", "application/vnd.android.package-archive", 224);
        // onDownloadStart takes url, user agent, content disposition, MIME type and length; the
        // download becomes an ACTION_VIEW of the APK URL.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(APK), view.getData());
        // The activity is torn down before the report is awaited.
        c.pause().stop().destroy();
        PushTests.await("the pushDownload report", new PushTests.Condition() {
            public boolean holds() {
                // Each body is decoded before matching, so the event and file names are found
                // whatever percent-encoding they arrived in.
                for (String body : StubServer.received("/customEvents")) {
                    if (Uri.decode(body).contains("pushDownload") && Uri.decode(body).contains("notes-3.apk")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
