/*
 * Reports missing text alternatives for images, image inputs, applets, image-map areas and
 * objects, one element at a time. checkElement picks a rule by tag, and each rule returns either
 * an empty list or the pair built by createError. No state is kept, so elements may be checked in
 * any order and endDocument adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.object.ObjectUtils;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class AltTagsCheck implements AccessibilityCheck {

    public AltTagsCheck() {
    }

    /**
     * Checks the element and returns a collection of AccessibilityErrors.
     */
    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        HTML.Tag tag = ElementUtils.getTag(el);

        if (tag == HTML.Tag.IMG) {
            return checkImg(el);
        }
        else if (tag == HTML.Tag.INPUT && "image".equalsIgnoreCase(String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.TYPE)))) {
            // Only INPUT elements whose TYPE is image, in any letter case, are checked.
            // String.valueOf turns a missing TYPE into the text null, which fails the comparison,
            // so such inputs pass.
            return checkForAlt(el);
        }
        else if (tag == HTML.Tag.APPLET) {
            return checkForAlt(el);
        }
        else if (tag == HTML.Tag.AREA) {
            return checkForAlt(el);
        }
        else if (tag == HTML.Tag.OBJECT) {
            return checkObject(el, encoding);
        }
        // Any other tag, including an INPUT of another type, yields no finding.
        return Collections.emptyList();
    }

    private Collection checkObject(Element el, String encoding) throws BadLocationException {
        // The ALT value is read from the property map that ObjectUtils builds for the given
        // encoding, not from the element's own attributes.
        Map props = ObjectUtils.getObjectProperties(el, encoding);
        String content = (String)props.get(HTML.Attribute.ALT);
        // Unlike the other rules, this one trims, so an ALT made only of spaces counts as missing
        // here.
        if (content == null || content.trim().equals("")) {
            return createError(el);
        }
        else {
            return Collections.emptyList();
        }
    }

    private Collection checkForAlt(Element el) throws BadLocationException {
        Object alt = el.getAttributes().getAttribute(HTML.Attribute.ALT);
        // An ALT that is present and not exactly empty passes, so a value of only spaces is
        // accepted.
        if (alt != null && !alt.equals("")) {
            return Collections.emptyList();
        }
        else {
            return createError(el);
        }
    }

    private Collection checkImg(Element el) throws BadLocationException {
        Object alt = el.getAttributes().getAttribute(HTML.Attribute.ALT);
        Object longdesc = el.getAttributes().getAttribute("longdesc"); // HTML.Attribute is missing LONGDESC

        // An image fails only when both ALT and longdesc are absent or empty; with no ALT but a
        // longdesc value there is no error.
        if (((alt == null) || (alt.equals(""))) && ((longdesc == null) || (longdesc.equals("")))) {
            return createError(el);
        }
        else {
            return Collections.emptyList();
        }
    }

    private Collection createError(Element el) throws BadLocationException {
        // Both entries share this Position, which the document keeps in step with later edits that
        // shift the element's start.
        Position position = el.getDocument().createPosition(el.getStartOffset());
        AccessibilityError wcag = new AccessibilityError(
            1,
            8,
            64,
            1,
            1,
            Languages.getString(1245),
            Languages.getString(1246),
            "http://www.w3.org/TR/WCAG10-TECHS/#gl-provide-equivalents",
            position);
        // This is the Section 508 form of the same finding, built with the five-argument
        // constructor; one text serves as both its summary and its description.
        AccessibilityError s508 = new AccessibilityError(
            1,
            'A',
            Languages.getString(1363),
            Languages.getString(1363),
            position);
        List list = new ArrayList(2);
        list.add(wcag);
        list.add(s508);
        return list;
    }

    /**
     * Does nothing.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        return Collections.emptyList();
    }
}
