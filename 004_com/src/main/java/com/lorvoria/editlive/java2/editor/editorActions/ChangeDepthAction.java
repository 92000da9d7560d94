/*
 * Moves an ECaret one structural depth step deeper or shallower in the element tree each time the
 * action fires. It keeps stepping while the caret's dot element is still the starting element or
 * an IMPLIED one, the requested depth stays above zero, and the element is not CONTENT. It stops
 * at once when setDepth leaves the depth unchanged. Null targets and carets of other types are
 * ignored.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

public class ChangeDepthAction extends TextAction {
    private final boolean _increase;
    private static final long serialVersionUID = -7059525579030884194L;

    public ChangeDepthAction(final String nm, final boolean increase){
        super(nm);
        _increase = increase;
    }

    public void actionPerformed(final ActionEvent e) {
        final JTextComponent target = getTextComponent(e);
        if (target != null) {
            final Caret c = target.getCaret();
            if (c instanceof ECaret) {
                final ECaret caret = (ECaret)c;

                // Keep changing the depth while the caret stays on the same
                // element or lands on an implied one.

                final Element curr = caret.getDotElement();
                // The requested depth is counted here rather than reread each pass, so starting at
                // depth 3 an increase asks for 4, then 5, and so on.
                int newDepth = caret.getDepth();
                Element dotEl;
                do {
                    if (_increase) {
                        newDepth++;
                    } else {
                        newDepth--;
                    }
                    final int oldDepth = caret.getDepth();
                    caret.setMagicDepth(caret.getDepth());
                    caret.setDepth(newDepth);
                    // An unchanged depth means further requests cannot move the caret, so the loop
                    // ends here instead of spinning without progress.
                    if (oldDepth == caret.getDepth()) {
                        break;
                    }
                    dotEl = caret.getDotElement();
                } while ((dotEl == curr ||
                dotEl.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) &&
                        newDepth > 0 && dotEl.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT);
            }
        }
    }
}
