/*
 * Returns the Kotlin runtime version string, or null without Kotlin.
 */
package com.google.firebase.p;

public final class e_2 {
  public static String a() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    }
    catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
