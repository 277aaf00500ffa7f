/*
 * Launches the app the way a device would and records what it shows, without asserting anything.
 * The launcher intent is resolved from the manifest. Each started activity is then built and run
 * in half-second slices of real time and looper clock, captured as a PNG, and followed to the next
 * activity it starts, up to six screens per launch. Dialogs are captured once each across both
 * launches through a shared set. After both launches it prints the bodies the stub server received
 * for each API path.
 */
package com.drararia.browser;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -Pstart test): plays the host's part. Fires the manifest's launcher intent,
 * lets the main looper run, follows each activity the app starts, prints each screen reached and
 * writes a PNG of it to target/screens. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Relative to the working directory; start creates it with mkdirs before any capture is
     * written.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts captures across both launches so file names sort in capture order; the third capture,
     * a dialog over an activity named X, becomes 03-X-dialog.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer.start();
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // The resolved component is set on the intent because the loop below builds each screen
        // from the intent's class name.
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // Two launches, as a user opens the app again: the first stores the remote config, the second
        // shows the splash with it. Between them the user leaves the app (its activities are destroyed).
        java.util.Set<Dialog> printed = new java.util.HashSet<Dialog>();
        for (int run = 1; run <= 2; run++) {
            System.out.println("[start] launch " + run);
            java.util.List<ActivityController<? extends Activity>> opened =
                    new java.util.ArrayList<ActivityController<? extends Activity>>();
            Intent next = launch;
            // Stops when a screen starts nothing within its time, or after six screens, which
            // bounds a chain that keeps starting activities.
            for (int screen = 0; next != null && screen < 6; screen++) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                opened.add(controller);
                Activity activity = controller.get();
                // Cleared before waiting so that only an activity started by this screen moves the
                // loop on.
                next = null;
                // Up to 24 slices of 500 ms, so a screen gets at most 12 s to start the next one
                // or finish.
                for (int step = 0; step < 24 && next == null; step++) {
                    run(500);
                    // After the third slice, 1.5 s in, the screen itself is captured once, giving
                    // layout and timers time to settle.
                    if (step == 2) {
                        print(activity, null);
                    }
                    // printed spans both launches, so a dialog already captured is skipped even if
                    // it is still showing.
                    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                        if (dialog.isShowing() && printed.add(dialog)) {
                            print(activity, dialog);
                        }
                    }
                    // getNextStartedActivity consumes the intent, so each started activity is seen
                    // only once.
                    next = shadowOf(app).getNextStartedActivity();
                    // An intent without a component gives no class to build, so it is logged and
                    // dropped and the wait goes on.
                    if (next != null && next.getComponent() == null) {
                        System.out.println("[start] intent without activity: " + next);
                        next = null;
                    }
                    // A finished screen that started nothing ends this launch's chain early
                    // instead of waiting out all 24 slices.
                    if (activity.isFinishing() && next == null) {
                        System.out.println("[start] " + activity.getClass().getSimpleName() + " finished");
                        break;
                    }
                }
                if (next != null) {
                    System.out.println("[start] " + activity.getClass().getSimpleName() + " starts " + next);
                }
            }
            // Every screen of the launch is paused, stopped and destroyed in the order opened, as
            // when the user leaves, before the next launch begins.
            for (ActivityController<? extends Activity> controller : opened) {
                controller.pause().stop().destroy();
            }
            // One more slice lets work posted during teardown run before the next launch.
            run(500);
        }
        for (String path : new String[]{"getDynamicInfo", "checkAppVersion", "appIsOverLate", "newWebAd",
                "deviceReport", "deviceTokenReport", "deviceAction", "deviceActivity"}) {
            java.util.List<String> bodies = StubServer.received(path);
            System.out.println("[start] server received " + bodies.size() + " x " + path + ": " + bodies);
        }
    }

    /**
     * Sleeps for real first so network threads can answer, then moves the looper clock by the same
     * amount so tasks due in that time run.
     */
    private void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private void print(Activity activity, Dialog dialog) throws Exception {
        // A dialog has its own window, so its decor view is drawn instead of the activity's.
        View root = dialog == null ? activity.getWindow().getDecorView() : dialog.getWindow().getDecorView();
        StringBuilder line = new StringBuilder("[start] screen ").append(activity.getClass().getSimpleName())
                .append(" title=\"").append(activity.getTitle()).append('"');
        // The URL always comes from the activity's window, even when a dialog is captured.
        WebView web = findWebView(activity.getWindow().getDecorView());
        if (web != null) {
            line.append(" url=").append(shadowOf(web).getLastLoadedUrl());
        }
        if (dialog != null) {
            line.append(" dialog=\"").append(texts(root, new StringBuilder())).append('"');
        }
        File file = new File(screens, String.format("%02d-%s%s.png", ++shot,
                activity.getClass().getSimpleName(), dialog == null ? "" : "-dialog"));
        // A view not laid out yet reports 0, so 480 by 800 is used to still get a bitmap to draw
        // into.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Newlines from titles or dialog texts are replaced so each capture stays on one log line.
        System.out.println(line.append(" png=").append(file).toString().replace('\n', ' '));
    }

    /**
     * Searches depth-first in child order and returns the first WebView met, or null if the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of shown, non-empty TextViews depth-first, joined with " | " into out, and
     * returns out.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
