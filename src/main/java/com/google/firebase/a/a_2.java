package com.google.firebase.a;

/** Provides an instance of {@code T}. */
public interface a_2<T> {

  /** Returns the instance. */
  T a();
}
