package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A component: the types it provides, its dependencies, its factory and when to create it. */
public final class a_2<T> {

  private final Set<Class<? super T>> a;
  private final Set<e> b;
  private final g<T> c;
  private final boolean d;
  private final boolean e;

  /**
   * @param types the types the component provides
   * @param dependencies the component's dependencies
   * @param factory creates the instance
   * @param alwaysEager whether the instance is always created at start-up
   * @param eagerInDefaultApp whether it is created at start-up of the default app
   */
  public a_2(
      Set<Class<? super T>> types,
      Set<e> dependencies,
      g<T> factory,
      boolean alwaysEager,
      boolean eagerInDefaultApp) {
    a = Collections.unmodifiableSet(new LinkedHashSet<>(types));
    b = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
    c = factory;
    d = alwaysEager;
    e = eagerInDefaultApp;
  }

  /** Returns the types this component provides. */
  public Set<Class<? super T>> a() {
    return a;
  }

  /** Returns the dependencies. */
  public Set<e> b() {
    return b;
  }

  /** Returns the factory. */
  public g<T> c() {
    return c;
  }

  /** Returns whether the instance is always created at start-up. */
  public boolean d() {
    return d;
  }

  /** Returns whether the instance is created at start-up of the default app. */
  public boolean e() {
    return e;
  }

  @Override
  public String toString() {
    return "Component" + a + " dependencies=" + b;
  }
}
