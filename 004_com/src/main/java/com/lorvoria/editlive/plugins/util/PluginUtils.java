package com.lorvoria.editlive.plugins.util;

import com.lorvoria.editlive.view.ViewManager;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.Element;

/**
 * A collection of static methods
 */
public class PluginUtils {

    private PluginUtils() { // not meant to be instantiated
    }

    /**
     * Method getElementBounds.
     * @param viewManager ViewManager to help us figure out where the Element appears in the EditPane.
     * @param element Element the element representing the plugin
     * @return Rectangle Returns the bounds of the view allocated for the Element.
     */
    public static Rectangle getElementBounds(ViewManager viewManager, Element element) {
        Shape viewAllocationAt = viewManager.getViewAllocationFor(element);
        // When the view manager gives no allocation, an empty zero-sized rectangle is returned, so
        // callers never receive null.
        if (viewAllocationAt == null) {
        	return new Rectangle();
        }
        return viewAllocationAt.getBounds();
    }

    /**
     * Calculates the minimum width the array of buttons should take up for a dialog.
     * @param buttons JButton array.
     * @param spacerWidth The space to put between each of the buttons.
     * @return int The width to make the dialog to allow the buttons to fit in one row
     */
    public static int calculateMinimumWidthOfDialog(JButton[] buttons, int spacerWidth) {
        int totalWidthOfButtonsInPane = 0;
        for (JButton checkBoxButton : buttons) {
            totalWidthOfButtonsInPane += checkBoxButton.getPreferredSize().width;
        }
        // One spacer goes before, between and after the buttons, so n buttons get n + 1 spacers.
        // For example, buttons 80 and 60 wide with spacer 10 give 140 + 30 = 170. An empty array
        // gives spacerWidth alone.
        totalWidthOfButtonsInPane += (spacerWidth * (buttons.length + 1));
        return totalWidthOfButtonsInPane;
    }

}
