/*
 * Creates the factory's instance on the first get and returns that same object afterwards; a
 * private sentinel, not null, marks the uncreated state, so a null result also counts as created.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** A provider that creates its instance once, on first use. */
final class Lazy<T> implements Provider<T> {

  private static final Object UNINITIALIZED = new Object();

  private volatile Object instance = UNINITIALIZED;
  private final ComponentFactory<T> factory;
  private final ComponentContainer container;

  Lazy(ComponentFactory<T> factory, ComponentContainer container) {
    this.factory = factory;
    this.container = container;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      // Re-reading under the lock ensures that threads racing past the first check call the
      // factory only once.
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = factory.create(container);
          instance = result;
        }
      }
    }
    return (T) result;
  }
}
