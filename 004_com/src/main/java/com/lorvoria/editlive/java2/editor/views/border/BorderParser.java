package com.lorvoria.editlive.java2.editor.views.border;

import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers that turn CSS border values into the style constants below, integer widths and
 * Colors.
 */
public class BorderParser {

	/**
	 * UNKNOWN (-1) means absent or unparsable, which differs from NONE (0), an explicit none.
	 */
	public static final int NONE 		= 0;
	protected static final int DASHED 	= 1;
	protected static final int OUTSET 	= 2;
	public static final int DOTTED		= 3;
	protected static final int DOUBLE 	= 4;
	protected static final int GROOVE 	= 5;
	public static final int HIDDEN 		= 6;
	protected static final int INSET 	= 7;
	protected static final int RIDGE 	= 8;
	public static final int SOLID 		= 9;
	public static final int UNKNOWN 	= -1;

    private BorderParser()
    {
        // not instantiatable
    }

    /**
     * Examples of the different style expressions:
     * border: none
     * border: hidden #00ff00
     * border: dotted #ff0000
     * border: dashed #0000ff
     * border: solid #ffff00
     * border: double #00ffff
     * border: groove #ff00ff
     * border: ridge black
     * border: inset thick gray
     * border: outset gold
     * border: solid thick #ff0000
     * border: solid #ff0000 1em
     * border:solid rgb(0,0,255) 10px
     * border: dashed 20px #123456
     * border: double medium rgb(255,0,0)
     */
    public static Attribute parseShorthandBorder(String border) {
        Attribute parsed = new Attribute();

        if(border == null || border.length() == 0) {
                return parsed;
        }
        // Each piece is tried as a style, then a width, then a color. Pieces matching none are
        // dropped, and a later piece of the same kind replaces an earlier one. For example,
        // "dashed 20px #123456" gives DASHED, width 20 and that color.
        List<String> styles = extractShorthandPieces(border);

        for(String val : styles) {
            int style = BorderParser.getStyle(val);
            if(style == UNKNOWN) {
                int width = BorderParser.getWidth(val);
                if(width == UNKNOWN) {
                    Color color = BorderParser.getColor(val);
                    if(color != null) {
                        parsed = parsed.set_color(color);
                    }
                    continue;
                }
                parsed = parsed.set_width(width);
                continue;
            }
            parsed = parsed.set_style(style);
        }
        return parsed;
    }

    /**
     * @return a List of Strings:
     *  RGB colors which include the rgb() and spaces are in one single String object,
     *  the rest of the style elements are separate Strings in the List
     */
    private static List<String> extractShorthandPieces(String input) {
        List<String> styles = new LinkedList<String>();
        // A single space is the only separator, so two in a row or a leading space give an empty
        // piece. Once lowercase "rgb" is seen, spaces are kept until the next ')', so "rgb(0, 0,
        // 255)" stays whole. An unclosed "rgb(" keeps the rest of the string as one piece.
        boolean inRGB = false;
        int lastStart = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.startsWith("rgb", i)) {
                inRGB = true;
            }
            switch(input.charAt(i)) {
                case ' ':
                    if (!inRGB) {
                        styles.add(input.substring(lastStart, i));
                        lastStart = i + 1;
                    }
                    break;

                case ')':
                    // its safe to assume a close bracket means we are
                    // safely out of the rgb() notation
                    inRGB = false;
                    break;
            }
        }
        // A trailing space adds no empty last piece.
        if (lastStart < input.length()) {
            styles.add(input.substring(lastStart));
        }
        return styles;
    }

	static int getStyle(Object style) {

		// Matching is exact and case-sensitive, so "Solid" is UNKNOWN.
		if (style == null) return UNKNOWN;
		String val = style.toString();

		return (
		  val.equals("dashed") ? DASHED :
		    val.equals("dotted") ? DOTTED :
		    val.equals("double") ? DOUBLE :
		    val.equals("groove") ? GROOVE :
		    val.equals("hidden") ? HIDDEN :
		    val.equals("inset")  ? INSET  :
		    val.equals("none")   ? NONE   :
		    val.equals("outset") ? OUTSET :
		    val.equals("ridge")  ? RIDGE  :
		    val.equals("solid")  ? SOLID  :
		    UNKNOWN);
	}

    static int getWidth(Object obj) {
        // The length is cast to int, dropping any fraction, and an explicit -1 cannot be told
        // apart from UNKNOWN.
        if(obj == null || obj.equals("") ) return UNKNOWN;

        ELengthValue val = ELengthValue.parseCSSValue(obj);
        return val == null ? UNKNOWN : (int) val.getValue();
    }

	static Color getColor(Object val)
	{
		return EColorValue.parseCSSValue(val);
	}
}
