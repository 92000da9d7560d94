/*
 * Reads CSS border, padding and margin attributes from a Swing text view and turns them into
 * per-side insets and painted border lines. Callers construct the painter for a view, call update
 * whenever the view's attributes change, then use getInsets for layout and paint for drawing; both
 * read only the fields that update filled in. Before the first update every side resolves to width
 * 0, style none and color black. Each side's width, style and color may be unset (-1 or null), in
 * which case the general border value is used, then a fixed default. Shorthand strings are split
 * into tokens by parseShorthand, which hands its results back to update through three temporary
 * fields.
 */
package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;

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

/**
 * Paints CSS borders (and accounts for margin and padding) around a view.
 */
public class BorderPainter
    implements SwingConstants {

    /**
     * Used only for debug messages when an attribute fails to parse; the failure is otherwise
     * swallowed and that attribute is skipped.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.views.BorderPainter");
    protected Element el;
    /**
     * Source of the attributes read by update; update fetches them afresh on each call.
     */
    protected View view;

    /*
     * shorthand to define all border values.
     */
    protected int borderWidth = -1;
    /**
     * General border values from border, border-width, border-style and border-color, with -1 or
     * null meaning not set; each side falls back to these through getBorderWidth, getBorderStyle
     * and getBorderColor.
     */
    protected Color borderColor = null;
    protected int borderStyle = -1;

    // individual side overrides
    protected Color bottomColor = null;
    /**
     * Per-side overrides: at paint time a side value other than -1 or null wins over the general
     * value, whatever order update assigned them in.
     */
    protected Color leftColor = null;
    protected Color rightColor = null;
    protected Color topColor = null;
    /**
     * Styles hold the integer codes produced by getStyle, from 0 (none) to 9 (solid), or -1 when
     * unset.
     */
    protected int bottomStyle = -1;
    protected int leftStyle = -1;
    protected int rightStyle = -1;
    protected int topStyle = -1;
    /**
     * Widths are whole pixels as truncated by getWidth, or -1 when unset.
     */
    protected int bottomWidth = -1;
    protected int leftWidth = -1;
    protected int rightWidth = -1;
    protected int topWidth = -1;

    /**
     * Margin and padding are never -1 after update, since missing entries become 0; reset and
     * update change these Insets objects in place rather than replacing them.
     */
    protected Insets margin = new Insets(0, 0, 0, 0);
    protected Insets padding = new Insets(0, 0, 0, 0);

    /**
     * The same object is filled and returned by every getInsets call, so a caller that keeps it
     * sees its values change on the next call.
     */
    private Insets returnInsets = new Insets(0, 0, 0, 0);
    /**
     * Attributes fetched at the start of update and used only while update runs.
     */
    private AttributeSet _viewAttr;

    /*  Temp values */
    private int _dWidth = -1;
    /**
     * Written by parseShorthand and read by update right after each call; they carry the style,
     * width and color found in one shorthand string.
     */
    private int _dStyle = -1;
    private Color _dColor = null;

    /**
     * Stores the element and view only; no attributes are read until update is called.
     */
    public BorderPainter(Element el, View view) {
        this.el = el;
        this.view = view;
    }

    /**
     * Returns every border value to unset and zeroes margin and padding, so an attribute removed
     * since the last update does not leave its old value behind.
     */
    protected void reset() {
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
        margin.top = 0;
        margin.bottom = 0;
        margin.left = 0;
        margin.right = 0;
        padding.top = 0;
        padding.bottom = 0;
        padding.left = 0;
        padding.right = 0;

    }

    /**
     * Updates the border painter with the most recent attributes from
     * the View object.
     */
    public void update() {
        // Clearing first matters because every later step assigns a field only when it finds a
        // value for it.
        reset();

        _viewAttr = view.getAttributes();

        // Steps run in a fixed order: the border shorthand, the four side shorthands, the side
        // widths, the general width, style and color, then the side styles and colors. A later
        // step overwrites a field set by an earlier one, so a longhand beats its shorthand. Each
        // attribute has its own try block, so one bad value skips only that attribute.
        try {
            // The cast requires a String; any other value type throws ClassCastException, which
            // the catch below logs, leaving the general fields unset. A missing attribute (null)
            // leaves all three temporaries unset.
            parseShorthand((String) _viewAttr.getAttribute(CSS.Attribute.BORDER));
            // parseShorthand has just cleared the temporaries, so only parts actually present in
            // this shorthand are copied; a border shorthand with only a style leaves borderWidth
            // at -1.
            if (_dStyle != -1) {
                borderStyle = _dStyle;
            }
            if (_dWidth != -1) {
                borderWidth = _dWidth;
            }
            if (_dColor != null) {
                borderColor = _dColor;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border attribute.", e);
        }

        try {
            // Each side shorthand fills only that side's fields; the general fields set above stay
            // as they are.
            parseShorthand((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_BOTTOM));
            if (_dStyle != -1) {
                bottomStyle = _dStyle;
            }
            if (_dWidth != -1) {
                bottomWidth = _dWidth;
            }
            if (_dColor != null) {
                bottomColor = _dColor;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-bottom attribute.", e);
        }

        try {
            parseShorthand((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_LEFT));
            if (_dStyle != -1) {
                leftStyle = _dStyle;
            }
            if (_dWidth != -1) {
                leftWidth = _dWidth;
            }
            if (_dColor != null) {
                leftColor = _dColor;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-left attribute.", e);
        }

        try {
            parseShorthand((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_RIGHT));
            if (_dStyle != -1) {
                rightStyle = _dStyle;
            }
            if (_dWidth != -1) {
                rightWidth = _dWidth;
            }
            if (_dColor != null) {
                rightColor = _dColor;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-right attribute.", e);
        }

        try {
            parseShorthand((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_TOP));
            if (_dStyle != -1) {
                topStyle = _dStyle;
            }
            if (_dWidth != -1) {
                topWidth = _dWidth;
            }
            if (_dColor != null) {
                topColor = _dColor;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-top attribute.", e);
        }

        try {
            // Side widths come after the side shorthands, so border-left-width replaces a width
            // given inside border-left.
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH));
            if (width != -1) {
                leftWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception cocurred while parsing the left width attribute.", e);
        }

        try {
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH));
            if (width != -1) {
                rightWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception cocurred while parsing the right width attribute.", e);
        }

        try {
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH));
            if (width != -1) {
                topWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception cocurred while parsing the top width attribute.", e);
        }

        try {
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH));
            if (width != -1) {
                bottomWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception cocurred while parsing the bottom width attribute.", e);
        }

        try {
            // border-width replaces any width from the border shorthand. It does not touch side
            // widths, which still take precedence when painting.
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_WIDTH));
            if (width != -1) {
                borderWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border width attribute.", e);
        }

        try {
            // border-style and border-color likewise replace the style and color parsed from the
            // border shorthand.
            int style = getStyle(_viewAttr.getAttribute(CSS.Attribute.BORDER_STYLE));
            if (style != -1) {
                borderStyle = style;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border style attribute.", e);
        }

        try {
            Color color = getColor(_viewAttr.getAttribute(CSS.Attribute.BORDER_COLOR));
            if (color != null) {
                borderColor = color;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border color attribute.", e);
        }

        try {
            // Side styles and colors come after the side shorthands and are looked up with keys
            // from a separate attribute-key class rather than CSS.Attribute.
            int style = getStyle(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_LEFT_STYLE));
            if (style != -1) {
                leftStyle = style;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border left style attribute.", e);
        }

        try {
            int style = getStyle(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_RIGHT_STYLE));
            if (style != -1) {
                rightStyle = style;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border right style attribute.", e);
        }

        try {
            int style = getStyle(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_TOP_STYLE));
            if (style != -1) {
                topStyle = style;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border top style attribute.", e);
        }

        try {
            int style = getStyle(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_BOTTOM_STYLE));
            if (style != -1) {
                bottomStyle = style;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border bottom style attribute.", e);
        }

        try {
            // A color that getColor cannot parse comes back null and leaves the side color as it
            // was.
            Color color = getColor(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_LEFT_COLOR));
            if (color != null) {
                leftColor = color;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border left color attribute.", e);
        }

        try {
            Color color = getColor(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_RIGHT_COLOR));
            if (color != null) {
                rightColor = color;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border right color attribute.", e);
        }

        try {
            Color color = getColor(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_TOP_COLOR));
            if (color != null) {
                topColor = color;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border top color attribute.", e);
        }

        try {
            Color color = getColor(_viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_BOTTOM_COLOR));
            if (color != null) {
                bottomColor = color;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border bottom color attribute.", e);
        }

        // Padding and margin use getWidth directly with no try block, so an exception thrown while
        // parsing them leaves update with the border fields already set. An unparsable or missing
        // value (-1) becomes 0.
        int val = getWidth(_viewAttr.getAttribute(CSS.Attribute.PADDING_TOP));
        if (val == -1) {
            val = 0;
        }
        padding.top = val;

        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.PADDING_RIGHT));
        if (val == -1) {
            val = 0;
        }
        padding.right = val;

        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.PADDING_BOTTOM));
        if (val == -1) {
            val = 0;
        }
        padding.bottom = val;

        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.PADDING_LEFT));
        if (val == -1) {
            val = 0;
        }
        padding.left = val;

        // Margins follow the same rule as padding; for example, a missing margin-top gives
        // margin.top 0.
        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.MARGIN_TOP));
        if (val == -1) {
            val = 0;
        }
        margin.top = val;

        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.MARGIN_RIGHT));
        if (val == -1) {
            val = 0;
        }
        margin.right = val;

        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.MARGIN_BOTTOM));
        if (val == -1) {
            val = 0;
        }
        margin.bottom = val;

        val = getWidth(_viewAttr.getAttribute(CSS.Attribute.MARGIN_LEFT));
        if (val == -1) {
            val = 0;
        }
        margin.left = val;
    }

    /**
     * Gets the inset area for the View object
     * based on the painter's current state.
     */
    public Insets getInsets() {
        // Each side is its resolved border width plus padding plus margin. For example, topWidth
        // -1, borderWidth 2, padding.top 3 and margin.top 5 give returnInsets.top = 10.
        returnInsets.top = getBorderWidth(topWidth) + padding.top + margin.top;
        returnInsets.left = getBorderWidth(leftWidth) + padding.left + margin.left;
        returnInsets.bottom = getBorderWidth(bottomWidth) + padding.bottom + margin.bottom;
        returnInsets.right = getBorderWidth(rightWidth) + padding.right + margin.right;

        return returnInsets;
    }

    /**
     * Paints the border at the area given, inside the margins.
     *
     * @param g  The graphics context
     * @param allocation  The allocation area for the view
     */
    public void paint(Graphics g, Shape allocation) {
        // A shape that is not a Rectangle is painted within its bounding rectangle.
        Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
        // Borders are drawn inside the margin, so the allocation shrinks by the margins. For
        // example, 0,0,100,50 with left and right margins of 5 and top and bottom margins of 2
        // becomes 5,2,90,46. Padding is not subtracted because it lies inside the border.
        alloc =
            new Rectangle(alloc.x + margin.left, alloc.y + margin.top,
                          alloc.width - (margin.left + margin.right),
                          alloc.height - (margin.top + margin.bottom));
        int width;
        int style;
        Color color;

        // Top border
        width = getBorderWidth(topWidth);
        // Endpoints are moved in by half the width because a BasicStroke is centered on its line,
        // so the stroke's outer edge lands on the rectangle edge. The -1 is there because the last
        // pixel column is at x + width - 1. For example, alloc.x 10, alloc.width 100 and width 4
        // give a top line from x 12 to 107 at alloc.y + 2.
        style = getBorderStyle(topStyle);
        color = getBorderColor(topColor);
        // The last argument tells paintLine which side is being drawn: 1 top, 2 left, 3 bottom, 4
        // right. It picks the direction of the inward offsets and the shading.
        paintLine(g, width, style, color, alloc.x + width / 2, alloc.y + width / 2,
                  alloc.width + alloc.x - width / 2 - 1, alloc.y + width / 2, 1);

        // Left border
        width = getBorderWidth(leftWidth);
        style = getBorderStyle(leftStyle);
        color = getBorderColor(leftColor);
        // The left line is vertical at alloc.x + width / 2 and runs from the top inset to one
        // pixel above the bottom edge, less half the width.
        paintLine(g, width, style, color, alloc.x + width / 2, alloc.y + width / 2, alloc.x + width / 2,
                  alloc.y + alloc.height - width / 2 - 1, 2);

        // Bottom border
        width = getBorderWidth(bottomWidth);
        style = getBorderStyle(bottomStyle);
        color = getBorderColor(bottomColor);
        // The bottom line sits at alloc.y + alloc.height - width / 2 - 1, mirroring the top.
        paintLine(g, width, style, color, alloc.x + width / 2, alloc.y + alloc.height - width / 2 - 1,
                  alloc.x + alloc.width - width / 2 - 1, alloc.y +
                  alloc.height - width / 2 - 1, 3);

        // Right border
        width = getBorderWidth(rightWidth);
        style = getBorderStyle(rightStyle);
        color = getBorderColor(rightColor);
        // The right border is drawn last, so where it overlaps the top and bottom lines at the
        // corners, its color ends up on top.
        paintLine(g, width, style, color, alloc.x +
                  alloc.width - width / 2 - 1, alloc.y + width / 2, alloc.x +
                  alloc.width - width / 2 - 1, alloc.y +
                  alloc.height - width / 2 - 1, 4);
    }

    /**
     * Paints a single line given a width, style, color and drawing points.
     * The side is 1 for top, 2 for left, 3 for bottom and 4 for right.
     */
    protected void paintLine(Graphics g, int width, int style, Color color,
                           int x, int y, int endx, int endy, int side) {
        // The cast needs a Graphics2D and throws ClassCastException for any other Graphics; the
        // stroke and dash features used below require it.
        Graphics2D g2 = (Graphics2D) g;
        // Saved so the stroke set by the dashed, dotted and solid cases can be put back before
        // returning, including inside the recursive ridge calls.
        Stroke origStroke = g2.getStroke();

        // A width of zero or less, such as a side with no width and no general width, draws
        // nothing in any style.
        if (width > 0) {
            g2.setColor(color);
            // The case numbers are the codes returned by getStyle.
            switch (style) {
                case 0: // none
                    break;

                case 1: // dashed
                    // Dash and gap are both three times the width; width 2 gives 6 pixels on and 6
                    // off.
                    float[] dashedArray = { width * 3, width * 3 };
                    g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, dashedArray, 0));
                    g2.drawLine(x, y, endx, endy);
                    break;

                case 3: // dotted
                    // Each dot is width pixels long and each gap is width + 1; CAP_BUTT stops the
                    // dots from growing past their dash length.
                    float[] dottedArray = { width, width + 1 };
                    g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, dottedArray, 0));
                    g2.drawLine(x, y, endx, endy);
                    break;

                case 4: // double
                    // Draws the given line, then a second one moved inward and trimmed at both
                    // ends. Horizontal sides move 2 pixels and lose 3 at each end; vertical sides
                    // move 3 and lose 2. Both lines use whatever stroke the Graphics already
                    // holds.
                    g2.drawLine(x, y, endx, endy);
                    switch (side) {
                        case 1:
                            y += 2;
                            endy += 2;
                            x += 3;
                            endx -= 3;
                            break;
                        case 2:
                            x += 3;
                            endx += 3;
                            y += 2;
                            endy -= 2;
                            break;
                        case 3:
                            y -= 2;
                            endy -= 2;
                            x += 3;
                            endx -= 3;
                            break;
                        case 4:
                            x -= 3;
                            endx -= 3;
                            y += 2;
                            endy -= 2;
                            break;
                    }
                    g2.drawLine(x, y, endx, endy);
                    break;

                case 5: // groove
                    // Draws two 1-pixel lines, a darker shade then a brighter one, from
                    // Color.darker and Color.brighter; the width only has to be positive.
                    switch (side) {
                        case 1:// top
                            g.setColor(color.darker());
                            g.drawLine(x, y, endx - 2, y);
                            g.setColor(color.brighter());
                            g.drawLine(x + 1, y + 1, endx - 3, y + 1);
                            break;
                        case 2:// left
                            g.setColor(color.darker());
                            g.drawLine(x, y, x, endy - 2);
                            g.setColor(color.brighter());
                            g.drawLine(x + 1, endy - 3, x + 1, y + 1);
                            break;
                        case 3:// bottom
                            g.setColor(color.darker());
                            g.drawLine(x, y - 2, endx - 2, endy - 2);
                            g.setColor(color.brighter());
                            g.drawLine(x, endy - 1, endx - 1, endy - 1);
                            break;
                        case 4:// right
                            g.setColor(color.darker());
                            g.drawLine(endx - 2, y, endx - 2, endy - 2);
                            g.setColor(color.brighter());
                            g.drawLine(endx - 1, endy - 1, endx - 1, y);
                            break;
                    }
                    break;

                case 7: // inset
                    // The Graphics is translated to the line's start so coordinates are relative,
                    // and w or h is 0 for a vertical or horizontal side. Top and left use darker
                    // shades and bottom and right use brighter ones. The translation and color are
                    // undone afterwards.
                    Color oldColor = g.getColor();
                    int h = endy - y;
                    int w = endx - x;
                    g.translate(x, y);
                    switch (side) {
                        case 1:// top
                            g.setColor(color.darker());
                            g.drawLine(1, 0, w - 1, 0);
                            g.setColor(color.darker().darker());
                            g.drawLine(2, 1, w - 2, 1);
                            break;
                        case 2:// left
                            g.setColor(color.darker());
                            g.drawLine(0, 0, 0, h - 1);
                            g.setColor(color.darker().darker());
                            g.drawLine(1, 1, 1, h - 2);
                            break;
                        case 3:// bottom
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, h - 1, w - 1, h - 1);
                            g.setColor(color.brighter());
                            g.drawLine(2, h - 2, w - 2, h - 2);
                            break;
                        case 4:// right
                            g.setColor(color.brighter().brighter());
                            g.drawLine(w - 1, 1, w - 1, h - 2);
                            g.setColor(color.brighter());
                            g.drawLine(w - 2, 2, w - 2, h - 3);
                            break;
                    }
                    g.translate(-x, -y);
                    g.setColor(oldColor);
                    break;

                case 2: // outset
                    // This case assigns oldColor, h and w, which are declared in the inset case;
                    // that works because the switch body is one scope, and the declaration has to
                    // stay above this case for it to compile. The shading is the reverse of inset:
                    // brighter on top and left, darker on bottom and right.
                    oldColor = g.getColor();
                    h = endy - y;
                    w = endx - x;
                    g.translate(x, y);
                    switch (side) {
                        case 1:// top
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, 0, w - 2, 0);
                            g.drawLine(2, 1, w - 3, 1);
                            break;
                        case 2:// left
                            g.setColor(color.brighter().brighter());
                            g.drawLine(0, 0, 0, h - 2);
                            g.setColor(color.brighter());
                            g.drawLine(1, 1, 1, h - 3);
                            break;
                        case 3:// bottom
                            g.setColor(color.darker().darker());
                            g.drawLine(0, h - 1, w - 1, h - 1);
                            g.setColor(color.darker());
                            g.drawLine(1, h - 2, w - 2, h - 2);
                            break;
                        case 4:// right
                            g.setColor(color.darker().darker());
                            g.drawLine(w - 1, 0, w - 1, h - 2);
                            g.setColor(color.darker());
                            g.drawLine(w - 2, 1, w - 2, h - 3);
                            break;
                    }
                    g.translate( -x, -y);
                    g.setColor(oldColor);
                    break;

                case 8: // ridge: an inset line with an outset line inside it
                    // Recursion goes one level deep, since styles 7 and 2 do not recurse. The
                    // outset line is moved 4 pixels inward from the inset line on the side being
                    // drawn.
                    style = 7;
                    paintLine(g, width, style, color, x, y, endx, endy, side);
                    style = 2;
                    int distance = 4;
                    switch (side) {
                        case 1:// top
                            x += distance;
                            endx -= distance;
                            y += distance;
                            endy += distance;
                            break;
                        case 2:// left
                            x += distance;
                            endx += distance;
                            y += distance;
                            endy -= distance;
                            break;
                        case 3:// bottom
                            x += distance;
                            endx -= distance;
                            y -= distance;
                            endy -= distance;
                            break;
                        case 4:// right
                            x -= distance;
                            endx -= distance;
                            y += distance;
                            endy -= distance;
                            break;
                    }
                    paintLine(g, width, style, color, x, y, endx, endy, side);
                    break;
                case 9: // solid
                    // A plain stroke of the given width using BasicStroke's default cap and join.
                    g2.setStroke(new BasicStroke(width));
                    g2.drawLine(x, y, endx, endy);
                    break;
                // Hidden draws nothing, like none; any code not listed here also falls through the
                // switch and draws nothing.
                case 6: // hidden
                    break;
            }
        }
        // Reached on every path, including width 0 and styles that never change the stroke.
        g2.setStroke(origStroke);
    }

    /**
     * Gets the border style for a side. Returns the side's
     * style if set, otherwise the general border style. If neither is
     * available 0 (none) is returned.
     * @param style the side's style, or -1 if unset.
     * @return border style.
     */
    protected int getBorderStyle(int style) {
        // -1 is the unset value for a side style.
        if (style != -1) {
            return style;
        }

        if (borderStyle != -1) {
            return borderStyle;
        }

        // 0 is none, so a side with no style anywhere is not drawn even when it has a width.
        return 0;
    }

    /**
     * Gets the border width for a side. Returns the side's
     * width if set, otherwise the general border width. If neither is
     * available 0 is returned.
     * @param width the side's width, or -1 if unset.
     * @return border width.
     */
    protected int getBorderWidth(int width) {
        if (width != -1) {
            return width;
        }

        if (borderWidth != -1) {
            return borderWidth;
        }

        // With width 0 the side is not drawn and adds nothing to getInsets.
        return 0;
    }

    /**
     * Gets the border color for a side. Returns the side's
     * color if set, otherwise the general border color. If neither is
     * available Color.black is returned.
     * @param color the side's color, or null if unset.
     * @return border color
     */
    protected Color getBorderColor(Color color) {
        if (color != null) {
            return color;
        }

        if (borderColor != null) {
            return borderColor;
        }

        // Black shows only when a positive width and a visible style are also found.
        return Color.black;
    }

    /**
     * Returns a CSS style as an associated integer value.
     * Defaults to -1 in case meaningless value is given.
     */
    protected int getStyle(Object val) {
        // Null means the attribute is absent.
        if (val == null) {
            return -1;
        }

        // Matching uses equals on exact lowercase words, so "SOLID" or a non-String value gives
        // -1.
        if (val.equals("dashed")) {
            return 1;
        }
        if (val.equals("dotted")) {
            return 3;
        }
        if (val.equals("double")) {
            return 4;
        }
        if (val.equals("groove")) {
            return 5;
        }
        if (val.equals("hidden")) {
            return 6;
        }
        if (val.equals("inset")) {
            return 7;
        }
        if (val.equals("none")) {
            return 0;
        }
        if (val.equals("outset")) {
            return 2;
        }
        if (val.equals("ridge")) {
            return 8;
        }
        if (val.equals("solid")) {
            return 9;
        }

        // Returning -1 lets parseShorthand try the same token as a width and then as a color.
        return -1;
    }

    /**
     * Converts a given CSS value into a color.
     */
    public static Color getColor(Object val) {
        // Callers treat null as "not a color": update keeps the previous value and parseShorthand
        // moves on to the next token.
        return EColorValue.parseCSSValue(val);
    }

    /**
     * Converts a given CSS value into a width.
     *
     * @param obj the CSS value
     * @return width, or -1 if it cannot be parsed
     */
    public static int getWidth(Object obj) {
        // Null or empty means unset (-1); update turns that into 0 for padding and margin.
        if (obj == null || obj.equals("")) {
            return -1;
        }

        ELengthValue val = ELengthValue.parseCSSValue(obj);
        if (val != null) {
            // The cast drops any fraction toward zero, so 2.7 becomes 2. A parsed value of exactly
            // -1 reads the same as unset to every caller.
            return (int) val.getValue();
        }

        return -1;
    }

    /**
     * Lists only the border fields, showing -1 and null for unset values; margin and padding are
     * left out.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("BorderStyle: ");
        buf.append(borderStyle);
        buf.append("  BorderWidth: ");
        buf.append(borderWidth);
        buf.append(" BorderColor: ");
        buf.append(borderColor);
        buf.append(" LeftStyle: ");
        buf.append(leftStyle);
        buf.append(" LeftWidth: ");
        buf.append(leftWidth);
        buf.append(" LeftColor: ");
        buf.append(leftColor);
        buf.append(" RightStyle: ");
        buf.append(rightStyle);
        buf.append(" RightWidth: ");
        buf.append(rightWidth);
        buf.append(" RightColor: ");
        buf.append(rightColor);
        buf.append(" TopStyle: ");
        buf.append(topStyle);
        buf.append(" TopWidth: ");
        buf.append(topWidth);
        buf.append(" TopColor: ");
        buf.append(topColor);
        buf.append(" BottomStyle: ");
        buf.append(bottomStyle);
        buf.append(" BottomWidth: ");
        buf.append(bottomWidth);
        buf.append(" BottomColor: ");
        buf.append(bottomColor);
        return buf.toString();
    }

    /**
     * Parses the border shorthand string into the temporary
     * style, width and color values.
     *
     * @param border the shorthand value
     */
    protected void parseShorthand(String border) {
        // The temporaries are cleared first so that an absent or empty shorthand leaves nothing
        // from the previous call for update to copy.
        _dStyle = -1;
        _dWidth = -1;
        _dColor = null;
        StringTokenizer st;
        if (border == null || border.equals("")) {
            return;
        }
        // StringTokenizer's default delimiters split on spaces, tabs, newlines, carriage returns
        // and form feeds.
        st = new StringTokenizer(border);
        while (st.hasMoreElements()) {
            String val = st.nextToken();
            // Each token is tried as a style, then a width, then a color. In "solid 3px red",
            // "solid" sets _dStyle to 9, and the others are handed to the width and color parsers.
            // When a kind repeats, the last token wins, so "solid dashed" leaves 1.
            int style = getStyle(val);
            if (style != -1) {
                _dStyle = style;
                continue;
            }
            int width = getWidth(val);
            if (width != -1) {
                _dWidth = width;
                continue;
            }
            // A token that is none of the three is ignored.
            Color color = getColor(val);
            if (color != null) {
                _dColor = color;
            }
        }
    }

}
