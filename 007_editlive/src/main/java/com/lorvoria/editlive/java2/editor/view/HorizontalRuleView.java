/*
 * Draws an HTML horizontal rule from style values that readStyle caches. readStyle runs in the
 * constructor and again from changedUpdate when a change covers the whole element. It fills the
 * alignment, size, noshade, width, colour and margin fields from the stylesheet's view attributes
 * and the element's attributes. paint, getPreferredSpan and getAttributes read only those cached
 * fields. Across the row the rule forces a break and stretches. Its height stays at the rule size
 * plus 3 pixels above and below plus the vertical margins.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.editlive.java2.editor.lengthparser.LengthValue;

public class HorizontalRuleView extends View
{
    private float marginTop;
    private float marginBottom;
    private float marginLeft;
    private float marginRight;

    private int alignment = StyleConstants.ALIGN_LEFT;
    private String noShade = null;
    private int size = 0;
    private LengthValue widthValue;

    private Color color;

    /**
     * Cached by readStyle and returned by getAttributes. It is null when the stylesheet gives no
     * view attributes.
     */
    private AttributeSet viewAttributes;

    public HorizontalRuleView(Element elem)
    {
        super(elem);
        readStyle();
    }

    protected void readStyle()
	{
		StyleSheet sheet = ((HTMLDocument)getDocument()).getStyleSheet();
		AttributeSet attr = getElement().getAttributes();
        viewAttributes = sheet.getViewAttributes(this);

		// Size, noshade and width are reset first so that a reread drops values whose attributes
		// were removed.
		alignment = StyleConstants.ALIGN_CENTER;
		size = 0;
		noShade = null;
        widthValue = null;
        if( viewAttributes != null )
        {
            // Either the HTML align attribute or CSS text-align counts. With neither, the rule is
            // centred.
            if( viewAttributes.getAttribute(HTML.Attribute.ALIGN) != null ||
                viewAttributes.getAttribute(CSS.Attribute.TEXT_ALIGN) != null )
            {
                alignment = StyleConstants.getAlignment(viewAttributes);
            }
            else
                alignment = StyleConstants.ALIGN_CENTER;

            // noshade comes from the element's own attributes, not the view attributes. paint only
            // checks whether it is present.
            noShade = (String)attr.getAttribute(HTML.Attribute.NOSHADE);

            // Only a size attribute given as a string is parsed
            Object obj = attr.getAttribute(HTML.Attribute.SIZE);
		    // A non-numeric size string is ignored and leaves size at 0.
		    if( obj != null && obj instanceof String )
		    {
                try
                {
                    size = Integer.parseInt((String)obj);
                }
                catch( NumberFormatException e )
                {
                    size = 0;
                }
		    }

            // Read the width from the css attributes
            Object wObj = viewAttributes.getAttribute(CSS.Attribute.WIDTH);

            // A colour from either the HTML or the CSS attribute makes paint fill the rule solidly
            // in that colour.
            if( viewAttributes.getAttribute(HTML.Attribute.COLOR) != null ||
                viewAttributes.getAttribute(CSS.Attribute.COLOR) != null )
            {
                color = StyleConstants.getForeground(viewAttributes);
            }
            else
                color = null;

            if( wObj != null )
            {
                widthValue = LengthValue.parse(wObj);
            }

            this.marginTop = readMargin(CSS.Attribute.MARGIN_TOP, viewAttributes);
            this.marginBottom = readMargin(CSS.Attribute.MARGIN_BOTTOM, viewAttributes);
            this.marginLeft = readMargin(CSS.Attribute.MARGIN_LEFT, viewAttributes);
            this.marginRight = readMargin(CSS.Attribute.MARGIN_RIGHT, viewAttributes);
        }
        else
        {
            this.marginTop = this.marginLeft = this.marginBottom = this.marginRight = 0f;
        }

		// Clamps the thickness to at least 2: a missing or unparsable size gives 0 and becomes 2,
		// while "5" stays 5.
		size = Math.max(2, size);
	}

    private float readMargin(CSS.Attribute cssAttr, AttributeSet attrSet)
    {
        Object obj = attrSet.getAttribute(cssAttr);
        LengthValue value = LengthValue.parse(obj);

        return value != null ? value.getValue() : 0f;
    }


	public void paint(Graphics g, Shape allocation)
    {
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();

		int x = 0;
		// Leaves 3 pixels above the rule plus the top margin, which matches the 3 + 3 in
		// getPreferredSpan.
		int y = (alloc.y + 3) + (int)marginTop;
		int w = alloc.width - (int)(marginLeft + marginRight);
		// A set width is resolved against the width left after the side margins. Without one, the
		// rule fills that width.
		if( widthValue != null )
		    w = (int)widthValue.resolve(w);

		int h = alloc.height -  (6 + (int)marginTop + (int)marginBottom);

		if( size > 0 )
			h = size;

		// Left and any other value start at the left margin, and right ends at the right margin.
		// Centre ignores the margins: with alloc.x 0, width 200 and w 100, x is 100 - 50 = 50.
		switch (alignment)
		{
		default:
			x = alloc.x + (int)marginLeft;
			break;
		case StyleConstants.ALIGN_RIGHT:
			x = (alloc.x + alloc.width) - w - (int)marginRight;
			break;
		case StyleConstants.ALIGN_CENTER:
			x = (alloc.x + alloc.width / 2) - w / 2;
			break;
		}

		// Filled solid when noshade is set or a colour is set. Otherwise it gets a bevel: light
		// bottom and right edges, dark top and left edges.
		if( noShade != null || color != null )
		{
		    if( color != null )
                g.setColor(color);
            else
                g.setColor(Color.black);

			g.fillRect(x, y, w, h);
		}
		else
		{
			Color brighter, darker;
			Component c = getContainer();
			Color bg = c.getBackground();
			// The top and left edges are always dark gray. The bottom and right edges are white on
			// a coloured background and light gray on white or no background.
			if (bg != null && !bg.equals(Color.white))
			{
				darker = Color.darkGray;
				brighter = Color.white;
			}
			else
			{
				darker = Color.darkGray;
				brighter = Color.lightGray;
			}
			g.setColor(brighter);
			// Lines end at w - 1 and h - 1 so the bevel stays inside the same w by h box that the
			// solid fill covers.
			g.drawLine(x + w -1, y, x + w -1, y + h - 1);
			g.drawLine(x, y + h - 1, x + w -1, y + h - 1);

			g.setColor(darker);
			g.drawLine(x, y, x + w - 1, y);
			g.drawLine(x, y, x, y + h - 1);
		}
	}

	public float getPreferredSpan(int axis)
    {
        switch (axis)
        {
        case View.X_AXIS:
            // Only a nominal 1 on X. The resize weight of 1 on X lets the layout widen the rule,
            // while a weight of 0 on Y keeps its height fixed.
            return 1.0f;
        case View.Y_AXIS:
            if (size > 0)
            return size + 3 + 3 + marginTop + marginBottom;

            if (noShade != null)
                return 8f + marginTop + marginBottom;

            return 6f + marginTop + marginBottom;
        default:
            throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    public int getResizeWeight(int axis) {
        switch (axis) {
            case View.X_AXIS:
                return 1;
            case View.Y_AXIS:
                return 0;
            default:
                return 0;
        }
    }

    public int getBreakWeight(int axis, float pos, float len)
    {
        // A forced break weight on X tells the enclosing row layout that a break is required at
        // this view.
        if (axis == View.X_AXIS)
            return View.ForcedBreakWeight;

        return View.BadBreakWeight;
    }


    public View breakView(int axis, int offset, float pos, float len)
    {
        return null;
    }

    public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException
    {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        // Offsets from start through end map to a zero-width rectangle. The end offset sits at the
        // right edge and the others at the left edge, and any position outside the range returns
        // null.
        if ((pos >= p0) && (pos <= p1))
        {
            Rectangle r = allocation.getBounds();
            if ((pos == p1) || (pos == p1))
                r.x += r.width;
            r.width = 0;
            return r;
        }
        return null;
    }

    public int viewToModel(float x, float y, Shape allocation,
                           Position.Bias[] bias)
    {
        Rectangle alloc = (Rectangle)allocation;
        // Points left of the middle map to the start offset with forward bias, and the rest to the
        // end offset with backward bias. With x 0 and width 200, an x of 99 gives the start. bias
        // must have at least one slot.
        if (x < alloc.x + (alloc.width / 2))
        {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }

    public AttributeSet getAttributes() {
        return viewAttributes;
    }

    /**
     * Rereads the style when a change covers this whole view.
     */
    public void changedUpdate(DocumentEvent ev, Shape shape, final ViewFactory f)
    {
        super.changedUpdate(ev, shape, f);
        int offset0 = ev.getOffset();
        int offset1 = offset0 + ev.getLength();
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        // For a view over 10 to 11, an event at offset 10 with length 1 gives 10 <= 10 and 11 >=
        // 11, so the style is reread. A change covering only part of the range keeps the cached
        // values.
        if (offset0 <= p0 && offset1 >= p1) {
            // The change covers this whole view, so we need to reread
            // the html attributes.
            readStyle();
        }
    }

}
