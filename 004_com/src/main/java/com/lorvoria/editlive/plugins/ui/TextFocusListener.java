package com.lorvoria.editlive.plugins.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * Shows a hint in an empty text field while it doesn't have the focus: the hint goes when the
 * field gains the focus and comes back when it is left empty.
 */
public class TextFocusListener implements FocusListener {

    private final String hint;

    public TextFocusListener(String hint) {
        this.hint = hint;
    }

    public void focusGained(FocusEvent e) {
        JTextComponent field = (JTextComponent) e.getComponent();
        if (hint.equals(field.getText())) {
            field.setText("");
        }
    }

    public void focusLost(FocusEvent e) {
        JTextComponent field = (JTextComponent) e.getComponent();
        if (field.getText().length() == 0) {
            field.setText(hint);
        }
    }
}
