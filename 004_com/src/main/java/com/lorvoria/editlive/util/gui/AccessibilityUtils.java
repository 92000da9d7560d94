package com.lorvoria.editlive.util.gui;

import java.awt.Component;

import javax.swing.JLabel;

public class AccessibilityUtils
{
    private AccessibilityUtils() {}

    /**
     * Makes targetLabel the label for targetField and uses its text as the accessible name.
     */
    public static void setAccessibleNameFromLabel(Component targetField, JLabel targetLabel)
    {
        targetLabel.setLabelFor(targetField);
        setAccessibleName(targetField, targetLabel.getText());
    }

    /**
     * Only one trailing colon is removed, so "Name:" becomes the accessible name "Name". The name
     * must not be null.
     */
    public static void setAccessibleName(Component targetField, String name)
    {
        // Chomp off a trailing colon
        targetField.getAccessibleContext().setAccessibleName(name.endsWith(":") ? name.substring(0, name.length() - 1) : name);
    }
}
