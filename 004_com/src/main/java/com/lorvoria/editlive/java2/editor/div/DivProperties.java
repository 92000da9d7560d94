/*
 * Lets the user edit the width, float and id of the div that encloses the caret or the current
 * element selection. The div is found first, and its three attributes are copied into a map that
 * seeds a DivPropertiesDialogModel. When the dialog saves, the model's settings are turned into
 * one attribute change on that same div. Keys present in the settings are written, and keys absent
 * from them are removed.
 */
package com.lorvoria.editlive.java2.editor.div;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class DivProperties {

    private static final Log log = LogFactory.getLog(DivProperties.class);
    /**
     * Shared by every dialog opened here; its ordered() set collects the attribute values to add
     * on save.
     */
    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    private DivProperties() {/*Only static methods*/}

    /**
     * Does nothing but log an error when no enclosing div is found. Otherwise it shows the dialog,
     * and all later work happens in the save listener.
     */
    public static void showDivPropertiesDialog(final HTMLPane htmlPane, final DocumentModifier modifier) {
        Window window = UIUtils.getWindowForComponent(htmlPane);
        final Element div = getDivElement(htmlPane);
        if (div == null) {
            log.error("Unable to find div for properties dialog");
            return;
        }
        // The same model instance is read back in the save listener, so whatever the user changed
        // in the dialog is what gets applied.
        final DivPropertiesDialogModel model = new DivPropertiesDialogModel(getDivPropertiesMap(htmlPane, div));

        DivPropertiesDialog divPropertiesDialog;
        // The dialog is owned by the pane's window, and the constructor is chosen by that window's
        // type; any window that is not a Dialog is passed as a Frame.
        if (window instanceof Dialog) {
            divPropertiesDialog = new DivPropertiesDialog((Dialog) window, model);
        } else {
            divPropertiesDialog = new DivPropertiesDialog((Frame) window, model);
        }

        // Captures the div found before the dialog opened, so saving edits that element even if
        // the caret has moved since.
        divPropertiesDialog.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDivPropertiesFromModel(modifier, model, div);
            }

            private void setDivPropertiesFromModel(DocumentModifier modifier,
                                                   DivPropertiesDialogModel model,
                                                   Element div) {
                // Each of the three attributes ends up either in add or in remove, never in both,
                // so every one is set or cleared by the single setElementAttributes call.
                Map properties = model.getSettings();
                MutableAttributeSet add = asf.ordered();
                List remove = new LinkedList();
                updateAttributeValue(CSS.Attribute.WIDTH, properties, add, remove);
                updateAttributeValue(CSS.Attribute.FLOAT, properties, add, remove);
                updateAttributeValue(HTML.Attribute.ID, properties, add, remove);
                modifier.setElementAttributes(div, add, remove);
            }

            // Example: with settings {WIDTH="50%"}, WIDTH=50% goes into add while FLOAT and ID go
            // into remove, so clearing the width box or choosing the first alignment entry strips
            // those attributes from the div.
            private void updateAttributeValue(Object attribute, Map properties, MutableAttributeSet add, List remove) {
                if (properties.containsKey(attribute)) {
                    add.addAttribute(attribute, properties.get(attribute));
                } else {
                    remove.add(attribute);
                }
            }
        });
        divPropertiesDialog.setVisible(true);
    }

    private static Map getDivPropertiesMap(HTMLPane htmlPane, Element div) {
        Map properties = new HashMap();
        if (div != null) {
            AttributeSet divAttrs = div.getAttributes();
            getAttributeValue(properties, divAttrs, CSS.Attribute.WIDTH);
            getAttributeValue(properties, divAttrs, CSS.Attribute.FLOAT);
            getAttributeValue(properties, divAttrs, HTML.Attribute.ID);
        }
        return properties;
    }

    /**
     * Package-visible; it returns the nearest div around the starting element, and the caller
     * treats a null result as no enclosing div.
     */
    static Element getDivElement(HTMLPane htmlPane) {
        final ECaret caret = htmlPane.getECaret();
        Element paragraphElement;

        if (caret.isElementSelectionMode()) {
            final List selectedElements = caret.getSelectedElements();
            // The last element is the most nested one.
            paragraphElement = (Element) selectedElements.get(selectedElements.size() - 1);
        } else {
            // Outside element selection mode, the search starts from the paragraph element at the
            // caret offset.
            final LorvoriaHTMLDocument document = htmlPane.getLorvoriaDocument();
            paragraphElement = document.getParagraphElement(htmlPane.getCaretPosition());
        }

        return ElementUtils.getAncestorWithTag(HTML.Tag.DIV, paragraphElement);
    }

    /**
     * Only attributes that isDefined reports on the div's own set are copied, so an unset
     * attribute leaves no key and the model shows its default for it.
     */
    private static void getAttributeValue(Map properties, AttributeSet divAttrs, Object attribute) {
        if (divAttrs.isDefined(attribute)) {
            properties.put(attribute, divAttrs.getAttribute(attribute));
        }
    }

}
