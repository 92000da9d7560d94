/*
 * Spinner component whose painting, sizing and animation come from a ProgressSpinnerUI, taken from
 * UIManager under its class ID or created directly when none is registered.
 */
package com.lorvoria.funky;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class ProgressSpinner extends JComponent
{
    private static final String uiClassID = "ProgressSpinnerUI";

    public ProgressSpinner(){
        updateUI();
    }

    public String getUIClassID()
    {
        return uiClassID;
    }

    public ProgressSpinnerUI getUI()
    {
        // The cast requires the installed delegate to be a ProgressSpinnerUI.
        return (ProgressSpinnerUI) ui;
    }

    public void setUI(ProgressSpinnerUI newUI)
    {
        super.setUI(newUI);
    }

    public void updateUI()
    {
        if (UIManager.get(getUIClassID()) != null)
            setUI((ProgressSpinnerUI) UIManager.getUI(this));
        else
            setUI(new ProgressSpinnerUI());
    }
}
