package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class m implements b {

  private final Map<Class<?>, o<?>> b;
  private final List<a_2<?>> a;

  /**
   * Components from every registrar come first, then the extra ones; across all of them each type
   * may have only one provider.
   */
  public m(Iterable<d> components, a_2<?>... additional) {
    this.b = new HashMap<>();

    List<a_2<?>> pending = new ArrayList<>();
    for (d registrar : components) {
      pending.addAll(registrar.getComponents());
    }

    Collections.addAll(pending, additional);

    Map<Class<?>, n> componentIndex = new HashMap<>(pending.size());

    for (a_2<?> component : pending) {
      n node = new n(component);
      for (Class<?> anInterface : component.a()) {
        // A second component offering the same type is rejected before any ordering is done.
        if (componentIndex.put(anInterface, node) != null) {
          throw new IllegalArgumentException(
              String.format("Multiple components provide %s.", anInterface));
        }
      }
    }

    // values() yields a node once per type it provides. Only dependencies with c() true add links,
    // and a target nobody provides adds none.
    for (n node: componentIndex.values()) {
      for (e dependency : node.b().b()) {
        if (dependency.c()) {
          n parent = componentIndex.get(dependency.a());
          if (parent != null) {
            node.a(parent);
            parent.b(node);
          }
        }
      }
    }

    // The set holds each node once, however many types it provides.
    Set<n> componentNodes = new HashSet<>(componentIndex.values());
    Set<n> partiallyInitializedNodes = new HashSet<>();
    for (n component : componentNodes) {
      if (!component.c()) {
        continue;
      }

      partiallyInitializedNodes.add(component);
    }

    List<a_2<?>> initializedComponents = new ArrayList<>();
    while (!partiallyInitializedNodes.isEmpty()) {
      // HashSet order is unspecified, so independent components may come out in any order.
      n current = partiallyInitializedNodes.iterator().next();
      partiallyInitializedNodes.remove(current);

      initializedComponents.add(current.b());

      for (n node :current.a()) {
        node.c(current);

        if (node.c()) {
          partiallyInitializedNodes.add(node);
        }
      }
    }

    // Counts differ when a component was never reached, including one that provides no types and
    // so never got a node.
    if (initializedComponents.size() != pending.size()) {
      List<a_2<?>> nonInitializableComponents = new ArrayList<>();
      for (n component : componentNodes) {
        if (!component.c() && !component.d()) {
          nonInitializableComponents.add(component.b());
        }
      }

      // Finally we can't initialize at least one component :)
      throw new f(nonInitializableComponents);
    }
    // Eager start-up and factory registration both follow this reversed order.
    Collections.reverse(initializedComponents);
    this.a = Collections.unmodifiableList(initializedComponents);

    // Do component discovery and registration
    for (a_2<?> component : a) {
      r container =
          new r(component.b(), this);

      o<?> factory =
          new o<>(component.c(), container);

      for (Class<?> type : component.a()) {
        // All types of one component share the same factory object.
        b.put(type, factory);
      }
    }

    // Validate dependencies
    for (a_2<?> component : a) {
      for (e dependency : component.b()) {
        // Only dependencies with b() true must be registered; any other may be absent, and a
        // lookup for it returns null.
        if (dependency.b()
            && !b.containsKey(dependency.a())) {
          throw new h(
              String.format(
                  "Unsatisfied dependency for component %s: %s",
                  component, dependency.a()));
        }
      }
    }
  }

  /**
   * Initializes all components marked eager.
   */
  public final void a(boolean buildConfigEnabled) {

    for (a_2<?> component : a) {
      if (component.d()
          || (component.e() && buildConfigEnabled)) {

        // Only the first provided type is requested; all of the component's types map to one
        // factory.
        a(component.a().iterator().next());
      }
    }
  }

  /**
   * Gets the component for the given key.
   *
   * @return the instantiated component with the given interface or null if it doesn't exist.
   */
  @Override
  public final <T> T a(Class<T> anInterface) {
    com.google.firebase.a.a_2<T> provider = b(anInterface);
    return provider == null ? null : provider.a();
  }

  /**
   * Returns a Provider for the given interface, or null if no factory is registered for it.
   */
  @Override
  public final <T> com.google.firebase.a.a_2<T> b(Class<T> anInterface) {
    q.a(anInterface, "Null interface requested.");
    return (com.google.firebase.a.a_2<T>) b.get(anInterface);
  }
}
