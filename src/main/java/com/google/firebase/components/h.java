package com.google.firebase.components;

/** Thrown when a required dependency has no provider. */
public final class h extends RuntimeException {

  public h(String message) {
    super(message);
  }
}
