/*
 * Adapts a no-argument Effect into a Swing ActionListener, so a button runs the action each time
 * it fires and the ActionEvent details are ignored.
 */
package com.lorvoria.uitoolkit;

import com.lorvoria.functional.closures.Effect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class AbstractButtons {

    /**
     * Private constructor keeps this a holder of static helpers with no instances.
     */
    private AbstractButtons() {
    }

    public static void addActionListener(AbstractButton b, final Effect action) {
        b.addActionListener(actionListener(action));
    }

    private static ActionListener actionListener(final Effect action) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action.perform();
            }
        };
    }
}
