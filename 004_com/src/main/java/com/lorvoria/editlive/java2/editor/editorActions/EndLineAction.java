package com.lorvoria.editlive.java2.editor.editorActions;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public class EndLineAction extends UpdateCaretActionBase
{
    private static final long serialVersionUID = 7487911114539854214L;

    /**
     * Creates a new EndLineAction
     * @param name The name of this action
     * @param select true if you want this action to select the content between the current position and the start / end of the line
     */
    public EndLineAction(final String name, final boolean select)
    {
        super(name, select);        
    }

    /**
     * Moves the caret for a component to the end of the current line
     * if textComponent is a JTextComponent and is not null
     * @param textComponent The component who's caret you wish to move
     */
    protected void performAction(final Object textComponent)
    {
        if(textComponent instanceof JTextComponent){
            final JTextComponent component = (JTextComponent) textComponent;
            try {
                // getRowEnd works on the laid-out view, so this is the end of the visual row as
                // wrapped on screen, not the end of the paragraph.
                final int endOffs = Utilities.getRowEnd(component, component.getCaretPosition());
                updateComponentsCaretPosition(component, endOffs);
            } catch (final BadLocationException e) {
                // If the position cannot be mapped to a row, the caret stays put and the look and
                // feel gives its error feedback.
                UIManager.getLookAndFeel().provideErrorFeedback(component);
            }
        }
    }
}
