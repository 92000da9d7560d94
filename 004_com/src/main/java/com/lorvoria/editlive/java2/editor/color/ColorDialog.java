/*
 * Shows a modal color chooser dialog around a JColorChooser passed in by the caller and records
 * whether the OK listener ran. The constructor blocks in show() until the dialog closes, so
 * getColor and getOption are read after construction returns.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ColorDialog {

    private final JColorChooser chooser;
    /**
     * Starts true, so any close that does not run the OK listener reports CANCEL_OPTION.
     */
    private boolean cancelled = true;
    private final JDialog dialog;

    public ColorDialog(Component parent, JColorChooser cachedChooser) {
        chooser = cachedChooser;
        // Both listeners read the dialog field, which is assigned before show() makes any button
        // clickable.
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                dialog.dispose();
            }
        };
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                dialog.dispose();
            }
        };

        dialog = JColorChooser.createDialog(parent, Languages.getString(863),true,  chooser, okListener, cancelListener);
        setNames();
        dialog.show();
    }

    public void setNames() {
        chooser.setName("chooser");
        dialog.setName("dialog");
    }

    /**
     * Returns the chooser's current color even after Cancel, so it counts as a choice only when
     * getOption gives OK_OPTION.
     */
    public Color getColor() {
        return chooser.getColor();
    }

    public int getOption() {
        return cancelled ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION;
    }

}
