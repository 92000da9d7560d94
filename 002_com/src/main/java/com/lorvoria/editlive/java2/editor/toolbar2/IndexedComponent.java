/*
 * Immutable pairing of an int index with a Component; two instances are equal only when the
 * indexes match and the components are equal.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

import java.awt.Component;

public final class IndexedComponent {
  public final int index;
  public final Component component;

  private IndexedComponent(int index, Component component) {
    this.index = index;
    this.component = component;
  }

  public static IndexedComponent of(int index, Component component) {
    return new IndexedComponent(index, component);
  }

  public final boolean equals(Object obj) {
    if (obj instanceof IndexedComponent) {
      IndexedComponent that = (IndexedComponent) obj;
      // Calls equals on this component, so a null component here throws.
      return index == that.index && component.equals(that.component);
    } else {
      return false;
    }
  }

  public final String toString() {
    return new StringBuilder("XComponent: ").append(index).append(": ").append(component).toString();
  }
}
