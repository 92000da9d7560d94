/*
 * Resolves a Swing text view's CSS border, padding and margin attributes into per-side widths,
 * styles and colors. It then uses them to compute the view's insets and to paint four border
 * lines. update() fills the state that getInsets() and paint() read: it reparses every border
 * attribute, fills padding and margins through BorderUtils and applies gridlines last. Attribute
 * groups are read from general to specific, and each later group overwrites a side only when it
 * yields a value, so side longhands win over shorthands. paint() shrinks the allocation by the
 * margins and calls paintLine once per side; paintLine picks a drawing routine by style.
 * updateGridLines can also be called alone to switch dashed gray 1px gridlines on or off for
 * borderless block views.
 */
package com.lorvoria.editlive.java2.editor.views.border;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Paints border around an object with respect to margins. Calculates the view
 * factoring for the margin, border and padding.<br/>
 * <br/>
 * This is a helper class to the EBlockView.
 */
public class BorderPainter extends BorderAttributes {

    private static final Log log = LogFactory.getLog(BorderPainter.class);
    /**
     * The element that represents the element being drawn. It holds all of the
     * style and attribute information.
     */
    protected final Element _element;
    /**
     * The view whose attributes are parsed; updateGridLines acts only when it is an EBlockView.
     */
    protected final View _view;

    /**
     * Set from outside and never cleared by update(). It adds to the top inset in getInsets and
     * pushes the border down in paint.
     */
    private int _extraTopMargin;
    /**
     * The same Insets instance is overwritten and returned by every getInsets call, so a caller
     * holding it sees later values.
     */
    private final Insets returnInsets = new Insets(0, 0, 0, 0);
    /**
     * Null until update() runs; getViewAttributes hands it out.
     */
    private AttributeSet _viewAttr;
    /**
     * Kept outside reset() so that a later direct updateGridLines() call can tell that the current
     * 1px widths came from gridlines. update() clears it because it reparses every width.
     */
    private boolean showGridlines;

    private final ViewUtils viewUtils = new ViewUtils();

    /**
     * Nothing is parsed here; update() must run before the widths, styles, colors, padding or
     * margins reflect the view.
     */
    public BorderPainter(Element el, View v) {
        super();
        this._element = el;
        this._view = v;
    }

    public void update() {
        // Each call starts again from reset(), so the result depends only on the current
        // attributes.
        reset();
        showGridlines = false;

        _viewAttr = _view.getAttributes();

        // The general border shorthand goes first so every step below can override parts of it.
        parseShorthandBorderValue((String) _viewAttr.getAttribute(CSS.Attribute.BORDER));

        try {
            // Each step has its own try block that logs at debug level, so one malformed value
            // leaves the other attributes still applied.
            parseShorthandBorderWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_WIDTH));
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border width attribute.", e);
        }

        try {
            parseShorthandBorderStyle(_viewAttr.getAttribute(CSS.Attribute.BORDER_STYLE));
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border style attribute.", e);
        }

        try {
            parseShorthandBorderColor(_viewAttr.getAttribute(CSS.Attribute.BORDER_COLOR));
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the color style attribute.", e);
        }

        try {
            // A side shorthand overrides only the parts it yields. Example: with border "2px
            // solid" and border-bottom "dashed", if _dWidth comes back as -1 here, bottomWidth
            // keeps 2 while bottomStyle becomes dashed.
            parseShorthandBorder((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_BOTTOM));
            // -1 for style and width, and null for color, are the markers for a part that was not
            // given.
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
            parseShorthandBorder((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_LEFT));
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
            parseShorthandBorder((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_RIGHT));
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
            parseShorthandBorder((String) _viewAttr.getAttribute(CSS.Attribute.BORDER_TOP));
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
            // Side width longhands run after the side shorthands, so border-left-width beats the
            // width inside border-left.
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH));
            if (width != -1) {
                leftWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the left width attribute.", e);
        }
        try {
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH));
            if (width != -1) {
                rightWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the right width attribute.", e);
        }
        try {
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH));
            if (width != -1) {
                topWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the top width attribute.", e);
        }
        try {
            int width = getWidth(_viewAttr.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH));
            if (width != -1) {
                bottomWidth = width;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the bottom width attribute.", e);
        }
        try {
            // Sets only the general borderColor, not the per-side colors, and only when getColor
            // returns non-null.
            Color color = getColor(_viewAttr.getAttribute(CSS.Attribute.BORDER_COLOR));
            if (color != null) {
                borderColor = color;
            }
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border color attribute.", e);
        }

        try {
            // The side style and color longhands are read through LorvoriaCSSAttributes keys rather
            // than CSS.Attribute. They run last, so they win over every shorthand.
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
            // Side color longhands are applied last among the colors, so they override both
            // border-color and the side shorthands.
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
        } catch (Exception ex) {
            log.debug("An exception occurred while parsing the border bottom color attribute.", ex);
        }

        // BorderUtils writes the fields of the Insets passed to it. Unset sides become 0, and left
        // or right padding falls back to start or end padding chosen by the element's text
        // direction.
        BorderUtils.updatePadding(getPadding(), _viewAttr, _element);
        BorderUtils.updateMargins(getMargin(), _viewAttr);
        // Gridlines come after all parsing so they see the final widths and can replace them.
        updateGridLines();
    }

    /**
     * Turns dashed gridlines on when the element has no visible border and a document property
     * asks for them. It turns them off again when it set them and the request has gone.
     */
    public void updateGridLines() {
        // Views that are not block views never get gridlines, and their showGridlines flag is left
        // untouched.
        if (!( _view instanceof EBlockView )) {
            return;
        }
        Element element = _view.getElement();
        Document document = element.getDocument();

        boolean showDashedBorder = false;

        HTML.Tag tag = ElementUtils.getTag(element);

        // DIV gridlines need both the DIV tag and the showDIVGridLines property.
        if ( tag == HTML.Tag.DIV && getDocumentProperty(document, "showDIVGridLines") ) {
            showDashedBorder = true;
        }
        // showParagraphMarker requests gridlines for a block of any tag.
        if ( getDocumentProperty(document, "showParagraphMarker") ) {
            showDashedBorder = true;
        }

        // All five widths, including the general one, must be -1 or 0. Example: leftWidth 0 and
        // the others -1 gives 1px dashed gray lines on all four sides.
        if (isBorderUnknownOrZero() && showDashedBorder) {
            showGridlines = true;
            leftWidth = topWidth = bottomWidth = rightWidth = 1;
            rightStyle = leftStyle = topStyle = bottomStyle = BorderParser.DASHED;
            bottomColor = leftColor = rightColor = topColor = Color.gray;
        } else if ( showGridlines && !showDashedBorder ) {

            // Only the widths go back to 0. Styles and colors keep the dashed gray values until
            // the next update(). A block with a real border never enters this branch because
            // showGridlines stays false for it.
            showGridlines = false;
            leftWidth = topWidth = bottomWidth = rightWidth = 0;
        }
    }

    /**
     * Counts the general borderWidth too, so a shorthand width alone is enough to suppress
     * gridlines.
     */
    private boolean isBorderUnknownOrZero() {
        return borderUnknownOrZero(borderWidth) && borderUnknownOrZero(leftWidth) && borderUnknownOrZero(rightWidth) &&
                borderUnknownOrZero(topWidth) && borderUnknownOrZero(bottomWidth);
    }

    /**
     * The value is applied by getInsets and paint on their next call; update() does not reset it.
     */
    public void setExtraTopMargin(int extraTopMargin) {
        this._extraTopMargin = extraTopMargin;
    }

    public int getExtraTopMargin() {
        return _extraTopMargin;
    }

    /**
     * -1 is the width parser's marker for an absent or unreadable width.
     */
    private boolean borderUnknownOrZero(int border) {
        return (border == -1) || (border == 0);
    }

    /**
     * A missing property counts as false. A stored value that is not a Boolean would throw
     * ClassCastException from the cast.
     */
    private boolean getDocumentProperty(Document document, String property) {
        Boolean val = (Boolean) document.getProperty(property);

        return val != null && val.booleanValue();
    }

    /**
     * Get the insets for this elements view painter. By default the Insets will
     * do the following: top = border top-width + top-padding + top-margin +
     * extra top-margin left = border left-width + left-padding + left-margin
     * bottom = border bottom-width + bottom-padding + bottom-margin right =
     * border right-width + right-padding + right-margin If a margin or padding
     * property is not specified it will be assumed to be 0.
     * 
     * @return the insets used by the view
     */
    public Insets getInsets() {
        // Example: getBorderWidth(topWidth) gives 2, padding.top is 3, margin.top is 5 and the
        // extra top margin is 4, so the top inset is 14.
        Insets padding = getPadding();
    	Insets margin = getMargin();

        // The extra top margin is added only to the top side.
        returnInsets.top = getBorderWidth(topWidth) + padding.top + margin.top + _extraTopMargin;
        returnInsets.left = getBorderWidth(leftWidth) + padding.left + margin.left;
        returnInsets.bottom = getBorderWidth(bottomWidth) + padding.bottom + margin.bottom;
        returnInsets.right = getBorderWidth(rightWidth) + padding.right + margin.right;

        return returnInsets;
    }

    /**
     * Paint the border around an object. Any padding and margins that apply to
     * this object will be respected.
     * 
     * @param g the graphics context this border is applied
     * @param shape the shape of the paintable area to which a border is applied
     */
    public void paint(Graphics g, Shape shape) {
        Rectangle alloc = viewUtils.convertToRectangle(shape);

        Insets margin = getMargin();
        int marginTop = margin.top + _extraTopMargin;

        // Only margins are removed, so the border is drawn just inside the margin and padding
        // stays inside the border. Example: alloc 0,0,100x50 with margins of 5 and no extra top
        // margin gives 5,5,90x40.
        alloc = new Rectangle(alloc.x + margin.left, alloc.y + marginTop, alloc.width - (margin.left + margin.right), alloc.height
                - (marginTop + margin.bottom));

        // getBorderWidth, getBorderStyle and getBorderColor turn each side's stored value into the
        // value used for drawing.
        int width = getBorderWidth(topWidth);
        int style = getBorderStyle(topStyle);
        Color color = getBorderColor(topColor);

        // Strokes are centered on the line, so the coordinates move in by half the top width. The
        // -1 turns an exclusive edge into the last pixel. Example: width 4 with the 5,5,90x40 box
        // gives topLeft 7, top 7, right 92 and bottom 42.
        int halfWidth = width / 2;
        int topLeft = alloc.x + halfWidth;
        int top = alloc.y + halfWidth;
        int right = alloc.width + alloc.x - halfWidth - 1;
        int bottom = alloc.y + alloc.height - halfWidth - 1;

        // sides: 1 = top, 2 = left, 3 = bottom, 4 = right
        paintLine(g, width, style, color, topLeft, top, right, top, 1);

        // Left, bottom and right reuse the corner coordinates computed from the top width, even
        // when their own widths differ.
        width = getBorderWidth(leftWidth);
        style = getBorderStyle(leftStyle);
        color = getBorderColor(leftColor);
        paintLine(g, width, style, color, topLeft, top, topLeft, bottom, 2);

        width = getBorderWidth(bottomWidth);
        style = getBorderStyle(bottomStyle);
        color = getBorderColor(bottomColor);
        paintLine(g, width, style, color, topLeft, bottom, right, bottom, 3);

        width = getBorderWidth(rightWidth);
        style = getBorderStyle(rightStyle);
        color = getBorderColor(rightColor);
        paintLine(g, width, style, color, right, top, right, bottom, 4);
    }

    /**
     * Paints a single line using the correct style width and color.
     * 
     * @param g The graphics context used to paint to.
     * @param width The width of the line to paint.
     * @param lineStyle The style of the line to paint.
     * @param color The color of the line to paint.
     * @param startX The x position where the line starts.
     * @param startY The y position where the line starts.
     * @param endX The x position where the line ends.
     * @param endY The y position where the line ends.
     * @param side Which side is being painted (1 top, 2 left, 3 bottom, 4 right)
     */
    protected void paintLine(Graphics g, int width, int lineStyle, Color color, int startX, int startY, int endX, int endY, int side) {

        // 3 is both the dash-length multiplier and the sideways offset of the second line for the
        // double style.
        final int DIST_MULT = 3;
        // Example: width 2 gives dashes 6 long with gaps of 6.
        float[] dash = { width * DIST_MULT, width * DIST_MULT };
        // Example: width 2 gives dots 2 long with gaps of 3; the +1 keeps a gap at width 1.
        float[] dot = { width * 1f, width * 1f + 1 };

        // Spacing between the two double lines along the side's thickness; ridge raises it to 4
        // for its own offset.
        int distance = 2;

        int style = lineStyle;
        int x = startX;
        int y = startY;
        int endx = endX;
        int endy = endY;
        // A Graphics that is not a Graphics2D makes this cast throw ClassCastException.
        Graphics2D g2 = (Graphics2D) g;
        // Dashed, dotted and solid replace the stroke on the shared graphics, so it is saved here and
        // restored at the end.
        Stroke origStroke = g2.getStroke();

        // Returns before the color or stroke change, so a zero-width side leaves the graphics
        // untouched.
        if ( width <= 0 ) {
            return;
        }
        // The color stays on the graphics afterwards for every style except outset and inset,
        // which restore the previous color.
        g2.setColor(color);
        // Only dashed, dotted and solid build a stroke from the width. The other styles draw with
        // whatever stroke the graphics already holds, so for them the width only decides whether
        // anything is drawn. Unlisted style values draw nothing.
        switch ( style ) {
            case BorderParser.DASHED:
                g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, dash, 0));
                g2.drawLine(x, y, endx, endy);
                break;
            case BorderParser.DOTTED:
                g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, dot, 0));
                g2.drawLine(x, y, endx, endy);
                break;
            case BorderParser.DOUBLE:
                // The first line uses the current stroke. The second line moves inward by distance
                // across the side and by 3 at each end. Example: on the top side at y 7 from x 7
                // to 92, the second line runs at y 9 from x 10 to 89.
                g2.drawLine(x, y, endx, endy);
                switch ( side ) {
                    case 1:
                        y += distance;
                        endy += distance;
                        x += DIST_MULT;
                        endx -= DIST_MULT;
                        break;
                    case 2:
                        x += DIST_MULT;
                        endx += DIST_MULT;
                        y += distance;
                        endy -= distance;
                        break;
                    case 3:
                        y -= distance;
                        endy -= distance;
                        x += DIST_MULT;
                        endx -= DIST_MULT;
                        break;
                    case 4:
                        x -= DIST_MULT;
                        endx -= DIST_MULT;
                        y += distance;
                        endy -= distance;
                        break;
                }
                g2.drawLine(x, y, endx, endy);
                break;
            case BorderParser.SOLID:
                g2.setStroke(new BasicStroke(width));
                g2.drawLine(x, y, endx, endy);
                break;
            case BorderParser.GROOVE:
                // Groove draws a darker line and a brighter line one pixel further in, with both
                // ends pulled back a few pixels. The width only decides whether anything is drawn.
                switch ( side ) {
                    case 1:
                        g.setColor(color.darker());
                        g.drawLine(x, y, endx - 2, y);
                        g.setColor(color.brighter());
                        g.drawLine(x + 1, y + 1, endx - 3, y + 1);
                        break;
                    case 2:
                        g.setColor(color.darker());
                        g.drawLine(x, y, x, endy - 2);
                        g.setColor(color.brighter());
                        g.drawLine(x + 1, endy - 3, x + 1, y + 1);
                        break;
                    case 3:
                        g.setColor(color.darker());
                        g.drawLine(x, y - 2, endx - 2, endy - 2);
                        g.setColor(color.brighter());
                        g.drawLine(x, endy - 1, endx - 1, endy - 1);
                        break;
                    case 4:
                        g.setColor(color.darker());
                        g.drawLine(endx - 2, y, endx - 2, endy - 2);
                        g.setColor(color.brighter());
                        g.drawLine(endx - 1, endy - 1, endx - 1, y);
                        break;
                }
                break;
            case BorderParser.OUTSET:
                // Coordinates are translated to the line's start, so w and h are the line's
                // extents. h is 0 for top and bottom sides and w is 0 for left and right sides.
                // Top and left are lightened and bottom and right darkened, which makes the box
                // look raised.
                Color oldColor = g.getColor();
                int h = endy - y;
                int w = endx - x;
                g.translate(x, y);
                switch ( side ) {
                    case 1:
                        g.setColor(color.brighter().brighter());
                        g.drawLine(1, 0, w - 2, 0);
                        g.drawLine(2, 1, w - 3, 1);
                        break;
                    case 2:
                        g.setColor(color.brighter().brighter());
                        g.drawLine(0, 0, 0, h - 2);
                        g.setColor(color.brighter());
                        g.drawLine(1, 1, 1, h - 3);
                        break;
                    case 3:
                        g.setColor(color.darker().darker());
                        // For the bottom side h is 0, so these lines land one and two pixels above
                        // the given y. Example: bottom 42 draws at y 41 and 40.
                        g.drawLine(0, h - 1, w - 1, h - 1);
                        g.setColor(color.darker());
                        g.drawLine(1, h - 2, w - 2, h - 2);
                        break;
                    case 4:
                        g.setColor(color.darker().darker());
                        g.drawLine(w - 1, 0, w - 1, h - 2);
                        g.setColor(color.darker());
                        g.drawLine(w - 2, 1, w - 2, h - 3);
                        break;
                }
                // Undoes the translate before restoring the color, so later sides are drawn in
                // untranslated coordinates.
                g.translate(-x, -y);
                g.setColor(oldColor);
                break;
            case BorderParser.INSET:
                // Inset reuses the oldColor, h and w variables declared in the outset case, which
                // are in scope but must be assigned again here. The shading is reversed so the box
                // looks sunken.
                oldColor = g.getColor();
                h = endy - y;
                w = endx - x;
                g.translate(x, y);
                switch ( side ) {
                    case 1:
                        g.setColor(color.darker());
                        g.drawLine(1, 0, w - 1, 0);
                        g.setColor(color.darker().darker());
                        g.drawLine(2, 1, w - 2, 1);
                        break;
                    case 2:
                        g.setColor(color.darker());
                        g.drawLine(0, 0, 0, h - 1);
                        g.setColor(color.darker().darker());
                        g.drawLine(1, 1, 1, h - 2);
                        break;
                    case 3:
                        g.setColor(color.brighter().brighter());
                        g.drawLine(1, h - 1, w - 1, h - 1);
                        g.setColor(color.brighter());
                        g.drawLine(2, h - 2, w - 2, h - 2);
                        break;
                    case 4:
                        g.setColor(color.brighter().brighter());
                        g.drawLine(w - 1, 1, w - 1, h - 2);
                        g.setColor(color.brighter());
                        g.drawLine(w - 2, 2, w - 2, h - 3);
                        break;
                }
                g.translate(-x, -y);
                g.setColor(oldColor);
                break;
            // Combines the two styles. Inset is drawn at the original position and outset is
            // drawn 4px further in. Neither style recurses, so the recursion stops after one
            // level.
            case BorderParser.RIDGE:
                // outer line inset, inner line outset
                style = BorderParser.INSET;
                // Draws the first half at the unshifted coordinates through a recursive call.
                paintLine(g, width, style, color, x, y, endx, endy, side);
                style = BorderParser.OUTSET;
                // The shift moves every end 4 pixels inward. Example: on the top side at y 7 from
                // x 7 to 92, the outset line runs at y 11 from x 11 to 88.
                distance = 4;
                switch ( side ) {
                    case 1:
                        x += distance;
                        y += distance;
                        endx -= distance;
                        endy += distance;
                        break;
                    case 2:
                        x += distance;
                        y += distance;
                        endx += distance;
                        endy -= distance;
                        break;
                    case 3:
                        x += distance;
                        y -= distance;
                        endx -= distance;
                        endy -= distance;
                        break;
                    case 4:
                        x -= distance;
                        y += distance;
                        endx -= distance;
                        endy -= distance;
                        break;
                }
                // This inner call saves and restores the stroke itself, so the outer restore below
                // still puts back the original stroke.
                paintLine(g, width, style, color, x, y, endx, endy, side);
                break;
            default:
        }
        // Restores the stroke after any style has run. Inner calls from ridge restore the stroke
        // they saw first.
        g2.setStroke(origStroke);
    }

    /**
     * Returns the attributes read by the last update(), or null before the first call.
     */
    protected AttributeSet getViewAttributes() {
        return _viewAttr;
    }

    /**
     * Prints the raw stored values, where -1 marks an unset width or style, not the values
     * resolved through getBorderWidth, getBorderStyle and getBorderColor.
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
	 * True only while updateGridLines has replaced the widths with gridlines. update() clears it
	 * and then lets updateGridLines decide again.
	 */
	public boolean isShowingGridlines() {
		return showGridlines;
	}
}
