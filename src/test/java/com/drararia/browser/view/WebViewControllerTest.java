/*
 * Robolectric tests of the browser's page handling, started through BrowerseActivity with prefs
 * seeded in setUp and a stub server started once for the class. start() builds the activity and
 * keeps the WebView and the clients its shadow recorded. Each test calls those clients directly as
 * the engine would and reads the results from ShadowWebView, ShadowDialog, toasts and the Toolbar.
 * Prompts are answered through their buttons followed by an idle. The small handler and provider
 * subclasses record what the code under test answers. idle, click and latestAlert are static so
 * BackViewTest can use them too.
 */
package com.drararia.browser.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drararia.browser.BrowerseActivity;
import com.drararia.browser.R;
import com.drararia.browser.util.PrefsConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser's page jobs, driven through the WebView's clients as the WebView would call them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    /**
     * Stored as hostUrl in setUp; the tests build page and file URLs on it.
     */
    static final String HOME = "http://www.webshell.example/";
    private Application app;
    BrowerseActivity activity;
    WebView web;
    WebViewClient client;
    WebChromeClient chrome;

    /**
     * Runs once before any test in the class, so all of them share the one stub server.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Wipes stored prefs before seeding them, so no value from an earlier test carries over.
        PrefsConfig.clear(app);
        PrefsConfig.putMappedString(app, "hostUrl", HOME);
        // The key is spelled as the prefs store it; it is set true before every start.
        PrefsConfig.putMappedBoolean(app, "showNavicationBar", true);
    }

    void start(Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent is what
        // start(null) passes.
        activity = Robolectric.buildActivity(BrowerseActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.webview);
        // These are the clients the activity registered, so calling them stands in for the
        // WebView's own calls.
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
    }

    static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog; AlertDialog hands the click on through its handler. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** The last prompt shown (the trial dialog may come up behind it at any idle). */
    static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop has no lower bound: if no AlertDialog was shown, the index passes zero, get
        // throws and the test fails.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
    }

    @Test
    public void setsUpTheWebViewAndLoadsTheIntentUrl() {
        // The URL travels under the activity's urlExtraKey and must be the first page loaded.
        start(new Intent().putExtra(BrowerseActivity.urlExtraKey, HOME + "news"));
        assertEquals(HOME + "news", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The bridge's name, jsInterface, is the same one titleFetchRules reads back.
        assertTrue(shadowOf(web).getJavascriptInterface("jsInterface") instanceof WebViewController.JsInterface);
        assertTrue(client instanceof WebViewController.TabWebViewClient);
        assertNotNull(shadowOf(web).getDownloadListener());
    }

    @Test
    public void loadingDialogFollowsProgress() {
        // Set before start so that onCreate already sees it.
        PrefsConfig.putMappedBoolean(app, "showProgressBar", true);
        start(null);
        // onCreate shows it first; the update and trial dialogs come up over it
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue("shown while the first page loads", loading.isShowing());
        // Progress 80 hides the dialog; dropping back to 30 counts as a new load and shows it
        // again.
        chrome.onProgressChanged(web, 80);
        assertFalse(loading.isShowing());
        chrome.onProgressChanged(web, 30);
        assertTrue(loading.isShowing());

        // Switched off after start, which shows the pref is read at each progress change and not
        // only in onCreate.
        PrefsConfig.putMappedBoolean(app, "showProgressBar", false);
        chrome.onProgressChanged(web, 100);
        chrome.onProgressChanged(web, 10);
        assertFalse("without showProgressBar a new load shows no dialog", loading.isShowing());
    }

    @Test
    public void pageErrorShowsRetryWhichReloadsAndShowsThePageAgain() {
        start(null);
        View retry = activity.findViewById(R.id.retry_layout);
        // A host lookup failure for the home page, reported through the four-argument error
        // callback.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", HOME);
        idle();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Retry reloads once and hides itself; the WebView stays gone until the next onPageStarted
        // shows it.
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, retry.getVisibility());
        client.onPageStarted(web, HOME, null);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * Sets both what getHitTestResult returns (the src when there is one, else the href) and what
     * requestFocusNodeHref answers, so the long-press handler sees one consistent node; each call
     * wraps the current engine in a new PageEngine.
     */
    void pressNode(int type, String href, String src) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, src != null ? src : href));
        PageEngine.attach(web).pressOn(href, src);
    }

    @Test
    public void longPressOnImageOffersDownloadAndOpen() {
        start(null);
        // The storage write permission is granted before the download button is pressed.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        pressNode(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, HOME + "story", HOME + "cat.jpg");
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        idle();
        // The title shows the image URL without its scheme, not the link it sits in.
        AlertDialog dialog = latestAlert();
        assertEquals("the image, not its link", "www.webshell.example/cat.jpg",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.action_open), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The toast names the last path segment of the image URL.
        assertEquals("正在下载 cat.jpg", ShadowToast.getTextOfLatestToast());

        // A second long press on the same node opens the prompt again; the dialog count is taken
        // before its button is clicked.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        idle();
        int shown = ShadowDialog.getShownDialogs().size();
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button, labelled open, loads the image URL itself in the page.
        assertEquals(HOME + "cat.jpg", shadowOf(web).getLastLoadedUrl());
        assertEquals("no second dialog", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void longPressedLinkIsLoadedInThePage() {
        start(null);
        // A plain link: the href alone, with src null so the hit test carries the link.
        pressNode(WebView.HitTestResult.SRC_ANCHOR_TYPE, HOME + "story", null);
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        idle();
        assertEquals(HOME + "story", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void longPressOnTextIsLeftToTheWebView() {
        start(null);
        pressNode(WebView.HitTestResult.UNKNOWN_TYPE, null, null);
        // Returning false leaves the press unhandled, so the WebView goes on with its own
        // handling.
        assertFalse(shadowOf(web).getOnLongClickListener().onLongClick(web));
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    /** The device's media provider: the platform hands it the camera's file:// output to scan. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name gets the same answer, whatever arg and extras hold; the other
            // overrides do nothing and return null or 0.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void fileChooserOffersTheCameraAndReturnsThePick() {
        // Registered under the authority media before the activity starts.
        Robolectric.buildContentProvider(Media.class).create("media");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A resolvable camera app makes the chooser include a capture intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        start(null);
        final List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        };
        assertTrue(chrome.onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The capture intent is the first of the chooser's initial intents and carries an output
        // URI for the photo.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // An OK with no data stands for a camera shot: the callback gets the file from
        // EXTRA_OUTPUT, which must exist on disk.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Uri photo = picked.get(0)[0];
        assertEquals("a photo taken comes back as its file", "file", photo.getScheme());
        assertTrue(new File(photo.getPath()).isFile());

        // A second pick from a document provider: the returned data URI reaches the callback
        // unchanged.
        chrome.onShowFileChooser(web, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        assertEquals("content://docs/7", picked.get(1)[0].toString());
    }

    @Test
    public void fullScreenVideoCoversThePageUntilHidden() {
        start(null);
        FrameLayout video = new FrameLayout(activity);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video sits inside a container that is added straight to the decor view, so it covers
        // the whole window.
        ViewGroup container = (ViewGroup) video.getParent();
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertEquals(View.GONE, web.getVisibility());
        // Full-screen video asks for landscape; hiding it goes back to unspecified and removes the
        // container.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(container.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    /**
     * Records which answer the SSL prompt gave.
     */
    static class Ssl extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void sslPromptProceedsOrCancels() {
        start(null);
        // An untrusted-certificate error with no certificate object.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://bank.example/");
        Ssl first = new Ssl();
        client.onReceivedSslError(web, first, error);
        AlertDialog dialog = latestAlert();
        // Back does not dismiss the prompt, so one of its two buttons has to answer it.
        dialog.onBackPressed();
        assertTrue("the prompt must be answered", dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("proceed", first.answer);
        Ssl second = new Ssl();
        client.onReceivedSslError(web, second, error);
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel", second.answer);
    }

    /**
     * Joins user name and password with a colon so both can be checked, spaces included.
     */
    static class Auth extends HttpAuthHandler {
        String answer;

        @Override
        public void proceed(String username, String password) {
            answer = username + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void httpAuthPromptSendsTheLoginOrCancels() {
        start(null);
        Auth first = new Auth();
        client.onReceivedHttpAuthRequest(web, first, "intra.example", "staff");
        AlertDialog dialog = latestAlert();
        List<EditText> fields = new ArrayList<>();
        // Collects the dialog's EditTexts in focus order; the first is used as the user name and
        // the second as the password.
        for (View v : dialog.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            }
        }
        fields.get(0).setText(" ann ");
        fields.get(1).setText("s3cret ");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // " ann " becomes "ann" and "s3cret " keeps its trailing space, giving "ann:s3cret ".
        assertEquals("the name trimmed, the password as typed", "ann:s3cret ", first.answer);
        Auth second = new Auth();
        client.onReceivedHttpAuthRequest(web, second, "intra.example", "staff");
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel", second.answer);
    }

    @Test
    public void formResubmissionSendsTheChosenAnswer() {
        start(null);
        final List<Integer> sent = new ArrayList<>();
        // Stands in for the engine's side and records the what of each message it receives.
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        // The arguments are the don't-resend message (what 0) and the resend message (what 1); the
        // positive button sends resend, the negative one don't-resend.
        client.onFormResubmission(web, engine.obtainMessage(0), engine.obtainMessage(1));
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        client.onFormResubmission(web, engine.obtainMessage(0), engine.obtainMessage(1));
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        // sendToTarget only queues the messages, so idle delivers them before the check.
        idle();
        assertEquals("resend, then don't resend", "[1, 0]", sent.toString());
    }

    CharSequence title() {
        return ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle();
    }

    /** Lets a posted title fetch run and returns its callback, or null when none was asked. */
    ValueCallback<String> fetch() {
        ValueCallback<String> before = shadowOf(web).getLastEvaluatedJavascriptCallback();
        idle();
        ValueCallback<String> after = shadowOf(web).getLastEvaluatedJavascriptCallback();
        // Callbacks are compared by identity, so a new one means a title script was evaluated
        // during the idle.
        return after == before ? null : after;
    }

    @Test
    public void pageTitleIsFetchedIntoTheToolbar() {
        start(null);
        client.onPageStarted(web, HOME, null);
        client.onPageFinished(web, HOME);
        // The script reads the innerHTML of the page's first title element.
        ValueCallback<String> reply = fetch();
        assertEquals("javascript: document.getElementsByTagName('title')[0].innerHTML",
                shadowOf(web).getLastEvaluatedJavascript());
        // The reply is JSON-quoted with an escaped ampersand; the toolbar gets it unquoted and
        // unescaped as "新闻 & 天气".
        reply.onReceiveValue("\"新闻 \\u0026 天气\"");
        idle();
        assertEquals("新闻 & 天气", title());
    }

    @Test
    public void titleFetchRules() {
        start(null);
        client.onPageStarted(web, HOME, null);
        client.onPageFinished(web, HOME);
        // A "null" reply means no title element yet, so the page stays untitled and the next
        // onPageFinished asks again.
        fetch().onReceiveValue("null");
        idle();
        client.onPageFinished(web, HOME);
        ValueCallback<String> reply = fetch();
        assertNotNull("a page without a title yet is asked again", reply);
        reply.onReceiveValue("\"首页\"");
        idle();
        assertEquals("首页", title());
        client.onPageFinished(web, HOME);
        // Once a title is set, another onPageFinished for the same page posts no fetch.
        assertNull("a titled page is not asked again", fetch());
        chrome.onReceivedTitle(web, "new");
        // The chrome title event evaluates at once, with no idle, and passes a SourceCallback.
        reply = shadowOf(web).getLastEvaluatedJavascriptCallback();
        assertTrue("a later title change is read at once", reply instanceof SourceCallback);
        reply.onReceiveValue("\"首页 (2)\"");
        idle();
        assertEquals("首页 (2)", title());
        // A new onPageStarted clears the titled state, so the next page is asked again.
        client.onPageStarted(web, HOME + "next", null);
        client.onPageFinished(web, HOME + "next");
        assertNotNull("the next page is asked", fetch());
        ((WebViewController.JsInterface) shadowOf(web).getJavascriptInterface("jsInterface")).showSource("Bridge");
        // A text sent through the bridge's showSource is put in the toolbar as given, with no JSON
        // unquoting.
        idle();
        assertEquals("the bridge's plain text", "Bridge", title());
    }
}
