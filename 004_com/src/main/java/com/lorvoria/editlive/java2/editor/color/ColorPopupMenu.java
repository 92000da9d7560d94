/*
 * Popup menu that lays out an action's sub-items on a grid. Items carrying a "color" value become
 * fixed 18x18 color buttons, placed ten to a row. All other items become full-width text menu
 * items, each on its own row. The grid is built once, on the first setVisible call, so later
 * changes to the sub-items are not shown. Mouse events forwarded from the owning popup button fire
 * the item under the pointer.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;
import com.lorvoria.editlive.java2.editor.ui.menubar.LorvoriaMenuItem;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

public class ColorPopupMenu extends JPopupMenu implements PopupButton.PopupButtonMenu {
    private static final Dimension BUTTON_SIZE = new Dimension(18, 18);

    /**
     * Set by a drag event and cleared by the release that uses it.
     */
    private boolean _draggedFromButton;
    private final LorvoriaAction _action;
    private boolean _initComplete;

    public ColorPopupMenu(LorvoriaAction action) {
        _action = action;
        JComponentFactory.setComponentOrientation(this);
        setLayout(new GridBagLayout());
    }

    public void setVisible(boolean b) {
        // Runs on the first call whatever the value of b, so even hiding the menu builds it.
        if (!_initComplete) {
            // The items are built only once
            init(_action.getSubItems());
            _initComplete = true;
        }

        super.setVisible(b);
    }

    private void init(List items) {
        // constraints for the text lines
        GridBagConstraints textLine = new GridBagConstraints();
        textLine.anchor = GridBagConstraints.CENTER;
        textLine.weightx = 1;
        textLine.gridx = 0;
        textLine.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER makes each text item fill a whole row and makes the next component start a new
        // row.
        textLine.gridwidth = GridBagConstraints.REMAINDER;
        GridBagConstraints colorButton = new GridBagConstraints();
        colorButton.anchor = GridBagConstraints.LINE_END;
        // 1-based column of the next color button in the current row.
        int pos = 1;

        int count = 0;
        for (Iterator i = items.iterator(); i.hasNext();) {
            LorvoriaAction itemAction = (LorvoriaAction) i.next();
            if (itemAction.getValue("color") != null) {
                ColorButton btn = new ColorButton(itemAction);
                setupButton(btn);
                // count numbers only the color buttons, giving the names button0, button1 and so
                // on.
                btn.setName("button" + count++);

                // Ten color buttons per row; the last button always ends its row
                if (pos != 10 && i.hasNext()) {
                    colorButton.gridwidth = 1;
                    pos++;
                } else {
                    // REMAINDER closes the row and pos restarts at 1; for a list of just 23
                    // colors, the 10th, 20th and 23rd buttons end rows.
                    colorButton.gridwidth = GridBagConstraints.REMAINDER;
                    pos = 1;
                }
                add(btn, colorButton);
            } else {
                LorvoriaMenuItem item = new LorvoriaMenuItem(itemAction);
                add(item, textLine);
            }
        }
    }

    /* A mouse release only triggers the item under the mouse when it ends a drag
    * that started on the popup button. */
    public void handleMouseEvent(MouseEvent e) {
        // A drag only records that a drag is in progress; nothing fires.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            _draggedFromButton = true;
            return;
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            // A release with no drag before it is ignored; otherwise the flag is cleared and the
            // release goes on to fire the item.
            if (!_draggedFromButton)
                return;
            else
                _draggedFromButton = false;
        }
        // Any event that is neither a drag nor a release also reaches this point and fires the
        // item. Only a direct AbstractButton child at the point is fired, through its action, with
        // a null command.
        Object hit = getComponentAt(e.getX(), e.getY());
        AbstractButton comp = hit instanceof AbstractButton ? (AbstractButton) hit : null;
        if (comp != null)
            comp.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
    }

    private void setupButton(AbstractButton btn) {
        btn.setMinimumSize(BUTTON_SIZE);
        btn.setPreferredSize(BUTTON_SIZE);
        btn.setMaximumSize(BUTTON_SIZE);
    }
}
