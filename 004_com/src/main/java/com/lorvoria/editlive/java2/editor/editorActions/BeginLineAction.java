package com.lorvoria.editlive.java2.editor.editorActions;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the beginning of the current line.
 */
public class BeginLineAction extends UpdateCaretActionBase {
    /**
     * Moves to the start of the displayed row from Utilities.getRowStart, so in wrapped text the
     * caret goes to the start of the visible row rather than the start of the paragraph.
     */
    private static final long serialVersionUID = -420466948806031147L;

    public BeginLineAction(String name, boolean select) {
        super(name, select);
    }

    protected void performAction(Object object) {
        if (object instanceof JTextComponent) {
            JTextComponent component = (JTextComponent) object;
            try {
                // Attempt to get line start.
                int offset = Utilities.getRowStart(component, component.getCaretPosition());
                // Update caret position.
                updateComponentsCaretPosition(component, offset);
            } catch (BadLocationException exception) {
                // Provide error feedback.
                UIManager.getLookAndFeel().provideErrorFeedback(component);
            }
        }
    }
}
