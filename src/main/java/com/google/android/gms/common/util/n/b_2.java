package com.google.android.gms.common.util.n;

import android.os.Process;

import com.google.android.gms.common.internal.y;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * {@link ThreadFactory} implementation that simply delegates to {@link Executors#defaultThreadFactory()}, but also assigns
 * a stable name to each created thread.
 */
public class b_2 implements ThreadFactory {

  @Override
  public Thread newThread(Runnable runnable) {
    // The wrapper sets the priority inside the new thread, because a priority set from outside
    // would apply to the calling thread instead.
    Thread thread = c.newThread(new d(runnable, b));
    // Every thread from this factory gets the same name, so names do not tell threads apart.
    thread.setName(a);
    return thread;
  }

  private final ThreadFactory c;
  private final String a;
  private final int b;

  public b_2(String name) {
    this(name, Process.THREAD_PRIORITY_DEFAULT);
  }

  public b_2(String name, int priority) {
    this.c = Executors.defaultThreadFactory();
    // Checked before any field is set, so a null name fails at construction and not at thread
    // creation.
    y.a((Object) name, "Name must not be null");
    this.a = name;
    this.b = priority;
  }
}
