/*
 * Shared GridBagConstraints recipes for dialog forms. Each method sets a fixed group of fields on
 * the caller's gbc, and all but the first then add the component to the container. The same gbc is
 * reused across calls, so any field a method leaves alone (weights, anchor, top or bottom insets,
 * sometimes gridx or fill) carries over from the previous call. Call order therefore decides the
 * final layout.
 */
package com.lorvoria.editlive.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DialogLayoutUtils
{

    /**
     * Pixels to chomp off any padding in OK/Cancel button bars.
     */
    public static final int BUTTON_PANEL_PADDING = 5;

    private DialogLayoutUtils()
    {
    }

    /**
     * Only sets constraints; the caller must add the component itself. LINE_START means left in a
     * left-to-right orientation.
     */
    public static void layoutWidthRemainderGridXRelativeHeight2AnchorWestFillNone(GridBagConstraints gbc)
    {
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
    }

    /**
     * Sets no fill or anchor, so those come from whatever the gbc held before.
     */
    public static void layoutWidthRemainderInsetsLeft0Right20(GridBagConstraints gbc,
                                                              Container container,
                                                              Component component)
    {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        container.add(component, gbc);
    }

    public static void layoutWidthRemainderInsetsLeft20Right20(GridBagConstraints gbc,
                                                               Container container,
                                                               Component component)
    {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        container.add(component, gbc);
    }


    /**
     * A width of 2 leaves the row open for a following component. The top inset of 8 persists into
     * later calls on this gbc until another method resets it.
     */
    public static void layoutWidth2Top8Left20Right0(GridBagConstraints gbc,
                                                    Container container,
                                                    Component component)
    {
        gbc.gridwidth = 2;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        container.add(component, gbc);
    }

    /**
     * The field half of a simple row: it fills the rest of the line, leaving an 8-pixel gap after
     * its label and a 20-pixel right margin.
     */
    public static void layoutWidthRemainderFillHorizontalInsetsLeft8Right20(GridBagConstraints gbc,
                                                                            Container container,
                                                                            Component component)
    {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        container.add(component, gbc);
    }

    /**
     * The label half of a simple row. A width of 1 leaves the row open, so the next component with
     * REMAINDER width lands beside it.
     */
    public static void layoutWidth1FillNoneInsetsLeft20Right0(GridBagConstraints gbc,
                                                              Container container,
                                                              Component component)
    {
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        container.add(component, gbc);
    }

    /**
     * The top inset of 14 also carries over to later components added with this gbc.
     */
    public static void layoutGridXRelativeWidth1AnchorWestFillHorizontalInsetsTop14Left20Right6(GridBagConstraints gbc,
                                                                                                Container container,
                                                                                                Component component)
    {
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        container.add(component, gbc);
    }

    /**
     * A weightx of 1 makes this column absorb extra width. It stays 1 for later calls on this gbc
     * unless something resets it.
     */
    public static void layoutX1WidthRemainderAnchorCenterFillHorizontalLeft0Right20(GridBagConstraints gbc,
                                                                                    Container container,
                                                                                    Component component)
    {
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        container.add(component, gbc);
    }

    /**
     * Starts a second label/field pair on the same line. Gridx, anchor and fill are left as they
     * were.
     */
    public static void layoutSecondLabelComponentOnOneLine(GridBagConstraints gbc,
                                                           Container container,
                                                           Component component)
    {
        gbc.gridwidth = 1;
        gbc.insets.left = 12;
        gbc.insets.top = 12;
        gbc.insets.right = 0;
        container.add(component, gbc);
    }

    /**
     * Finishes the row begun by layoutSecondLabelComponentOnOneLine, filling both ways up to the
     * 20-pixel right margin.
     */
    public static void layoutSecondInputComponentOnOneLine(GridBagConstraints gbc,
                                                           Container container,
                                                           Component component)
    {
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 6;
        gbc.insets.right = 20;
        container.add(component, gbc);
    }

    /**
     * Places the label at column 1, spanning two columns, regardless of any gridx set earlier.
     */
    public static void layoutLabel(GridBagConstraints gbc,
                                   JLabel label,
                                   Container container)
    {
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 8;
        gbc.weightx=1;
        container.add(label, gbc);
    }

    /**
     * Adds a label and then a field on one row. The field's REMAINDER width ends the row, so
     * consecutive calls stack rows downwards.
     */
    public static void layoutSimpleDialogRow(GridBagConstraints gbc, Container contentPane, JLabel label, JComponent field)
    {
        DialogLayoutUtils.layoutWidth1FillNoneInsetsLeft20Right0(gbc, contentPane, label);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(gbc, contentPane, field);
    }

    /**
     * Sets top 10 and bottom 20 before the padding reduction. The panel therefore gets insets of
     * top 5, bottom 15 and left 0; the right inset is whatever the gbc held minus 5 (for example
     * 20 becomes 15).
     */
    public static void layoutOkCancelPanel(GridBagConstraints gbc, Container contentPane, JComponent panelOkCancel)
    {
        gbc.insets.top = 10;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.anchor = GridBagConstraints.LINE_END;
        layoutButtonPanel(contentPane, panelOkCancel, gbc);
    }

    /**
     * Adds a button panel with fixed padding.
     */
    public static void layoutButtonPanel(Container parent,
                                         JComponent panel,
                                         GridBagConstraints gbc)
    {
        // insets is the same object as gbc.insets, so the changes below alter the constraints
        // passed to add. The clone taken first is restored afterwards, so later calls with this
        // gbc see the original insets.
        Insets insets = gbc.insets;
        Insets originalInsets = (Insets) gbc.insets.clone();
        // Each side is reduced by BUTTON_PANEL_PADDING and clamped at 0. For example, bottom 20
        // becomes 15, and left 0 stays 0.
        insets.bottom = Math.max(0, insets.bottom - BUTTON_PANEL_PADDING);
        insets.left = Math.max(0, insets.left - BUTTON_PANEL_PADDING);
        insets.right = Math.max(0, insets.right - BUTTON_PANEL_PADDING);
        insets.top = Math.max(0, insets.top - BUTTON_PANEL_PADDING);
        parent.add(panel, gbc);
        gbc.insets = originalInsets;
    }

}
