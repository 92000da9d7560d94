/*
 * A transparent Swing button for the navigator path whose painting is handed to ModernTabButtonUI,
 * sized from its text plus fixed insets, with a client property set when the button is constructed
 * as the last one in the path.
 */
package com.lorvoria.editlive.java2.editor.navigator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ModernTabButton extends JButton {

    public static final String IS_LAST_BUTTON = "islastbutton";
    /**
     * The right inset is 4 larger than the left, which matches ModernTabButtonUI.BUMP.
     */
    private static final Insets INSETS = new Insets(4, 7, 4, 11);

    public ModernTabButton(String nodeName, boolean isLastButton) {
        super(nodeName);
        // Alpha 0 plus setOpaque(false) keeps Swing from painting a background of its own.
        setBackground(new Color(1,1,1,0));
        setOpaque(false);
        setUI(new ModernTabButtonUI());
        if(isLastButton) {
            putClientProperty(IS_LAST_BUTTON, Boolean.TRUE);

        }
        setBorderPainted(false);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getInsets()
     */
    public Insets getInsets() {
        return INSETS;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        Dimension d = new Dimension();
        Insets insets = getInsets();

        FontMetrics fm = getFontMetrics(getFont());
        // Example: text 40 pixels wide gives width 40 + 7 + 11 = 58; height is max ascent plus max
        // descent plus 8.
        d.width = SwingUtilities.computeStringWidth(fm, getText());
        d.width += insets.left + insets.right;
        d.height = fm.getMaxAscent() + fm.getMaxDescent() + insets.top + insets.bottom;

        return d;
    }


}
