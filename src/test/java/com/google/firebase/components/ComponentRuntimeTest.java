/*
 * Tests the ComponentRuntime container. Each component is built once and shared, duplicate, cyclic
 * and missing dependencies fail when the runtime is constructed, eager components start according
 * to their flags, and a factory may only reach the types it declares. comp builds a lazy component
 * for one type with the given dependencies, and runtime builds a container with no registrars.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ComponentRuntimeTest {

  interface A {}

  interface B {}

  /**
   * Implements both interfaces so that one instance can be registered under A and B at once.
   */
  static final class Impl implements A, B {}

  /**
   * Keeps whatever its factory received, so the tests can check instance identity.
   */
  static final class Dep {
    final Object inner;

    Dep(Object inner) {
      this.inner = inner;
    }
  }

  /**
   * Both flags false makes the component lazy, built only on first lookup, as eagerInitialisation
   * shows for the flagged cases.
   */
  private static <T> Component<T> comp(Class<T> type, ComponentFactory<T> factory, Dependency... deps) {
    return new Component<T>(Collections.<Class<? super T>>singleton(type),
        new HashSet<>(Arrays.asList(deps)), factory, false, false);
  }

  private static ComponentRuntime runtime(Component<?>... components) {
    return new ComponentRuntime(Collections.<ComponentRegistrar>emptyList(), components);
  }

  @Test
  public void lookupBuildsOnceWithDependency() {
    Component<A> a = comp(A.class, c -> new Impl());
    Component<Dep> dep = comp(Dep.class, c -> new Dep(c.get(A.class)), new Dependency(A.class, true, true));
    // The registrar lists dep before a, which shows that registration order does not decide build
    // order.
    ComponentRuntime rt = new ComponentRuntime(Collections.<ComponentRegistrar>singletonList(() -> Arrays.<Component<?>>asList(dep, a)));

    Dep instance = rt.get(Dep.class);
    // The A injected into Dep is the same instance that a direct lookup returns.
    assertSame(rt.get(A.class), instance.inner);
    assertSame(instance, rt.get(Dep.class));
    assertSame(instance, rt.getProvider(Dep.class).get());
    // Unregistered types give null from both get and getProvider instead of throwing.
    assertNull(rt.get(String.class));
    assertNull(rt.getProvider(String.class));
  }

  @Test
  public void duplicateProviderIsRejected() {
    // Two providers for A make construction itself throw.
    assertThrows(IllegalArgumentException.class,
        () -> runtime(comp(A.class, c -> new Impl()), comp(A.class, c -> new Impl())));
  }

  @Test
  public void cycleListsCyclicComponents() {
    Component<A> a = comp(A.class, c -> new Impl(), new Dependency(B.class, true, true));
    Component<B> b = comp(B.class, c -> new Impl(), new Dependency(A.class, true, true));
    // leaf depends on the cycle without being part of it, so the exception must list only a and b.
    Component<Dep> leaf = comp(Dep.class, c -> new Dep(null), new Dependency(A.class, true, true));
    DependencyCycleException error = assertThrows(DependencyCycleException.class, () -> runtime(a, b, leaf));
    assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(error.getComponentsInCycle()));
  }

  @Test
  public void missingDependencies() {
    // A required dependency on the unregistered A fails at construction. In the second case the
    // optional dependency lets c.get(A.class) return null instead.
    assertThrows(MissingDependencyException.class,
        () -> runtime(comp(Dep.class, c -> new Dep(null), new Dependency(A.class, true, true))));

    ComponentRuntime rt = runtime(comp(Dep.class, c -> new Dep(c.get(A.class)), new Dependency(A.class, false, true)));
    assertNull(rt.get(Dep.class).inner);
  }

  @Test
  public void eagerInitialisation() {
    AtomicInteger always = new AtomicInteger();
    AtomicInteger defaultApp = new AtomicInteger();
    // Registered under both A and B with the first flag set, which makes it eager whatever flag
    // initializeEagerComponents receives.
    Component<Impl> both = new Component<Impl>(
        new HashSet<>(Arrays.<Class<? super Impl>>asList(A.class, B.class)),
        Collections.<Dependency>emptySet(), c -> { always.incrementAndGet(); return new Impl(); },
        true, false);
    // The second flag makes this one eager only when initializeEagerComponents gets true.
    Component<Dep> dep = new Component<Dep>(Collections.<Class<? super Dep>>singleton(Dep.class),
        Collections.<Dependency>emptySet(), c -> { defaultApp.incrementAndGet(); return new Dep(null); },
        false, true);

    ComponentRuntime rt = runtime(both, dep);
    // With false only "both" is built, so the counts are 1 and 0.
    rt.initializeEagerComponents(false);
    assertEquals(1, always.get());
    assertEquals(0, defaultApp.get());

    rt = runtime(both, dep);
    rt.initializeEagerComponents(true);
    // This lookup reuses the instance built during eager start, so "always" reaches 2 only because
    // of the second runtime.
    rt.get(B.class);
    assertEquals(2, always.get());
    assertEquals(1, defaultApp.get());
  }

  @Test
  public void containerRefusesUndeclaredTypes() {
    Component<A> a = comp(A.class, c -> new Impl());
    // Dep declares no dependency on A, so its factory's c.get(A.class) throws even though A is
    // registered; getProvider is refused the same way.
    ComponentRuntime direct = runtime(a, comp(Dep.class, c -> new Dep(c.get(A.class))));
    assertThrows(IllegalArgumentException.class, () -> direct.get(Dep.class));
    ComponentRuntime provider = runtime(a, comp(Dep.class, c -> new Dep(c.getProvider(A.class))));
    assertThrows(IllegalArgumentException.class, () -> provider.get(Dep.class));
  }
}
