/*
 * Works out a style name such as "span.note" or "p" for the text at the start of a pane's
 * selection. It reads the character element there and checks, in order, a span with a class, a
 * link with a class, and an address. Otherwise it climbs from content or implied elements to the
 * nearest real tag. Every method is static, and the private constructor prevents instances.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class FontUtils {
	private FontUtils() {
	}
	
    /**
     * Returns the font style string for the given HTMLPane.
     * @param htmlPane The pane to retrieve the font style information from.
     * @return The font style string.
     */
    public static String getFontStyle(HTMLPane htmlPane) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)htmlPane.getDocument();
        Element el = doc.getCharacterElement(htmlPane.getSelectionStart());
        AttributeSet attributes = el.getAttributes();
        
        // When the character element holds only a single attribute,
        // fall back to the pane's input attributes.
        if (attributes.getAttributeCount() == 1) {
            attributes = htmlPane.getInputAttributes();
        }
        String name = "p";
        String className;
        // A span or link only counts when its own attribute set defines a class locally, because
        // isDefined does not look through resolving parents.
        if (inlineTagDefinedWithClass(HTML.Tag.SPAN, attributes)) {
            name = "span";
            AttributeSet spanAttrs = (AttributeSet)attributes.getAttribute(HTML.Tag.SPAN);
            className = getClassForAttributes(spanAttrs);
        } else if (inlineTagDefinedWithClass(HTML.Tag.A, attributes)) {
            name = "a";
            AttributeSet linkAttrs = (AttributeSet)attributes.getAttribute(HTML.Tag.A);
            className = getClassForAttributes(linkAttrs);
        } else if (attributes.getAttribute(HTML.Tag.ADDRESS) == null) {
            // Now try and pick up second level styles.
            Object tag = attributes.getAttribute(AttributeSet.NameAttribute);
            // Plain text inside a paragraph with class "intro" climbs from the content leaf to the
            // p element, giving "p.intro". If the climb runs out of parents, the name stays "p",
            // and the class is read from the last attributes reached.
            while ((tag == HTML.Tag.CONTENT) || (tag == HTML.Tag.IMPLIED)) {
            	el = el.getParentElement();
                if (el == null) {
                	tag = null;
                    break;
                }
                attributes = el.getAttributes();
                tag = attributes.getAttribute(AttributeSet.NameAttribute);
            }
            className = getClassForAttributes(attributes);
            if (tag != null) {
            	name = tag.toString();
            }
        } else {
            name = "address";
            AttributeSet addressAttrs = (AttributeSet)attributes.getAttribute(HTML.Tag.ADDRESS);
            className = getClassForAttributes(addressAttrs);
        }
        // The class is appended after a dot only when one was found, so an element with no class
        // gives just its tag name.
        return (className != null) ? (new StringBuffer().append(name).append('.').append(className)).toString() : name; 
    }
    
    private static boolean inlineTagDefinedWithClass(HTML.Tag tagName, AttributeSet attributes) {
        return ((attributes.getAttribute(tagName) != null) &&
            ((AttributeSet)attributes.getAttribute(tagName)).isDefined(HTML.Attribute.CLASS));
    }
    
    /**
     * Returns null when the set has no class of its own.
     */
    private static String getClassForAttributes(AttributeSet a) {
        return (a.isDefined(HTML.Attribute.CLASS)) ? (String)a.getAttribute(HTML.Attribute.CLASS) : null;
    }
}
