package com.google.android.gms.common.util.n;

import android.os.Process;

import com.google.android.gms.common.internal.y;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ThreadFactory} implementation that simply delegates to {@link Executors#defaultThreadFactory()}, but also assigns
 * a unique name to each created thread based on a common name with an integer for each thread.
 */
public class c_2 implements ThreadFactory {

  @Override
  public Thread newThread(Runnable runnable) {
    // The wrapper sets the priority inside the new thread, because a priority set from outside
    // would apply to the calling thread instead.
    Thread thread = d.newThread(new d(runnable, b));
    // The counter starts at 0 and is atomic, so concurrent calls still get distinct suffixes: name
    // "io" gives "io[0]", "io[1]" and so on.
    thread.setName(a + "[" + c.getAndIncrement() + "]");
    return thread;
  }

  private final ThreadFactory d;
  private final AtomicInteger c;
  private final String a;
  private final int b;

  public c_2(String name) {
    this(name, Process.THREAD_PRIORITY_DEFAULT);
  }

  public c_2(String name, int priority) {
    this.c = new AtomicInteger();
    this.d = Executors.defaultThreadFactory();
    y.a((Object) name, "Name must not be null");
    this.a = name;
    this.b = priority;
  }
}
