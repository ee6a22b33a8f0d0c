package com.google.firebase.components;

import com.google.firebase.inject.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ComponentRuntime implements ComponentContainer {

  private final Map<Class<?>, Lazy<?>> lazyInstanceMap;
  private final List<Component<?>> components;

  /**
   * Components from every registrar come first, then the extra ones; across all of them each type
   * may have only one provider.
   */
  public ComponentRuntime(Iterable<ComponentRegistrar> registrars, Component<?>... additional) {
    this.lazyInstanceMap = new HashMap<>();

    List<Component<?>> pending = new ArrayList<>();
    for (ComponentRegistrar registrar : registrars) {
      pending.addAll(registrar.getComponents());
    }

    Collections.addAll(pending, additional);

    Map<Class<?>, ComponentNode> componentIndex = new HashMap<>(pending.size());

    for (Component<?> component : pending) {
      ComponentNode node = new ComponentNode(component);
      for (Class<?> anInterface : component.getProvidedInterfaces()) {
        // A second component offering the same type is rejected before any ordering is done.
        if (componentIndex.put(anInterface, node) != null) {
          throw new IllegalArgumentException(
              String.format("Multiple components provide %s.", anInterface));
        }
      }
    }

    // values() yields a node once per type it provides. Only direct-injection dependencies add
    // links, and a target nobody provides adds none.
    for (ComponentNode node: componentIndex.values()) {
      for (Dependency dependency : node.getComponent().getDependencies()) {
        if (dependency.isDirectInjection()) {
          ComponentNode parent = componentIndex.get(dependency.getInterface());
          if (parent != null) {
            node.addDependency(parent);
            parent.addDependent(node);
          }
        }
      }
    }

    // The set holds each node once, however many types it provides.
    Set<ComponentNode> componentNodes = new HashSet<>(componentIndex.values());
    Set<ComponentNode> partiallyInitializedNodes = new HashSet<>();
    for (ComponentNode component : componentNodes) {
      if (!component.isRoot()) {
        continue;
      }

      partiallyInitializedNodes.add(component);
    }

    List<Component<?>> initializedComponents = new ArrayList<>();
    while (!partiallyInitializedNodes.isEmpty()) {
      // HashSet order is unspecified, so independent components may come out in any order.
      ComponentNode current = partiallyInitializedNodes.iterator().next();
      partiallyInitializedNodes.remove(current);

      initializedComponents.add(current.getComponent());

      for (ComponentNode node :current.getDependents()) {
        node.removeDependency(current);

        if (node.isRoot()) {
          partiallyInitializedNodes.add(node);
        }
      }
    }

    // Counts differ when a component was never reached, including one that provides no types and
    // so never got a node.
    if (initializedComponents.size() != pending.size()) {
      List<Component<?>> nonInitializableComponents = new ArrayList<>();
      for (ComponentNode component : componentNodes) {
        if (!component.isRoot() && !component.isLeaf()) {
          nonInitializableComponents.add(component.getComponent());
        }
      }

      // Finally we can't initialize at least one component :)
      throw new DependencyCycleException(nonInitializableComponents);
    }
    // Eager start-up and factory registration both follow this reversed order.
    Collections.reverse(initializedComponents);
    this.components = Collections.unmodifiableList(initializedComponents);

    // Do component discovery and registration
    for (Component<?> component : components) {
      RestrictedComponentContainer container =
          new RestrictedComponentContainer(component.getDependencies(), this);

      Lazy<?> factory =
          new Lazy<>(component.getFactory(), container);

      for (Class<?> type : component.getProvidedInterfaces()) {
        // All types of one component share the same factory object.
        lazyInstanceMap.put(type, factory);
      }
    }

    // Validate dependencies
    for (Component<?> component : components) {
      for (Dependency dependency : component.getDependencies()) {
        // Only required dependencies must be registered; any other may be absent, and a
        // lookup for it returns null.
        if (dependency.isRequired()
            && !lazyInstanceMap.containsKey(dependency.getInterface())) {
          throw new MissingDependencyException(
              String.format(
                  "Unsatisfied dependency for component %s: %s",
                  component, dependency.getInterface()));
        }
      }
    }
  }

  /**
   * Initializes all components marked eager.
   */
  public final void initializeEagerComponents(boolean buildConfigEnabled) {

    for (Component<?> component : components) {
      if (component.isAlwaysEager()
          || (component.isEagerInDefaultApp() && buildConfigEnabled)) {

        // Only the first provided type is requested; all of the component's types map to one
        // factory.
        get(component.getProvidedInterfaces().iterator().next());
      }
    }
  }

  /**
   * Gets the component for the given key.
   *
   * @return the instantiated component with the given interface or null if it doesn't exist.
   */
  @Override
  public final <T> T get(Class<T> anInterface) {
    Provider<T> provider = getProvider(anInterface);
    return provider == null ? null : provider.get();
  }

  /**
   * Returns a Provider for the given interface, or null if no factory is registered for it.
   */
  @Override
  public final <T> Provider<T> getProvider(Class<T> anInterface) {
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    return (Provider<T>) lazyInstanceMap.get(anInterface);
  }
}
