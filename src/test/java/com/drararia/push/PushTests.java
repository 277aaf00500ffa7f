/*
 * Helpers for the push module's Robolectric tests. await polls a condition while the app's threads
 * run, moving the main looper's clock along with real time. drop and freshDownloads reset static
 * singletons and caches by reflection, so they are rebuilt on next use against the current test's
 * application and data folder.
 */
package com.drararia.push;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.drararia.push.app.AppInfoManager;
import com.drararia.push.download.DownloadManager;
import com.drararia.push.storage.FileStorage;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support of the push module's core tests. */
public final class PushTests {
    private PushTests() {
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (and its clock) while the app's threads work, until the condition holds. */
    public static void await(String what, Condition condition) throws Exception {
        // Up to 400 rounds of 50 ms, about 20 s: each round sleeps the test thread so other
        // threads can work, then moves the looper clock by the same 50 ms.
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // A last check after the loop, so a condition that became true in the final round still
        // passes.
        assertTrue("timed out waiting for " + what, condition.holds());
    }

    /**
     * Drops a singleton or a cached value (a cache map is emptied), so that the next call builds it
     * afresh as at the app's start: each Robolectric test has its own application and data folder.
     */
    public static void drop(Class<?> clazz, String name) throws Exception {
        // The name must match the declared field exactly, or getDeclaredField throws
        // NoSuchFieldException.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // The static field is read with a null receiver; a Map is emptied in place and the field
        // keeps it, while any other value, null included, is set to null.
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    /** A fresh start for downloads: the APK folder, FileProvider's roots and the managers. */
    public static void freshDownloads() throws Exception {
        // The APK folder cache and FileProvider's root cache go first, then the two manager
        // singletons.
        drop(FileStorage.class, "cachedApkDir");
        drop(FileProvider.class, "sCache");
        drop(AppInfoManager.class, "instance");
        drop(DownloadManager.class, "instance");
    }
}
