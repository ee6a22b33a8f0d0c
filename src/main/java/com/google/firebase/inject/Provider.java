package com.google.firebase.inject;

/** Provides an instance of {@code T}. */
public interface Provider<T> {

  /** Returns the instance. */
  T get();
}
