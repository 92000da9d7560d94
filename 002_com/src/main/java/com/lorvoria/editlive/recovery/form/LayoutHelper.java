/*
 * Adds each LayoutEntry to the wrapped panel with its constraints. Entries are added in iteration
 * order, which sets their position in the container.
 */
package com.lorvoria.editlive.recovery.form;

import javax.swing.JPanel;

/**
 * Adds layout entries to a panel
 */
public final class LayoutHelper {
    private final JPanel panel;

    public LayoutHelper(final JPanel panel) {
        this.panel = panel;
    }

    public void addAll(Iterable<LayoutEntry> entries) {
        for (LayoutEntry entry : entries) {
            add(entry);
        }
    }

    public void add(LayoutEntry entry) {
        panel.add(entry.component, entry.constraints);
    }
}
