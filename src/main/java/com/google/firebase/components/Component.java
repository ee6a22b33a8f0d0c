package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A component: the types it provides, its dependencies, its factory and when to create it. */
public final class Component<T> {

  private final Set<Class<? super T>> providedInterfaces;
  private final Set<Dependency> dependencies;
  private final ComponentFactory<T> factory;
  private final boolean alwaysEager;
  private final boolean eagerInDefaultApp;

  /**
   * @param types the types the component provides
   * @param dependencies the component's dependencies
   * @param factory creates the instance
   * @param alwaysEager whether the instance is always created at start-up
   * @param eagerInDefaultApp whether it is created at start-up of the default app
   */
  public Component(
      Set<Class<? super T>> types,
      Set<Dependency> dependencies,
      ComponentFactory<T> factory,
      boolean alwaysEager,
      boolean eagerInDefaultApp) {
    providedInterfaces = Collections.unmodifiableSet(new LinkedHashSet<>(types));
    this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
    this.factory = factory;
    this.alwaysEager = alwaysEager;
    this.eagerInDefaultApp = eagerInDefaultApp;
  }

  /** Returns the types this component provides. */
  public Set<Class<? super T>> getProvidedInterfaces() {
    return providedInterfaces;
  }

  /** Returns the dependencies. */
  public Set<Dependency> getDependencies() {
    return dependencies;
  }

  /** Returns the factory. */
  public ComponentFactory<T> getFactory() {
    return factory;
  }

  /** Returns whether the instance is always created at start-up. */
  public boolean isAlwaysEager() {
    return alwaysEager;
  }

  /** Returns whether the instance is created at start-up of the default app. */
  public boolean isEagerInDefaultApp() {
    return eagerInDefaultApp;
  }

  @Override
  public String toString() {
    return "Component" + providedInterfaces + " dependencies=" + dependencies;
  }
}
