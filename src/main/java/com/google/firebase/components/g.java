package com.google.firebase.components;

/** Creates a component's instance. */
public interface g<T> {

  /** Creates the instance, looking up its dependencies in the given container. */
  T a(b container);
}
