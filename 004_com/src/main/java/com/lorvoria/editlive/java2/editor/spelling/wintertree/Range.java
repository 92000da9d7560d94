/*
 * Holds a span of a text component's document as two Swing Positions, so its offsets follow later
 * edits. Overlapping spans in the same component can be merged. Ranges sort by start and then by
 * end. RecheckRegionsAction reads the caret flag and passes caret -1 when it is set.
 */
package com.lorvoria.editlive.java2.editor.spelling.wintertree;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

class Range implements Comparable {

    private final JTextComponent _comp;
    private final Position _start;
    private final Position _end;
    private final boolean _ignoreCaretPosition;

    public Range(JTextComponent comp, int start, int end, final boolean ignoreCaretPosition) throws BadLocationException {
        _comp = comp;
        Document doc = comp.getDocument();
        // createPosition offsets shift as text is inserted or removed before them, so getStart and
        // getEnd return live offsets rather than the constructor arguments.
        _start = doc.createPosition(start);
        _end = doc.createPosition(end);
        _ignoreCaretPosition = ignoreCaretPosition;
    }

    public int getStart() {
        return _start.getOffset();
    }

    public int getEnd() {
        return _end.getOffset();
    }

    public JTextComponent getComponent() {
        return _comp;
    }

    /**
     * Touching ends count as overlap, so (2,5) and (5,8) give (2,8). Spans in different
     * components, or disjoint spans such as (2,4) and (6,8), give null. A merged range never
     * ignores the caret.
     */
    public Range combine(Range other) throws BadLocationException {
        boolean overlap = false;

        if (this.getComponent() == other.getComponent()) {
            if (this.getStart() <= other.getStart() && this.getEnd() >= other.getStart()) {
                overlap = true;
            } else if (this.getStart() <= other.getEnd() && this.getStart() >= other.getStart()) {
                overlap = true;
            }
        }

        return overlap ? new Range(this.getComponent(), Math.min(this.getStart(), other.getStart()),
                Math.max(this.getEnd(), other.getEnd()), false)
                : null;
    }

    /**
     * Uses only the start offset. Equal ranges share a start, so this agrees with equals, which
     * ignores the component and the caret flag.
     */
    public int hashCode() {
        return this.getStart();
    }

    public boolean equals(Object obj) {
        if (obj instanceof Range) {
            Range other = (Range) obj;
            return (this.getStart() == other.getStart()) && (this.getEnd() == other.getEnd());
        }
        return false;
    }

    /**
     * Casts without a check, so a non-Range argument throws ClassCastException. (3,9) against
     * (3,5) gives 4.
     */
    public int compareTo(Object obj) {
        Range other = (Range) obj;
        int startComp = this.getStart() - other.getStart();
        return (startComp == 0) ? this.getEnd() - other.getEnd() : startComp;
    }

    public String toString() {
        return new StringBuilder().append("Range(").append(getStart()).append(", ").append(getEnd()).append(") ").toString();
    }

    public boolean ignoreCaretPosition() {
        return _ignoreCaretPosition;
    }
}
