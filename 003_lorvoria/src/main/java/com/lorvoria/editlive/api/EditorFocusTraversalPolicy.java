/*
 * Keeps keyboard focus on the editor by answering every traversal query (next, previous, first,
 * last and default) with one component: the design or code pane matching the mode of the command
 * handler's editor pane. The component passed in is ignored; only the container and the current
 * mode decide. If the container is not an ELJBean or the handler has no pane, each query returns
 * null.
 */
package com.lorvoria.editlive.api;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.EditMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public final class EditorFocusTraversalPolicy extends FocusTraversalPolicy {
    /**
     * Read on each query, so the chosen pane follows mode switches made after construction.
     */
    private final EditorCommandHandler commandHandler;

    public EditorFocusTraversalPolicy(final EditorCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    @Override
    public final Component getComponentAfter(final Container aContainer, final Component aComponent) {
        // Tab from the pane returns the same pane, so focus never leaves it.
        return EditorFocusTraversalPolicy.findEditorComponent(aContainer, commandHandler);
    }

    @Override
    public final Component getComponentBefore(final Container aContainer, final Component aComponent) {
        return EditorFocusTraversalPolicy.findEditorComponent(aContainer, commandHandler);
    }

    @Override
    public final Component getFirstComponent(final Container aContainer) {
        return EditorFocusTraversalPolicy.findEditorComponent(aContainer, commandHandler);
    }

    @Override
    public final Component getLastComponent(final Container aContainer) {
        return EditorFocusTraversalPolicy.findEditorComponent(aContainer, commandHandler);
    }

    @Override
    public final Component getDefaultComponent(final Container aContainer) {
        return EditorFocusTraversalPolicy.findEditorComponent(aContainer, commandHandler);
    }
    
    // Focus always goes to the pane of the editor's current mode.
    private static Component findEditorComponent(final Container aContainer, final EditorCommandHandler aCommandHandler) {
        if (aContainer instanceof ELJBean) {
            final EditorPane ePane = aCommandHandler.getEPane();
            if (ePane != null) {
                final EditMode em = ePane.getEditorMode();
                if (em == EditMode.DESIGN) return ePane.getDesignPane();
                else if (em == EditMode.CODE) return ePane.getCodePane();
                else throw new Error();
            } else return null;
        } else return null;        
    }

}
