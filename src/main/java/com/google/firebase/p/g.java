package com.google.firebase.p;

/**
 * Factory that delays version extraction until the container can supply a Context.
 */
final class g implements com.google.firebase.components.h {
  private final String a;
  private final h.a b;

  private g(String libraryName, h.a versionExtractor) {
    this.a = libraryName;
    this.b = versionExtractor;
  }

  public static com.google.firebase.components.h b(String libraryName, h.a versionExtractor) {
    return new g(libraryName, versionExtractor);
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return h.access$1700(a, b, container);
  }
}
