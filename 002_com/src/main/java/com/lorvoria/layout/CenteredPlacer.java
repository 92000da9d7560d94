/*
 * Positions a component inside one line: the triple gives the line's top y, the line's height and
 * its components, and the component's index becomes its x while its preferred size is kept.
 */
package com.lorvoria.layout;

import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;
import com.lorvoria.editlive.java2.editor.toolbar2.IndexedComponent;
import com.lorvoria.either.Triple;
import com.lorvoria.functional.function.Function;

import java.awt.Component;
import java.util.List;

final class CenteredPlacer implements Function<IndexedComponent, LayoutResult> {
  private Triple<Integer, Integer, List<IndexedComponent>> origin;

  CenteredPlacer(final Triple<Integer, Integer, List<IndexedComponent>> origin) {
    this.origin = origin;
  }

  public LayoutResult apply(final IndexedComponent indexedComponent) {
    final Component component = indexedComponent.component;

    final IntSize size = IntSize.fromDimension(component.getPreferredSize());
    // E.g. top 10, line height 24 and preferred height 17 give 10 + floor(3.5) = 13.
    final int centeredY = origin.first + WrapLayout.floorToInt((origin.second - size.getHeight()) / 2.0);
    return LayoutResult.of(component, IntRect.of(indexedComponent.index, centeredY, size.getWidth(), size.getHeight()));
  }
}
