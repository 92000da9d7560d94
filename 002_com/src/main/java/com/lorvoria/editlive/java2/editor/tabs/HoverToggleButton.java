/*
 * Gives a text button three looks (default, hovered and selected) by swapping its background color
 * and line border as the mouse enters or leaves and as its selected state changes. Selection takes
 * precedence: while selected, hovering leaves the look unchanged. Deselecting restores the hover
 * look if the pointer is still over the button. Its size is fixed to the text width plus small
 * side insets, and the font's full height.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.editlive.util.ui.ToolbarDefaults;
import com.lorvoria.swing.tooltip.TooltipButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public final class HoverToggleButton extends TooltipButton implements MouseListener {
    private static Color selectedBackground = new Color(255, 180, 91);
    private static Color hoverBackground = new Color(255, 234, 182);
    /**
     * Hover and selected states share one border object, created in the static block below.
     */
    private static Border hoverBorder;
    private static Border selectedBorder;
    private Color defaultBackground;
    private Border defaultBorder;
    private boolean hovered = false;

    public HoverToggleButton() {
        // The background at construction is the value restored when the button is neither hovered
        // nor selected.
        defaultBackground = getBackground();
        // A line border in the background color keeps a one-pixel frame in every state, so
        // switching borders does not shift the text.
        defaultBorder = BorderFactory.createLineBorder(defaultBackground);
        setBorder(defaultBorder);
        addMouseListener(this);
        if (ToolbarDefaults.needsOpaqueBackground()) {
            setContentAreaFilled(false);
            setOpaque(true);
        }
    }

    public HoverToggleButton(final String text) {
        this();
        setText(text);
    }

    public final void mouseClicked(final MouseEvent e) {
    }

    public final void mousePressed(final MouseEvent e) {
    }

    public final void mouseReleased(final MouseEvent e) {
    }

    public final void mouseEntered(final MouseEvent e) {
        // The hover flag lets setSelected choose the hover look after deselection.
        hovered = true;
        if (!isSelected()) {
            setBackground(hoverBackground);
            setBorder(hoverBorder);
        }
        repaint();
    }

    public final void mouseExited(final MouseEvent e) {
        hovered = false;
        if (!isSelected()) {
            setBackground(defaultBackground);
            setBorder(defaultBorder);
        }
        repaint();
    }

    public final void setSelected(final boolean b) {
        super.setSelected(b);
        if (b) {
            setBackground(selectedBackground);
            setBorder(selectedBorder);
        } else if (hovered) {
            setBackground(hoverBackground);
            setBorder(hoverBorder);
        } else {
            setBackground(defaultBackground);
            setBorder(defaultBorder);
        }
    }

    public final Insets getInsets() {
        return new Insets(0, 3, 0, 3);
    }

    public final Dimension getPreferredSize() {
        final Dimension dimension = new Dimension();
        final FontMetrics metrics = getFontMetrics(getFont());
        // For example, text 40 pixels wide gives a width of 40 + 3 + 3 = 46.
        dimension.width = (SwingUtilities.computeStringWidth(metrics, getText()) + getInsets().left) + getInsets().right;
        dimension.height = metrics.getMaxAscent() + metrics.getMaxDescent();
        return dimension;
    }

    public final Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    static {
        hoverBorder = (selectedBorder = BorderFactory.createLineBorder(new Color(0, 0, 109)));
    }
}
