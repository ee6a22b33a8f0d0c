package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A dependency-graph node wrapping one component. */
final class ComponentNode {

  private final Component<?> component;
  private final Set<ComponentNode> dependencies = new HashSet<>();
  private final Set<ComponentNode> dependents = new HashSet<>();

  ComponentNode(Component<?> component) {
    this.component = component;
  }

  /** Adds a node this one depends on. */
  void addDependency(ComponentNode node) {
    dependencies.add(node);
  }

  /** Adds a node that depends on this one. */
  void addDependent(ComponentNode node) {
    dependents.add(node);
  }

  /** Returns the nodes that depend on this one. */
  Set<ComponentNode> getDependents() {
    return Collections.unmodifiableSet(dependents);
  }

  /** Removes a node this one depends on. */
  void removeDependency(ComponentNode node) {
    dependencies.remove(node);
  }

  /** Returns the wrapped component. */
  Component<?> getComponent() {
    return component;
  }

  /** Returns true when no dependencies remain. */
  boolean isRoot() {
    return dependencies.isEmpty();
  }

  /** Returns true when nothing depends on this node. */
  boolean isLeaf() {
    return dependents.isEmpty();
  }
}
