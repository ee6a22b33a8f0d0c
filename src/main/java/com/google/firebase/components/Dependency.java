package com.google.firebase.components;

/** A dependency of a component on a type. */
public final class Dependency {

  private final Class<?> anInterface;
  private final boolean required;
  private final boolean direct;

  /**
   * @param anInterface the type depended on
   * @param required whether something must provide the type
   * @param direct true for an instance dependency, false for a provider dependency
   */
  public Dependency(Class<?> anInterface, boolean required, boolean direct) {
    this.anInterface = anInterface;
    this.required = required;
    this.direct = direct;
  }

  /** Returns the type depended on. */
  public Class<?> getInterface() {
    return anInterface;
  }

  /** Returns whether something must provide the type. */
  public boolean isRequired() {
    return required;
  }

  /** Returns true for an instance dependency, false for a provider dependency. */
  public boolean isDirectInjection() {
    return direct;
  }

  @Override
  public String toString() {
    return anInterface.getName() + (required ? " (required, " : " (optional, ") + (direct ? "direct)" : "provider)");
  }
}
