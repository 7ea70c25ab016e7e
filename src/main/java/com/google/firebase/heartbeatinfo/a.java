package com.google.firebase.heartbeatinfo;

import android.content.Context;

/**
 * Provider that defers the storage lookup until get is called; each call goes through
 * HeartBeatInfoStorage.getInstance with the
 * stored context.
 */
final class a implements com.google.firebase.inject.Provider {
  private final Context a;

  private a(Context context) {
    this.a = context;
  }

  public static com.google.firebase.inject.Provider a(Context context) {
    return new a(context);
  }

  @Override
  public Object get() {
    return d_2.access$1800(a);
  }
}
