/*
 * Reports sizes given in absolute units. Text runs are checked for a FONT size above 7 or an
 * absolute CSS font-size in a SPAN, and every other element is checked for an absolute width,
 * height or size in HTML or CSS attributes. checkValue decides what counts as absolute and
 * createError builds the single error returned. The first match wins, so one element yields at
 * most one error, and no state is kept between elements.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class RelativeSizeCheck implements AccessibilityCheck
{
    private static final Log log = LogFactory.getLog(RelativeSizeCheck.class);


    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        HTML.Tag tag = ElementUtils.getTag(el);
        
        if(tag == HTML.Tag.CONTENT)
        {
            // Font and span styling arrive as nested attribute sets keyed by the tag on the
            // content run.
            AttributeSet aSet = (AttributeSet)el.getAttributes().getAttribute(HTML.Tag.FONT);
            if(aSet != null)
            {
                if(aSet.getAttribute(HTML.Attribute.SIZE) != null)
                {
                    String val = aSet.getAttribute(HTML.Attribute.SIZE).toString().trim();
                    try
                    {
                        int size = Integer.parseInt(val);
                        // A size such as 5 is allowed, while 8 lies outside the 1 to 7 range of
                        // HTML font sizes and is reported.
                        if(size > 7)
                        {
                            return createError(el);
                        }
                    } catch(NumberFormatException e)
                    {
                        log.debug("Invalid font size: " + val);
                    }
                }
            }
            aSet = (AttributeSet)el.getAttributes().getAttribute(HTML.Tag.SPAN);
            if(aSet != null)
            {
                if(checkValue(aSet, CSS.Attribute.FONT_SIZE))
                {
                    return createError(el);
                }
            }
        } else
        {
            AttributeSet aSet = el.getAttributes();
            // The five tests run in a fixed order and each returns on its first hit, so an element
            // with both width and height still gets one error.
            if(checkValue(aSet, HTML.Attribute.WIDTH))
            {
                return createError(el);
            }
            if(checkValue(aSet, HTML.Attribute.HEIGHT))
            {
                return createError(el);
            }
            if(checkValue(aSet, CSS.Attribute.HEIGHT))
            {
                return createError(el);
            }
            if(checkValue(aSet, CSS.Attribute.WIDTH))
            {
                return createError(el);
            }
            if(checkValue(aSet, HTML.Attribute.SIZE))
            {
                return createError(el);
            }
        }
        return Collections.EMPTY_LIST;
    }


    /**
     * Returns true if it is an absolute value.
     */
    private boolean checkValue(AttributeSet aSet, Object attribute)
    {
        // A value counts as absolute when it ends in "pt" or "px", or when its last character is a
        // digit, so a unitless number counts. "12px" and "300" return true, while "50%", "1.5em"
        // and an empty value return false.
        if(aSet.isDefined(attribute))
        {
            String value = aSet.getAttribute(attribute).toString().trim();
            if(value.endsWith("pt") || value.endsWith("px"))
            {
                return true;
            } else
            {
                if(value.length() > 0)
                {
                    char last = value.charAt(value.length() - 1);
                    if (Character.isDigit(last))
                        return true;
                }
            }
        }
        return false;
    }


    private Collection createError(Element el) throws BadLocationException
    {
        Document doc = el.getDocument();
        Position pos = doc.createPosition(el.getStartOffset());
        return Collections.singletonList(new AccessibilityError(1, 16,
            64, 3, 4, Languages.getString(1330),
            Languages.getString(1331), "http://www.w3.org/TR/WCAG10-TECHS/#tech-relative-units", pos));
    }


    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }
}
