package com.google.firebase.components;

/** Thrown when a required dependency has no provider. */
public final class MissingDependencyException extends RuntimeException {

  public MissingDependencyException(String message) {
    super(message);
  }
}
