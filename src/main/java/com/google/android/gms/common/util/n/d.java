package com.google.android.gms.common.util.n;

import android.os.Process;

/**
 * Runs the task on the thread that calls run(), after setting that thread's priority.
 */
final class d implements Runnable {

  private final Runnable b;
  private final int c;

  /** Wraps a runnable to ensure that it runs at the given system thread priority. */
  public d(Runnable runnable, int priority) {
    this.b = runnable;
    this.c = priority;
  }

  @Override
  public final void run() {
    // Must come before the task runs, since it changes the priority of the current thread only.
    Process.setThreadPriority(c);
    b.run();
  }
}
