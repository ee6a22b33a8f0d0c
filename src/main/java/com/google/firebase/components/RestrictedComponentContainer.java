/*
 * Lets a component reach only the types named in its dependencies: direct dependencies are allowed
 * through get, provider dependencies through getProvider, and any other request throws
 * IllegalArgumentException before the delegate is asked.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class RestrictedComponentContainer implements ComponentContainer {

  private final ComponentContainer delegateContainer;
  private final Set<Class<?>> allowedDirectInterfaces;
  private final Set<Class<?>> allowedProviderInterfaces;

  /**
   * Creates a component container that only allows access to the given dependencies.
   */
  public RestrictedComponentContainer(Iterable<Dependency> dependencies, ComponentContainer container) {
    Set<Class<?>> allowedTypes = new HashSet<>();
    Set<Class<?>> allowedProviderTypes = new HashSet<>();

    for (Dependency d : dependencies) {
      if (d.isDirectInjection()) {
        allowedTypes.add(d.getInterface());
      } else {
        allowedProviderTypes.add(d.getInterface());
      }
    }

    allowedDirectInterfaces = Collections.unmodifiableSet(allowedTypes);
    allowedProviderInterfaces = Collections.unmodifiableSet(allowedProviderTypes);
    delegateContainer = container;
  }

  @Override
  public final <T> T get(Class<T> anInterface) {
    if (!allowedDirectInterfaces.contains(anInterface)) {
      throw new IllegalArgumentException(
          String.format("Requesting %s is not allowed.", anInterface));
    }

    // Being allowed does not mean being present, so the delegate may still return null, for
    // example for an optional dependency that nothing provides.
    return delegateContainer.get(anInterface);
  }

  @Override
  public final <T> Provider<T> getProvider(Class<T> anInterface) {
    // A type declared only as a direct dependency is refused here even though get would accept it,
    // and the reverse holds for get.
    if (!allowedProviderInterfaces.contains(anInterface)) {
      throw new IllegalArgumentException(
          String.format("Requesting Provider<%s> is not allowed.", anInterface));
    }

    return delegateContainer.getProvider(anInterface);
  }
}
