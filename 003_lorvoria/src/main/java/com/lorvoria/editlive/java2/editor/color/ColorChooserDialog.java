/*
 * Builds and shows a modal colour chooser dialog around a given JColorChooser, all inside the
 * constructor, and then lets the caller read the chosen colour and whether OK was pressed. Because
 * the dialog is modal, setVisible blocks within the constructor. getColor and getResult are
 * therefore read after the constructor returns, when the dialog has already closed.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.threading.swing.EventQueue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Shows a modal colour chooser and records whether it was confirmed.
 */
public final class ColorChooserDialog {

    private final JDialog dialog;
    private final JColorChooser chooser;

    // Stays true unless the OK button closes the dialog.
    private boolean cancelled = true;

    /**
     * Both listeners read the dialog field, which is assigned only after createDialog returns;
     * this works because they only run once the dialog is shown.
     */
    public ColorChooserDialog(final Component cx_, final JColorChooser chooser_) {
        chooser = chooser_;
        ActionListener okListener =
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent e_) {
                        cancelled = false;
                        dialog.dispose();
                    }
                };
        ActionListener cancelListener =
                new ActionListener() {
                    @Override
                    public final void actionPerformed(ActionEvent e_) {
                        cancelled = true;
                        dialog.dispose();
                    }
                };

        dialog =
                JColorChooser.createDialog(cx_, Languages.getString(863), true,
                        chooser, okListener, cancelListener);

        chooser.setName("chooser");
        dialog.setName("dialog");

        // Bring the dialog to the front once the event queue gets to it.
        EventQueue.invokeLater(new Action2() {
            @Override
            public final void perform() {
                dialog.toFront();
            }
        });

        dialog.setVisible(true);
    }

    public final Color getColor() {
        return chooser.getColor();
    }

    /**
     * Only the OK listener clears cancelled, so closing the window in any other way also reports
     * CANCEL_OPTION.
     */
    public final int getResult() {
        return cancelled ? JOptionPane.CANCEL_OPTION :
                JOptionPane.OK_OPTION;
    }
}
