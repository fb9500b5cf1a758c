package com.google.android.gms.common.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that submits its {@link Runnable}s via a given looper.
 */
public class HandlerExecutor implements Executor {
  private final Handler handler;

  public HandlerExecutor(Looper looper) {
    this.handler = new Handler(looper);
  }

  @Override
  public void execute(Runnable runnable) {
    // Runs the task later on the looper's thread, never inline on the caller's thread, even when
    // the caller is already on that looper.
    handler.post(runnable);
  }
}
