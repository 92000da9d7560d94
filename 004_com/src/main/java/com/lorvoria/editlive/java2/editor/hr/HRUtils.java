/*
 * Provides static helpers for horizontal rules in the HTML pane. getHRElement treats the caret
 * selection as a rule only when it is exactly one element whose name attribute is the HR tag.
 * showHRPropertiesDialog reads that rule's attributes, shows HRProperties, and on OK writes the
 * result back through a DocumentModifier. The five-entry list from getSupportedProperties limits
 * which attributes are read, and it is also passed along when writing.
 */
package com.lorvoria.editlive.java2.editor.hr;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class HRUtils {

    /**
     * A single shared factory whose ordered() supplies the mutable set filled in setHRProperties.
     */
    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    private HRUtils() {

    }

    /**
     * The rule is inserted by broadcasting a TextEvent that carries the markup "<hr />", rather
     * than by editing the document directly.
     */
    public static void hrAction(EditorEventBroadcaster edCommand, EPane epane, HTMLPane htmlPane) {
        edCommand.broadcastEvent(new TextEvent(epane, 82, "<hr />", 2));
    }

    public static boolean isHR(HTMLPane htmlPane) {
        return getHRElement(htmlPane) != null;
    }

    /**
     * Returns null when the selection is empty, holds more than one item, holds something that is
     * not an Element, or holds an element whose name is not HR.
     */
    public static Element getHRElement(HTMLPane htmlPane) {
        ECaret caret = (ECaret)htmlPane.getCaret();
        List sel = caret.getSelectedElements();
        if (sel.size() == 1 && sel.get(0) instanceof Element) {
            Element hr = (Element)sel.get(0);
            AttributeSet attrs = hr.getAttributes();
            if (attrs != null && attrs.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.HR) {
                return hr;
            }
        }
        return null;
    }

    /**
     * Throws IllegalStateException unless an HR is selected, so callers need isHR first. Only
     * supported keys whose value is non-null are copied into the new map.
     */
    public static Map getHRProperties(HTMLPane htmlPane) {
        if (!isHR(htmlPane)) {
            throw new IllegalStateException("Current selection is not a HR.");
        }
        Collection supportedProps = getSupportedProperties();
        Map props = new HashMap();
        AttributeSet attrs = getHRElement(htmlPane).getAttributes();
        for (Object key : supportedProps) {
            Object value = attrs.getAttribute(key);
            if (value != null) {
                props.put(key, value);
            }
        }
        return props;
    }

    /**
     * Throws IllegalArgumentException when no HR is selected. Null values in props are skipped, so
     * only the keys that were given values end up in the new ordered set.
     */
    public static void setHRProperties(DocumentModifier modifier, HTMLPane htmlPane, Map props) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)htmlPane.getDocument();
        Element hr = getHRElement(htmlPane);
        if (hr == null) {
            throw new IllegalArgumentException("Current selection is not a HR.");
        }
        MutableAttributeSet attrs = asf.ordered();

        Collection supportedProps = getSupportedProperties();
        final StyleSheet ss = doc.getStyleSheet();
        for (Object key : supportedProps) {
            Object value = props.get(key);
            if (value != null) {
                attrs.addAttribute(key, value);
                ss.addAttribute(attrs, key, value);
            }
        }
        // The full supported list is passed along with the new set, including keys that were not
        // added because their value was null.
        modifier.setElementAttributes(hr, attrs, supportedProps);
    }

    protected static Collection getSupportedProperties() {
        // Arrays.asList returns a fixed-size list, and a new one is built on each call.
        List props = Arrays.asList(new Object[] {
                CSS.Attribute.TEXT_ALIGN,
                HTML.Attribute.ALIGN,
                HTML.Attribute.SIZE,
                HTML.Attribute.WIDTH,
                HTML.Attribute.COLOR});
        return props;
    }

    public static void showHRPropertiesDialog(DocumentModifier modifier, HTMLPane htmlPane, EditorCommandHandler edCommand) {
        // This throws when no HR is selected, before any dialog is created. The document changes
        // only if the dialog reports OK.
        Map props = getHRProperties(htmlPane);
        Frame parent = JOptionPane.getFrameForComponent(htmlPane);
        HRProperties dialog = new HRProperties(parent, edCommand);
        dialog.setState(props);
        dialog.setVisible(true);
        if (dialog.isOk()) {
            HRUtils.setHRProperties(modifier, htmlPane, dialog.getUpdatedProperties());
        }
    }

}
