/*
 * Keeps a popup menu's items within a window of at most twenty rows. A vertical scroll bar is held
 * as component 0, and every other child is treated as a menu item. The layout manager installed by
 * create calls computeLayout, which measures the visible items, makes the window as tall as the
 * first twenty and shifts every item up by the scroll bar's value. show decides whether the bar is
 * visible and resets its range. The mouse wheel and armed buttons change the bar's value, and each
 * change triggers a fresh layout through the adjustment listener.
 */
package com.lorvoria.editlive.java2.editor.aq.scroll;

import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Lists;
import com.lorvoria.geom.IntRect;
import com.lorvoria.reflect.TypeCasts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static com.lorvoria.either.Option2.none;
import static com.lorvoria.either.Option2.some;

/**
 * Popup menu that has a scrollbar and is scrolled with the mouse wheel.
 */
public final class ScrollingPopupMenu extends JPopupMenu {

  /**
   * Snapshot of one layout pass: the window height, the total height of all visible items, the
   * preferred menu size, the bounds of each item in order, and the scroll bar bounds, which are
   * empty when the bar is hidden.
   */
  public static final class LayoutResult {

    public final int shownItemsHeight;
    public final int allItemsHeight;
    public final Dimension prefLayoutSize;
    public final List<Pair<Component, IntRect>> itemBoundsList;
    public final Option2<IntRect> scrollBarBounds;

    public LayoutResult(final int shownItemsHeight, final int allItemsHeight, final Dimension prefLayoutSize,
                        final List<Pair<Component, IntRect>> itemBoundsList, final Option2<IntRect> scrollBarBounds) {

      NullChecks.checkNotNull(prefLayoutSize);
      NullChecks.checkNotNull(itemBoundsList);
      NullChecks.checkNotNull(scrollBarBounds);

      this.shownItemsHeight = shownItemsHeight;
      this.allItemsHeight = allItemsHeight;
      this.prefLayoutSize = prefLayoutSize;
      this.itemBoundsList = itemBoundsList;
      this.scrollBarBounds = scrollBarBounds;
    }

    public boolean equals(final Object o) {
      if (o instanceof LayoutResult) {
        final LayoutResult a = (LayoutResult) o;
        return shownItemsHeight == a.shownItemsHeight && allItemsHeight == a.allItemsHeight &&
          prefLayoutSize.equals(a.prefLayoutSize) && itemBoundsList.equals(a.itemBoundsList) && scrollBarBounds.equals(a.scrollBarBounds);
      }
      return false;
    }

    public String toString() {
      final StringBuilder b = new StringBuilder();
      b.append('[');
      appendField(b, "shownItemsHeight", shownItemsHeight, true);
      appendField(b, "allItemsHeight", allItemsHeight, false);
      appendField(b, "prefLayoutSize", prefLayoutSize, false);
      final StringBuilder i = new StringBuilder();
      i.append('[');
      boolean first = true;
      for (final Pair<Component, IntRect> p : itemBoundsList) {
        if (first) {
          first = false;
        } else {
          i.append(',');
        }
        i.append(p.second);
      }
      i.append(']');
      appendField(b, "itemBoundsList", i, false);
      appendField(b, "scrollBarBoundsO", scrollBarBounds, false);
      b.append(']');
      return b.toString();
    }

    private static void appendField(final StringBuilder b, final String name, final Object value, final boolean first) {
      if (!first) b.append(',');
      b.append(name);
      b.append('=');
      b.append(value);
    }
  }

  /**
   * Every item gets the width of the widest item, so the column lines up. With 25 items each 18
   * pixels high, shownHeight is 20 × 18 = 360, cut is 5 × 18 = 90 and allHeight is 450. The
   * preferred height covers only the 360-pixel window plus insets.
   */
  public static LayoutResult computeLayout(final ScrollingPopupMenu menu, final JScrollBar scrollBar) {
    // tail drops the scroll bar at index 0, and hidden items are filtered out; a menu with no
    // children at all falls back to an empty item list.
    final List<Component> itemsT =
      Lists.filter(new Function<Component, Boolean>() {
        public Boolean apply(final Component a) {
          return a.isVisible();
        }
      },
        Lists.tail(Arrays.asList(menu.getComponents())).option(Collections.<Component>emptyList()));
    // Show at most shownItemCount items.
    final int shownItemCount = 20;
    int maxWidth = 0;
    int shownHeight = 0;
    int cut = 0;
    {
      int i = 0;
      for (final Component c : itemsT) {
        final Dimension d = c.getPreferredSize();
        if (d.width > maxWidth) maxWidth = d.width;
        // The first twenty visible items fill the window; the rest only add to the height that
        // must be scrolled through.
        if (i < shownItemCount) {
          shownHeight += d.height;
          i++;
        } else cut += d.height;
      }
    }
    final int allHeight = shownHeight + cut;
    final boolean shouldLayoutScrollBar = scrollBar.isVisible();
    final int scrollBarValue = shouldLayoutScrollBar ? scrollBar.getValue() : 0;
    final int scrollBarWidth = shouldLayoutScrollBar ? scrollBar.getPreferredSize().width : 0;
    final Insets insets = menu.getInsets();
    final Dimension prefSize = new Dimension(
      maxWidth + scrollBarWidth + insets.left + insets.right,
      shownHeight + insets.top + insets.bottom);
    final List<Pair<Component, IntRect>> r = new LinkedList<Pair<Component, IntRect>>();
    int x = insets.left;
    // Starting above the top inset by the scroll value puts the item at that content offset at the
    // window's top, while items before it get y values above the inset.
    int y = insets.top - scrollBarValue;
    for (final Component item : itemsT) {
      final int h = item.getPreferredSize().height;
      r.add(Pair.<Component, IntRect>of(item, IntRect.of(x, y, maxWidth, h)));
      y += h;
    }
    // The bar sits right of the item column and spans the window height, not the full content
    // height.
    final Option2<IntRect> scrollBarBounds =
      shouldLayoutScrollBar ?
        some(IntRect.of(x + maxWidth, insets.top, scrollBarWidth, shownHeight)) :
        Option2.<IntRect>none();
    return new LayoutResult(shownHeight, allHeight, prefSize, r, scrollBarBounds);
  }

  public static ScrollingPopupMenu create() {
    final ScrollingPopupMenu menu = new ScrollingPopupMenu();
    // The manager closes over menu and takes all sizes from computeLayout; positions come from
    // child order, so the add and remove hooks are empty.
    menu.setLayout(new LayoutManager() {
      public void addLayoutComponent(final String name, final Component comp) {}
      public void removeLayoutComponent(final Component comp) {}
      public Dimension preferredLayoutSize(final Container parent) {
        return computeLayout(menu, menu.scrollBar).prefLayoutSize;
      }
      public Dimension minimumLayoutSize(final Container parent) {
        return preferredLayoutSize(parent);
      }
      public void layoutContainer(final Container parent) {
        final LayoutResult result = computeLayout(menu, menu.scrollBar);
        for (final Pair<Component, IntRect> p : result.itemBoundsList) {
          p.first.setBounds(p.second.toRectangle());
        }
        for (final IntRect r : result.scrollBarBounds) {
          menu.scrollBar.setBounds(r.toRectangle());
        }
      }
    });
    menu.scrollBar.addAdjustmentListener(new AdjustmentListener() {
      // Any change of the bar's value, whether from dragging, the wheel or an armed button,
      // repositions the items.
      public void adjustmentValueChanged(final AdjustmentEvent e) {
        menu.doLayout();
      }
    });
    // Added first so that it takes index 0, the slot computeLayout skips and remove refuses.
    menu.add(menu.scrollBar);
    menu.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(final MouseWheelEvent e) {
        final JScrollBar scrollBar = menu.scrollBar;
        if (scrollBar.isVisible()) {
          // Unit scrolling moves by the reported units times the unit increment, which show sets
          // to the first item's height. Block scrolling moves one window per event, with the
          // direction taken from the sign of the rotation. JScrollBar keeps the value inside its
          // range.
          scrollBar.setValue(
            scrollBar.getValue() +
            (
              e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL ?
                e.getUnitsToScroll() * scrollBar.getUnitIncrement() :
                e.getWheelRotation() > 0 ? scrollBar.getBlockIncrement() : -scrollBar.getBlockIncrement()
            )
          );
        }
        e.consume();
      }
    });
    return menu;
  }

  private final JScrollBar scrollBar = new JScrollBar();

  private ScrollingPopupMenu() {
    // Passes a null label; instances come only from create, which installs the layout and the bar.
    super(null);
  }

  /**
   * Each button gets a listener that, once the button is armed, scrolls just far enough to show it
   * whole. The scroll bar is not a button, so it gets no listener.
   */
  protected void addImpl(final Component comp, final Object constraints, final int index) {
    for (final AbstractButton b : TypeCasts.optionalCast(comp, AbstractButton.class)) {
      b.addChangeListener(new ChangeListener() {
        public void stateChanged(final ChangeEvent e) {
          if (b.getModel().isArmed()) {
            final LayoutResult layoutResult = computeLayout(ScrollingPopupMenu.this, scrollBar);
            // The first item's y serves as the content origin, and 0 is used when there are no
            // items. No result means the button already fits inside the window.
            for (final Integer off : scrollOffsetFor(
              IntRect.fromRectangle(b.getBounds()),
              layoutResult.itemBoundsList.isEmpty() ? 0 : layoutResult.itemBoundsList.get(0).second.getY(),
              layoutResult.shownItemsHeight,
              scrollBar.getValue()
            )) {
              scrollBar.setValue(off);
            }
          }
        }
      });
    }
    super.addImpl(comp, constraints, index);
  }

  public void remove(final int index) {
    // Index 0 holds the scroll bar; removing it would move a real item into the slot that
    // computeLayout skips.
    if (index == 0) throw new IllegalArgumentException("Scroll bar cannot be removed.");
    super.remove(index);
  }

  public void remove(final Component comp) {
    if (comp == scrollBar) throw new IllegalArgumentException("Scroll bar cannot be removed.");
    super.remove(comp);
  }

  public void removeAll() {
    super.removeAll();
    // The bar is added back at once, so it returns to index 0 before any item is added.
    add(scrollBar);
  }

  public void show(final Component invoker, final int x, final int y) {
    // 20 matches shownItemCount in computeLayout, so the bar appears with 21 or more children
    // besides itself; the count includes hidden children.
    final boolean scroll = 20 < getComponentCount() - 1; // Subtract the scroll bar.
    scrollBar.setVisible(scroll);
    if (scroll) {
      final LayoutResult layoutResult = computeLayout(ScrollingPopupMenu.this, scrollBar);
      // Wheel unit steps use the first item's height, and 1 when there are no items.
      scrollBar.setUnitIncrement(layoutResult.itemBoundsList.isEmpty() ? 1 : layoutResult.itemBoundsList.get(0).second.getHeight());
      // Sets value 0, extent equal to the window and maximum equal to all items, so the value
      // ranges from 0 to allHeight − shownHeight (90 in the 25-item example). Opening always
      // starts at the top.
      scrollBar.setValues(0, layoutResult.shownItemsHeight, 0, layoutResult.allItemsHeight);
      scrollBar.setBlockIncrement(scrollBar.getVisibleAmount());
    }
    super.show(invoker, x, y);
  }

  /**
   * Returns the scroll value that brings b fully into a window of visibleHeight, or none if b is
   * null or already fits. An item above the window is aligned to its top and one below to its
   * bottom. Example: with top inset 2 and value 90, minOffset is −88; an item at y −52 gives
   * overTop −54, so the new value is 36.
   */
  public static Option2<Integer> scrollOffsetFor(final IntRect b, final int minOffset, final int visibleHeight, final int scrollValue) {
    if (b != null) {
      final int overTop = b.getY() - minOffset - scrollValue;
      if (overTop < 0) return some(scrollValue + overTop);
      else {
        final int overBottom = overTop + b.getHeight() - visibleHeight;
        if (overBottom > 0) return some(scrollValue + overBottom);
      }
    }
    return none();
  }

}
