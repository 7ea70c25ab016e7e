package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Component Factory for the library version info.
 */
public class h {

  /**
   * Returns a component for a given library and version.
   */
  public static Component<?> a(String name, String version) {
    // The version is known up front, so this component needs no dependencies.
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * Returns a component for a given {@link a}.
   */
  public static Component<?> b(String name, a<Context> versionExtractor) {
    // Context is declared as a dependency so the extractor has one when the component is created.
    Component.Builder builder = Component.intoSetBuilder(LibraryVersion.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(g.b(name, versionExtractor));
    return builder.build();
  }

  static LibraryVersion access$1700(String name, a versionExtractor, ComponentContainer container) {
    // The cast is needed because the extractor is used as a raw type here.
    return LibraryVersion.create(name, versionExtractor.a((Context) container.get(Context.class)));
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
