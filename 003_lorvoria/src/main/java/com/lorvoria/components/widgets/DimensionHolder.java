package com.lorvoria.components.widgets;

import javax.swing.JCheckBox;

/**
 * A check box that also holds a mode as a number: setState and getState read and write it, and
 * a selected box is in mode 1, a cleared one in mode 0, unless a state was set.
 */
public class DimensionHolder extends JCheckBox {
    private int state;

    public DimensionHolder(String text) {
        super(text);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setSelected(state != 0);
    }

    public int getMode() {
        return isSelected() ? Math.max(state, 1) : 0;
    }
}
