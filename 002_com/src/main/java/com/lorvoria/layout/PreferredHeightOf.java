/*
 * Gives an indexed component's preferred height as an integer; WrapLayout takes the largest of
 * these on a line as the line's height.
 */
package com.lorvoria.layout;

import com.lorvoria.geom.IntSize;
import com.lorvoria.editlive.java2.editor.toolbar2.IndexedComponent;
import com.lorvoria.functional.function.Function;

final class PreferredHeightOf implements Function<IndexedComponent, Integer> {
  public Integer apply(final IndexedComponent line) {
    return IntSize.fromDimension(line.component.getPreferredSize()).getHeight();
  }
}
