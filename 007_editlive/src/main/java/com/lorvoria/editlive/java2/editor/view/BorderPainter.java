/*
 * Reads the CSS border properties that a Swing HTML style sheet resolves for one text view, and
 * paints them as lines around the view's allocation. The constructor runs parseAttributes. It
 * clears the fields, then reads the border shorthands and after them the single-property values
 * into per-side and border-wide width, style and color fields, where -1 or null means unset.
 * setMargin adds the stored margin to the style sheet box painter's insets to give borderInsets,
 * which getBorderInsets and paint both use. At paint time each side falls back to the border-wide
 * value and then to a default through the resolve methods, and paintBorderSide draws one side per
 * call for each of the style codes 0 to 9.
 */
package com.lorvoria.editlive.java2.editor.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import com.lorvoria.editlive.java2.editor.css.CssBorderAttributes;

/**
 * Implements SwingConstants so that TOP, LEFT, BOTTOM and RIGHT can be used unqualified, both as
 * box painter inset sides and as the orientation passed to paintBorderSide.
 */
public class BorderPainter implements SwingConstants
{
    /**
     * Used only to record, at debug level, exceptions raised while one border attribute is parsed;
     * the failing attribute is skipped and parsing goes on.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.views.BorderPainter");

    /**
     * The element's document supplies the style sheet whose box painter gives the padding insets
     * in setMargin.
     */
    protected Element element;
    /**
     * The view's document must be an HTMLDocument: its style sheet supplies the view attributes
     * and converts color strings.
     */
    protected View view;
    /**
     * Border-wide width, color and style from the border shorthand and the border-width,
     * border-color and border-style properties. A side falls back to these when its own value is
     * unset.
     */
    protected int borderWidth = -1;
    protected Color borderColor = null;
    protected int borderStyle = -1;
    /**
     * Per-side values; -1 for an int or null for a Color means the side has no value of its own.
     */
    protected Color bottomColor = null;
    protected Color leftColor = null;
    protected Color rightColor = null;
    protected Color topColor = null;
    protected int bottomStyle = -1;
    protected int leftStyle = -1;
    protected int rightStyle = -1;
    protected int topStyle = -1;
    protected int bottomWidth = -1;
    protected int leftWidth = -1;
    protected int rightWidth = -1;
    protected int topWidth = -1;
    /**
     * Margin plus box painter insets on each side, without the border width. It is rebuilt by
     * setMargin and used by paint to place the border lines.
     */
    private Insets borderInsets = new Insets(0, 0, 0, 0);
    /**
     * Kept across calls to parseAttributes, which reapplies it through setMargin after reset has
     * cleared borderInsets.
     */
    private Insets margin = new Insets(0, 0, 0, 0);
    /**
     * Attributes resolved for the view by the style sheet. They must be set before setMargin runs,
     * because the box painter is built from them.
     */
    private AttributeSet viewAttributes;
    /**
     * Scratch results of the last parseShorthand call. Each call resets them, so a value left over
     * from an earlier shorthand never leaks into the next side.
     */
    private int shorthandWidth = -1;
    private int shorthandStyle = -1;
    private Color shorthandColor = null;

    /**
     * Parses at once, so the insets and border values are ready before the first paint or layout
     * query.
     */
    public BorderPainter(Element element, View view)
    {
        this.element = element;
        this.view = view;
        parseAttributes();
    }

    /**
     * Clears the parsed border values and zeroes borderInsets; margin and the shorthand scratch
     * fields are left alone.
     */
    protected void reset()
    {
        borderStyle = -1;
        borderWidth = -1;
        borderColor = null;
        leftStyle = -1;
        leftWidth = -1;
        leftColor = null;
        rightStyle = -1;
        rightWidth = -1;
        rightColor = null;
        topStyle = -1;
        topWidth = -1;
        topColor = null;
        bottomStyle = -1;
        bottomWidth = -1;
        bottomColor = null;
        borderInsets = new Insets(0, 0, 0, 0);
        return;
    }

    /**
     * Values are applied in a fixed order: the border shorthand, the four side shorthands, the
     * four side widths, then border width and border style and border color, then the four side
     * styles and the four side colors. A later value that parses replaces an earlier one in the
     * same field. Each attribute has its own try block, so one bad value does not stop the rest.
     */
    public void parseAttributes()
    {
        reset();
        // Re-read on each call so that style changes made since construction are picked up.
        viewAttributes = ((HTMLDocument)view.getDocument()).
            getStyleSheet().getViewAttributes(view);

        try
        {
            // Unless a part of the shorthand parsed, the border-wide field keeps its current
            // value. For example, "solid red" sets borderStyle and borderColor but leaves
            // borderWidth at -1.
            parseShorthand((String)viewAttributes.
                getAttribute(CSS.Attribute.BORDER));
            if(shorthandStyle != -1)
                borderStyle = shorthandStyle;
            if(shorthandWidth != -1)
                borderWidth = shorthandWidth;
            if(shorthandColor != null)
                borderColor = shorthandColor;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border " +
                "attribute.", e);
        }
        try
        {
            // The side shorthands fill only the fields of their own side. The border-wide values
            // stay as a fallback for whatever a side shorthand leaves out.
            parseShorthand((String)viewAttributes.
                getAttribute(CSS.Attribute.BORDER_BOTTOM));
            if(shorthandStyle != -1)
                bottomStyle = shorthandStyle;
            if(shorthandWidth != -1)
                bottomWidth = shorthandWidth;
            if(shorthandColor != null)
                bottomColor = shorthandColor;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border-bottom " +
                "attribute.", e);
        }
        try
        {
            parseShorthand((String)viewAttributes.
                getAttribute(CSS.Attribute.BORDER_LEFT));
            if(shorthandStyle != -1)
                leftStyle = shorthandStyle;
            if(shorthandWidth != -1)
                leftWidth = shorthandWidth;
            if(shorthandColor != null)
                leftColor = shorthandColor;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border-left " +
                "attribute.", e);
        }
        try
        {
            parseShorthand((String)viewAttributes.
                getAttribute(CSS.Attribute.BORDER_RIGHT));
            if(shorthandStyle != -1)
                rightStyle = shorthandStyle;
            if(shorthandWidth != -1)
                rightWidth = shorthandWidth;
            if(shorthandColor != null)
                rightColor = shorthandColor;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border-right " +
                "attribute.", e);
        }
        try
        {
            parseShorthand((String)viewAttributes.
                getAttribute(CSS.Attribute.BORDER_TOP));
            if(shorthandStyle != -1)
                topStyle = shorthandStyle;
            if(shorthandWidth != -1)
                topWidth = shorthandWidth;
            if(shorthandColor != null)
                topColor = shorthandColor;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border-top " +
                "attribute.", e);
        }
        // String.valueOf turns a missing attribute into the text "null". parseWidth cannot read
        // that as a number and gives -1, so the side width keeps whatever its shorthand set.
        try
        {
            int val = parseWidth(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_LEFT_WIDTH)));
            if(val != -1)
                leftWidth = val;
        }
        catch(Exception e)
        {
            log.debug("An exception cocurred while parsing the left width " +
                "attribute.", e);
        }
        try
        {
            int val = parseWidth(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_RIGHT_WIDTH)));
            if(val != -1)
                rightWidth = val;
        }
        catch(Exception e)
        {
            log.debug("An exception cocurred while parsing the right width " +
                "attribute.", e);
        }
        try
        {
            int val = parseWidth(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_TOP_WIDTH)));
            if(val != -1)
                topWidth = val;
        }
        catch(Exception e)
        {
            log.debug("An exception cocurred while parsing the top width " +
                "attribute.", e);
        }
        try
        {
            int val = parseWidth(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_BOTTOM_WIDTH)));
            if(val != -1)
                bottomWidth = val;
        }
        catch(Exception e)
        {
            log.debug("An exception cocurred while parsing the bottom width " +
                "attribute.", e);
        }
        try
        {
            // This border-wide width is only a fallback: a side width set above still wins when
            // the widths are resolved.
            int val = parseWidth(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_WIDTH)));
            if(val != -1)
                borderWidth = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border width " +
                "attribute.", e);
        }
        try
        {
            int val = parseStyle(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_STYLE)));
            if(val != -1)
                borderStyle = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border style " +
                "attribute.", e);
        }
        try
        {
            Color val = parseColor(String.valueOf(viewAttributes.getAttribute
                (CSS.Attribute.BORDER_COLOR)));
            if(val != null)
                borderColor = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border color " +
                "attribute.", e);
        }
        try
        {
            // The four side styles and colors are read last, so they override the style and color
            // parts of the matching side shorthand.
            int val = parseStyle(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderLeftStyle)));
            if(val != -1)
                leftStyle = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border left " +
                "style attribute.", e);
        }
        try
        {
            int val = parseStyle(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderRightStyle)));
            if(val != -1)
                rightStyle = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border right " +
                "style attribute.", e);
        }
        try
        {
            int val = parseStyle(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderTopStyle)));
            if(val != -1)
                topStyle = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border top " +
                "style attribute.", e);
        }
        try
        {
            int val = parseStyle(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderBottomStyle)));
            if(val != -1)
                bottomStyle = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border bottom " +
                "style attribute.", e);
        }
        try
        {
            Color val = parseColor(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderLeftColor)));
            if(val != null)
                leftColor = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border left " +
                "color attribute.", e);
        }
        try
        {
            Color val = parseColor(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderRightColor)));
            if(val != null)
                rightColor = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border right " +
                "color attribute.", e);
        }
        try
        {
            Color val = parseColor(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderTopColor)));
            if(val != null)
                topColor = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border top " +
                "color attribute.", e);
        }
        try
        {
            Color val = parseColor(String.valueOf(viewAttributes.getAttribute
                (CssBorderAttributes.borderBottomColor)));
            if(val != null)
                bottomColor = val;
        }
        catch(Exception e)
        {
            log.debug("An exception occurred while parsing the border bottom " +
                "color attribute.", e);
        }

        // reset replaced borderInsets with zeros, so the insets are rebuilt here from the stored
        // margin and the freshly read attributes.
        setMargin(margin);
    }

    /**
     * Each side is the resolved border width plus borderInsets plus a fixed 2. For example, if
     * topWidth is unset, borderWidth is 3, margin.top is 0 and the box painter's top inset is 5,
     * then top = 3 + 5 + 2 = 10.
     */
    public Insets getBorderInsets()
    {
        int top = resolveWidth(topWidth) + borderInsets.top;
        int left = resolveWidth(leftWidth) + borderInsets.left;
        int bottom = resolveWidth(bottomWidth) + borderInsets.bottom;
        int right = resolveWidth(rightWidth) + borderInsets.right;

        // A fixed extra 2 pixels per side, beyond the border width and insets. paint does not use
        // it when it places the lines.
        top += 2;
        left += 2;
        bottom += 2;
        right += 2;

        return new Insets(top, left, bottom, right);
    }

    /**
     * Must be called only after viewAttributes is set, as parseAttributes does. The box painter's
     * float insets are truncated toward zero by the int cast.
     */
    public void setMargin(Insets margin)
    {
        StyleSheet.BoxPainter boxPainter = ((HTMLDocument)element.getDocument()).
            getStyleSheet().getBoxPainter(viewAttributes);

        this.margin = margin;
        borderInsets.top = margin.top + (int)boxPainter.getInset(TOP, view);
        borderInsets.left = margin.left + (int)boxPainter.getInset(LEFT, view);
        borderInsets.bottom = margin.bottom + (int)boxPainter.getInset(BOTTOM,
            view);
        borderInsets.right = margin.right + (int)boxPainter.getInset(RIGHT,
            view);
    }

    public void paint(Graphics g, Shape allocation)
    {
        // Uses the allocation as it is when it is already a Rectangle, and its bounding box
        // otherwise.
        Rectangle a = (allocation instanceof Rectangle) ?
            (Rectangle)allocation : allocation.getBounds();
        // Moves the border lines inward by borderInsets. For example, an allocation of
        // (0,0,100,50) with insets of 5 on every side gives a drawing rectangle of (5,5,90,40).
        Rectangle drawRect = new Rectangle(a.x + borderInsets.left,
            a.y + borderInsets.top, a.width - (borderInsets.left +
            borderInsets.right), a.height - (borderInsets.top +
            borderInsets.bottom));

        // Sides are painted in the order top, left, bottom, right. Each line runs corner to corner
        // along one edge of the drawing rectangle; with the example above, the top line goes from
        // (5,5) to (95,5).
        paintBorderSide(g, resolveWidth(topWidth), resolveStyle(topStyle),
            resolveColor(topColor), drawRect.x, drawRect.y,drawRect.width +
            drawRect.x, drawRect.y, TOP);
        paintBorderSide(g, resolveWidth(leftWidth), resolveStyle(leftStyle),
            resolveColor(leftColor), drawRect.x, drawRect.y, drawRect.x,
            drawRect.y + drawRect.height, LEFT);
        paintBorderSide(g, resolveWidth(bottomWidth),
            resolveStyle(bottomStyle), resolveColor(bottomColor), drawRect.x,
            drawRect.y + drawRect.height, drawRect.x + drawRect.width,
            drawRect.y + drawRect.height, BOTTOM);
        paintBorderSide(g, resolveWidth(rightWidth), resolveStyle(rightStyle),
            resolveColor(rightColor), drawRect.x + drawRect.width, drawRect.y,
            drawRect.x + drawRect.width, drawRect.y + drawRect.height, RIGHT);
    }

    protected void paintBorderSide(Graphics g, int width, int style,
        Color color, int x1, int y1, int x2, int y2, int orientation)
    {
        //Graphics2D allows us to paint various kinds of strokes however support
        //for certain border types is not present so need to compensate.
        Graphics2D g2d = (Graphics2D)g;
        // Saved so that the caller's stroke is put back after the dashed, dotted or solid cases
        // replace it. The drawing color is restored only by the outset and inset cases.
        Stroke oldStroke = g2d.getStroke();

        // A resolved width of 0, the default when no width is set anywhere, paints nothing for any
        // style.
        if(width > 0)
        {
            g2d.setColor(color);
            // The codes are those returned by parseStyle. Codes 0 and 6 draw nothing, and any
            // other value falls through the switch without drawing.
            switch(style)
            {
                case 0 : //none
                    break;
                case 1 : //dashed
                    // The dash and the gap are each three times the width; a width of 2 gives
                    // 6-pixel dashes with 6-pixel gaps.
                    float[] f = {width * 3, width * 3};
                    g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 0.0f, f, 0.0f));
                    g2d.drawLine(x1, y1, x2, y2);
                    break;
                case 2 : //outset
                    Color oldColor = g.getColor();

                    // After the translation, width2 and height are the extent of the side line.
                    // One of them is 0: height for the top and bottom sides, width2 for the left
                    // and right sides.
                    int x = x1;
                    int y = y1;
                    int width2 = x2 - x1;
                    int height = y2 - y1;
                    g.translate(x, y);

                    // Two 1-pixel lines are drawn whatever the width: brighter on the top and
                    // left, darker on the bottom and right. With an extent of 0, the bottom and
                    // right lines land 1 and 2 pixels inside the line, at offsets -1 and -2.
                    switch(orientation)
                    {
                        case TOP:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, 0, width2 - 2, 0);
                            g.drawLine(2, 1, width2 - 3, 1);
                            break;
                        case LEFT:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(0, 0, 0, height - 2);
                            g.setColor(color.brighter());
                            g.drawLine(1, 1, 1, height - 3);
                            break;
                        case BOTTOM:
                            g.setColor(color.darker().darker());
                            g.drawLine(0, height - 1, width2 - 1, height - 1);
                            g.setColor(color.darker());
                            g.drawLine(1, height - 2, width2 - 2, height - 2);
                            break;
                        case RIGHT:
                            g.setColor(color.darker().darker());
                            g.drawLine(width2 - 1, 0, width2 - 1, height - 2);
                            g.setColor(color.darker());
                            g.drawLine(width2 - 2, 1, width2 - 2, height - 3);
                            break;
                    }

                    // The translation is undone and the color restored, so that later sides and
                    // the ridge case's second call draw in the caller's coordinates.
                    g.translate(-x, -y);
                    g.setColor(oldColor);
                    break;
                case 3 : //dotted
                    // Dots as long as the width, with gaps one pixel longer; a width of 2 gives
                    // 2-pixel dots and 3-pixel gaps.
                    float[] f2 = {width, width + 1};
                    g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 0.0f, f2, 0.0f));
                    g2d.drawLine(x1, y1, x2, y2);
                    break;
                case 4 : //double
                    //draw the outside lines
                    g2d.drawLine(x1, y1, x2, y2);

                    //compensate the other side
                    switch(orientation)
                    {
                        // The second line is moved 2 or 3 pixels toward the inside of the box and
                        // shortened at both ends, so that it does not cross the inner line of the
                        // next side. No stroke is set, so both lines use the stroke already on the
                        // graphics.
                        case TOP:
                            y1 += 2;
                            y2 += 2;
                            x1 += 3;
                            x2 -= 3;
                            break;
                        case LEFT:
                            x1 += 3;
                            x2 += 3;
                            y1 += 2;
                            y2 -= 2;
                            break;
                        case BOTTOM:
                            y1 -= 2;
                            y2 -= 2;
                            x1 += 3;
                            x2 -= 3;
                            break;
                        case RIGHT:
                            x1 -= 3;
                            x2 -= 3;
                            y1 += 2;
                            y2 -= 2;
                            break;
                    }

                    g2d.drawLine(x1, y1, x2, y2);
                    break;
                case 5 : //groove
                    // Two 1-pixel lines, darker then brighter and one pixel apart. The lines for
                    // the bottom and right sides lie 1 and 2 pixels inside the edge.
                    switch(orientation)
                    {
                        case TOP:
                            g.setColor(color.darker());
                            g.drawLine(x1, y1, x2 - 2, y1);
                            g.setColor(color.brighter());
                            g.drawLine(x1 + 1, y1 + 1, x2 - 3, y1 + 1);
                            break;
                        case LEFT:
                            g.setColor(color.darker());
                            g.drawLine(x1, y1, x1, y2 - 2);
                            g.setColor(color.brighter());
                            g.drawLine(x1 + 1, y2 - 3, x1 + 1, y1 + 1);
                            break;
                        case BOTTOM:
                            g.setColor(color.darker());
                            g.drawLine(x1, y1 - 2, x2 - 2, y2 - 2);
                            g.setColor(color.brighter());
                            g.drawLine(x1, y2 - 1, x2 - 1, y2 - 1);
                            break;
                        case RIGHT:
                            g.setColor(color.darker());
                            g.drawLine(x2 - 2, y1, x2 - 2, y2 - 2);
                            g.setColor(color.brighter());
                            g.drawLine(x2 - 1, y2 - 1, x2 - 1, y1);
                            break;
                    }
                    break;
                case 6 : //hidden
                    break;
                case 7 : //inset
                    Color oldColor2 = g.getColor();

                    // Reuses the variables declared in the outset case; the coordinates are
                    // relative to (x1, y1), as in that case.
                    x = x1;
                    y = y1;
                    width2 = x2 - x1;
                    height = y2 - y1;
                    g.translate(x, y);

                    // The shading mirrors outset: darker on the top and left, brighter on the
                    // bottom and right.
                    switch(orientation)
                    {
                        case TOP:
                            g.setColor(color.darker());
                            g.drawLine(1, 0, width2 - 1, 0);
                            g.setColor(color.darker().darker());
                            g.drawLine(2, 1, width2 - 2, 1);
                            break;
                        case LEFT:
                            g.setColor(color.darker());
                            g.drawLine(0, 0, 0, height - 1);
                            g.setColor(color.darker().darker());
                            g.drawLine(1, 1, 1, height - 2);
                            break;
                        case BOTTOM:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, height - 1, width2 - 1, height - 1);
                            g.setColor(color.brighter());
                            g.drawLine(2, height - 2, width2 - 2, height - 2);
                            break;
                        case RIGHT:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(width2 - 1, 1, width2 - 1, height - 2);
                            g.setColor(color.brighter());
                            g.drawLine(width2 - 2, 2, width2 - 2, height - 3);
                            break;
                    }

                    g.translate(-x, -y);
                    g.setColor(oldColor2);
                    break;
                case 8 : //ridge
                    // an inset line with an outset line drawn further inside
                    paintBorderSide(g, width, 7, color, x1, y1, x2, y2, orientation);
                    // The outset pass is moved 4 pixels inward and shortened by 4 at each end. For
                    // example, a top line from (5,5) to (95,5) gets its outset part from (9,9) to
                    // (91,9).
                    int bumpHeight = 2 * 2;

                    switch(orientation)
                    {
                        case TOP:
                            x1 += bumpHeight;
                            x2 -= bumpHeight;
                            y1 += bumpHeight;
                            y2 += bumpHeight;
                            break;
                        case LEFT:
                            x1 += bumpHeight;
                            x2 += bumpHeight;
                            y1 += bumpHeight;
                            y2 -= bumpHeight;
                            break;
                        case BOTTOM:
                            x1 += bumpHeight;
                            x2 -= bumpHeight;
                            y1 -= bumpHeight;
                            y2 -= bumpHeight;
                            break;
                        case RIGHT:
                            x1 -= bumpHeight;
                            x2 -= bumpHeight;
                            y1 += bumpHeight;
                            y2 -= bumpHeight;
                            break;
                    }
                    paintBorderSide(g, width, 2, color, x1, y1, x2, y2, orientation);
                    break;
                case 9 : //solid
                    // A plain stroke of the full width, centered on the line, so half of it falls
                    // outside the drawing rectangle.
                    g2d.setStroke(new BasicStroke(width));
                    g2d.drawLine(x1, y1, x2, y2);
                    break;
            }
        }

        g2d.setStroke(oldStroke);
    }

    /**
     * Side value first, then the border-wide value, then 0 for none. For example, leftStyle -1
     * with borderStyle 9 resolves to 9, which is solid.
     */
    protected int resolveStyle(int style)
    {
        if(style != -1)
            return style;
        else if(borderStyle != -1)
            return borderStyle;
        else
            return 0; //none
    }

    /**
     * Side width first, then the border-wide width, then 0; at 0 paintBorderSide draws nothing for
     * that side.
     */
    protected int resolveWidth(int width)
    {
        if(width != -1)
            return width;
        else if(borderWidth != -1)
            return borderWidth;
        else
            return 0;
    }

    /**
     * Side color first, then the border-wide color, then black, so a side that has a width and a
     * style is never left without a color.
     */
    protected Color resolveColor(Color c)
    {
        if(c != null)
            return c;
        else if(borderColor != null)
            return borderColor;
        else
            return Color.black;
    }

    /** Returns the style code for a CSS border style keyword, or -1 if unknown. */
    protected int parseStyle(String str)
    {
        // Keywords are matched ignoring case. Callers pass String.valueOf of a possibly missing
        // attribute, and the resulting text "null" matches no keyword, so it also gives -1.
        if(str == null)
            return -1;
        else if(str.equalsIgnoreCase("dashed"))
            return 1;
        else if(str.equalsIgnoreCase("dotted"))
            return 3;
        else if(str.equalsIgnoreCase("double"))
            return 4;
        else if(str.equalsIgnoreCase("groove"))
            return 5;
        else if(str.equalsIgnoreCase("hidden"))
            return 6;
        else if(str.equalsIgnoreCase("inset"))
            return 7;
        else if(str.equalsIgnoreCase("none"))
            return 0;
        else if(str.equalsIgnoreCase("outset"))
            return 2;
        else if(str.equalsIgnoreCase("ridge"))
            return 8;
        else if(str.equalsIgnoreCase("solid"))
            return 9;
        else
            return -1;
    }

    /**
     * Leaves the conversion to the document's style sheet. A null result tells the callers and
     * parseShorthand to keep the color unset.
     */
    protected Color parseColor(String str)
    {
        if(str == null)
            return null;
        else
            return ((HTMLDocument)view.getDocument()).getStyleSheet().
                stringToColor(str);
    }

    /**
     * Takes off a two-letter unit and reads the rest as a whole number of pixels, with no unit
     * conversion. "3px" gives 3, "2pt" gives 2, and "1.5em" becomes "1.5", which is not an int and
     * gives -1. The length check binds only to "px": "px" alone is kept and fails to parse, while
     * "em" alone becomes empty and fails too.
     */
    protected int parseWidth(String str)
    {
        if(str == null)
            return -1;
        else if((str.length() > 2 && str.endsWith("px")) || str.endsWith("em") ||
            str.endsWith("ex") || str.endsWith("in") || str.endsWith("cm") ||
            str.endsWith("mm") ||  str.endsWith("pi") ||  str.endsWith("pt"))
            str = str.substring(0, str.length() - 2);

        int parsedWidth = -1;

        try
        {
            parsedWidth = Integer.parseInt(str);
        }
        catch(NumberFormatException nfe)
        {
            // not a whole number; -1 is returned
        }

        return parsedWidth;
    }

    /**
     * Lists the raw parsed fields, with -1 or null for unset values, and not the resolved values
     * or the insets.
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append("BorderStyle: ");
        b.append(borderStyle);
        b.append("  BorderWidth: ");
        b.append(borderWidth);
        b.append(" BorderColor: ");
        b.append(borderColor);
        b.append(" LeftStyle: ");
        b.append(leftStyle);
        b.append(" LeftWidth: ");
        b.append(leftWidth);
        b.append(" LeftColor: ");
        b.append(leftColor);
        b.append(" RightStyle: ");
        b.append(rightStyle);
        b.append(" RightWidth: ");
        b.append(rightWidth);
        b.append(" RightColor: ");
        b.append(rightColor);
        b.append(" TopStyle: ");
        b.append(topStyle);
        b.append(" TopWidth: ");
        b.append(topWidth);
        b.append(" TopColor: ");
        b.append(topColor);
        b.append(" BottomStyle: ");
        b.append(bottomStyle);
        b.append(" BottomWidth: ");
        b.append(bottomWidth);
        b.append(" BottomColor: ");
        b.append(bottomColor);
        return b.toString();
    }

    /**
     * Splits the value on whitespace. Each token is tried as a style, then as a width, then as a
     * color, and the last token of each kind wins. For example, "2px solid red" sets width 2 and
     * style 9, plus whatever color the style sheet makes of "red".
     */
    protected void parseShorthand(String str)
    {
        shorthandStyle = -1;
        shorthandWidth = -1;
        shorthandColor = null;

        if(str != null)
        {
            // A null value leaves all three scratch fields unset, so the caller changes nothing.
            StringTokenizer st = new StringTokenizer(str);
            while(st.hasMoreElements())
            {
                String curr = st.nextToken();
                int temp = parseStyle(curr);
                if(temp != - 1)
                    shorthandStyle = temp;
                else
                {
                    temp = parseWidth(curr);
                    if(temp != - 1)
                        shorthandWidth = temp;
                    else
                    {
                        Color c = parseColor(curr);
                        if(c != null)
                            shorthandColor = c;
                    }
                }
            }
        }
    }
}
