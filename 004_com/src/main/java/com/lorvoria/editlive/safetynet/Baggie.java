package com.lorvoria.editlive.safetynet;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

/**
 * A component with the grid bag constraints it is to be added with.
 */
public final class Baggie {

    private final JComponent component;
    private final GridBagConstraints constraints;

    public Baggie(final JComponent component, final GridBagConstraints constraints) {
        this.component = component;
        this.constraints = constraints;
    }

    public JComponent getComponent() {
        return component;
    }

    public GridBagConstraints getConstraints() {
        return constraints;
    }
}
