package com.google.firebase.components;

import java.util.List;

/** Thrown when components cannot be initialised because their dependencies form a cycle. */
public final class DependencyCycleException extends RuntimeException {

  private final List<Component<?>> componentsInCycle;

  public DependencyCycleException(List<Component<?>> components) {
    super("Dependency cycle detected; these components cannot be initialised: " + components);
    componentsInCycle = components;
  }

  /** Returns the components that cannot be initialised. */
  public List<Component<?>> getComponentsInCycle() {
    return componentsInCycle;
  }
}
