/*
 * Wraps an existing panel UI delegate, with a start and end colour, in a GradientPanelUI; the
 * class offers only static methods.
 */
package com.lorvoria.uitoolkit.panel;

import com.lorvoria.editlive.java2.editor.ui.toolbar.GradientPanelUI;

import java.awt.Color;

import javax.swing.plaf.PanelUI;

public class PanelFactory {
    private PanelFactory() {
    }

    public static PanelUI addGradientToPanel(PanelUI sourceUI, Color startColor, Color endColor) {
        return new GradientPanelUI(sourceUI, startColor, endColor);
    }
}
