/*
 * Reports content that moves, blinks, refreshes or redirects on its own. Text runs are checked for
 * BLINK and MARQUEE markers. Other elements are tested in order as a script, a META refresh, an
 * OBJECT or APPLET, or an IMG with a .gif or .png source, and the first matching case returns its
 * errors. Each error is anchored through a Position at the element's start; nothing is kept
 * between elements, and endDocument adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class TimeSensitiveChangesCheck implements AccessibilityCheck
{
    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        HTML.Tag tag = ElementUtils.getTag(el);
        if(tag == HTML.Tag.CONTENT)
        {
            // Blink and marquee are stored as ETag attributes on the content run rather than as
            // elements. Blink is tested first, so a run marked with both gets only the blink
            // errors.
            if(el.getAttributes().getAttribute(ETag.BLINK) != null)
            {
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                Collection errors = new ArrayList();
                
                errors.add(new AccessibilityError(1, 16,
                        64, 7, 2, Languages.getString(1255),
                        Languages.getString(1340), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-blinking", pos));
                
                errors.add(new AccessibilityError(1, 'J',
                        Languages.getString(1368),Languages.getString(1368), pos));
                return errors;
            }
            if(el.getAttributes().getAttribute(ETag.MARQUEE) != null)
            {
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                Collection errors = new ArrayList();
                
                // Blink and marquee share the leading message and the short-form error; they
                // differ in the second message and the techniques reference.
                errors.add(new AccessibilityError(1, 16,
                        64, 7, 3, Languages.getString(1255),
                        Languages.getString(1379), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement", pos));
                
                errors.add(new AccessibilityError(1, 'J',
                        Languages.getString(1368),Languages.getString(1368), pos));
                
                return errors;
            }
        } else
        {
            // A script receives three errors at once, reusing the references that the OBJECT and
            // META branches below use.
            if(ElementUtils.isScriptTag(el))
            {
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                List errors = new ArrayList();
                errors.add(new AccessibilityError(4, 8,
                    64, 7, 3, Languages.getString(1255),
                    Languages.getString(1379), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement", pos));
                
                errors.add(new AccessibilityError(4, 16,
                    64, 7, 4, Languages.getString(1255),
                    Languages.getString(1341), "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-periodic-refresh", pos));
                
                errors.add(new AccessibilityError(4, 16,
                    64, 7, 5, Languages.getString(1381), Languages.getString(1380),
                    "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-auto-forward", pos));
                
                return errors;
            }
            else if (tag == HTML.Tag.META &&
                "refresh".equalsIgnoreCase(
                    (String)el.getAttributes().getAttribute(HTML.Attribute.HTTPEQUIV)))
            {
                String content = (String)el.getAttributes().getAttribute(HTML.Attribute.CONTENT);
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                // A semicolon marks a redirect: content "5; url=next.html" is reported as
                // automatic forwarding, while "30" alone is reported as a periodic refresh. A
                // missing content also takes the refresh branch.
                if(content != null && content.indexOf(';') >= 0)
                {
                    return Collections.singleton(new AccessibilityError(1, 16,
                        64, 7, 5, Languages.getString(1381), Languages.getString(1380),
                        "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-auto-forward", pos));
                }
                else
                {
                    return Collections.singleton(new AccessibilityError(1, 16,
                        64, 7, 4, Languages.getString(1341),
                        Languages.getString(1341), "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-periodic-refresh", pos));
                }
            } else if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET)
            {
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                return Collections.singleton(new AccessibilityError(4, 8,
                    64, 7, 3, Languages.getString(1255),
                    Languages.getString(1379), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement", pos));
            } else if (tag == HTML.Tag.IMG)
            {
                // String.valueOf turns a missing src into "null", which matches neither suffix.
                // endsWith is case-sensitive, so "logo.GIF" is not reported but "anim.gif" is.
                String src = String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.SRC));
                // Only the file suffix is checked, so every image with these suffixes is reported
                // without looking at its content.
                if(src.endsWith(".gif") || src.endsWith(".png"))
                {
                    Document doc = el.getDocument();
                    Position pos = doc.createPosition(el.getStartOffset());
                    // Images get the numbered error plus the same short-form error used for
                    // blinking and marquee text.
                    Collection errors = new ArrayList();
                    errors.add(new AccessibilityError(4, 8,
                        64, 7, 1, Languages.getString(1255),
                        Languages.getString(1256), "http://www.w3.org/TR/WCAG10-TECHS/#gl-movement", pos));
                    errors.add(new AccessibilityError(4, 'J',
                    Languages.getString(1368),Languages.getString(1368), pos));
                    return errors;
                }
            }
        }

        return Collections.EMPTY_LIST;
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }
}
