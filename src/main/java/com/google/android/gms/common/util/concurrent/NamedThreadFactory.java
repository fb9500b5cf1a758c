package com.google.android.gms.common.util.concurrent;

import android.os.Process;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * {@link ThreadFactory} implementation that simply delegates to {@link Executors#defaultThreadFactory()}, but also assigns
 * a stable name to each created thread.
 */
public class NamedThreadFactory implements ThreadFactory {

  @Override
  public Thread newThread(Runnable runnable) {
    // The wrapper sets the priority inside the new thread, because a priority set from outside
    // would apply to the calling thread instead.
    Thread thread = baseFactory.newThread(new PriorityRunnable(runnable, priority));
    // Every thread from this factory gets the same name, so names do not tell threads apart.
    thread.setName(name);
    return thread;
  }

  private final ThreadFactory baseFactory;
  private final String name;
  private final int priority;

  public NamedThreadFactory(String name) {
    this(name, Process.THREAD_PRIORITY_DEFAULT);
  }

  public NamedThreadFactory(String name, int priority) {
    this.baseFactory = Executors.defaultThreadFactory();
    // Checked at construction, so a null name fails here and not at thread creation.
    Preconditions.checkNotNull(name, "Name must not be null");
    this.name = name;
    this.priority = priority;
  }
}
