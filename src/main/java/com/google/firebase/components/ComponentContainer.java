package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** A container that hands out instances and providers by type. */
public interface ComponentContainer {

  /** Returns the instance registered for the type, or null if there is none. */
  <T> T get(Class<T> anInterface);

  /** Returns a provider for the type, or null if there is none. */
  <T> Provider<T> getProvider(Class<T> anInterface);
}
