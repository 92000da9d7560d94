/*
 * Holds a reusable function that maps each floatable view to its underlying View.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.functional.closures.F;

import javax.swing.text.View;

public final class FloatableViews {

  private FloatableViews() {
    // util class: Fs only.
  }

  public static final F<FloatableView, View> toView = new F<FloatableView, View>() {
    public View apply(final FloatableView fv) {
      return fv.getView();
    }
  };
}
