package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

/**
 * Component Factory for the library version info.
 */
public class h {

  /**
   * Returns a component for a given library and version.
   */
  public static com.google.firebase.components.d_2<?> a(String name, String version) {
    // The version is known up front, so this component needs no dependencies.
    return com.google.firebase.components.d_2.g(f_2.a(name, version), f_2.class);
  }

  /**
   * Returns a component for a given {@link a}.
   */
  public static com.google.firebase.components.d_2<?> b(String name, a<Context> versionExtractor) {
    // Context is declared as a dependency so the extractor has one when the component is created.
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f_2.class);
    builder.b(q.i(Context.class));
    builder.f(g.b(name, versionExtractor));
    return builder.d();
  }

  static f_2 access$1700(String name, a versionExtractor, com.google.firebase.components.e_2 container) {
    // The cast is needed because the extractor is used as a raw type here.
    return f_2.a(name, versionExtractor.a((Context) container.a(Context.class)));
  }

  /**
   * A functional interface used to extract a version string for a given type.
   *
   * <p>Instances of this can be used to create version info components for libraries.
   */
  public interface a<T> {
    String a(T t);
  }
}
