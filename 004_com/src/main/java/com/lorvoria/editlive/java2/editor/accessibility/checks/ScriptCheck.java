/*
 * Reports scripted and embedded content. OBJECT, APPLET and script elements get four fixed errors
 * at their start. Every element, these included, is also passed to checkEventHandlers, which adds
 * one more error when it carries a mouse- or keyboard-specific event handler attribute. No state
 * is kept, and endDocument adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ScriptCheck implements AccessibilityCheck
{
    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        HTML.Tag tag = ElementUtils.getTag(el);
        if(tag == HTML.Tag.OBJECT ||tag == HTML.Tag.APPLET || ElementUtils.isScriptTag(el))
        {
            Document doc = el.getDocument();
            Position pos = doc.createPosition(el.getStartOffset());

            Collection errors = new ArrayList();
            
            // All four errors share one Position taken at the element's start.
            errors.add(new AccessibilityError(4, 8, 
                    64, 6, 3, Languages.getString(1257),
                    Languages.getString(1258), "http://www.w3.org/TR/WCAG10-TECHS/#gl-new-technologies", pos));
            
            // The two short-form errors each pass the same message string as both text arguments.
            errors.add(new AccessibilityError(4, 'l',
            		Languages.getString(1369),Languages.getString(1369), pos));
            
            errors.add(new AccessibilityError(4, 'M',
                Languages.getString(1369),Languages.getString(1369), pos));
            
            errors.add(new AccessibilityError(4, 16,
                    64, 10, 1, Languages.getString(1342),
                    Languages.getString(1343), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-pop-ups", pos));
            // The handler check is appended here, so a scripted element with an onclick attribute
            // yields five errors rather than four.
            errors.addAll(checkEventHandlers(el));
            return errors;
        }
        return checkEventHandlers(el);
    }


    private Collection checkEventHandlers(Element el) throws BadLocationException
    {
        // Device-dependent event handlers.
        final String bad[] = new String[] {
            "onclick",
            "onmousedown",
            "onmouseup",
            "onmouseover",
            "onmouseout",
            "onkeyup",
            "onkeydown",
            "onkeypress",
            "ondblclick"
        };
        // Names are tested in array order and the method returns at the first one present, so an
        // element with both onclick and onkeypress still gets a single error.
        for(int i = 0; i < bad.length; i++)
        {
            // Each name is looked up as a plain String key in the element's attribute set.
            if(el.getAttributes().getAttribute(bad[i]) != null)
            {
                Document doc = el.getDocument();
                Position pos = doc.createPosition(el.getStartOffset());
                return Collections.singleton(new AccessibilityError(2, 16,
                        64, 9, 3, Languages.getString(1359),
                        Languages.getString(1360), "http://www.w3.org/TR/WCAG10-TECHS/#tech-device-independent-events", pos));
            }
        }

        return Collections.EMPTY_LIST;
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }
}
