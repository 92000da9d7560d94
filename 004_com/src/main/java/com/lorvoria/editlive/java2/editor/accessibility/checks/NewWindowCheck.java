/*
 * Reports links that open a new browser window. Inline content runs carrying an anchor attribute
 * set are inspected, and a target of "_new" or "_blank" yields one error at the run's start. Other
 * elements, other targets and the end of the document yield nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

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
import javax.swing.text.html.HTML;

public class NewWindowCheck implements AccessibilityCheck
{
    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        // In a Swing HTML document an anchor is stored as an attribute set under HTML.Tag.A on the
        // content element, not as an element of its own, which is why the test is on CONTENT.
        if(ElementUtils.getTag(el) == HTML.Tag.CONTENT && el.getAttributes().getAttribute(HTML.Tag.A) != null)
        {
            AttributeSet aSet = (AttributeSet)el.getAttributes().getAttribute(HTML.Tag.A);
            
            Object target = aSet.getAttribute(HTML.Attribute.TARGET);
            // The comparison is exact and case-sensitive, so "_BLANK" or a named frame such as
            // "main" is not reported.
            if(target != null && (target.toString().equals("_new") || target.toString().equals("_blank")))
            {
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                return Collections.singleton(new AccessibilityError(1, 16,
                    64, 10, 1, Languages.getString(1342),
                    Languages.getString(1343), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-pop-ups", pos));
            }
        }
        return Collections.EMPTY_LIST;
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }

}
