package com.google.firebase.p;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
  private final String a;
  private final d_2 b;

  c_2(Set<f_2> versions, d_2 heartBeatController) {
    // The joined string is built once here, so the versions set is not read again later.
    a = d(versions);
    this.b = heartBeatController;
  }

  /**
   * Returns the component registration for {@link i}.
   */
  public static com.google.firebase.components.d_2<i> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(i.class);
    builder.b(q.j(f_2.class));
    builder.f(b_2.b());
    return builder.d();
  }

  static i access$1700(com.google.firebase.components.e_2 container) {
    return new c_2(container.b(f_2.class), d_2.a());
  }

  /**
   * Joins each entry as b()/c(), with single spaces between entries and no trailing space; an
   * empty set gives an empty string.
   */
  private static String d(Set<f_2> versions) {
    StringBuilder sb = new StringBuilder();

    Iterator<f_2> iterator = versions.iterator();
    while (iterator.hasNext()) {
      f_2 version = iterator.next();
      sb.append(version.b());
      sb.append('/');
      sb.append(version.c());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }

    return sb.toString();
  }

  @Override
  public String a() {
    // When the controller has no entries, the cached string comes back unchanged, with no extra
    // space added.
    if (b.b().isEmpty()) {
      return a;
    }

    return a + ' ' + d(b.b());
  }
}
