/*
 * Sets or toggles off the dir attribute on the selected block elements for two commands: 348 sets
 * "ltr" and 349 sets "rtl". The first selected element alone decides the mode. If its dir already
 * equals the requested value, ignoring case, dir is removed from every target; otherwise dir is
 * set to that value on every target. In table-cell mode the targets are the selected cells. The
 * per-element change is passed to ElementUtils, which applies it to the unique, non-implied block
 * elements among the targets.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.functional.closures.Effect1;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Sets or clears the text direction of the selected block elements.
 *
 */
final class TextDirectionChanger {
    private final HTMLPane htmlPane;
    private final DocumentModifier documentModifier;

    public static EventListener listener(final HTMLPane htmlPane, final DocumentModifier documentModifier) {
        final TextDirectionChanger textDirectionChanger = new TextDirectionChanger(htmlPane, documentModifier);
        return new EventListener() {
            public void raiseEvent(TextEvent event) {
                int command = event.getActionCommand();
                if(command == 348) {
                    textDirectionChanger.handleSetTextDirection("ltr");
                } else if(command == 349) {
                    textDirectionChanger.handleSetTextDirection("rtl");
                }
            }
        };
    }

    /**
     * A single factory instance is shared by every TextDirectionChanger and supplies the attribute
     * sets passed to the document modifier.
     */
    private final static AttributeSetFactory asf = DefaultAttributeSetFactory.instance();

    private TextDirectionChanger(HTMLPane htmlPane, DocumentModifier documentModifier) {
        this.htmlPane = htmlPane;
        this.documentModifier = documentModifier;
    }

    private void handleSetTextDirection(final String s) {
        final ECaret eCaret = htmlPane.getECaret();
        final List<Element> basicSelected = eCaret.getSelectedElements();
        // String.valueOf turns a missing attribute into "null", which matches neither direction,
        // so the value is set. A first element with dir="RTL" under command 349 switches to
        // removal for the whole selection.
        final boolean removeDir = String.valueOf(basicSelected.get(0).getAttributes().getAttribute(HTML.Attribute.DIR)).equalsIgnoreCase(s);
        final Collection<Element> selectedElements;

        // Only the target set changes in table-cell mode; removeDir is still taken from the first
        // selected element.
        if(eCaret.isTableCellMode()) {
            selectedElements = eCaret.getSelectedCellsFromSelectedElements();
        } else {
            selectedElements = basicSelected;
        }

        final Effect1<Element> effect = new Effect1<Element>() {
            public void perform(Element el) {
                if (removeDir) {
                    // Removal passes an asla() set from the factory and names only DIR in the set
                    // of attributes to remove.
                    documentModifier.setElementAttributes(el, asf.asla(), Collections.singleton(HTML.Attribute.DIR));
                } else {
                    // Setting passes a fresh ordered set holding only DIR and names no attributes
                    // for removal.
                    MutableAttributeSet osl = asf.ordered();
                    osl.addAttribute(HTML.Attribute.DIR, s);
                    documentModifier.setElementAttributes(el, osl, Collections.EMPTY_SET);
                }
            }
        };
        ElementUtils.performEffectOnUniqueBlockElementsNotImplied(selectedElements, effect);
    }
}
