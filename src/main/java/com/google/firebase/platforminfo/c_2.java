/*
 * Builds a user agent string from library versions: those injected as components are formatted
 * once at construction, and those in the global registrar are appended on each call.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements UserAgentPublisher {
  private final String a;
  private final GlobalLibraryVersionRegistrar b;

  c_2(Set<LibraryVersion> versions, GlobalLibraryVersionRegistrar heartBeatController) {
    a = d(versions);
    this.b = heartBeatController;
  }

  /**
   * Returns the component registration for {@link UserAgentPublisher}.
   */
  public static Component<UserAgentPublisher> b() {
    Component.Builder builder = Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(c_2::access$1700);
    return builder.build();
  }

  static UserAgentPublisher access$1700(ComponentContainer container) {
    // The registrar is the process-wide singleton, read again on every getUserAgent call rather
    // than copied here.
    return new c_2(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }

  /**
   * Joins each entry as getLibraryName()/getVersion(), with single spaces between entries and no trailing space; an
   * empty set gives an empty string.
   */
  private static String d(Set<LibraryVersion> versions) {
    StringBuilder sb = new StringBuilder();

    Iterator<LibraryVersion> iterator = versions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion version = iterator.next();
      sb.append(version.getLibraryName());
      sb.append('/');
      sb.append(version.getVersion());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }

    return sb.toString();
  }

  @Override
  public String getUserAgent() {
    // With no registered versions the cached part is returned alone; otherwise one space joins
    // them, so names n1, n2 with versions v1, v2 plus registered n3/v3 give n1/v1 n2/v2 n3/v3.
    if (b.getRegisteredVersions().isEmpty()) {
      return a;
    }

    return a + ' ' + d(b.getRegisteredVersions());
  }
}
