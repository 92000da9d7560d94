/*
 * Fills and reads back an image properties dialog. The constructor stores the context, base URL
 * and attribute map, lays out the IMG fields and loads their values, logging any exception instead
 * of throwing it. buildAttributes turns the current field values into a fresh map of HTML and CSS
 * attributes, writing the literal "blank" for most empty fields. resolveImageDimensions reports
 * whether the size holder's values differ from the image's own size.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.style.StyleAction;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The dialog used to set the properties of an image.  Subclasses
 * {@link ImageDialog2} and adds the logic required for fields initialization and
 * the building of attributes.
 *
 */

public final class ImagePropertiesDialog extends ImageDialog2{
	private final ActionContext actionHandler;
	private final EditorDocument editor;
    
    public ImagePropertiesDialog(Frame frame, Map<Object, Object> htmlAttributes, String baseURL, ActionContext actionHandler, EditorDocument editor) {
        super(frame);
        this.actionHandler = actionHandler;
        this.editor = editor;
        this.baseUrl = baseURL;
        this.attributes = htmlAttributes;
		try {
			final GridBagConstraints c = initComponents();
			// The returned constraints are changed in place, setting a top inset of 20 pixels
			// before the fields are laid out with them.
			c.insets.top = 20;
			this.layoutFieldsFor(c, actionHandler, editor, HTML.Tag.IMG);

			loadAttributes();
		} catch (Exception e) {
			log.error("Unable to initialise Image Properties Dialog",e);
		}
    }

    public Map<Object, Object> buildAttributes() {
        Map<Object, Object> attributes = new HashMap<Object, Object>(10);

        String strImagePath = srcField.getText();

	    // An empty source is stored as an empty string, unlike the other text fields, which store
	    // "blank".
	    attributes.put(HTML.Attribute.SRC, strImagePath.isEmpty() ? "" : strImagePath);

	    attributes.put(HTML.Attribute.BORDER, "blank");

	    // A border of "2" becomes "2px solid black", "0" stays "0" and an empty field gives
	    // "blank"; the HTML border above is always "blank".
	    String border = spacingValue("px solid black", this.borderField);
	    attributes.put(CSS.Attribute.BORDER, border);

	    putSpacing(attributes, HTML.Attribute.HSPACE, CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, this.hspaceField);
	    putSpacing(attributes, HTML.Attribute.VSPACE, CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, this.vspaceField);

	    String alt = altField.getText();
	    putText(attributes, HTML.Attribute.ALT, alt);

	    String title = titleField.getText();
	    putText(attributes, HTML.Attribute.TITLE, title);
	    
	    // When a size is set both values are decimal integers, so putText never writes "blank" for
	    // them.
	    if (sizeHolder.isSizeSet()) {
	        String height = String.valueOf(sizeHolder.getHeight());
			String width = String.valueOf(sizeHolder.getWidth());
			putText(attributes, HTML.Attribute.HEIGHT, height);
			putText(attributes, HTML.Attribute.WIDTH, width);
	    } else {
	    	attributes.put(HTML.Attribute.HEIGHT, "blank");
	    	attributes.put(HTML.Attribute.WIDTH, "blank");
	    }

        String className = ((StyleAction)classCombo.getModel().getSelectedItem()).getClassName();
		// A selected style whose class name is null is stored as "blank".
		if (className == null) className = "blank";
        attributes.put(HTML.Attribute.CLASS, className);
	    applyAlignment(attributes);
		return attributes;
    }

	private static void putText(final Map<Object, Object> attributes, final HTML.Attribute param, final String value) {
		attributes.put(param, value.isEmpty() ? "blank" : value);
	}

	/**
	 * The HTML attribute is always "blank" and both CSS sides get the same value, so an hspace of
	 * "5" gives padding-left and padding-right of "5px".
	 */
	private static void putSpacing(final Map<Object, Object> attributes, final HTML.Attribute param, final CSS.Attribute left, final CSS.Attribute right, final JTextField field) {
		attributes.put(param, "blank");
		final String value = spacingValue("px", field);
		attributes.put(left, value);
		attributes.put(right, value);
	}

	private static String spacingValue(final String units, final JTextField field) {
		final String imageSpacingParam = field.getText();
		if (imageSpacingParam.isEmpty()) return "blank";
		else if ("0".equals(imageSpacingParam)) return "0";
		else return imageSpacingParam + units;
	}

    public boolean resolveImageDimensions() {
        try {
            Dimension conf = getImageSize();
            // A missing image size counts as 0 by 0; with a 100 by 50 image and 100 by 60 in the
            // size holder the result is true.
            if (conf == null)
                conf = new Dimension(0, 0);
            final int h = sizeHolder.getHeight();
	        final int w = sizeHolder.getWidth();

            return conf.height != h || conf.width != w;
        } catch (NumberFormatException e) {
            log.debug("Could not parse values in height/width fields as integers.");
            return false;
        }
    }
}
