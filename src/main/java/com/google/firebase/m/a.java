package com.google.firebase.m;

import android.content.Context;

/**
 * Provider that defers the storage lookup until get is called; each call goes through g.a with the
 * stored context.
 */
final class a implements com.google.firebase.n.b_2 {
  private final Context a;

  private a(Context context) {
    this.a = context;
  }

  public static com.google.firebase.n.b_2 a(Context context) {
    return new a(context);
  }

  @Override
  public Object get() {
    return d_2.access$1800(a);
  }
}
