/*
 * Keeps a hex text field and a JColorChooser in step in both directions: chooser changes write a
 * six-digit hex string into the field, and field edits are parsed back into the chooser's color.
 * The constructor registers this object on the chooser's selection model, and the _notification
 * flag stops a chooser update made from the field from writing back into that field.
 */
package com.lorvoria.editlive.java2.editor.color;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColorDialogListener implements ChangeListener, DocumentListener {

    private final JColorChooser _chooser;
    private boolean _notification;
    private final JTextField _hexValue;

    public ColorDialogListener(JColorChooser cachedChooser, JTextField hexField) {
        _chooser = cachedChooser;
        _hexValue = hexField;
        _chooser.getSelectionModel().addChangeListener(this);
    }

	public void stateChanged(ChangeEvent e) {
        if (!_notification) {
            _hexValue.setText(colorToHex(_chooser.getColor()));
        }
	}

    /**
     * Each channel is padded to two hex digits, so red 10, green 200, blue 5 gives "a", "c8", "5"
     * and then "0ac805".
     */
    private String colorToHex(Color color) {
        String red = Integer.toString(color.getRed(), 16);
        String green = Integer.toString(color.getGreen(), 16);
        String blue = Integer.toString(color.getBlue(), 16);
        if (red.length() < 2) red = '0' + red;
        if (green.length() < 2) green = '0' + green;
        if (blue.length() < 2) blue = '0' + blue;
        return red  + green + blue;
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        processChange();
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        processChange();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        processChange();
    }

    private void processChange() {
        _notification = true;
        StringBuffer hex = new StringBuffer(_hexValue.getText());
        while (hex.length() < 6) hex.append('0');
        // Short input is padded on the right with '0', so "ff" becomes ff0000 and an empty field
        // gives black; characters after the sixth are ignored.
        Color color = new Color(Integer.parseInt(hex.substring(0,2),16), Integer.parseInt(hex.substring(2,4),16), Integer.parseInt(hex.substring(4,6), 16));
        _chooser.setColor(color);
        _notification = false;
    }
}
