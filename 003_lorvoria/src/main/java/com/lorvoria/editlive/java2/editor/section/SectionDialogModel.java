package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.NumericDocument;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Holds the section dialog's state and converts it to and from the section's attribute map.
 * buildMap writes back only what the user chose to set.
 */
public class SectionDialogModel {

    private static final Log log = LogFactory.getLog(SectionDialogModel.class);

    /**
     * This array is shared by all instances. Index 1 stands for float left, index 2 for right, and
     * index 0 writes no float.
     */
    private static String[] floatOptions = new String[] {
        Languages.getString(51),
        Languages.getString(97),
        Languages.getString(214),
    };

    private final ButtonModel widthToggle = new JToggleButton.ToggleButtonModel();
    private final Document widthDocument = new NumericDocument();

    private final ButtonModel percentToggle = new JToggleButton.ToggleButtonModel();
    private final ButtonModel pixelsToggle = new JToggleButton.ToggleButtonModel();

    private final Document idDocument = new PlainDocument();

    /**
     * Starts on option 0, so a section with no recognised float gets no float attribute.
     */
    private final ComboBoxModel floatModel = new DefaultComboBoxModel(floatOptions);

    private JTextComponent widthComponent;

    private String otherWidth;

    public SectionDialogModel(final Map<Object, Object> attributes) {
        // The listener is registered before the initial state is set, so the controls follow the
        // toggle from the start.
        widthToggle.addChangeListener(new ChangeListener() {
            @Override
            public final void stateChanged(ChangeEvent changeEvent) {
                setWidthControlsEnabled(widthToggle.isSelected());
            }
        });

        // The group keeps pixels and percent mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        percentToggle.setGroup(group);
        pixelsToggle.setGroup(group);

        if (attributes.containsKey(CSS.Attribute.WIDTH)) {
            widthToggle.setSelected(true);

            // "200px" gives pixels with text "200", and "50%" gives percent with "50". Any other
            // unit is kept as it was unless a new width is typed.
            String width = (String) attributes.get(CSS.Attribute.WIDTH);
            if (width.endsWith("px")) {
                pixelsToggle.setSelected(true);
                width = width.substring(0, width.length() - 2);
            } else if (width.endsWith("%")) {
                percentToggle.setSelected(true);
                width = width.substring(0, width.length() - 1);
            } else {
                // Default to pixels
                pixelsToggle.setSelected(true);
                otherWidth = width;
                width = "";
            }
            // A failed write is only logged, and the width text keeps whatever the document held.
            setWidth(widthDocument, width);
        } else {
            widthToggle.setSelected(false);
            // This is called directly because setting an already unselected toggle to false fires
            // no change event.
            setWidthControlsEnabled(false);
            pixelsToggle.setSelected(true);
        }

        if (attributes.containsKey(HTML.Attribute.ID)) {
            // setWidth only replaces a document's text, so it serves the id as well.
            setWidth(idDocument, (String) attributes.get(HTML.Attribute.ID));
        }

        if (attributes.containsKey(CSS.Attribute.FLOAT)) {
            // The match ignores case. Values other than left or right leave option 0 selected.
            final String floatSetting = ((String) attributes.get(CSS.Attribute.FLOAT)).toLowerCase();
            if ("right".equals(floatSetting)) {
                floatModel.setSelectedItem(floatOptions[2]);
            } else if ("left".equals(floatSetting)) {
                floatModel.setSelectedItem(floatOptions[1]);
            }
        }
    }

    /**
     *
     * @return A builtMap that represents the attributes
     * to be placed on the section.
     */

    public final Map<Object, Object> buildMap() {
        final Map<Object, Object> rv = new HashMap<>();

        // Do they want to explicitely set the width?
        if (widthToggle.isSelected()) {
            // Get the units they set the width in.. pixels or percent
            String units = pixelsToggle.isSelected() ? "px" : "%";
            try {
                // The text and unit are joined as they are, so "200" in pixels becomes "200px".
                final String widthText = readText(widthDocument);
                if (!widthText.isEmpty()) {
                    rv.put(CSS.Attribute.WIDTH, widthText + units);
                } else if (otherWidth != null) {
                    rv.put(CSS.Attribute.WIDTH, otherWidth);
                }
            } catch (BadLocationException ble) {
                log.error("Unable to store section width in document", ble);
            }
        }

        final String selectedFloat = (String) floatModel.getSelectedItem();
        // The selection is compared by equals against the same localised strings that fill the
        // combo.
        if (selectedFloat.equals(floatOptions[1])) {
            putFloat(rv, "left");
        } else if (selectedFloat.equals(floatOptions[2])) {
            putFloat(rv, "right");
        }

        try {
            final String id = readText(idDocument);
            // An empty id is left out rather than written as an empty attribute.
            if (!id.isEmpty()) {
                rv.put(HTML.Attribute.ID, id);
            }
        } catch (BadLocationException e) {
            log.debug("Unable to store section id in document", e);
        }

        return rv;
    }

    private static void putFloat(Map<Object, Object> rv, String floatValue) {
        rv.put(CSS.Attribute.FLOAT, floatValue);
    }

    /**
     * Enables or disables components used to control the width of the generated section.
     *
     * @param enabled trueIff enabled
     */

    private void setWidthControlsEnabled(boolean enabled) {
        percentToggle.setEnabled(enabled);
        pixelsToggle.setEnabled(enabled);
        // Before setWidthComponent is called only the radio models change.
        if (widthComponent != null) {
            widthComponent.setEnabled(enabled);
        }
    }

    /**
     * Writes the given <code>value</code> to the given <code>document</code>, logging any
     * failure as a warning
     *
     * @param document the document to modify
     * @param value    the text to modify it with
     */

    private static void setWidth(Document document, String value) {
        try {
            // Replaces the whole content rather than appending to it.
            document.remove(0, document.getLength());
            document.insertString(0, value, new AttributeSetImpl());
        } catch (Exception e) {
            log.warn("Unable to parse width: " + value, e);
        }
    }

    /**
     * Convenience method which reads the text from the given <code>document</code>.  Checked exceptions
     * are throw unmolested to the caller.
     *
     * @param document the document to pull text from
     * @return the <code>Document</code>'s text
     * @throws BadLocationException reading a document that you just read the length of
     *                              shouldn't cause <code>BadLocationException</code>s
     */

    private static String readText(Document document) throws BadLocationException {
        return document.getText(0, document.getLength());
    }

    // ------------------------------------------------------------------------
    // -*- BEAN PROPERTIES -*-
    // ------------------------------------------------------------------------

    /**
     * Returns the "float" model, a combo box model that needs to be displayed as a combo box to control how the
     * section floats.
     *
     * @return the "float" model
     */

    public final ComboBoxModel getFloatModel() {
        return floatModel;
    }

    /**
     * Returns the model that needs to be rendered as a label/toggle which controls whether a width should be
     * specified.
     *
     * @return the width toggle model
     */

    public final ButtonModel getWidthToggle() {
        return widthToggle;
    }

    /**
     * Returns the document that controls the user specified widths.
     *
     * @return the width document
     */

    public final Document getWidthDocument() {
        return widthDocument;
    }

    /**
     * Returns the model that controls whether the width is in percent or pixels.  This corresponds
     * to a radio button that says "percent", like in the example below.
     * <p><pre>
     *  (o) Percent
     * </pre><p>
     * Together the <code>percentToggle</code> and {@link #getPixelsToggle pixelsToggle} control whether
     * the width is in percent or pixels.  This value has no effect unless the {@link #getWidthToggle()
     * width toggle} is set to <code>true</code>.
     *
     * @return the model for the percent toggle
     */

    public final ButtonModel getPercentToggle() {
        return percentToggle;
    }

    /**
     * Returns the model that controls whether the width is in percent or pixels.  This corresponds
     * to a radio button that says "pixels", like in the example below.
     * <p><pre>
     *  (o) Pixels
     * </pre><p>
     * Together the {@link #getPercentToggle percentToggle} and <code>pixelsToggle</code> control whether
     * the width is in percent or pixels.  This value has no effect unless the {@link #getWidthToggle()
     * width toggle} is set to <code>true</code>.
     *
     * @return the model for the pixels toggle
     */

    public final ButtonModel getPixelsToggle() {
        return pixelsToggle;
    }

    /**
     * Returns the document which controls the ID that is set on the generated section.
     *
     * @return the ID document
     */

    public final Document getIdDocument() {
        return idDocument;
    }

    /**
     * Sets the component which controls the width.  This must be called so that we can be notified when the width
     * is enabled or disabled so that we can enable or disable the component for display.  A single component
     * is supported per model.
     *
     * @param widthComponent the component which controls the width toggle
     */
    public final void setWidthComponent(JTextComponent widthComponent) {
        this.widthComponent = widthComponent;
        // The state is synced immediately because the toggle may already be set from the
        // attributes.
        this.widthComponent.setEnabled(widthToggle.isSelected());
    }

}
