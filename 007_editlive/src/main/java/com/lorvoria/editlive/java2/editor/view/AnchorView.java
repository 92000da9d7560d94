package com.lorvoria.editlive.java2.editor.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.InlineView;

/**
 * Class which knows how to render anchors. 
 *
 */
public class AnchorView extends InlineView 
{
    /**
     * Color used when rendering this anchor. When null the value is
     * fetched from the superclass.
     */
    private Color foreground = null;

    /** 
     * Element which this view represents.
     */
    private Element element;
    
    /** 
     * True if this View represents a named anchor without a link.
     */
    private boolean anchor = false;
    
    /**
     * A supporting border painter which knows how to apply CSS styles and 
     * render borders and shapes.
     */
    private BorderPainter painter;
    
    /**
	 * Creates an AnchorView to decorate the passed element.
	 *
	 * @param element element which this view represents.  
	 */
    public AnchorView(Element element) {
		super(element);
		this.element = element;

        painter = new BorderPainter(this.element, this);
	}

	/**
	 * Returns the color of this view.
	 *
	 * @return Color of this view.
	 */
	public Color getForeground() {
		return foreground != null ?foreground : super.getForeground();
	}

    /**
	 * Called whenever the attributes are updated.  
	 */
    protected void setPropertiesFromAttributes() {
    	// Cleared before the superclass runs so getForeground falls back to the inherited colour
    	// unless it is set again.
    	foreground = null;
        super.setPropertiesFromAttributes();
        // painter is assigned only after super(element) returns, so it can be null if this runs
        // during construction.
        if (painter != null)
        	painter.parseAttributes();

		AttributeSet atts = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
		// Only a named anchor with no HREF is underlined.
		anchor = atts != null && atts.getAttribute(HTML.Attribute.HREF) == null &&
				atts.getAttribute(HTML.Attribute.NAME) != null;
    }

	/**
	 * Paints the view, underlining named anchors.
	 *
	 * @param g graphics to paint with.
	 * @param a the location to paint at 
	 */
	public void paint(Graphics g, Shape a) {
        Rectangle alloc = (a instanceof Rectangle) ?(Rectangle)a : a.getBounds();
        super.paint(g, alloc);

		// draw underline
		if(anchor) {
			int p0 = getStartOffset();
			int p1 = getEndOffset();

			// Skip trailing whitespace at the end of the line
			View parent = getParent();
			// Trailing whitespace is trimmed only when this view ends its parent. For "top  " it
			// trims two characters, so the underline stops after "top".
			if(parent != null && parent.getEndOffset() == p1) {
				Segment s = getText(p0, p1);
				while(s.count > 0 && Character.isWhitespace(s.array[s.offset + s.count - 1])) {
					p1--;
					s.count--;
				}
			}

			int x = alloc.x;
			int viewStart = getStartOffset(); // start of view
			if(viewStart != p0) { // if the view begins before the underlined text
				x += (int)getGlyphPainter().getSpan(this, viewStart, p0, getTabExpander(), x);
			}

			// end of the underline
			int x1 = x + (int)getGlyphPainter().getSpan(this, p0, p1, getTabExpander(), x);
			// The underline is placed one pixel below the baseline, which is the allocation's
			// bottom minus the font descent.
			int y = alloc.y + alloc.height - (int)getGlyphPainter().getDescent(this) + 1;

			Graphics2D g2 = (Graphics2D)g;
			Stroke oldStroke = g2.getStroke();

			// A dash pattern of 3 pixels drawn and 3 pixels skipped.
			float[] f = { 3.0f, 3.0f };
			g2.setColor(Color.blue);
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, f, 0));
			g2.drawLine(x, y, x1, y);	

			g2.setStroke(oldStroke);
		}

		// The border is painted last, over both the text and the underline.
		painter.paint(g, alloc);
	}
}
