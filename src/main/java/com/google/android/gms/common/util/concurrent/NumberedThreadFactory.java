package com.google.android.gms.common.util.concurrent;

import android.os.Process;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ThreadFactory} implementation that simply delegates to {@link Executors#defaultThreadFactory()}, but also assigns
 * a unique name to each created thread based on a common name with an integer for each thread.
 */
public class NumberedThreadFactory implements ThreadFactory {

  @Override
  public Thread newThread(Runnable runnable) {
    // The wrapper sets the priority inside the new thread, because a priority set from outside
    // would apply to the calling thread instead.
    Thread thread = baseFactory.newThread(new PriorityRunnable(runnable, priority));
    // The counter starts at 0 and is atomic, so concurrent calls still get distinct suffixes: name
    // "io" gives "io[0]", "io[1]" and so on.
    thread.setName(name + "[" + threadNumber.getAndIncrement() + "]");
    return thread;
  }

  private final ThreadFactory baseFactory;
  private final AtomicInteger threadNumber;
  private final String name;
  private final int priority;

  public NumberedThreadFactory(String name) {
    this(name, Process.THREAD_PRIORITY_DEFAULT);
  }

  public NumberedThreadFactory(String name, int priority) {
    this.threadNumber = new AtomicInteger();
    this.baseFactory = Executors.defaultThreadFactory();
    Preconditions.checkNotNull(name, "Name must not be null");
    this.name = name;
    this.priority = priority;
  }
}
