/*
 * Component factory that builds a LibraryVersion by passing the container's Context to the stored
 * extractor through h.
 */
package com.google.firebase.platforminfo;

final class g implements com.google.firebase.components.ComponentFactory {
  private final String a;
  private final h.a b;

  private g(String libraryName, h.a versionExtractor) {
    this.a = libraryName;
    this.b = versionExtractor;
  }

  public static com.google.firebase.components.ComponentFactory b(String libraryName, h.a versionExtractor) {
    return new g(libraryName, versionExtractor);
  }

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    // Reads the Context that h.b declared as a required dependency.
    return h.access$1700(a, b, container);
  }
}
