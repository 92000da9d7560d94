package com.lorvoria.uitoolkit;

import javax.swing.JCheckBox;

/**
 * A tristate checkbox.
 * <br>In addition to "unchecked" and "checked" this checkbox can show a
 * "partially checked" state.
 *
 */
public class TristateCheckbox extends JCheckBox {

    /**
     * Every constructor installs a TristateModel. getState and setState cast the model and throw
     * if another model type is set later.
     */
    TristateCheckbox() {
        setModel(new TristateModel());
    }

    TristateCheckbox(TristateModel model) {
        setModel(model);
    }

    TristateCheckbox(String label) {
        super(label);
        setModel(new TristateModel());
    }

    public void setState(int state) {
        ((TristateModel)getModel()).setState(state);
    }

    public int getState() {
        return ((TristateModel)getModel()).getState();
    }

    /**
     * Goes straight to the model, so TristateModel.setSelected resets the state to CHECKED or
     * UNCHECKED.
     */
    public void setSelected(boolean b) {
        getModel().setSelected(b);
    }
}
