/*
 * Immutable pair of an AWT component and the GridBagConstraints it should be added with, passed
 * from the form builders to LayoutHelper.
 */
package com.lorvoria.editlive.recovery.form;

import java.awt.Component;
import java.awt.GridBagConstraints;

/**
 * Store for component + constraints
 */
public final class LayoutEntry {
    public final Component component;
    public final GridBagConstraints constraints;

    public LayoutEntry(Component component, GridBagConstraints constraints) {
        this.component = component;
        this.constraints = constraints;
    }
}
