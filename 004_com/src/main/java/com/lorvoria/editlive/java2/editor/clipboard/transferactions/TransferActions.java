package com.lorvoria.editlive.java2.editor.clipboard.transferactions;

import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * Static helper giving the drag-and-drop source actions of text components. It is not
 * instantiable.
 */
public class TransferActions {
    private TransferActions() {}

    /**
     * Returns the transfer actions supported by a text component: none for password fields,
     * copy only for read-only components, and copy or move otherwise.
     * @param c the text component
     * @return the supported transfer actions
     */
    public static int getSourceActions(JComponent c) {
        if (component_is_nontransferable(c)) {
            return DnDConstants.ACTION_NONE;
        } else {
            // Any component that is not a password field is cast to JTextComponent, so callers
            // must pass text components only.
            return returnTransferActionTypeForTextComponent((JTextComponent)c);
        }
    }

    private static int returnTransferActionTypeForTextComponent(JTextComponent textComponent) {
        if (!textComponent.isEditable()) {
            return DnDConstants.ACTION_COPY;
        }
        return DnDConstants.ACTION_COPY_OR_MOVE;
    }

    private static boolean component_is_nontransferable(JComponent c) {
        return c instanceof JPasswordField;
    }

}
