package com.google.firebase.components;

/** Precondition checks. */
final class Preconditions {

  private Preconditions() {}

  /** Returns {@code obj}, or throws NullPointerException with the message when it is null. */
  static <T> T checkNotNull(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }
}
