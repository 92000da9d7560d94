/*
 * Check box that tracks a third, indeterminate state alongside selected and deselected. The int
 * state field is shared with the inner model. setState maps SELECTED and INDETERMINATE onto the
 * ordinary selected flag. While the state is indeterminate, the model reports itself armed and
 * pressed, so the look and feel paints the box in its pressed appearance.
 */
package com.lorvoria.editlive.common;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * Tri state check box for indeterminate check box
 */
public class TriStateCheckBox extends JCheckBox {

    private static final int DESELECTED = 0;
    private static final int INDETERMINATE = 1;
    private static final int SELECTED = 2;

    private int state = DESELECTED;

    public TriStateCheckBox() {
        super();
        setModel(new TriStateModel(this));
    }

    public TriStateCheckBox(String text) {
        super(text);
        setModel(new TriStateModel(this));
    }
    public void setState(int state) {
        // super.setSelected reaches TriStateModel.setSelected, which resets state to SELECTED or
        // DESELECTED. Assigning state only afterwards is what keeps INDETERMINATE.
        if (state == SELECTED || state == INDETERMINATE) super.setSelected(true);
        else super.setSelected(false);
        // Any value other than 1 or 2 deselects the box but is still stored as given.
        this.state = state;
        this.repaint();
    }

    public int getState() {
        return state;
    }

    public void setSelected(boolean b) {
        if (b) setState(SELECTED);
        else setState(DESELECTED);
    }


    static class TriStateModel extends  JToggleButton.ToggleButtonModel {
        private final TriStateCheckBox checkBox;

        TriStateModel(TriStateCheckBox checkBox) {
            super();
            this.checkBox = checkBox;
        }
        public boolean isArmed() {
            return super.isArmed() || checkBox.state == INDETERMINATE;
        }

        public boolean isPressed() {
            return super.isPressed() || checkBox.state == INDETERMINATE;
        }

        /**
         * User clicks and plain setSelected calls land here, so any ordinary toggle leaves the
         * indeterminate state.
         */
        public void setSelected(boolean b) {
            if (b) {
                checkBox.state = SELECTED;
            } else {
                checkBox.state = DESELECTED;
            }
            super.setSelected(b);
        }

    }
}
