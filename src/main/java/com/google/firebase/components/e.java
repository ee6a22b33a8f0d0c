package com.google.firebase.components;

/** A dependency of a component on a type. */
public final class e {

  private final Class<?> a;
  private final boolean b;
  private final boolean c;

  /**
   * @param anInterface the type depended on
   * @param required whether something must provide the type
   * @param direct true for an instance dependency, false for a provider dependency
   */
  public e(Class<?> anInterface, boolean required, boolean direct) {
    a = anInterface;
    b = required;
    c = direct;
  }

  /** Returns the type depended on. */
  public Class<?> a() {
    return a;
  }

  /** Returns whether something must provide the type. */
  public boolean b() {
    return b;
  }

  /** Returns true for an instance dependency, false for a provider dependency. */
  public boolean c() {
    return c;
  }

  @Override
  public String toString() {
    return a.getName() + (b ? " (required, " : " (optional, ") + (c ? "direct)" : "provider)");
  }
}
