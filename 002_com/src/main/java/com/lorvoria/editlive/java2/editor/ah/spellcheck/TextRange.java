/*
 * Holds a span of a component's document as two Swing Position objects, so its start and end
 * offsets follow later edits instead of staying fixed. Equality, hashing and ordering read those
 * live offsets each time, comparing start then end, and ignore the component. mergeWith joins
 * overlapping ranges of one component into a new range.
 */
package com.lorvoria.editlive.java2.editor.ah.spellcheck;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

final class TextRange implements Comparable {
    private final JTextComponent component;
    private final Position start;
    private final Position end;
    /**
     * Whether the caret position is left out when this range is rechecked.
     */
    private final boolean forward;

    public TextRange(JTextComponent comp, int st, int nd, boolean forward) throws BadLocationException {
        component = comp;
        Document doc = comp.getDocument();
        // createPosition throws BadLocationException for an offset outside the document, which the
        // constructor passes on.
        start = doc.createPosition(st);
        end = doc.createPosition(nd);
        this.forward = forward;
    }

    public final int getStart() {
        return start.getOffset();
    }

    public final int getEnd() {
        return end.getOffset();
    }

    public final JTextComponent getComponent() {
        return component;
    }

    /**
     * If these two ranges are in the same component and overlap, returns a new range covering both.
     * If not, returns null.
     */
    public final TextRange mergeWith(TextRange tr) throws BadLocationException {
        boolean overlap = false;
        if (component == tr.component) {
            // Overlap holds when tr starts inside this range or this range starts inside tr, with
            // touching ends counted: (2,5) and (5,9) merge to (2,9).
            if (getStart() <= tr.getStart() && getEnd() >= tr.getStart()) {
                overlap = true;
            } else if (getStart() <= tr.getEnd() && getStart() >= tr.getStart()) {
                overlap = true;
            }
        }
        if (overlap) {
            int s = Math.min(getStart(), tr.getStart());
            int e = Math.max(getEnd(), tr.getEnd());
            // The merged range always has forward set to false.
            return new TextRange(component, s, e, false);
        } else {
            return null;
        }
    }

    @Override
    public final int hashCode() {
        return getStart();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof TextRange) {
            TextRange tr = (TextRange) o;
            return (getStart() == tr.getStart() && getEnd() == tr.getEnd());
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        return "Range(" + getStart() + ", " + getEnd() + ") ";
    }

    public final boolean isForward() {
        return forward;
    }

    @Override
    public final int compareTo(Object o) {
        TextRange tr = (TextRange) o;
        int sc = getStart() - tr.getStart();
        if (sc == 0) {
            return getEnd() - tr.getEnd();
        } else {
            return sc;
        }
    }
}
