/*
 * Advance moves the fake clock for timed effects, while step mixes in real sleep for threads that
 * post back; 250 steps sleep at least 5 s.
 */
package com.drararia.browser;

import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper for the tests: on the clock (timers) or in real time (network threads). */
final class Idle {
    private Idle() {
    }

    /** Moves the clock on by ms, running the main-thread tasks that come due. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs what is due on the main looper, then gives background threads 20 ms of real time. */
    static void step() throws InterruptedException {
        // Idling before and after the sleep runs both work already queued and replies posted
        // during it.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
