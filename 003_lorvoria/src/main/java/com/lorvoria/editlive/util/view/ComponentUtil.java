package com.lorvoria.editlive.util.view;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Gives components the names that assistive technology reads.
 */
public final class ComponentUtil
{
    private ComponentUtil()
    {
    }

    /**
     * The label names the component: it is read out with it and its mnemonic moves focus to it.
     */
    public static void associateLabel(JComponent component, JLabel label)
    {
        if (label != null)
        {
            label.setLabelFor(component);
        }
    }

    public static void associateLabelText(JComponent component, String text)
    {
        setAccessibleName(component, text);
    }

    public static void setAccessibleName(JComponent component, String name)
    {
        component.getAccessibleContext().setAccessibleName(name);
    }

    public static void setTooltip(JComponent component, String text)
    {
        component.setToolTipText(text);
        setAccessibleName(component, text);
    }
}
