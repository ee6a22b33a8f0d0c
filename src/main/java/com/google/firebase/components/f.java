package com.google.firebase.components;

import java.util.List;

/** Thrown when components cannot be initialised because their dependencies form a cycle. */
public final class f extends RuntimeException {

  private final List<a_2<?>> a;

  public f(List<a_2<?>> components) {
    super("Dependency cycle detected; these components cannot be initialised: " + components);
    a = components;
  }

  /** Returns the components that cannot be initialised. */
  public List<a_2<?>> a() {
    return a;
  }
}
