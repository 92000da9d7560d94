/*
 * Builds an image properties form from BaseDialog's fields and turns its input into an IMG
 * attribute map keyed by HTML and CSS attribute constants. The constructor stores the inherited
 * baseURI and attributes, then adds the IMG field set and lays out the form. buildAttributes reads
 * the fields, and isSizeChanged compares the entered size with currentSize. Empty inputs are
 * stored as the literal string "blank" instead of being left out.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.combo.ComboItem;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ImagePropertiesDialog extends BaseDialog {

    private final ActionHandler actionHandler;
    private final EditorDocument context;

    public ImagePropertiesDialog(Frame parent, Map<Object, Object> attributes, String baseURI, ActionHandler actionHandler, EditorDocument context) {
        super(parent);
        this.actionHandler = actionHandler;
        this.context = context;
        this.baseURI = baseURI;
        this.attributes = attributes;
        // Setup failures are logged, not thrown, so the dialog is still constructed even if a step
        // leaves the rest of the form unbuilt.
        try {
            GridBagConstraints c = createConstraints();
            c.insets.top = 20;
            addField(c, this.actionHandler, this.context, HTML.Tag.IMG);
            buildLayout();
        } catch (Exception e) {
            log.error("Unable to initialise Image Properties Dialog", e);
        }
    }

    public final Map<Object, Object> buildAttributes() {
        Map<Object, Object> prepareAttributes = new HashMap<Object, Object>(10);

        String src = srcField.getText();
        prepareAttributes.put(HTML.Attribute.SRC, !src.isEmpty() ? src : "");

        // The HTML border is always "blank" and the border goes into CSS instead: field text 2
        // gives "2px solid black", and 0 gives "0".
        prepareAttributes.put(HTML.Attribute.BORDER, "blank");
        prepareAttributes.put(CSS.Attribute.BORDER, appendUnit("px solid black", borderField));

        putSpacing(prepareAttributes, HTML.Attribute.HSPACE, CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, hspaceField);
        putSpacing(prepareAttributes, HTML.Attribute.VSPACE, CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, vspaceField);

        putAttribute(prepareAttributes, HTML.Attribute.ALT, altField.getText());
        putAttribute(prepareAttributes, HTML.Attribute.TITLE, titleField.getText());

        // Height and width are stored together: when sizeInput reports no valid size, both become
        // "blank".
        if (sizeInput.hasValidSize()) {
            putAttribute(prepareAttributes, HTML.Attribute.HEIGHT, String.valueOf(sizeInput.getHeightValue()));
        	putAttribute(prepareAttributes, HTML.Attribute.WIDTH, String.valueOf(sizeInput.getWidthValue()));
        } else {
			prepareAttributes.put(HTML.Attribute.HEIGHT, "blank");
			prepareAttributes.put(HTML.Attribute.WIDTH, "blank");
        }

        ComboItem selectedItem = (ComboItem) classCombo.getModel().getSelectedItem();
        String cssClass = selectedItem.getValue();

        // A combo entry whose value is null stores "blank" as the class.
        prepareAttributes.put(HTML.Attribute.CLASS, cssClass != null ? cssClass : "blank");

        // This is called after all standard entries are in the map, so any key it puts replaces
        // the value set above.
        applyExtraAttributes(prepareAttributes);

        return prepareAttributes;
    }

    private static void putAttribute(Map<Object, Object> attributes, HTML.Attribute attrName, String attrValue) {
        attributes.put(attrName, attrValue.isEmpty() ? "blank" : attrValue);
    }

    /**
     * The HTML attribute is always "blank", and both sides get the same CSS padding: hspace text 4
     * gives "4px" for padding-left and padding-right.
     */
    private static void putSpacing(Map<Object, Object> attributes, HTML.Attribute htmlAttr, CSS.Attribute leadingCssAttr, CSS.Attribute trailingCssAttr, JTextField inputField) {
        attributes.put(htmlAttr, "blank");
        String cssSpacing = appendUnit("px", inputField);
        attributes.put(leadingCssAttr, cssSpacing);
        attributes.put(trailingCssAttr, cssSpacing);
    }

    /**
     * Empty text maps to "blank", exactly "0" stays unitless, and anything else has the unit
     * appended as typed, so "abc" becomes "abcpx".
     */
    private static String appendUnit(String unit, JTextField inputField) {
        String text = inputField.getText();
        return text.isEmpty() ? "blank" : "0".equals(text) ? "0" : text + unit;
    }

	public final boolean isSizeChanged() {
		try {
            Dimension size = currentSize();
            // A null current size counts as 0 by 0, so any non-zero entry reports a change.
            size = size == null ? new Dimension(0, 0) : size;
            int currentHeight = sizeInput.getHeightValue();
            int currentWidth = sizeInput.getWidthValue();
			return (size.height != currentHeight) || (size.width != currentWidth);
		} catch (NumberFormatException e) {
			log.debug("Could not parse values in height/width fields as integers.");
			return false;
		}
	}

}
