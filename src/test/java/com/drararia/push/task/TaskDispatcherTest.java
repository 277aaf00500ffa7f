/*
 * Checks TaskDispatcher's three modes through one shared log: sync and simple tasks run on the
 * main thread in scheduling order, a delayed simple task runs only after the looper clock has
 * moved past its delay, and an async task runs on a worker thread. Each task logs its start, its
 * run with the thread it ran on, and its finish, so the order of the log shows both when and where
 * each task ran.
 */
package com.drararia.push.task;

import android.os.Looper;

import com.drararia.push.PushTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    /**
     * Synchronized because the async task writes to it from a worker thread while the test thread
     * reads it.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** A task that logs its start, its run (and on which thread) and its finish. */
    private Task task(final String name, int mode, int delay) {
        Task task = new Task(delay) {
            public void execute() {
                // The thread is told apart by its looper: only the main thread has the main
                // looper.
                log.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " ran on main" : " ran on worker"));
            }
        };
        task.setMode(mode);
        task.setListener(new TaskListener() {
            public void onStart() {
                log.add(name + " start");
            }

            public void onFinish() {
                log.add(name + " finish");
            }
        });
        return task;
    }

    @Test
    public void threeModes() throws Exception {
        TaskDispatcher dispatcher = TaskDispatcher.getInstance(RuntimeEnvironment.getApplication());
        dispatcher.schedule(task("sync", TaskDispatcher.MODE_SYNC, 0));
        dispatcher.schedule(task("simple", TaskDispatcher.MODE_SIMPLE, 0));
        dispatcher.schedule(task("later", TaskDispatcher.MODE_SIMPLE, 1000));
        // Runs only what is due now: sync and simple log their six entries, while later, due in
        // 1000 ms, has logged nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("sync start", "sync ran on main", "sync finish",
                "simple start", "simple ran on main", "simple finish"), log);
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        // later adds its own three entries after the first six, so index 7 is its middle "ran"
        // entry: 6 start, 7 ran, 8 finish.
        assertEquals(9, log.size());
        assertEquals("later ran on main", log.get(7));

        log.clear();
        dispatcher.schedule(task("async", TaskDispatcher.MODE_ASYNC, 0));
        // Idling the main looper would not run a worker thread, so the test polls until start, run
        // and finish are all logged.
        PushTests.await("the async task", new PushTests.Condition() {
            public boolean holds() {
                return log.size() == 3;
            }
        });
        assertEquals(Arrays.asList("async start", "async ran on worker", "async finish"), log);
    }
}
