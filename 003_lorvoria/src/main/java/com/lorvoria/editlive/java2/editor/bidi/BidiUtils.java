package com.lorvoria.editlive.java2.editor.bidi;

import java.text.Bidi;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Text direction of elements: the nearest "dir" attribute or CSS direction, from the element up,
 * decides; with none the text runs left to right.
 */
public final class BidiUtils
{
    /** Swing's CSS names no direction property; it is null when the name is unknown. */
    private static final CSS.Attribute CSS_DIRECTION = CSS.getAttribute("direction");

    private BidiUtils()
    {
    }

    public static boolean isRightToLeft(Element element)
    {
        for (Element e = element; e != null; e = e.getParentElement())
        {
            String dir = direction(e.getAttributes());
            if (dir != null) return "rtl".equalsIgnoreCase(dir);
        }
        return false;
    }

    public static boolean isRtl(Element element)
    {
        return isRightToLeft(element);
    }

    /**
     * The set's own or resolved direction decides.
     */
    public static boolean isLeftToRight(AttributeSet attributes)
    {
        for (AttributeSet a = attributes; a != null; a = a.getResolveParent())
        {
            String dir = direction(a);
            if (dir != null) return !"rtl".equalsIgnoreCase(dir);
        }
        return true;
    }

    public static boolean isLeftToRight(View view)
    {
        return !isRightToLeft(view.getElement());
    }

    /**
     * True when the element's text holds right-to-left characters.
     */
    public static boolean isBidi(Element element)
    {
        try
        {
            int start = element.getStartOffset();
            int end = Math.min(element.getEndOffset(), element.getDocument().getLength());
            char[] text = element.getDocument().getText(start, Math.max(0, end - start)).toCharArray();
            return Bidi.requiresBidi(text, 0, text.length);
        }
        catch (BadLocationException e)
        {
            return false;
        }
    }

    private static String direction(AttributeSet a)
    {
        Object dir = a.isDefined(HTML.Attribute.DIR) ? a.getAttribute(HTML.Attribute.DIR) : null;
        if (dir == null && CSS_DIRECTION != null && a.isDefined(CSS_DIRECTION)) dir = a.getAttribute(CSS_DIRECTION);
        return dir == null ? null : dir.toString().trim();
    }
}
