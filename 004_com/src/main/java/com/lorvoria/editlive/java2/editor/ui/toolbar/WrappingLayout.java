package com.lorvoria.editlive.java2.editor.ui.toolbar;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The purpose of this layout manager is to provide a <i>flow</i> type
 * layout for a toolbar. It only works in horizontal mode.
 */

public class WrappingLayout implements LayoutManager {

	final boolean _useLorvoriaLookAndFeel;

  /**
   * With the Lorvoria look and feel an extra 3 pixels are reserved in the layout.
   *
   * @param useLorvoriaLookAndFeel will be true if the Lorvoria themes are being used
   *        and false otherwise.
   */

  public WrappingLayout(boolean useLorvoriaLookAndFeel) {
		_useLorvoriaLookAndFeel = useLorvoriaLookAndFeel;
	}

	/**
	 * Computes the wrapped size from the components' minimum sizes.
	 */

	public Dimension minimumLayoutSize(Container parent) {
		Dimension[] sizes = new Dimension[parent.getComponentCount()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = parent.getComponent(i).getMinimumSize();
		}
		return layoutSize(parent, sizes, getMaxAvailableWidth(parent));
	}

	/**
	 * Computes the wrapped size from the components' preferred sizes, plus the
	 * parent's top and bottom insets.
	 */

	public Dimension preferredLayoutSize(Container parent) {
		Dimension[] sizes = getPreferredSizes(parent);
		Dimension pref = layoutSize(parent, sizes, getMaxAvailableWidth(parent));
		Insets insets = parent.getInsets();
		pref.height += insets.top + insets.bottom;
		return pref;
	}

	Dimension layoutSize(Container parent, Dimension[] sizes, int maxWidth) {

		// A width of zero or less (-1 when no sizing ancestor exists) gives a single unwrapped
		// row: summed widths, tallest height.
		if (maxWidth > 0) {

			int pos = 0;
			Dimension minSize = new Dimension();
			boolean firstRow = true;
			while (pos < sizes.length) {
				int finalShownIndex = getLastIndexInRow(parent, sizes, maxWidth, pos);
				int rowWidth = 0;
				int rowHeight = 0;

				// The component alone overflows the row, or stepping back to a group end went
				// before pos. It gets a row to itself so pos always advances.
				if (finalShownIndex <= pos) {
					Dimension childMinSize = sizes[pos];
					rowWidth = childMinSize.width;
					rowHeight = childMinSize.height;
					// Rows after the first are 3 pixels taller, so two 24-pixel rows give 24 + 27
					// = 51.
					if (! firstRow && _useLorvoriaLookAndFeel) {
						rowHeight += 3;
          }
					pos ++;
				} else {
					for (int i = pos; i <= finalShownIndex; i++) {
						Dimension childMinSize = sizes[i];
						rowWidth += childMinSize.width;
						rowHeight = Math.max(rowHeight, childMinSize.height);
					}
					if (! firstRow && _useLorvoriaLookAndFeel) {
						rowHeight += 3;
					}
					pos = finalShownIndex + 1;
				}
				minSize.width = Math.max(rowWidth, minSize.width);
				minSize.height += rowHeight;
				firstRow = false;
			}
			return minSize;
		} else {
			Dimension minSize = new Dimension();
			for (int i = 0; i < sizes.length; i++) {
				Dimension childMinSize = sizes[i];
				minSize.width += childMinSize.width;
				minSize.height = Math.max(minSize.height, childMinSize.height);
			}
			return minSize;
		}
	}

  /**
   * Example: widths of 23 and rw 70 leave 47, 24, 1, then -22 at index 3, so index 2 is returned
   * if it ends a group. Right to left returns one less. The result may be below startFrom, and
   * callers handle that.
   */
  int getLastIndexInRow(Container parent, Dimension[] componentSizes, int rw, int startFrom) {
    // get the index of the last component in the row
    int remainingWidth = rw;
    for (int i = startFrom; i < componentSizes.length; i++) {
      final Dimension componentSize = componentSizes[i];
      remainingWidth -= componentSize.width;
      if (remainingWidth < 0) {
        i--;
        // step back to the end of a button group so groups are not split
        for (; i > 0 && !isEndOfGroup(parent.getComponent(i)); i--);
        return parent.getComponentOrientation().isLeftToRight() ? i : i-1;
      }
    }
    // Everything from startFrom fits.
    return componentSizes.length - 1;
  }

  private boolean isEndOfGroup(Component component) {
    if (component instanceof JComponent) {
      String buttonType = (String)((JComponent)component).getClientProperty("JButton.segmentPosition");
      String lastButtonType = "last";
      // A component with no segment position counts as a group end. A component that is not a
      // JComponent never does, so the step-back passes over it.
      return buttonType == null || "only".equals(buttonType) || lastButtonType.equals(buttonType);
    }
    return false;
  }

  /**
	 * This method will attempt to discover the width available for the
	 * container by examining its parents. The discovery process will cease once
	 * a Window, an Applet, or a JPanel that is not an EToolBar is found.
	 *
	 * @param t is the container to examine.
	 * @return is the width available up to this container, or -1 if no such
	 *         parent was found.
	 */
  
	int getMaxAvailableWidth(Component t) {

		// Find a valid parent.
		Component c = t;
		int insets = 0;
		// Stops at null too; getInsets(null) adds 0 and the result is -1.
		while (! isValidParent(c)) {
			insets += getInsets(c);
			c = c.getParent();
		}
		// Add on the insets for the last item.
		insets += getInsets(c);
    // The Lorvoria look and feel needs 3 extra pixels.
    if (_useLorvoriaLookAndFeel)
      insets += 3;

		// Ancestor width 500, summed side insets 10, Lorvoria look gives 500 - 13 = 487.
		return c == null ? -1 : c.getWidth() - insets;
	}

	private boolean isValidParent(Component c) {
		return isWindow(c) || isApplet(c) || isPanelButNotEToolBar(c) || c == null;
	}

	private boolean isPanelButNotEToolBar(Component c) {
		return c instanceof JPanel && ! (c instanceof EToolBar);
	}

	private boolean isApplet(Component c) {
		return c instanceof Applet;
	}

	private boolean isWindow(Component c) {
		return c instanceof Window;
	}

	private int getInsets(Component c) {
		if (c instanceof Container) {
			Container container = (Container)c;
			return container.getInsets().left + container.getInsets().right;
		} else
			return 0;
	}

	/**
	 * Lay out the container in a <i>flow</i>-like fashion which will implicitly
	 * take account the container's orientation i.e. in order to
	 * get a right to left laying out, simply toggle its orientation.
	 *
	 * @param parent is the container to layout.
	 */

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		// Placement wraps at the parent's own width, while sizing wraps at the width from
		// getMaxAvailableWidth.
		int widthAvailable = parent.getWidth() - insets.left - insets.right;
		Dimension[] prefSizes = getPreferredSizes(parent);
		Rectangle[] bounds = calculateBounds(parent, prefSizes, widthAvailable, insets);
		for (int i = 0; i < bounds.length; i++)
			parent.getComponent(i).setBounds(bounds[i]);
		ensureToolbarIsCorrectSize(parent);
	}

  /**
   * Last preferred size seen; null at first, so the first layout always validates the root.
   */
  private Dimension preferredLayoutSize;

  private void ensureToolbarIsCorrectSize(Container parent) {
    // revalidate the root container whenever the preferred size has changed
    Dimension size = preferredLayoutSize(parent);
    // Validating only on a change stops the loop: the validation lays this out again, gets the
    // same size and stops.
    if (!size.equals(preferredLayoutSize)) {
      preferredLayoutSize = size;
      validateRootContainer(parent);
    }
  }

  private void validateRootContainer(Component parent) {
    Component rootContainer = getRootContainer(parent);
    rootContainer.validate();
  }

  private Component getRootContainer(Component p) {
    Component parent = p;
    while (parent.getParent() != null) {
      parent = parent.getParent();
    }
    return parent;
  }

  Rectangle[] calculateBounds(Container parent, Dimension[] prefSizes, int widthAvailable, Insets insets) {
		boolean rightToLeft = ! parent.getComponentOrientation().isLeftToRight();
		Rectangle[] bounds = new Rectangle[prefSizes.length];
		int pos = 0;
		int rowHeight = 0;
		// Right to left, x starts at the right edge and moves leftward; each x is a component's
		// right edge.
		int xOffset = getFirstXOffset(widthAvailable, insets, rightToLeft);
		int yOffset = insets.top;
		while (pos < prefSizes.length) {
			int finalIndexOnThisRow = getLastIndexInRow(parent, prefSizes, widthAvailable, pos);
			rowHeight = 0;
			if (finalIndexOnThisRow <= pos) {
				rowHeight = prefSizes[pos].height;
				bounds[pos] = calculateComponentBounds(rightToLeft, xOffset, yOffset, prefSizes[pos].width, rowHeight);
				pos ++;
			} else {
				for (int i = pos; i <= finalIndexOnThisRow; i++) {
					// Every component in a row gets the height of the row's tallest component.
					rowHeight = Math.max(prefSizes[i].height, rowHeight);
				}
				for (int i = pos; i <= finalIndexOnThisRow; i++) {
					final int width = prefSizes[i].width;
					bounds[i] = calculateComponentBounds(rightToLeft, xOffset, yOffset, width, rowHeight);
					if (rightToLeft)
						xOffset -= width;
					else
						xOffset += width;
				}
				pos = finalIndexOnThisRow + 1;
			}
			xOffset = getFirstXOffset(widthAvailable, insets, rightToLeft);
			// Matches the 3-pixel row gap used by layoutSize.
			yOffset += _useLorvoriaLookAndFeel ? rowHeight + 3 : rowHeight;
		}
		return bounds;
	}	

	private Rectangle calculateComponentBounds(boolean rightToLeft, int xOffset, int yOffset, int preferredWidth, int rowHeight) {
		int x = xOffset;
		if (rightToLeft)
			x -= preferredWidth;
		return new Rectangle(x, yOffset, preferredWidth, rowHeight);
	}

	private int getFirstXOffset(int widthAvailable, Insets insets, boolean rightToLeft) {
		int xOffset = insets.left;
		if (rightToLeft)
			xOffset = insets.left + widthAvailable;
		return xOffset;
	}

	private Dimension[] getPreferredSizes(Container parent) {
		Dimension[] sizes = new Dimension[parent.getComponentCount()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = parent.getComponent(i).getPreferredSize();
		}
		return sizes;
	}

	/**
	 * Nothing is kept per component; each pass reads the parent's children.
	 */
	public void removeLayoutComponent(Component comp) {}
	public void addLayoutComponent(String name, Component comp) {}

}
