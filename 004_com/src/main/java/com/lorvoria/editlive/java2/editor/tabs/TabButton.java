/*
 * A JButton used as a tab that listens to its own mouse events and switches its background and
 * border between default, hover and selected looks. setSelected picks the selected look or, when
 * deselected, the hover or default look according to the _hover flag kept by mouseEntered and
 * mouseExited. Hover events leave a selected tab's look alone. Its size is fixed by the text, so
 * layouts cannot stretch it.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class TabButton extends JButton implements MouseListener {
    public TabButton() {
        super();
        setBorder(DEFAULT_BORDER);
        addMouseListener(this);
        //under the Windows look and feel, paint the background ourselves
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            // Under the Windows look and feel the button skin is not drawn, and the opaque button
            // paints its background color, so the hover and selected colors show.
            setContentAreaFilled(false);
            setOpaque(true);
        }
    }

    ///////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////

    public TabButton(String s) {
        // this() installs the default border and the mouse listener before the text is set.
        this();
        setText(s);
    }

    ///////////////////////////////////////
    // MOUSE LISTENERS
    ///////////////////////////////////////

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        _hover = true;
        // A selected tab keeps its selected look while the pointer passes over it.
        if (!isSelected()) {
            setBackground(HOVER_COLOR);
            setBorder(HOVER_BORDER);
        }
        repaint();
    }

    public void mouseExited(MouseEvent e) {
        _hover = false;
        if (!isSelected()) {
            setBackground(DEFAULT_COLOR);
            setBorder(DEFAULT_BORDER);
        }
        repaint();
    }

    ///////////////////////////////////////
    // OVERRIDDEN METHODS
    ///////////////////////////////////////

    public void setSelected(boolean b) {
        super.setSelected(b);
        if (b) {
            setBackground(SELECTED_COLOR);
            setBorder(SELECTED_BORDER);
        } else {
            // When a tab is deselected while the pointer is still over it, the hover look returns
            // instead of the default.
            if (_hover) {
                setBackground(HOVER_COLOR);
                setBorder(HOVER_BORDER);
            } else {
                setBackground(DEFAULT_COLOR);
                setBorder(DEFAULT_BORDER);
            }
        }
    }

    ///////////////////////////////////////
    // INSET AND SIZE METHODS
    ///////////////////////////////////////

    public Insets getInsets() {
        return new Insets(0, 3, 0, 3);
    }

    public Dimension getPreferredSize() {
        Dimension d = new Dimension();
        FontMetrics fm = getFontMetrics(getFont());
        d.width = SwingUtilities.computeStringWidth(fm, getText());
        // For example, text 40 pixels wide gives a width of 46, counting the 3-pixel left and
        // right insets.
        d.width += getInsets().left + getInsets().right;
        d.height = fm.getMaxAscent() + fm.getMaxDescent();
        return d;
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    ///////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////
    
    static final Color SELECTED_COLOR = new Color(255, 180, 91);

    static final Color HOVER_COLOR = new Color(255, 234, 182);
    static final Border HOVER_BORDER = BorderFactory.createLineBorder(new Color(0, 0, 109));

    /**
     * Selected and hover tabs share one border, so they differ only by background color.
     */
    static final Border SELECTED_BORDER = HOVER_BORDER;

    ///////////////////////////////////////
    // FIELD VARIABLES
    ///////////////////////////////////////

    final Color DEFAULT_COLOR = this.getBackground();
    /**
     * Field initializers run after JButton's constructor and before the constructor body, so
     * DEFAULT_COLOR holds the initial background and both defaults are ready where the constructor
     * uses them.
     */
    final Border DEFAULT_BORDER = BorderFactory.createLineBorder(DEFAULT_COLOR);

    private boolean _hover;

}
