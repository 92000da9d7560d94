/*
 * Contract for floatable views: side, floated state, a table-cell allocation update, and the
 * underlying View.
 */
package com.lorvoria.editlive.java2.editor.views;

import javax.swing.text.View;

import java.awt.Shape;

public interface FloatableView
{
  boolean isOnLeft();

  void updateFloatManagerToEnsureViewFloatsProperlyInATableCell(Shape allocation);

  boolean isFloated();

  /** The view itself. */
  View getView();
}
