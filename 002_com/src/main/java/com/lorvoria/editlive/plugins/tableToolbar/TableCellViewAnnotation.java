/*
 * Paints marker icons onto table cell views and answers tooltip and cursor queries about them.
 * setPropertiesFromAttributes caches three flags from the cell element: whether its id equals the
 * shared header id, whether it has a non-empty id, and whether it has non-empty headers. paint and
 * every hit test read only these flags, so they reflect the attributes as of the last call. Icons,
 * their active state and the selected header id all come from the TableToolbarIcons object passed
 * to the constructor.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class TableCellViewAnnotation implements ViewAnnotation {

	private final Translator translator;
	private final TableToolbarIcons icons;
	private boolean selected;
	private boolean hasId;
	private boolean hasHeaders;

	/**
	 * The argument is cast to TableToolbarIcons, so any other type fails with ClassCastException
	 * here.
	 */
	public TableCellViewAnnotation(final Object t) {
		translator = new Translator(TableToolbarPlugin.class);
		this.icons = (TableToolbarIcons) t;
	}

    @Override
    public void setPropertiesFromAttributes(View view) {
        final Element element = view.getElement();

        //Work out if the element has the selected id.
        String elementId = null;
        if(element.getAttributes().isDefined(HTML.Attribute.ID)) {
            elementId = (String)element.getAttributes().getAttribute(HTML.Attribute.ID);
        }
        // selected needs a defined id equal to icons.getHeaderId(). While the header id is null,
        // no cell is selected.
        selected = elementId != null && elementId.equals(icons.getHeaderId());

        //Work out if the element has an id.
        hasId = hasAttribute(element, HTML.Attribute.ID);

        //Work out if the element has headers.
        hasHeaders = hasAttribute(element, "headers");
    }

    @Override
    public void paint(Graphics g, Shape alloc) {
        if(icons.isActive()) {
            if(hasId) {
                ImageIcon headerCellIcon = icons.getHeaderCellIcon();
                Rectangle bounds = toRectangle(alloc);
    	        int x = rightAlignedX(headerCellIcon, bounds);
                x = alignedX(icons.getDataCellIcon(), x);
                headerCellIcon.paintIcon(null, g, x, bounds.y);
            }
            if(hasHeaders) {
		        paintIconAt(g, alloc, icons.getDataCellIcon());
	        }
        	// A cell with neither an id nor headers gets the error icon instead.
        	if(isPlain()) {
		        paintIconAt(g, alloc, icons.getErrorCellIcon());
            }
        }
        // The selection outline is drawn even while the icons are inactive. The old stroke is
        // restored afterwards so later painting keeps its line width.
        if(selected) {
            Graphics2D g2 = (Graphics2D) g;
            Stroke oldStroke = g2.getStroke();
            g2.setColor(ApplyHeadersButton.HEADER_CELL_SELECTION_COLOR);
            g2.setStroke(new BasicStroke(3));
            g2.draw(alloc);
            g2.setStroke(oldStroke);
        }
    }

    private boolean isPlain() {
        return !hasId && !hasHeaders;
    }

    private static Rectangle toRectangle(Shape alloc) {
        if(alloc == null) {
            return null;
        }
        // A Rectangle allocation is used as is; any other shape is replaced by its bounding box.
        return (alloc instanceof Rectangle) ? (Rectangle) alloc : alloc.getBounds();
    }

    /**
     * Moves x left by the given icon's width only when the cell also shows the data icon, matching
     * the placement in paint.
     */
    private int alignedX(ImageIcon headerCellIcon, int x) {
        if(hasHeaders) {
            x -= headerCellIcon.getIconWidth();
        }
        return x;
    }

    /**
     * An attribute counts only when it is defined and its value is neither null nor the empty
     * string, so id="" counts as no id.
     */
    private static boolean hasAttribute(final Element element, final Object key) {
        if(element.getAttributes().isDefined(key)) {
            final Object value = element.getAttributes().getAttribute(key);
            return value != null && !"".equals(value);
        } else {
            return false;
        }
    }

    private static void paintIconAt(Graphics g, Shape alloc, ImageIcon dataCellIcon) {
        Rectangle bounds = toRectangle(alloc);
        int x = rightAlignedX(dataCellIcon, bounds);
        dataCellIcon.paintIcon(null, g, x, bounds.y);
    }

    /**
     * Example: x=100, width=80 and a 16-pixel icon give 164.
     */
    private static int rightAlignedX(ImageIcon dataCellIcon, Rectangle bounds) {
        return bounds.x + bounds.width - dataCellIcon.getIconWidth();
    }

    /**
     * Type 0 rebuilds the header icon's rectangle the same way paint places it. Type 1 is the
     * flush-right data icon and type 2 the flush-right error icon. Any other type leaves an empty
     * rectangle, which contains no point.
     */
    private boolean hitsIcon(final Point p, final Rectangle bounds, final int type) {
        Rectangle r = new Rectangle();
        switch(type) {
            case 0:
                iconBounds(bounds, icons.getHeaderCellIcon());
                ImageIcon dataCellIcon = icons.getDataCellIcon();
                ImageIcon headerCellIcon = icons.getHeaderCellIcon();
                int x = rightAlignedX(headerCellIcon, bounds);
                x = alignedX(dataCellIcon, x);
                r = new Rectangle(x, bounds.y, headerCellIcon.getIconWidth(), headerCellIcon.getIconHeight());

                break;
            case 1:
                r = iconBounds(bounds, icons.getDataCellIcon());
                break;
            case 2:
                r = iconBounds(bounds, icons.getErrorCellIcon());
                break;
        }
        return r.contains(p);
    }

    private boolean hitsHeaderIcon(final Point p, final Rectangle bounds) {
        // Each hit test first checks the same flags that paint uses, so a point over an icon that
        // is not drawn is never a hit.
        return icons.isActive() && hasId && hitsIcon(p, bounds, 0);
    }

    private boolean hitsDataIcon(final Point p, final Rectangle bounds) {
		return icons.isActive() && hasHeaders && hitsIcon(p, bounds, 1);
	}

    private boolean hitsErrorIcon(final Point p, final Rectangle bounds) {
		return icons.isActive() && isPlain() && hitsIcon(p, bounds, 2);
	}

    @Override
    public String getToolTipText(final Point p, final Rectangle bounds) {
	    String text = null;
	    if(hitsErrorIcon(p, bounds)) {
		    text = translator.getString(1401);
	    } else if(hitsDataIcon(p, bounds)) {
		    text = translator.getString(1);
	    } else if(hitsHeaderIcon(p, bounds)) {
		    text = translator.getString(2);
	    }
	    return text;
    }

    @Override
    public Cursor getCursorFor(final MouseEvent e, final int pos, final Point p, final Rectangle bounds) {
        Cursor cursor = null;
		if(hitsErrorIcon(p, bounds)) {
           cursor = Cursor.getDefaultCursor();
        } else if(hitsDataIcon(p, bounds)) {
           cursor = Cursor.getDefaultCursor();
        } else if(hitsHeaderIcon(p, bounds)) {
           cursor = Cursor.getDefaultCursor();
        }
        return cursor;
    }

    /**
     * Returns the rectangle of an icon placed flush right at the top of the cell.
     */
    private static Rectangle iconBounds(final Rectangle bounds, final ImageIcon icon) {
        final int x = rightAlignedX(icon, bounds);
        return new Rectangle(x, bounds.y, icon.getIconWidth(), icon.getIconHeight());
    }

}
