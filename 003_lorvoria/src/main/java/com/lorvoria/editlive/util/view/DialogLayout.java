package com.lorvoria.editlive.util.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * Lays dialog rows out in a GridBagLayout with shared constraints. A label takes one cell; a field,
 * a separator or a panel ends its row and takes the remaining width. Every method leaves the
 * constraints set for the next row's first cell (one column wide, no weight, no fill).
 */
public final class DialogLayout
{
    private DialogLayout()
    {
    }

    /**
     * The label, then the field across the rest of the row.
     */
    public static void addLabelledField(GridBagConstraints c, Container container, JLabel label, Component field)
    {
        addCell(c, container, label);
        addRowEnd(c, container, field);
    }

    public static void layout(GridBagConstraints c, Container container, JLabel label, Component field)
    {
        addLabelledField(c, container, label, field);
    }

    /**
     * A panel across the whole row, growing both ways.
     */
    public static void layout(GridBagConstraints c, Container container, Component panel)
    {
        addFullRow(c, container, panel);
    }

    public static void addFullRow(GridBagConstraints c, Container container, Component panel)
    {
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        addRowEnd(c, container, panel);
    }

    /**
     * The component fills the rest of the row horizontally.
     */
    public static void addRowEnd(GridBagConstraints c, Container container, Component component)
    {
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        if (c.fill == GridBagConstraints.NONE) c.fill = GridBagConstraints.HORIZONTAL;
        container.add(component, c);
        reset(c);
    }

    public static void addField(GridBagConstraints c, Container container, Component field)
    {
        addRowEnd(c, container, field);
    }

    public static void addTrailingField(GridBagConstraints c, Container container, Component field)
    {
        addRowEnd(c, container, field);
    }

    public static void addLastInRow(GridBagConstraints c, Container container, Component component)
    {
        addRowEnd(c, container, component);
    }

    /**
     * A label alone on its row.
     */
    public static void addRow(GridBagConstraints c, JLabel label, Container container)
    {
        c.gridwidth = GridBagConstraints.REMAINDER;
        container.add(label, c);
        reset(c);
    }

    public static void addSeparator(GridBagConstraints c, Container container, Component separator)
    {
        addRowEnd(c, container, separator);
    }

    /**
     * The buttons on their own last row, at its trailing end.
     */
    public static void addButtonRow(Container container, Component buttons, GridBagConstraints c)
    {
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.NONE;
        container.add(buttons, c);
        reset(c);
    }

    public static void addButtons(Container container, Component buttons, GridBagConstraints c)
    {
        addButtonRow(container, buttons, c);
    }

    public static void addButtonPanel(Container container, Component buttons, GridBagConstraints c)
    {
        addButtonRow(container, buttons, c);
    }

    private static void addCell(GridBagConstraints c, Container container, Component component)
    {
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        container.add(component, c);
    }

    private static void reset(GridBagConstraints c)
    {
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
    }
}
