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

  static final class Impl implements A, B {}

  static final class Dep {
    final Object inner;

    Dep(Object inner) {
      this.inner = inner;
    }
  }

  private static <T> a_2<T> comp(Class<T> type, g<T> factory, e... deps) {
    return new a_2<T>(Collections.<Class<? super T>>singleton(type),
        new HashSet<>(Arrays.asList(deps)), factory, false, false);
  }

  private static m runtime(a_2<?>... components) {
    return new m(Collections.<d>emptyList(), components);
  }

  @Test
  public void lookupBuildsOnceWithDependency() {
    a_2<A> a = comp(A.class, c -> new Impl());
    a_2<Dep> dep = comp(Dep.class, c -> new Dep(c.a(A.class)), new e(A.class, true, true));
    m rt = new m(Collections.<d>singletonList(() -> Arrays.<a_2<?>>asList(dep, a)));

    Dep instance = rt.a(Dep.class);
    assertSame(rt.a(A.class), instance.inner);
    assertSame(instance, rt.a(Dep.class));
    assertSame(instance, rt.b(Dep.class).a());
    assertNull(rt.a(String.class));
    assertNull(rt.b(String.class));
  }

  @Test
  public void duplicateProviderIsRejected() {
    assertThrows(IllegalArgumentException.class,
        () -> runtime(comp(A.class, c -> new Impl()), comp(A.class, c -> new Impl())));
  }

  @Test
  public void cycleListsCyclicComponents() {
    a_2<A> a = comp(A.class, c -> new Impl(), new e(B.class, true, true));
    a_2<B> b = comp(B.class, c -> new Impl(), new e(A.class, true, true));
    a_2<Dep> leaf = comp(Dep.class, c -> new Dep(null), new e(A.class, true, true));
    f error = assertThrows(f.class, () -> runtime(a, b, leaf));
    assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(error.a()));
  }

  @Test
  public void missingDependencies() {
    assertThrows(h.class,
        () -> runtime(comp(Dep.class, c -> new Dep(null), new e(A.class, true, true))));

    m rt = runtime(comp(Dep.class, c -> new Dep(c.a(A.class)), new e(A.class, false, true)));
    assertNull(rt.a(Dep.class).inner);
  }

  @Test
  public void eagerInitialisation() {
    AtomicInteger always = new AtomicInteger();
    AtomicInteger defaultApp = new AtomicInteger();
    a_2<Impl> both = new a_2<Impl>(
        new HashSet<>(Arrays.<Class<? super Impl>>asList(A.class, B.class)),
        Collections.<e>emptySet(), c -> { always.incrementAndGet(); return new Impl(); },
        true, false);
    a_2<Dep> dep = new a_2<Dep>(Collections.<Class<? super Dep>>singleton(Dep.class),
        Collections.<e>emptySet(), c -> { defaultApp.incrementAndGet(); return new Dep(null); },
        false, true);

    m rt = runtime(both, dep);
    rt.a(false);
    assertEquals(1, always.get());
    assertEquals(0, defaultApp.get());

    rt = runtime(both, dep);
    rt.a(true);
    rt.a(B.class);
    assertEquals(2, always.get());
    assertEquals(1, defaultApp.get());
  }

  @Test
  public void containerRefusesUndeclaredTypes() {
    a_2<A> a = comp(A.class, c -> new Impl());
    m direct = runtime(a, comp(Dep.class, c -> new Dep(c.a(A.class))));
    assertThrows(IllegalArgumentException.class, () -> direct.a(Dep.class));
    m provider = runtime(a, comp(Dep.class, c -> new Dep(c.b(A.class))));
    assertThrows(IllegalArgumentException.class, () -> provider.a(Dep.class));
  }
}
