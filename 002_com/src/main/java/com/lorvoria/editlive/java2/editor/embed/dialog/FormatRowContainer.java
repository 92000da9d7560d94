/*
 * Keeps a MediaFormatRow list and the panel's components in step, and relays the panel after each
 * add or remove.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.util.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public final class FormatRowContainer {
    private final List<MediaFormatRow> rows = new ArrayList<MediaFormatRow>();
    private final JPanel panel;
    public FormatRowContainer(final JPanel panel) {
        this.panel = panel;
    }

    public void insertAfter(MediaFormatRow target, MediaFormatRow newRow) {
        // A row's second button is its last component, so the new row goes right after it. With
        // rows A and B at indexes 0–9, inserting C after A places C at 5–9 and moves B to 10–14,
        // while rows becomes [A, B, C].
        final int targetIndex = DialogUtils.indexOfComponent(panel, target.getSecondButton());
        addRow(newRow, targetIndex + 1);
    }

    public void addAll(List<MediaFormatRow> rows) {
        for (MediaFormatRow row : rows) {
            addRow(row, panel.getComponentCount());
        }
    }

    private void addRow(MediaFormatRow row, int index) {
        row.addTo(panel, index);
        rows.add(row);
        refresh();
    }

    public void removeRow(MediaFormatRow row) {
        // The only remaining row is cleared rather than removed, so one row always stays.
        if (rows.size() > 1) {
            DialogUtils.removeComponent(panel, row.getComponents());
            rows.remove(row);
            refresh();
        } else {
            row.reset();
        }
    }

    /**
     * Refreshes the layout of the panel after rows were added or removed.
     */
    private void refresh() {
        panel.invalidate();
        panel.revalidate();
        panel.repaint();
    }

    public List<MediaFormatRow> getRows() {
        return new ArrayList<MediaFormatRow>(rows);
    }
}
