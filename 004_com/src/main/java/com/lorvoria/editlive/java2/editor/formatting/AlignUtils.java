/*
 * Applies or toggles a text alignment on the blocks covered by the caret's selection, or on the
 * selected table cells in table cell mode. Each selected element is lifted to its block and
 * repeats are skipped. The document modifier then receives one attribute set plus a removal list
 * holding the HTML align attribute and CSS text-align. When the requested value already matches,
 * nothing is added, so the removal clears the alignment instead.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class AlignUtils {

    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    private AlignUtils() {
    }

    public static void alignAction(DocumentModifier modifier, HTMLPane htmlPane, String align) {
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) htmlPane.getDocument();
        ECaret caret = (ECaret) htmlPane.getCaret();
        Collection elements;

        if (caret.isTableCellMode()) {
            elements = caret.getSelectedCells();
        } else {
            elements = caret.getSelectedElements();
        }

        List appliedElements = new LinkedList();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Element curr = (Element) i.next();

            //the caret may have the TR or TD selected
            //the elements list should contain the paragraph
            if (curr.isLeaf() && ElementUtils.getTag(curr) != HTML.Tag.HR) {
                // A non-HR leaf is lifted to its parent so text runs map to their paragraph; an HR
                // keeps its own attributes.
                curr = curr.getParentElement();
            }
            if (ElementUtils.getTag(curr) == HTML.Tag.IMPLIED) {
                // After lifting, an IMPLIED element is lifted once more so the alignment lands on
                // its parent.
                curr = curr.getParentElement();
            }
            // Several selected leaves can share one parent; this check changes each element only
            // once.
            if (appliedElements.contains(curr)) {
                continue;
            } else {
                appliedElements.add(curr);
            }

            List remove = new LinkedList();
            remove.add(HTML.Attribute.ALIGN);
            remove.add(CSS.Attribute.TEXT_ALIGN);

            // Stays empty until the alignment step below, so cell children only lose their
            // alignment; moving that step above the loop would align them too.
            MutableAttributeSet alignAttrs = asf.ordered();
            if (caret.isTableCellMode()) {
                // clear the alignment of aligned paragraphs inside the cell
                for (int j = 0; j < curr.getElementCount(); j++) {
                    Element childElement = curr.getElement(j);
                    AttributeSet childElementAttrs = childElement.getAttributes();
                    if (ElementUtils.getTag(childElement) == HTML.Tag.P &&
                            (childElementAttrs.isDefined(CSS.Attribute.TEXT_ALIGN) ||
                            childElementAttrs.isDefined(HTML.Attribute.ALIGN))) {
                        modifier.setElementAttributes(childElement, alignAttrs, remove);
                    }
                }
            }

            // Example: curr has text-align center and align is "CENTER"; the check returns false,
            // alignAttrs stays empty, and the call below strips align and text-align, clearing the
            // alignment.
            if (shouldAddAlignment(curr, align)) {
                if (ElementUtils.getTag(curr) == HTML.Tag.CENTER) {
                    //artificially set the curr element to a 'P' element so that the alignment is set
                    alignAttrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                }
                //if we set the text-align style to be the same as the current style, it doesn't do anything.
                htmlDoc.getStyleSheet().addCSSAttribute(alignAttrs, CSS.Attribute.TEXT_ALIGN, align);
            }
            modifier.setElementAttributes(curr, alignAttrs, remove);
        }
    }

    /**
     * False only when curr already holds a CSS text-align whose string equals align ignoring case;
     * an HTML align attribute alone is not compared.
     */
    private static boolean shouldAddAlignment(Element curr, String align) {
        boolean addAlign = true;

        if (curr.getAttributes().isDefined(CSS.Attribute.TEXT_ALIGN)) {
           Object attribute = curr.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
           if (align.equalsIgnoreCase(attribute.toString())) {
               addAlign = false;
           }
       }
       return addAlign;
    }


}
