/*
 * Checks under Robolectric that HandlerExecutor queues work instead of running it during execute.
 * It also checks that both thread factories name their threads as expected, and that the numbered
 * factory's priority is applied inside the new thread, not on the caller.
 */
package com.google.android.gms.common.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// The looper executor and the two thread factories.
@RunWith(RobolectricTestRunner.class)
public class ThreadUtilTest {
    @Test
    public void looperExecutorRunsLaterNotInline() {
        AtomicBoolean ran = new AtomicBoolean();
        new HandlerExecutor(Looper.getMainLooper()).execute(() -> ran.set(true));
        // Still false right after execute, so the task was posted and not run during the call.
        assertFalse(ran.get());
        // Idling the main looper runs the posted task.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }

    @Test
    public void factoriesNameThreadsAndSetPriorityInside() throws Exception {
        assertEquals("io", new NamedThreadFactory("io").newThread(() -> { }).getName());
        NumberedThreadFactory numbered = new NumberedThreadFactory("io", Process.THREAD_PRIORITY_BACKGROUND);
        // Each factory's counter starts at 0, so the next thread from the same factory gets 1.
        assertEquals("io[0]", numbered.newThread(() -> { }).getName());
        AtomicInteger priority = new AtomicInteger();
        Thread thread = numbered.newThread(() -> priority.set(Process.getThreadPriority(Process.myTid())));
        assertEquals("io[1]", thread.getName());
        thread.start();
        thread.join();
        // The worker saw the background priority while the test thread kept the default, so only
        // the new thread's priority changed.
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority.get());
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test(expected = NullPointerException.class)
    public void nullNameIsRefused() {
        // The constructor's null check throws the exception the annotation expects.
        new NumberedThreadFactory(null);
    }
}
