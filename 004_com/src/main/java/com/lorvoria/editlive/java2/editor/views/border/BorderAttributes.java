/*
 * Keeps a view's border state: a shorthand Attribute, one Attribute per side, margin and padding
 * insets, and the shared fields the painter resolves against. A shorthand border string is parsed
 * into the _d fields and then folded into the shorthand Attribute. Style, width and color lists of
 * one to four space-separated tokens are spread onto the side Attributes through the static
 * closures in Attribute. The border getters resolve a value in three steps: the given side value,
 * then the field shared by all sides, then the shorthand Attribute. reset() returns everything to
 * unset, but it zeroes the insets in place.
 */
package com.lorvoria.editlive.java2.editor.views.border;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.closures.F2;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.SwingConstants;

/**
 * A class that holds all border information on a view.
 *
 */
public class BorderAttributes implements SwingConstants
{
    /**
     * Attributes are immutable, so every update reassigns these fields with the instance a setter
     * returns.
     */
    protected Attribute border = new Attribute();
    protected Attribute bottom = new Attribute();
    protected Attribute left = new Attribute();
    protected Attribute right = new Attribute();
    protected Attribute top = new Attribute();

    /**
     * Final and changed only in place; getMargin and getPadding hand out these same objects, so
     * callers see later resets, and any change a caller makes lands here.
     */
    private final Insets margin = new Insets(0, 0, 0, 0);
    private final Insets padding = new Insets(0, 0, 0, 0);

    /**
     * Values from the last parsed shorthand; reset() does not clear them, and only the parts that
     * are set are copied onto border.
     */
    protected int _dWidth = -1;
    protected int _dStyle = -1;
    protected Color _dColor = null;

    private static final Log log = LogFactory.getLog(BorderAttributes.class);

    /**
     * The values the painter works out from the longhand properties: the shared ones and each
     * side's, where -1 or null mean unset. reset() clears them.
     */
    protected int borderWidth = -1;
    protected Color borderColor = null;
    protected int borderStyle = -1;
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

    protected static int getStyle(Object value)
    {
        return BorderParser.getStyle(value);
    }

    protected static int getWidth(Object value)
    {
        return BorderParser.getWidth(value);
    }

    protected static Color getColor(Object value)
    {
        return BorderParser.getColor(value);
    }

    /**
     * The _d fields are left untouched, so they still hold the last shorthand values after a
     * reset.
     */
    protected void reset()
    {
        border = new Attribute();
        left = new Attribute();
        right = new Attribute();
        top = new Attribute();
        bottom = new Attribute();
        borderWidth = borderStyle = -1;
        borderColor = bottomColor = leftColor = rightColor = topColor = null;
        bottomStyle = leftStyle = rightStyle = topStyle = -1;
        bottomWidth = leftWidth = rightWidth = topWidth = -1;
        // The insets are zeroed field by field rather than replaced, because the fields are final
        // and may already be held by callers.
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
     * With style_ 5 the result is 5; with style_ -1 and borderStyle -1 it falls to border's style,
     * or to 0 if that is also -1.
     */
    protected int getBorderStyle(int style_)
    {
        // an unset side takes the value shared by all sides, then the shorthand border's
        return border.default_style_value(style_ != -1 ? style_ : borderStyle);
    }

    public int getBorderWidth()
    {
        return getBorderWidth(-1);
    }

    /**
     * -1 takes the width shared by all sides, else the shorthand border's own width, or 0 when
     * neither is set.
     */
    protected int getBorderWidth(int width_)
    {
        return border.default_width_value(width_ != -1 ? width_ : borderWidth);
    }

    protected Color getBorderColor(Color color_)
    {
        // A null side color falls back to borderColor, then to border's color; the result stays
        // null when all three are unset.
        return border.default_color_value(color_ != null ? color_ : borderColor);
    }

    /**
     * Parses the shorthand border attribute.
     */
    public void parseShorthandBorderValue(String str)
    {
        try
        {
            parseShorthandBorder(str);
            // Each part is copied on its own, so a shorthand that sets only some parts keeps
            // border's other parts from earlier calls.
            if (_dStyle != -1)
                border = border.set_style(_dStyle);
            if (_dWidth != -1)
                border = border.set_width(_dWidth);
            if (_dColor != null)
                border = border.set_color(_dColor);
        } catch (Exception e1)
        {
            // Failures are logged at debug level and swallowed, so border keeps its earlier value.
            log.debug("An exception occurred while parsing the border attribute.", e1);
        }
    }

    protected void parseShorthandBorder(String str)
    {
        // The _d fields are assigned only after the parse returns, so a failed parse leaves them
        // as they were.
        Attribute parsed = BorderParser.parseShorthandBorder(str);
        _dStyle = parsed.get_style();
        _dWidth = parsed.get_width();
        _dColor = parsed.get_color();
    }

    protected void parseShorthandBorderStyle(Object value)
    {
        // Null and the empty string return at once and change no side.
        if (value == null || value.equals(""))return;
        String border = value.toString();
        // Splitting on a single space makes a doubled space produce an empty token: "solid
        // dotted" has three tokens, not two.
        String[] styles = border.split(" ");
        // valid values:
        // 1 - set all
        // 2 - <top & bottom>, <right & left>
        // 3 - <top> <right & left> <bottom>
        // 4 - <top> <right> <bottom> <left>
        switch (styles.length)
        {
            case 1:
                set_1_value(BorderParser.getStyle(styles[0]), Attribute.f_set_style);
                break;
            case 2:
                set_2_values(BorderParser.getStyle(styles[0]), BorderParser.getStyle(styles[1]), Attribute.f_set_style);
                break;
            case 3:
                set_3_values(BorderParser.getStyle(styles[0]), BorderParser.getStyle(styles[1]), BorderParser.getStyle(styles[2]), Attribute.f_set_style);
                break;
            case 4:
                set_4_values(BorderParser.getStyle(styles[0]), BorderParser.getStyle(styles[1]), BorderParser.getStyle(styles[2]), BorderParser.getStyle(styles[3]), Attribute.f_set_style);
                break;
            // Five or more tokens are ignored, and every side keeps its value.
            default:
                break;
        }
    }

    protected void parseShorthandBorderWidth(Object value)
    {
        // Handled the same way as the style list, with widths parsed per token.
        if (value == null || value.equals(""))return;
        String border = value.toString();
        String[] widths = border.split(" ");
        switch (widths.length)
        {
            case 1:
                set_1_value(BorderParser.getWidth(widths[0]), Attribute.f_set_width);
                break;
            case 2:
                set_2_values(BorderParser.getWidth(widths[0]), BorderParser.getWidth(widths[1]), Attribute.f_set_width);
                break;
            case 3:
                set_3_values(BorderParser.getWidth(widths[0]), BorderParser.getWidth(widths[1]), BorderParser.getWidth(widths[2]), Attribute.f_set_width);
                break;
            case 4:
                set_4_values(BorderParser.getWidth(widths[0]), BorderParser.getWidth(widths[1]), BorderParser.getWidth(widths[2]), BorderParser.getWidth(widths[3]), Attribute.f_set_width);
                break;
            default:
                break;
        }
    }

    protected void parseShorthandBorderColor(Object value)
    {
        // Handled the same way as the style list, with colors parsed per token.
        if (value == null || value.equals(""))return;
        String color = value.toString();
        String[] colors = color.split(" ");
        switch (colors.length)
        {
            case 1:
                set_1_value(BorderParser.getColor(colors[0]), Attribute.f_set_color);
                break;
            case 2:
                set_2_values(BorderParser.getColor(colors[0]), BorderParser.getColor(colors[1]), Attribute.f_set_color);
                break;
            case 3:
                set_3_values(BorderParser.getColor(colors[0]), BorderParser.getColor(colors[1]), BorderParser.getColor(colors[2]), Attribute.f_set_color);
                break;
            case 4:
                set_4_values(BorderParser.getColor(colors[0]), BorderParser.getColor(colors[1]), BorderParser.getColor(colors[2]),
                               BorderParser.getColor(colors[3]), Attribute.f_set_color);
                break;
            default:
                break;
        }
    }

    /**
     * Each side is reassigned with the closure's result; a value that means unset leaves that
     * side's field as it was.
     */
    void set_1_value(Object value, F2<Attribute, Object, Attribute> f)
    {
        top = f.apply(top, value);
        right = f.apply(right, value);
        bottom = f.apply(bottom, value);
        left = f.apply(left, value);
    }

    private void set_2_values(Object value1, Object value2, F2<Attribute, Object, Attribute> f)
    {
        // 'top & bottom ', 'right & left'
        top = f.apply(top, value1);
        bottom = f.apply(bottom, value1);
        right = f.apply(right, value2);
        left = f.apply(left, value2);
    }

    /**
     * The middle value is shared by right and left: "solid dashed dotted" gives top solid, right
     * and left dashed, bottom dotted.
     */
    private void set_3_values(Object value1, Object value2, Object value3, F2<Attribute, Object, Attribute> f)
    {
        top = f.apply(top, value1);
        right =f.apply(right, value2);
        left = f.apply(left, value2);
        bottom = f.apply(bottom, value3);
    }

    /**
     * Values go clockwise from the top: top, right, bottom, left.
     */
    private void set_4_values(Object value1, Object value2, Object value3, Object value4, F2<Attribute, Object, Attribute> f)
    {
        top = f.apply(top, value1);
        right = f.apply(right, value2);
        bottom = f.apply(bottom, value3);
        left = f.apply(left, value4);
    }

    public Insets getPadding()
    {
        // The live Insets is returned, not a copy, so reset() changes what the caller holds.
        return padding;
    }

    public Insets getMargin()
    {
        return margin;
    }
}
