package com.google.android.gms.common.util.n;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that submits its {@link Runnable}s via a given looper.
 */
public class a_2 implements Executor {
  private final Handler a;

  public a_2(Looper looper) {
    this.a = new Handler(looper);
  }

  @Override
  public void execute(Runnable runnable) {
    // Runs the task later on the looper's thread, never inline on the caller's thread, even when
    // the caller is already on that looper.
    a.post(runnable);
  }
}
