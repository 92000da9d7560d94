package com.lorvoria.editlive.java2.editor.ui.component;

import java.awt.Component;

/**
 * Provides a component and one method to get its current value.
 */
public interface ComponentSource<T> {
  /**
   * Read at call time, so it reflects the component's current state.
   */
  public T getValue();
  public Component getComponent();
}
