package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
  private static final ThreadFactory b = c_2.a();

  private com.google.firebase.n.b_2<g> a_4;

  /**
   * The executor runs at most one thread, named by the shared factory, and lets it end after 30
   * idle seconds.
   */
  d_2(Context context, final Set<e_2> consumers) {
    this(
        new w<g>(com.google.firebase.m.a.a(context)),
        consumers,
        new ThreadPoolExecutor(
            0 /*corepoolsize*/,
            1 /*maxpoolsize*/,
            30 /*keepalive time*/,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            b));
  }

  d_2(com.google.firebase.n.b_2<g> storage, final Set<e_2> consumers, Executor backgroundExecutor) {
    this.a_4 = storage;
  }

  /**
   * Registers f_2 with a required Context and the set of all e_2 consumers as dependencies.
   */
  public static com.google.firebase.components.d_2<f_2> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f_2.class);
    builder.b(q.i(Context.class));
    builder.b(q.j(e_2.class));
    builder.f(b_2.b());
    return builder.d();
  }

  static f_2 access$1700(com.google.firebase.components.e_2 container) {
    return new d_2(container.a(Context.class), container.b(e_2.class));
  }

  static g access$1800(Context context) {
    return g.a(context);
  }

  static Thread access$1900(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public f_2.a a(String sdkName) {
    long currentTime = System.currentTimeMillis();
    // Both checks use the same timestamp, and both always run, so each storage records this
    // instant even when the other reports no beat.
    boolean sdkBeat = this.a_4.get().d(sdkName, currentTime);
    boolean globalBeat = this.a_4.get().c(currentTime);
    // Both beats give COMBINED; otherwise a global beat outranks an SDK beat.
    if (sdkBeat && globalBeat) {
      return f_2.a.COMBINED;
    } else if (globalBeat) {
      return f_2.a.GLOBAL;
    } else if (sdkBeat) {
      return f_2.a.SDK;
    } else {
      return f_2.a.NONE;
    }
  }
}
