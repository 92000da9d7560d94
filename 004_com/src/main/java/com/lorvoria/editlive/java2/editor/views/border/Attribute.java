/*
 * Immutable value for one set of border settings, used both for a shorthand border and for a
 * single side. Each setter builds a new instance, or returns the same one when its argument means
 * unset, so merging never overwrites a known value with an unset one. The three static closures
 * wrap the single-field setters so one routine can spread width, style or color values over the
 * sides. The default_*_value methods resolve a value from a caller default, then this instance's
 * field, then a fallback.
 */
package com.lorvoria.editlive.java2.editor.views.border;

import com.lorvoria.functional.closures.F2;

import java.awt.Color;

/**
 * An immutable border attribute holding width, style and color; -1 or null mean unset.
 */
public class Attribute
{

    private final int width;
    private final int style;
    private final Color color;

    /**
     * Casts and auto-unboxes its argument, so a null or non-Integer value throws before set_style
     * runs.
     */
    static F2<Attribute,Object,Attribute> f_set_style = new F2<Attribute, Object, Attribute>()
    {
        public Attribute apply(Attribute attribute, Object integer)
        {
            return attribute.set_style((Integer) integer);
        }
    };

    static F2<Attribute,Object,Attribute> f_set_width = new F2<Attribute, Object, Attribute>()
    {
        public Attribute apply(Attribute attribute, Object o)
        {
            return attribute.set_width((Integer) o);
        }
    };

    static F2<Attribute,Object,Attribute> f_set_color = new F2<Attribute, Object, Attribute>()
    {
        public Attribute apply(Attribute attribute, Object o)
        {
            // A null color passes the cast, and set_color then returns the attribute unchanged.
            Color c = (Color) o;
            return attribute.set_color(c);
        }
    };

    public Attribute()
    {
        this.width = -1;
        this.style = -1;
        this.color = null;
    }

    public Attribute(int width, int style, Color color)
    {
        this.width = width;
        this.style = style;
        this.color = color;
    }

    /**
     * Merges field by field, keeping this instance's value where the argument is unset: new
     * Attribute(2, 1, RED).set(-1, 3, null) gives width 2, style 3, RED.
     */
    public Attribute set(int width, int style, Color color)
    {
        int new_width = width == -1 ? this.width : width;
        int new_style = style == -1 ? this.style : style;
        Color new_color = color == null ? this.color : color;
        return new Attribute(new_width, new_style, new_color);
    }

    public Attribute set_width(int width)
    {
        // Returning this for -1 is harmless because instances never change.
        return width == -1 ? this : new Attribute(width, style, color); 
    }

    public Attribute set_style(int style)
    {
        return style == -1 ? this : new Attribute(width, style, color);
    }

    public Attribute set_color(Color color)
    {
        return color == null ? this : new Attribute(width, style, color);
    }

    /**
     * A caller default wins when set, else this style, else 0: style 4 with default -1 gives 4,
     * and style -1 with default -1 gives 0.
     */
    int default_style_value(int default_style)
    {
        return default_style == -1 ? (style == -1 ? 0 : style) : default_style;
    }

    int default_width_value(int default_width)
    {
        return default_width == -1 ? (width == -1 ? 0 : width) : default_width;
    }

    /**
     * No zero-like fallback here: when both colors are unset the result is null, so callers must
     * handle null.
     */
    Color default_color_value(Color default_color)
    {
        return default_color == null ? (color == null ? null : color) : default_color;
    }

    public int get_width()
    {
        return width;
    }


    public int get_style()
    {
        return style;
    }


    public Color get_color()
    {
        return color;
    }


    public String toString(){
        return "Border attribute[width: " + width + ", style: " + style + ", color: " + color + ']';
    }


}
