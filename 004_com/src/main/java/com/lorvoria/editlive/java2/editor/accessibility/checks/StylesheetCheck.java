/*
 * Reports that styles are in use, at most once per instance. The first element found using them
 * sets _added and gets two errors, and every later call returns an empty list at once. The HTML
 * root is judged by the document's style sheet, LINK and STYLE elements by their tag, and any
 * other element by whether its serialised attributes contain a style attribute. The errors carry
 * no position because they concern the page as a whole.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Checks for stylesheets or style attributs of elements.  If so, add a Stylesheet error.
 */
public class StylesheetCheck implements AccessibilityCheck
{
    /**
     * Set when the two errors are reported; endDocument leaves it unchanged.
     */
    private boolean _added = false;

    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        if(_added)
        {
            return Collections.EMPTY_LIST;
        }
        
        HTML.Tag tag = ElementUtils.getTag(el);

        boolean usesStyles = false;
        if(tag == HTML.Tag.HTML)
        {
            // Check if there are any stylesheet rules.
            HTMLDocument doc = (HTMLDocument)el.getDocument();

            // The editor's style sheet writes its own rules; any output means styles are in use.
            // A plain Swing sheet counts as used when it names any style besides the default one.
            javax.swing.text.html.StyleSheet sheet = doc.getStyleSheet();
            if (sheet instanceof LorvoriaStyleSheet) {
                StringBuffer buf = new StringBuffer();
                ((LorvoriaStyleSheet) sheet).writeStyles(buf, "\n", false, false, false, "", false);
                // Any text written, even a single rule, counts as use.
                usesStyles = buf.length() > 0;
            } else if (sheet != null) {
                for (java.util.Enumeration names = sheet.getStyleNames(); names.hasMoreElements();) {
                    // A sheet holding only the default style passes, while any extra named style
                    // marks styles as used.
                    if (!javax.swing.text.StyleContext.DEFAULT_STYLE.equals(names.nextElement())) {
                        usesStyles = true;
                        break;
                    }
                }
            }
        } else if(tag == HTML.Tag.LINK &&
            "stylesheet".equalsIgnoreCase(String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.REL))))
        {
            // Stylesheet link
            usesStyles = true;
        }else if (tag == HTML.Tag.STYLE)
        {
            usesStyles = true;
        } else
        {
            // check for a style attribute
            String attribs =
                LorvoriaHTMLWriter.getAttributesAsString(el.getAttributes(), new SimpleAttributeSet(), null);
            // Only the exact text " style=" with a space before it counts, so the attribute must
            // appear in that form in the writer's output.
            if(attribs.indexOf(" style=") >= 0)
            {
                usesStyles = true;
            }
        }

        if (usesStyles)
        {
            // Style sheet used.
            _added = true;
            Collection errors = new ArrayList();

            AccessibilityError error = new AccessibilityError(4,
                8,
                64, 6, 1,
                Languages.getString(1251), Languages.getString(1252),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-order-style-sheets", null);
            errors.add(error);
            
            
            // The second error repeats the same two message strings in the short constructor form.
            error=new AccessibilityError(4, 'd',
	            		Languages.getString(1251), Languages.getString(1252), null); 
            errors.add(error);
            
            return errors;
        } else
        {
            return Collections.EMPTY_LIST;
        }
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }
}
