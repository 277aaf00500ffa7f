/*
 * Drives AdBrowerseActivity through its own launch intent under Robolectric. The first test checks
 * that the manifest maps the custom action to this screen and that the URL extra is loaded. It
 * also checks that back walks the page history after showing a toast, while home with no history
 * hands over to BrowerseActivity and closes the screen. The second test checks that the same
 * launch asks the stub server for the trial state and that the expired-trial dialog closes the
 * screen. Both tests store their controller in one field so tearDown can destroy it.
 */
package com.drararia.browser;

import android.app.Application;
import android.content.Intent;

import com.drararia.browser.util.PrefsConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdBrowerseActivityTest {
    /**
     * Each test must assign this before it ends, since tearDown calls destroy on it.
     */
    private ActivityController<AdBrowerseActivity> controller;

    /** Destroys the closed screen as the system does, which takes it off the EventBus. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void backShowsAdAndGoesBackElseOpensPlainBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsConfig.clear(app);
        // setPackage limits resolution to this app's manifest, so the assertion proves the action
        // is declared for AdBrowerseActivity here.
        Intent push = new Intent("com.drararia.browser.AdActivity").setPackage(app.getPackageName());
        assertEquals(AdBrowerseActivity.class.getName(),
                app.getPackageManager().resolveActivity(push, 0).activityInfo.name);
        // The same intent is then made explicit, because buildActivity needs the class; the action
        // stays on it.
        push.setClass(app, AdBrowerseActivity.class).putExtra(BrowerseActivity.urlExtraKey, "http://www.webshell.example/?ad=1");
        controller = Robolectric.buildActivity(AdBrowerseActivity.class, push).setup();
        AdBrowerseActivity activity = controller.get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("http://www.webshell.example/?ad=1", web.getLastLoadedUrl());

        // With history, back stays in the page: a toast, exactly one goBack, and the screen keeps
        // running.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("广告", ShadowToast.getTextOfLatestToast());
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history the home button no longer goes back but starts the plain browser and
        // finishes this screen.
        web.setCanGoBack(false);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(BrowerseActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startedByItsActionRunsTheTrialCheck() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsConfig.clear(app);
        // The server keeps every request it received across tests, so this count is a baseline and
        // only requests made after it prove the check ran.
        int asked = StubServer.received("/restfulApi/appIsOverLate").size();
        Intent push = new Intent("com.drararia.browser.AdActivity").setClass(app, AdBrowerseActivity.class);
        controller = Robolectric.buildActivity(AdBrowerseActivity.class, push).setup();
        AdBrowerseActivity activity = controller.get();
        // Polls up to 250 steps, at least 5 s of real sleep, for the network reply to create the
        // dialog on the main thread.
        for (int i = 0; i < 250 && activity.overdueDialog == null; i++) {
            Idle.step();
        }
        assertTrue(StubServer.received("/restfulApi/appIsOverLate").size() > asked);
        assertTrue(activity.overdueDialog.isShowing());
        activity.overdueDialog.findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
