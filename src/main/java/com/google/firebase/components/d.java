package com.google.firebase.components;

import java.util.List;

/** A registrar that contributes components. */
public interface d {

  /** Returns the components this registrar contributes. */
  List<a_2<?>> getComponents();
}
