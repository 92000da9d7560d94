package com.lorvoria.widgets;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * The busy indicator shown while the editor waits on work of unknown length.
 */
public final class Spinner {

    private Spinner() {
    }

    public static JComponent create() {
        final JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        bar.setMaximumSize(new Dimension(60, 16));
        bar.setPreferredSize(new Dimension(60, 16));
        return bar;
    }
}
