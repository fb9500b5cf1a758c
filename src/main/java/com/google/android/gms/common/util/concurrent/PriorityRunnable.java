package com.google.android.gms.common.util.concurrent;

import android.os.Process;

/**
 * Runs the task on the thread that calls run(), after setting that thread's priority.
 */
final class PriorityRunnable implements Runnable {

  private final Runnable runnable;
  private final int priority;

  /** Wraps a runnable to ensure that it runs at the given system thread priority. */
  public PriorityRunnable(Runnable runnable, int priority) {
    this.runnable = runnable;
    this.priority = priority;
  }

  @Override
  public final void run() {
    // Must come before the task runs, since it changes the priority of the current thread only.
    Process.setThreadPriority(priority);
    runnable.run();
  }
}
