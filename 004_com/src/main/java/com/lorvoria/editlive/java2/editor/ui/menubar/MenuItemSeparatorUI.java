/*
 * Renders a menu item as a plain heading. The preferred size fits the item's text plus a margin.
 * Painting fills the background, writes the text in the look and feel's disabled colour and draws
 * a rule just above the bottom edge.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Draws a menu item as the heading of the items after it (such as "Paragraph styles"): its text
 * with a line under it, never highlighted as selected.
 */
public class MenuItemSeparatorUI extends BasicMenuItemUI {

    private static final int INSET = 3;

    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int textIconGap) {
        final FontMetrics metrics = c.getFontMetrics(c.getFont());
        final String text = ((JMenuItem) c).getText();
        // A null text is measured as empty. For example, text 80 wide in a font 15 high gives 86
        // by 23; the extra 2 leaves room for the rule painted at height - 2.
        return new Dimension(metrics.stringWidth(text == null ? "" : text) + 2 * INSET,
                metrics.getHeight() + 2 * INSET + 2);
    }

    public void paint(Graphics g, JComponent c) {
        final JMenuItem item = (JMenuItem) c;
        g.setColor(c.getBackground());
        // The whole area is filled here because paint does not call the basic UI's own painting.
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        final Color disabled = UIManager.getColor("MenuItem.disabledForeground");
        // Falls back to the component's foreground when the look and feel defines no disabled
        // colour.
        g.setColor(disabled != null ? disabled : c.getForeground());
        g.setFont(c.getFont());
        final FontMetrics metrics = g.getFontMetrics();
        if (item.getText() != null) {
            g.drawString(item.getText(), INSET, INSET + metrics.getAscent());
        }
        g.drawLine(INSET, c.getHeight() - 2, c.getWidth() - INSET, c.getHeight() - 2);
    }
}
