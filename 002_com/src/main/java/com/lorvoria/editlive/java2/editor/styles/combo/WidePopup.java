/*
 * A combo popup with a white background whose width is at least the list's preferred width plus
 * insets and scroll bar, so it can grow wider than its combo box.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicComboPopup;

final public class WidePopup extends BasicComboPopup {
    public WidePopup(JComboBox box) {
        super(box);
        setBackground(Color.WHITE);
        setLayout(new GridLayout());
    }

    @Override protected final Rectangle computePopupBounds(final int px,
                                                           final int py,
                                                           final int pw,
                                                           final int ph) {
        // Calculate the new preferred size.
        final JScrollBar verticalBar = scroller.getVerticalScrollBar();
        // Room is always reserved for the vertical scroll bar at its maximum width, whether or not
        // the bar shows.
        final int rsbWidth = verticalBar.getMaximumSize().width;
        final Dimension listSize = getList().getPreferredSize();

        final Insets borderInsets = getInsets();
        final int borderWidth = borderInsets.left + borderInsets.right;
        final int reqWidth = listSize.width + borderWidth + rsbWidth;

        // Now clamp to a minimum value (if required).
        final int w;
        // Never narrower than the offered width: e.g. with pw 120, a required 180 gives 180 and a
        // required 100 gives 120.
        if (reqWidth < pw) w = pw;
        else w = reqWidth;

        return super.computePopupBounds(px, py, w, ph);
    }
}
