package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class r implements b {

  private final b c;
  private final Set<Class<?>> a;
  private final Set<Class<?>> b;

  /**
   * Creates a component container that only allows access to the given dependencies.
   */
  public r(Iterable<e> dependencies, b container) {
    Set<Class<?>> allowedTypes = new HashSet<>();
    Set<Class<?>> allowedProviderTypes = new HashSet<>();

    for (e d : dependencies) {
      if (d.c()) {
        allowedTypes.add(d.a());
      } else {
        allowedProviderTypes.add(d.a());
      }
    }

    a = Collections.unmodifiableSet(allowedTypes);
    b = Collections.unmodifiableSet(allowedProviderTypes);
    c = container;
  }

  @Override
  public final <T> T a(Class<T> anInterface) {
    if (!a.contains(anInterface)) {
      throw new IllegalArgumentException(
          String.format("Requesting %s is not allowed.", anInterface));
    }

    return c.a(anInterface);
  }

  @Override
  public final <T> com.google.firebase.a.a_2<T> b(Class<T> anInterface) {
    if (!b.contains(anInterface)) {
      throw new IllegalArgumentException(
          String.format("Requesting Provider<%s> is not allowed.", anInterface));
    }

    return c.b(anInterface);
  }
}
