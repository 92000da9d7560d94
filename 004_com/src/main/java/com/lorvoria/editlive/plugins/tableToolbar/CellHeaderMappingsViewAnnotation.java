/*
 * Draws marker icons and a selection outline on HTML table cells, and answers tooltip and cursor
 * queries over those icons. setPropertiesFromAttributes reads the cell element's id and headers
 * attributes, plus the controller's selected header id, into three flags. paint, getToolTipText
 * and getCursorFor then work only from those flags, so they reflect the element as of the last
 * call. Icons come from the shared controller and sit flush with the cell's top-right corner, and
 * hit-testing rebuilds the same rectangles that painting used.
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

public class CellHeaderMappingsViewAnnotation implements ViewAnnotation {

	/**
	 * Codes passed to pointAffectedByAnnotation to choose which icon rectangle to test.
	 */
	private static final int HEADER = 0;
	private static final int DATA = 1;
    private static final int ERROR = 2;

    private final CellHeaderMappingsAnnotationController controller;


	private boolean 	_isSelectedHeader;
	private boolean 	_isCurrentlyHeaderCell;
	private boolean 	_isCurrentlyDataCell;

    private final Translator translator = new Translator(TableToolbarPlugin.class);

    public CellHeaderMappingsViewAnnotation(Object controller) {
        this.controller = (CellHeaderMappingsAnnotationController) controller;
	}

	public void setPropertiesFromAttributes(View view) {
		Element element = view.getElement();
		String elementId = null;
		if(element.getAttributes().isDefined(HTML.Attribute.ID)) {
			elementId = (String)element.getAttributes().getAttribute(HTML.Attribute.ID);
		}
		// An element without an id never matches, even when no header is selected.
		_isSelectedHeader = elementId != null && elementId.equals(controller.getSelectedHeaderId());
		_isCurrentlyHeaderCell = isHeaderCell(element);
		_isCurrentlyDataCell = isDataCell(element);
	}

	boolean isSelectedHeader() {
		return _isSelectedHeader;
	}

	boolean isCurrentlyHeaderCell() {
		return _isCurrentlyHeaderCell;
	}

	boolean isCurrentlyDataCell() {
		return _isCurrentlyDataCell;
	}

	public CellHeaderMappingsAnnotationController getController() {
		return controller;
	}

	/**
	 * The selection outline is drawn even when the controller is disabled; only the icons depend
	 * on isEnabled.
	 */
	public void paint(Graphics g, Shape s) {
		if(controller.isEnabled()) {
			doPaint(g, s);
		}
		if(_isSelectedHeader) {
			paintSelectedHeaderHighlight(g, s);
		}
	}

	/**
	 * A cell with both an id and a headers value gets both icons, and a cell with neither gets
	 * only the error icon, so every cell paints at least one icon.
	 */
	protected void doPaint(Graphics g, Shape s) {
		if(_isCurrentlyHeaderCell) {
			paintHeaderCellIcon(g, s);
		}
		if (_isCurrentlyDataCell) {
			paintDataCellIcon(g, s);
		}
        if (isErrorCell()) {
            paintErrorCellIcon(g, s);
        }
    }

    boolean isErrorCell() {
        return !_isCurrentlyHeaderCell && !_isCurrentlyDataCell;
    }

    protected void paintSelectedHeaderHighlight(Graphics g, Shape s) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke oldStroke = g2.getStroke();

		g2.setColor(ApplyHeadersButton.HEADER_CELL_SELECTION_COLOR);
		// The stroke is restored after drawing so that later painting with the same Graphics keeps
		// its original line width.
		g2.setStroke(new BasicStroke(3.0f));
		g2.draw(s);
		g2.setStroke(oldStroke);
	}

	protected void paintHeaderCellIcon(Graphics g, Shape s) {
		ImageIcon headerCellIcon = controller.getHeaderCellIcon();
        // Example: with allocation x=100 and width=50, a header icon of width 10 lands at x=140;
        // if the cell is also a data cell with a data icon of width 10, it moves to x=130, just
        // left of the data icon.
        Rectangle lastAllocation = convertToRectangle(s);
        int x = getIconLocation(headerCellIcon, lastAllocation);
        x = adjustForDataCellIcon(controller.getDataCellIcon(), x);
        headerCellIcon.paintIcon(null, g, x, lastAllocation.y);
	}

    private Rectangle convertToRectangle(Shape s) {
        return s != null ? s instanceof Rectangle ? (Rectangle)s : s.getBounds() : null;
    }

    protected void paintDataCellIcon(Graphics g, Shape s) {
		ImageIcon dataCellIcon = controller.getDataCellIcon();
        paintIconInTopRightCorner(g, s, dataCellIcon);
	}

    /**
     * Shifts only when the data flag is set, so a header-only cell keeps its icon in the corner.
     */
    private int adjustForDataCellIcon(ImageIcon dataCellIcon, int x) {
        if(_isCurrentlyDataCell) {
            x -= dataCellIcon.getIconWidth();
        }
        return x;
    }

    protected void paintErrorCellIcon(Graphics g, Shape s) {
        ImageIcon headerCellIcon = controller.getErrorCellIcon();
        paintIconInTopRightCorner(g, s, headerCellIcon);
    }

    static boolean isHeaderCell(Element e) {
		return isAttributePresentAndNotEmptyString(e, HTML.Attribute.ID);
	}

	static boolean isDataCell(Element e) {
		return isAttributePresentAndNotEmptyString(e, "headers");
	}

	/**
	 * A defined attribute whose value is null or the empty string counts as absent, so id="" does
	 * not make a header cell.
	 */
	private static boolean isAttributePresentAndNotEmptyString(Element e, Object attribute) {
		if(e.getAttributes().isDefined(attribute)) {
			Object value = e.getAttributes().getAttribute(attribute);
			return value != null && !"".equals(value);
		} else {
			return false;
		}
	}

    private void paintIconInTopRightCorner(Graphics g, Shape s, ImageIcon cellIcon) {
        Rectangle lastAllocation = convertToRectangle(s);
        int x = getIconLocation(cellIcon, lastAllocation);
		cellIcon.paintIcon(null, g, x, lastAllocation.y);
	}

    /**
     * Returns the x that lines the icon's right side up with the allocation's right edge.
     */
    private int getIconLocation(ImageIcon cellIcon, Rectangle lastAllocation) {
        return lastAllocation.x + lastAllocation.width - cellIcon.getIconWidth();
    }

    /**
     * The rectangle uses the icon's size at the position paint uses, so a point counts only if it
     * lies over the drawn icon.
     */
    protected boolean pointAffectedByAnnotation(Point p, Rectangle viewRect, int type) {
		Rectangle annotationLocation = new Rectangle();
		switch(type) {
			case HEADER:
                annotationLocation = getIconLocation(viewRect, controller.getHeaderCellIcon());
                // the header icon sits left of the data cell icon when the cell is also a data cell
				annotationLocation = getAdjustedHeaderIconLocation(viewRect, controller.getDataCellIcon(), controller.getHeaderCellIcon());
				break;
			case DATA:
				annotationLocation = getIconLocation(viewRect, controller.getDataCellIcon());
				break;
            case ERROR:
                annotationLocation = getIconLocation(viewRect, controller.getErrorCellIcon());
                break;
        }
		return annotationLocation.contains(p);
	}

	private boolean isHeaderCellInAllocation(Point p, Rectangle viewRect) {
		return controller.isEnabled() && _isCurrentlyHeaderCell && pointAffectedByAnnotation(p, viewRect, HEADER);
	}

	private boolean isDataCellInAllocation(Point p, Rectangle viewRect) {
		return controller.isEnabled() && _isCurrentlyDataCell && pointAffectedByAnnotation(p, viewRect, DATA);
	}

    private boolean isErrorCellInAllocation(Point p, Rectangle viewRect) {
        return controller.isEnabled() && isErrorCell() && pointAffectedByAnnotation(p, viewRect, ERROR);
    }

    /**
     * Repeats paintHeaderCellIcon's placement so the header hit area follows the icon when it is
     * pushed left of the data icon.
     */
    private Rectangle getAdjustedHeaderIconLocation(Rectangle allocation, ImageIcon dataCellIcon, ImageIcon headerCellIcon) {
        int headerIconXPosition = getIconLocation(headerCellIcon, allocation);

        headerIconXPosition = adjustForDataCellIcon(dataCellIcon, headerIconXPosition);

		return new Rectangle(headerIconXPosition, allocation.y, headerCellIcon.getIconWidth(), headerCellIcon.getIconHeight());
	}

	/**
	 * Error is tested first, then data, then header. A cell that is both header and data shows the
	 * data text over the data icon and the header text over the shifted header icon. Returns null
	 * when the point is over no icon or the controller is disabled.
	 */
	public String getToolTipText(Point p, Rectangle viewRect) {
		String result = null;
        if(isErrorCellInAllocation(p, viewRect)) {
            result = translator.getString(1401);
        } else if(isDataCellInAllocation(p, viewRect)) {
			result = translator.getString(1);
		} else if(isHeaderCellInAllocation(p, viewRect)) {
			result = translator.getString(2);
		}
		return result;
	}

    /**
     * Uses the same checks as the tooltip, returning the default cursor over any icon and null
     * otherwise.
     */
    public Cursor getCursorFor(MouseEvent e, int dot, Point p, Rectangle viewRect) {
        if(isErrorCellInAllocation(p, viewRect)) {
            return Cursor.getDefaultCursor();
        } else if(isDataCellInAllocation(p, viewRect)) {
			return Cursor.getDefaultCursor();
		} else if(isHeaderCellInAllocation(p, viewRect)) {
			return Cursor.getDefaultCursor();
		} else {
			return null;
		}
	}

	Rectangle getIconLocation(Rectangle allocation, ImageIcon icon) {
		return new Rectangle(getIconLocation(icon, allocation), allocation.y, icon.getIconWidth(), icon.getIconHeight());
	}

	/**
	 * These setters change the flags without reading an element, and the next paint or hit test
	 * uses them as given.
	 */
	void setCurrentlyDataCell(boolean b) {
		_isCurrentlyDataCell = b;
	}

	void setCurrentlyHeaderCell(boolean b) {
		_isCurrentlyHeaderCell = b;
	}
}
