package com.lorvoria.editlive.java2.editor.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.toolbar.popup.layout.PopupAlignment;
import com.lorvoria.functional.function.Supplier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button showing its action's icon that opens a popup when pressed. The popup is made by the
 * supplier the first time it is needed.
 */
public class PopupButton extends JButton {

    private final PopupAlignment alignment;
    private final Supplier<JPopupMenu> popupSupplier;
    private JPopupMenu popup;

    protected PopupButton(LorvoriaAction action, PopupAlignment alignment, Supplier<JPopupMenu> popupSupplier) {
        this.alignment = alignment;
        this.popupSupplier = popupSupplier;
        setIcon((Icon) action.getValue(Action.SMALL_ICON));
        setEnabled(action.isEnabled());
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
    }

    public static PopupButton createPopupButton(LorvoriaAction action, PopupAlignment alignment,
                                                Supplier<JPopupMenu> popupSupplier) {
        return new PopupButton(action, alignment, popupSupplier);
    }

    public final JPopupMenu getPopup() {
        if (popup == null) {
            popup = popupSupplier.get();
        }
        return popup;
    }

    /**
     * Opens the popup under the button; right to left, its right edge meets the button's.
     */
    public final void showPopup() {
        final JPopupMenu menu = getPopup();
        int x = 0;
        if (alignment == PopupAlignment.STANDARD && !getComponentOrientation().isLeftToRight()) {
            x = getWidth() - menu.getPreferredSize().width;
        }
        menu.show(this, x, getHeight());
    }
}
