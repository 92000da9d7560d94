/*
 * Places children left to right at their own preferred sizes, wrapping at a fixed 450-pixel width.
 * Preferred and minimum sizes come from computeSize, which simulates the wrapping to find the
 * height while always reporting width 450; layoutContainer does the actual placement.
 */
package com.lorvoria.editlive.java2.editor.an.thesaurus.ui;

import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.functional.function.Function;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out components left to right, wrapping onto a new row at a fixed width.
 */
public final class WrapLayout implements LayoutManager {

  @Override
  public final void addLayoutComponent(String name, Component comp) {
    // no-op
  }

  @Override
  public final void removeLayoutComponent(Component comp) {
    // no-op
  }

  @Override
  public final Dimension preferredLayoutSize(Container parent) {
    final Function<Component, Dimension> preferredSize = DialogUtils.PREFERRED_SIZE;
    return computeSize(parent, preferredSize);
  }

  @Override
  public final Dimension minimumLayoutSize(Container parent) {
    return computeSize(parent, DialogUtils.MINIMUM_SIZE);
  }

  private static final int MAX_WIDTH = 450;
  private static final int vSpace = 4;

  private static Dimension computeSize(Container target, Function<Component, Dimension> size) {
    // With no children the size is 450 wide and only as tall as the insets.
    if (target.getComponentCount() == 0) {
      Insets emptyInsets = target.getInsets();
      return new Dimension(MAX_WIDTH, emptyInsets.top + emptyInsets.bottom);
    }
    final int hSpace = 0;
    int width = 0;
    int height = 0;
    final Component topComponent = target.getComponent(0);
    for (Component m : target.getComponents()) {
      Dimension d = size.apply(m);
      // Each row adds the height of the component that opens it plus vSpace; the first component
      // opens the first row.
      int l = d.height + vSpace;
      if (topComponent.equals(m)) {
        height += l;
      }
      // Example with heights 16: widths 200, 200, 100 give height 20, then width 400, then 400+100
      // >= 450 wraps to height 40.
      if (width + d.width >= MAX_WIDTH) {
        width = 0;
        height += l;
      }
      width += d.width + hSpace;
    }
    Insets insets = target.getInsets();
    return new Dimension(MAX_WIDTH, height + insets.top + insets.bottom);
  }

  @Override
  public final void layoutContainer(Container target) {
    Insets insets = target.getInsets();
    int n = target.getComponentCount();
    Dimension d = new Dimension(0, 0);
    int x = 0, y = insets.top;
    for (int i = 0; i < n; i++) {
      Component c = target.getComponent(i);
      Dimension dims = c.getPreferredSize();
      if (i > 0) {
        // x advances by the previous component's width; d holds that component's size, so a wrap
        // steps down by its height rather than the tallest in the row.
        x += d.width;
        if (x + dims.width > MAX_WIDTH - insets.right) {
          x = insets.left;
          y += d.height + vSpace;
        }
      }
      c.setBounds(x, y, dims.width, dims.height);
      d = new Dimension(dims.width, dims.height);
    }
  }
}
