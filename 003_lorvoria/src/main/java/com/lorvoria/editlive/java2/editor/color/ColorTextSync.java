/*
 * Keeps a JColorChooser and a hex text field showing the same colour in both directions. A change
 * in the chooser rewrites the field as six lowercase hex digits. Document events on the field
 * parse the text back into the chooser. The updating flag stops the change event that follows from
 * rewriting the field while the field is being edited.
 */
package com.lorvoria.editlive.java2.editor.color;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Link a JColorChooser's swatches to a JTextField. Updating the
 * swatches will update the text, and changing the text updates the
 * swatches.
 * We track 'updating' so we don't eat our own tail and recursively
 * update each other.
 */
public final class ColorTextSync
        implements ChangeListener,
        DocumentListener {

    private final JColorChooser chooser;
    private final JTextField hexField;

    private boolean updating;

    public ColorTextSync(JColorChooser chooser_, JTextField hexField_) {
        chooser = chooser_;
        hexField = hexField_;

        // Only the chooser side is registered here; text edits reach the chooser only once this
        // object is also added as a DocumentListener on the field's document.
        chooser.getSelectionModel().addChangeListener(this);
    }

    @Override
    public final void stateChanged(ChangeEvent ev_) {
        if (updating) {
            return;
        }
        Color c = chooser.getColor();

        // Integer.toString in radix 16 gives no leading zero, so each part is padded; for (10,
        // 255, 0) the parts "a", "ff" and "0" become "0aff00".
        String red = Integer.toString(c.getRed(), 16);
        String green = Integer.toString(c.getGreen(), 16);
        String blue = Integer.toString(c.getBlue(), 16);

        if (red.length() < 2) {
            red = "0" + red;
        }

        if (green.length() < 2) {
            green = "0" + green;
        }

        if (blue.length() < 2) {
            blue = "0" + blue;
        }

        hexField.setText(red + green + blue);
    }

    @Override
    public final void changedUpdate(DocumentEvent ev_) {
        updateColorFromText();
    }

    @Override
    public final void insertUpdate(DocumentEvent ev_) {
        updateColorFromText();
    }

    @Override
    public final void removeUpdate(DocumentEvent ev_) {
        updateColorFromText();
    }

    private void updateColorFromText() {
        // Set before setColor so that the stateChanged call it triggers returns early, instead of
        // setting the field's text from inside the field's own document notification.
        updating = true;
        try {
            // Add zero padding if necessary.
            StringBuilder code = new StringBuilder(hexField.getText());
            // Short input is padded on the right, so "ff" reads as "ff0000", which is red; only
            // the first six characters are used. A non-hex character makes parseInt throw, and the
            // finally block still clears updating.
            while (code.length() < 6) {
                code.append('0');
            }

            Color col = new Color(Integer.parseInt(code.substring(0, 2), 16),
                    Integer.parseInt(code.substring(2, 4), 16),
                    Integer.parseInt(code.substring(4, 6), 16));

            chooser.setColor(col);
        } finally {
            updating = false;
        }
    }

}
