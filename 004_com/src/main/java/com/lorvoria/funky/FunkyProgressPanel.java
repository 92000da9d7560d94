/*
 * Panel that shows load progress through a pluggable UI delegate, looked up in UIManager under its
 * class ID, with FunkyProgressPanelUI as the fallback.
 */
package com.lorvoria.funky;

import com.lorvoria.uitoolkit.runner.SwingRunner;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.PanelUI;

public class FunkyProgressPanel extends JPanel
{
    private static final String uiClassID = "FunkyProgressPanelUI";
    private final String productName;

    public FunkyProgressPanel(String productName)
    {
        // Stored before updateUI because installing the delegate reads getProductName to build its
        // labels.
        this.productName = productName;
        updateUI();
    }

    public String getUIClassID()
    {
        return uiClassID;
    }

    public void updateUI()
    {
        if (UIManager.get(getUIClassID()) != null)
            setUI((PanelUI) UIManager.getUI(this));
        else
            setUI(new FunkyProgressPanelUI());
    }

    public void setCurrentValue(final int percent)
    {
        // The runnable casts the delegate to FunkyProgressPanelUI, so a UIManager entry must name
        // that class or a subclass.
        SwingRunner.runOrInvokeLater(new Runnable(){
            public void run()
            {
                ((FunkyProgressPanelUI) getUI()).propertyChanged(percent);
                forceRepaint();
            }
        });
    }

    public String getProductName()
    {
        return productName;
    }
    public void forceRepaint()
    {
        // Paints at once instead of queueing a repaint.
        paintImmediately(0, 0, getWidth(), getHeight());
    }
}
