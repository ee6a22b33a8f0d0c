package com.google.firebase.components;

/** A container that hands out instances and providers by type. */
public interface b {

  /** Returns the instance registered for the type, or null if there is none. */
  <T> T a(Class<T> anInterface);

  /** Returns a provider for the type, or null if there is none. */
  <T> com.google.firebase.a.a_2<T> b(Class<T> anInterface);
}
