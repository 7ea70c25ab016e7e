package com.google.firebase.p;

public final class e_2 {
  public static String a() {
    try {
      return e.d_2.i.toString();
    }
    catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
