/*
 * Draws the marker of a list item: an image from list-style-image when one loads, otherwise a
 * square, circle or disc shape or a number in decimal, alphabetic or roman form. The constructor
 * reads the list's image URL and style type once; paint then fits the marker bounds to the rows of
 * the item's first paragraph, reloads the image when the item names a different URL, picks the
 * style type through several fallbacks, sets font and colour and hands off to paintShape or
 * paintNumber. Both place the marker horizontally through markerX, left of the bounds when outside
 * and right of them when inside.
 */
package com.lorvoria.editlive.java2.editor.views.list;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.css.CssImageValue;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.functional.function.ThreeArgFunction;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.numbering.NumberingUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

class ListMarkerPainter
{
    private static final Log log = LogFactory.getLog(ListMarkerPainter.class);

    /**
     * Filled square drawn through PaintUtils; circleMarker draws an outline oval and discMarker a
     * filled oval, each size by size at (x, y).
     */
    private static ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult> squareMarker =
        new ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult>()
        {
            @Override
            public final ActionResult apply(Graphics graphics, Integer x, final Integer y, Integer size)
            {
                PaintUtils.fillRect(graphics, x, y, size, size);

                return ActionResult.DONE;
            }
        };

    private static ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult> circleMarker =
        new ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult>()
        {
            @Override
            public final ActionResult apply(Graphics graphics, Integer x, final Integer y, final Integer size)
            {
                graphics.drawOval(x, y, size, size);

                return ActionResult.DONE;
            }
        };

    private static ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult> discMarker =
        new ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult>()
        {
            @Override
            public final ActionResult apply(Graphics graphics, Integer x, final Integer y, final Integer size)
            {
                graphics.fillOval(x, y, size, size);

                return ActionResult.DONE;
            }
        };

    /**
     * Set by the constructor only when no image was loaded; paint falls back to it after the
     * item's own attributes.
     */
    private String listStyleType;

    private Icon image;

    /**
     * URL the cached image was loaded from; paint reloads only when an item names a different one.
     */
    private String imageUrl;

    /**
     * Decides both the side markerX places the marker on and where the dot goes in a number.
     */
    private boolean outside = true;

    private StyleSheet styleSheet;

    /**
     * The image is fetched here, once per painter, so an image URL wins over the style type.
     */
    public ListMarkerPainter(AttributeSet attr, StyleSheet ss, boolean outside)
    {
        styleSheet = ss;
        this.outside = outside;

        final Object listStyleImageAttribute = attr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        imageUrl = listStyleImageAttribute instanceof CssImageValue ?
                ((CssImageValue)listStyleImageAttribute).getUrl() : null;
        listStyleType = null;
        image = loadImage(styleSheet, imageUrl);
        if(image == null && attr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
            listStyleType = attr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
    }

    /**
     * Leaves the style sheet, image and style type null and outside true.
     */
    ListMarkerPainter()
    {
    }

    /**
     * Returns null for a null or "none" URL and for any exception while resolving or fetching,
     * which is logged only at debug level.
     */
    private static ImageIcon loadImage(final StyleSheet styleSheet, final String imageUrl)
    {
        String url = null;
        if ((imageUrl != null) && (!"none".equals(imageUrl)))
        {
            try
            {
                // Splitting on parentheses takes the second token of "url(x.png)", giving x.png; a
                // bare "x.png" yields one token and is used as it is.
                StringTokenizer st = new StringTokenizer(imageUrl, "()");
                if (st.hasMoreTokens())
                    url = st.nextToken();
                if (st.hasMoreTokens())
                    url = st.nextToken();

                // A relative URL is resolved against the style sheet's base when it has one.
                if (styleSheet.getBase() != null)
                    url = UrlUtil.resolve(styleSheet.getBase().toString(), url);
                final URL imgSrc = new URL(url);
                final Image img = new CachingHttpManager().getImage(imgSrc);
                if (img == null)
                    return null;
                return new ImageIcon(img);
            }
            catch (Exception e)
            {
                if (log.isDebugEnabled()) log.debug("Failed to download list style image: " + url, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Paint the list marker represented by the given view.  The g graphics
     * configuration is setup, and the area to draw the marker in is given.
     *
     * @param g        the graphics context
     * @param bounds   the rectangular area in which to draw
     * @param listView the list view supplying the container to paint on
     * @param view     the view whose bullet is to be drawn
     * @param item     the number shown by a numbered marker
     */
    public final void paint(Graphics g, Rectangle bounds, final ListView listView, final View view, final int item)
    {
        // Note that bounds belongs to the caller and is changed in place below.
        Container pane = listView.getContainer();
        float vpos = 0.0f;

        // Align the marker with the rows of the item's first child, unless that child is a nested list.
        View child = view;
        if (view.getViewCount() > 0)
        {
            child = view.getView(0);
            HTML.Tag tagCode = ElementUtils.getTag(child.getElement());
            if (tagCode != HTML.Tag.OL && tagCode != HTML.Tag.UL && child.getViewCount() > 0)
            {
                Shape pShape = view.getChildAllocation(0, bounds);
                if (pShape != null)
                {
                    // child.getChildAllocation can result in null in case of Views
                    // that were never made visible.
                    Shape cShape = child.getChildAllocation(0, pShape);
                    child = child.getView(0);
                    if (cShape != null && child.getViewCount() > 0)
                    {
                        // Span the marker bounds over all rows of the paragraph.
                        vpos = child.getAlignment(View.Y_AXIS);
                        for (int ig = 0; ig < child.getViewCount(); ig++)
                        {
                            Shape cShape2 = child.getChildAllocation(ig, cShape.getBounds());
                            if (cShape2 != null)
                            {
                                Rectangle crect2 =
                                        (cShape2 instanceof Rectangle) ?
                                                (Rectangle) cShape2 :
                                                cShape2.getBounds();
                                if (crect2.height > 0)
                                {
                                    // Every row with positive height overwrites y and height, so
                                    // the last such row decides them; x comes from the first row
                                    // and the row widths are summed.
                                    bounds.y = crect2.y;
                                    bounds.height = crect2.height;
                                }
                                if (ig == 0)
                                {
                                    bounds.x = crect2.x;
                                    bounds.width = crect2.width;
                                }
                                else
                                    bounds.width += crect2.width;
                            }
                        }
                    }
                }
            }
        }

        // Determine the image to use. Icons take precedence over list style types.
        Icon image = this.image;
        AttributeSet attr = view.getAttributes();
        final Object listStyleImageAttribute = attr.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        String imageUrl = listStyleImageAttribute instanceof CssImageValue ?
            ((CssImageValue)listStyleImageAttribute).getUrl() :
            listStyleImageAttribute instanceof String ?
                    (String) listStyleImageAttribute :
                    null;
        // An item URL equal to the constructor's reuses the cached icon; a different one is
        // fetched again on each paint.
        if (imageUrl != null && !imageUrl.equals(this.imageUrl))
        {
            image = loadImage(styleSheet, imageUrl);
        }

        if (image != null)
        {
            g.setColor(Color.black);
            // Icon bottom sits at the alignment point but never above the bounds top: y 100,
            // height 20, vpos 0.75 and a 12-pixel icon gives 115 - 12 = 103.
            image.paintIcon(pane, g, markerX(bounds, image.getIconWidth()), Math.max(bounds.y, bounds.y + ((int) (vpos * bounds.height)) - image.getIconHeight()));
            return;
        }

        // Use the item's list style type, then the one given at construction, then the parent list's default.
        Object o = attr.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        if (o == null)
        {
            o = attr.getAttribute(CSS.Attribute.LIST_STYLE);
        }
        if (o == null)
        {
            if (listStyleType == null)
            {
                // With no style anywhere, a parent OL gives "decimal" and any other parent gives
                // "disc".
                o = view.getParent().getElement().getAttributes().
                        getAttribute(AttributeSet.NameAttribute) ==
                        HTML.Tag.OL ? "decimal" : "disc";
            }
            else
            {
                o = listStyleType;
            }
        }
        // A type matching none of the names tested below paints no marker.
        String type = o.toString();

        // Set the font and foreground color, so the text and/or bullet will
        // show up.
        Font f = ((StyledDocument) view.getDocument()).getFont(view.getAttributes());
        if (f != null)
        {
            g.setFont(f);
        }

        // Prefer the colour of the item's text for the marker, falling back to the style sheet's foreground.
        OperationStyleSheet oss = ((OperationStyleSheet) ((HTMLDocument)
                view.getElement().getDocument()).
                getStyleSheet());
        final int start = view.getStartOffset();
        final int end = view.getEndOffset();
        // Checks for a text colour over the item's own character range.
        final Color fgForListMarker = oss.hasTextColor(start, end) ? oss.getTextColor(start, end) : null;

        if (fgForListMarker == null)
        {
            g.setColor(oss.getForeground(view.getAttributes()));
        }
        else if (fgForListMarker != g.getColor())
        {
            g.setColor(fgForListMarker);
        }

        // Render the image.
        PaintUtils.enableAntialiasing(g);
        // Antialiasing stays on only while the shape or number is drawn; the image path returned
        // before it was enabled.
        if ("square".equals(type))
        {
            paintShape(g, bounds, vpos, squareMarker);
        }
        else if ("circle".equals(type))
        {
            paintShape(g, bounds, vpos, circleMarker);
        }
        else if ("disc".equals(type))
        {
            paintShape(g, bounds, vpos, discMarker);
        }
        else if ("decimal".equals(type))
        {
            paintNumber(g, '1', bounds, vpos, item);
        }
        else if ("lower-alpha".equals(type))
        {
            paintNumber(g, 'a', bounds, vpos, item);
        }
        else if ("upper-alpha".equals(type))
        {
            paintNumber(g, 'A', bounds, vpos, item);
        }
        else if ("lower-roman".equals(type))
        {
            paintNumber(g, 'i', bounds, vpos, item);
        }
        else if ("upper-roman".equals(type))
        {
            paintNumber(g, 'I', bounds, vpos, item);
        }
        PaintUtils.disableAntialiasing(g);
    }

    private void paintShape(Graphics g, Rectangle bounds, float vpos, ThreeArgFunction<Graphics, Integer, Integer, Integer, ActionResult> ovalOrFilledOval)
    {
        // Marker size is half the width of "m" in the current font, so a 10-pixel "m" gives a
        // 5-pixel marker.
        final int size = g.getFontMetrics().stringWidth("m") / 2;
        final int x = markerX(bounds, size);
        // Same vertical rule as the image: the marker's bottom at the alignment point, clamped to
        // the bounds top.
        final int y = Math.max(bounds.y, bounds.y + (int)(vpos * bounds.height) - size);
        ovalOrFilledOval.apply(g, x, y, size);
    }

    private void paintNumber(Graphics g, char t, Rectangle bounds, float vpos, int itemNum)
    {
        boolean upCase;
        final String numStr;
        // The character picks the numbering form; 'a' and 'A', and 'i' and 'I', differ only in
        // upper-casing the result, and any other character gives decimal.
        switch (t)
        {
            case 'a':
                numStr = NumberingUtils.toAlpha(itemNum);
                upCase = false;
                break;
            case 'A':
                numStr = NumberingUtils.toAlpha(itemNum);
                upCase = true;
                break;
            case 'i':
                numStr = NumberingUtils.toRoman(itemNum);
                upCase = false;
                break;
            case 'I':
                numStr = NumberingUtils.toRoman(itemNum);
                upCase = true;
                break;
            default:
                numStr = String.valueOf(itemNum);
                upCase = false;
                break;
        }

        final String number = upCase ? numStr.toUpperCase() : numStr;
        // The dot follows the number outside the item and precedes it inside.
        final String numberString = outside ? number + '.' : "." + number;
        final FontMetrics fontMetrics = g.getFontMetrics();
        final int hex = markerX(bounds, fontMetrics.stringWidth(numberString));
        // The baseline is whichever is lower of top plus ascent and the alignment point: y 100,
        // ascent 12, height 20, vpos 0.8 gives max(112, 116) = 116.
        final int ausc = bounds.y + fontMetrics.getAscent();
        final int y3 = bounds.y + (int) (bounds.height * vpos);
        g.drawString(numberString, hex, Math.max(ausc, y3));
    }

    private int markerX(Rectangle bounds, int markerWidth)
    {
        // Leaves a 5-pixel gap: outside, the marker ends 5 pixels left of bounds.x (x 40, width 8
        // gives 27); inside, it starts 5 pixels past the right edge.
        return outside ? bounds.x - markerWidth - 5 : bounds.x + bounds.width + 5;
    }
}
