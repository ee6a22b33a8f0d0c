package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A dependency-graph node wrapping one component. */
final class n {

  private final a_2<?> a;
  private final Set<n> b = new HashSet<>();
  private final Set<n> c = new HashSet<>();

  n(a_2<?> component) {
    a = component;
  }

  /** Adds a node this one depends on. */
  void a(n node) {
    b.add(node);
  }

  /** Adds a node that depends on this one. */
  void b(n node) {
    c.add(node);
  }

  /** Returns the nodes that depend on this one. */
  Set<n> a() {
    return Collections.unmodifiableSet(c);
  }

  /** Removes a node this one depends on. */
  void c(n node) {
    b.remove(node);
  }

  /** Returns the wrapped component. */
  a_2<?> b() {
    return a;
  }

  /** Returns true when no dependencies remain. */
  boolean c() {
    return b.isEmpty();
  }

  /** Returns true when nothing depends on this node. */
  boolean d() {
    return c.isEmpty();
  }
}
