/*
 * Popup button for a color action that sets the action's "allowtext" value to true and reports a
 * square preferred size, using the inherited preferred height for both sides; for example, 40x22
 * becomes 22x22.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;

import java.awt.Dimension;

public class ColorPopupDialogButton extends PopupButton {

    public ColorPopupDialogButton(LorvoriaAction action, boolean useCapsuleStyle) {
        super(action, useCapsuleStyle);
        action.putValue("allowtext", Boolean.TRUE);
    }

    public Dimension getPreferredSize() {
        /* Use a square shape for this button */
        final Dimension pSize = super.getPreferredSize();
        return new Dimension(pSize.height, pSize.height);
    }
}
