package com.google.firebase.components;

import java.util.List;

/** A registrar that contributes components. */
public interface ComponentRegistrar {

  /** Returns the components this registrar contributes. */
  List<Component<?>> getComponents();
}
