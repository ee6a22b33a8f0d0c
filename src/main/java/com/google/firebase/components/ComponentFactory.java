package com.google.firebase.components;

/** Creates a component's instance. */
public interface ComponentFactory<T> {

  /** Creates the instance, looking up its dependencies in the given container. */
  T create(ComponentContainer container);
}
