/*
 * Holds the state of the div properties dialog as Swing models, so one object both seeds the
 * controls and is read back on save. The constructor wires listeners first, then loads a map of
 * WIDTH, FLOAT and ID values into the models. While the dialog is open, the width checkbox enables
 * or disables the unit radios and the registered width field. getSettings turns the current models
 * back into a map with the same keys, leaving out any value the user cleared or left at its
 * default.
 */
package com.lorvoria.editlive.java2.editor.div;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.languages.Languages;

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

public class DivPropertiesDialogModel {
    private static final Log log = LogFactory.getLog(DivPropertiesDialogModel.class);
    /**
     * The order of these three entries matters. Index 1 is read and written as float left, index 2
     * as float right, and index 0 as no float.
     */
    static final String[] ALIGNMENTS = {
            Languages.getString(51),
            Languages.getString(97),
            Languages.getString(214),
    };

    private final ButtonModel _widthModel = new JToggleButton.ToggleButtonModel();
    private final Document _widthDocument = new WholeNumberDocument();
    private final ButtonModel _heightPercentModel = new JToggleButton.ToggleButtonModel();
    private final ButtonModel _heightPixelsModel = new JToggleButton.ToggleButtonModel();
    private final Document _idDocument = new PlainDocument();
    /**
     * A DefaultComboBoxModel built from a non-empty array starts with its first entry selected, so
     * a div without a recognised float shows ALIGNMENTS[0].
     */
    private final ComboBoxModel _alignmentModel = new DefaultComboBoxModel(ALIGNMENTS);
    /**
     * Null until registerWidthField is called, and that call only happens after the constructor
     * has run.
     */
    private JTextComponent _widthField;
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * Listeners are added before setOptions, so selecting the width checkbox while loading already
     * enables the unit radios through the change listener.
     */
    public DivPropertiesDialogModel(Map properties) {
        addListeners();
        setOptions(properties);
    }

    private void addListeners() {
        _widthModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                DivPropertiesDialogModel.this.setWidthComponentsEnabled(_widthModel.isSelected());
            }
        });
        // The group makes the pixel and percent radios mutually exclusive.
        ButtonGroup heightButtonGroup = new ButtonGroup();
        _heightPercentModel.setGroup(heightButtonGroup);
        _heightPixelsModel.setGroup(heightButtonGroup);
    }

    /**
     * Example: "120px" selects the checkbox and pixels and puts "120" in the width document, and
     * "50%" selects percent with "50". A value with neither suffix keeps its full text and
     * defaults to pixels.
     */
    private void setOptions(Map properties) {
        String width;
        if (properties.containsKey(CSS.Attribute.WIDTH)) {
            _widthModel.setSelected(true);
            width = (String) properties.get(CSS.Attribute.WIDTH);
            String px = "px";
            String percent = "%";
            if (width.endsWith(px)) {
                _heightPixelsModel.setSelected(true);
                width = width.substring(0, width.length() - px.length());
            } else if (width.endsWith(percent)) {
                _heightPercentModel.setSelected(true);
                width = width.substring(0, width.length() - percent.length());
            } else {
                //default to px
                _heightPixelsModel.setSelected(true);
            }
            setTextOnDocument(_widthDocument, width);
        } else {
            // The checkbox starts unselected, so this setSelected(false) fires no change event;
            // the radios therefore have to be disabled explicitly. Pixels is preselected so that a
            // unit is chosen once width is switched on.
            _widthModel.setSelected(false);
            setWidthComponentsEnabled(false);
            _heightPixelsModel.setSelected(true);
        }

        if (properties.containsKey(HTML.Attribute.ID)) {
            setTextOnDocument(_idDocument, (String) properties.get(HTML.Attribute.ID));
        }

        // The comparison ignores case; any value other than right or left leaves the combo on its
        // initial entry.
        if (properties.containsKey(CSS.Attribute.FLOAT)) {
            final String floatAttr = ((String) properties.get(CSS.Attribute.FLOAT)).toLowerCase();
            if ("right".equals(floatAttr)) {
                _alignmentModel.setSelectedItem(ALIGNMENTS[2]);
            } else if ("left".equals(floatAttr)) {
                _alignmentModel.setSelectedItem(ALIGNMENTS[1]);
            }
        }
    }

    /**
     * Example: with width checked, percent chosen, text "40", the second alignment entry and an
     * empty id, the result is {WIDTH="40%", FLOAT="left"}. The missing ID key then leads
     * DivProperties to remove the id.
     */
    public Map getSettings() {
        Map properties = new HashMap();
        // Width is stored only while the checkbox is selected. An empty field stores no width.
        if (_widthModel.isSelected()) {
            // Any state other than pixels selected, including neither radio selected, produces
            // "%".
            String units = _heightPixelsModel.isSelected() ? "px" : "%";
            try {
                String widthText = getWidthText();
                if (widthText.length() > 0) {
                    properties.put(CSS.Attribute.WIDTH, widthText + units);
                }
            } catch (BadLocationException e) {
                log.error("Unable to store section width in document", e);
            }
        }

        // The first alignment entry adds no FLOAT key, which the save path treats as clearing the
        // float.
        String selectedItem = (String) _alignmentModel.getSelectedItem();
        if (selectedItem.equals(ALIGNMENTS[1])) {
            properties.put(CSS.Attribute.FLOAT, "left");
        } else if (selectedItem.equals(ALIGNMENTS[2])) {
            properties.put(CSS.Attribute.FLOAT, "right");
        }

        try {
            String id = getIDText();
            if (id.length() > 0) {
                properties.put(HTML.Attribute.ID, id);
            }
        } catch (BadLocationException e) {
            log.debug("Unable to store section id in document", e);
        }
        return properties;
    }

    /**
     * Also runs from the constructor before any field is registered, which is why the width field
     * is null-checked.
     */
    private void setWidthComponentsEnabled(boolean b) {
        _heightPercentModel.setEnabled(b);
        _heightPixelsModel.setEnabled(b);
        if (_widthField != null) {
            _widthField.setEnabled(b);
        }
    }

    /**
     * Replaces the whole document content. Any exception is logged as a warning and leaves the
     * document as it was at the point of failure.
     */
    private void setTextOnDocument(Document document, String text) {
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, asf.ordered());
        } catch (Exception e) {
            log.warn("Unable to parse width: " + text, e);
        }
    }

    /**
     * Returns the full document text; package-visible.
     */
    String getWidthText() throws BadLocationException {
        return _widthDocument.getText(0, _widthDocument.getLength());
    }

    String getIDText() throws BadLocationException {
        return _idDocument.getText(0, _idDocument.getLength());
    }

    public ComboBoxModel getAlignmentModel() {
        return _alignmentModel;
    }

    public ButtonModel getWidthModel() {
        return _widthModel;
    }

    public Document getWidthDocument() {
        return _widthDocument;
    }

    public ButtonModel getHeightPercentModel() {
        return _heightPercentModel;
    }

    public ButtonModel getHeightPixelsModel() {
        return _heightPixelsModel;
    }

    public Document getIdDocument() {
        return _idDocument;
    }

    /**
     * Syncs the field's enabled state right away, since the checkbox may already have been set
     * while loading the properties.
     */
    public void registerWidthField(JTextComponent widthField) {
        _widthField = widthField;
        _widthField.setEnabled(_widthModel.isSelected());
    }

}
