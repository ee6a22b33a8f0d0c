package com.google.firebase.components;

/** A provider that creates its instance once, on first use. */
final class o<T> implements com.google.firebase.a.a_2<T> {

  private static final Object d = new Object();

  private volatile Object a = d;
  private final g<T> b;
  private final b c;

  o(g<T> factory, b container) {
    b = factory;
    c = container;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T a() {
    Object result = a;
    if (result == d) {
      synchronized (this) {
        result = a;
        if (result == d) {
          result = b.a(c);
          a = result;
        }
      }
    }
    return (T) result;
  }
}
