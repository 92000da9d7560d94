package com.lorvoria.editlive.java2.editor.htmlreader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class PushAndPopCalculator {


    private int _pop;
    private int _push;
    private final boolean _insertPossible;

    public PushAndPopCalculator(final HTMLDocument document,
                                final Element insertAfter, final int insertOffset) throws BadLocationException {
        // Looks at the character before the offset, clamped at 0. For example, offsets 0 and 1
        // both use position 0.
        final int pos = Math.max(0, insertOffset - 1);
        Element currentElement = document.getCharacterElement(pos);
        Element theInsertAfter = insertAfter;

        // The idea here is we check to see that the element we
        // are inserting next to is up the hierarchy of the current element to where
        // we want to insert. This is done to ensure push and pops will work.
        _pop = 0;
        _push = 0;

        // If theInsertAfter starts after the position, walk up its parents
        // until one contains the position, counting a push for each step.
        // If there is no such parent we can't insert into it.
        if (theInsertAfter.getStartOffset() > pos) {
            while (theInsertAfter != null &&
                theInsertAfter.getStartOffset() > pos) {
                theInsertAfter = theInsertAfter.getParentElement();
                _push++;
            }
            if (theInsertAfter == null) {
                throw new BadLocationException("No common parent", insertOffset);
            }
        }

        // If theInsertAfter is not an ancestor, this walks past the root to null and the insert is
        // reported as impossible.
        while (currentElement != null && currentElement != theInsertAfter) {
            _pop++;
            currentElement = currentElement.getParentElement();
        }
        // And we subtract 1, as we ultimately want to insert after
        // currentElement.
        _pop--;
        _insertPossible = (currentElement != null);
    }

    public int getPop() {
        return _pop;
    }

    public int getPush() {
        return _push;
    }


    public boolean isInsertPossible() {
        return _insertPossible;
    }

}
