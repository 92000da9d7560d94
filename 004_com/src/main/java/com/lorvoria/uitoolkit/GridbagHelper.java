package com.lorvoria.uitoolkit;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridbagHelper makes working with gridbag layouts easier.
 */
public class GridbagHelper {

    /**
     * Stores the caller's constraints object itself, so every setter changes that shared instance
     * and values carry over to later components until overwritten.
     */
    private final GridBagConstraints gbc;

    public GridbagHelper(GridBagConstraints constrains) {
        this.gbc = constrains;
    }

    /**
     * Set the x and y weights to the specified values
     * @param weightx the weight in x
     * @param weighty the weight in y
     */
    public void setWeights(double weightx, double weighty) {
        gbc.weightx = weightx;
        gbc.weighty = weighty;
    }

    /**
     * Set the left and right insets to the specified values
     * @param leftInset the left inset
     * @param rightInset the right inset
     */
    public void setHorizontalInsets(int leftInset, int rightInset) {
        // Writes into the current Insets object rather than replacing it. If that object came in
        // through setGridBagConstraints, the caller's Insets changes too.
        gbc.insets.left = leftInset;
        gbc.insets.right = rightInset;
    }

    /**
     * Set the top and bottom insets to the specified values
     * @param top the top inset
     * @param bottom the bottom inset
     */
    public void setVerticalInsets(int top, int bottom) {
        gbc.insets.top = top;
        gbc.insets.bottom = bottom;
    }

    /**
     * Set the specified properties on the gridbag constraints
     * @param gridx the x coordinate
     * @param gridy the y coordinate
     * @param fill the fill
     * @param anchor the placement anchor
     * @param gridwidth the grid width
     * @param gridheight the grid height
     * @param weightx the weight in x
     * @param weighty the wieght in y
     * @param insets the Insets to use, or null to keep the current ones
     */
    public void setGridBagConstraints(int gridx, int gridy, int fill, int anchor, int gridwidth, int gridheight, double weightx, double weighty, Insets insets) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        if (insets != null) {
            // The Insets is kept by reference, so later inset setters modify the caller's object.
            // Passing null leaves the previous insets in place.
            gbc.insets = insets;
        }
    }

}
