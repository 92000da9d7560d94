/*
 * Records attributes to add and to remove over a range, stored as a start offset plus the length
 * field. The end is always derived as start plus length, and setEndAffectedRange stores a length
 * rather than an end offset. getLengthDelta is 0, so this operation reports no change to the
 * document's length. When transformed against a prior operation, it widens or narrows its own
 * length by that operation's delta.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;

/**
 * The equivalent of a CSS ruleset. A set of attributes defined and undefined over
 * a specified position.
 * 
 */
public abstract class SetPropertiesOperation extends BaseChange {
    /**
     * Set the properties using the specified attribute set
     * and a list of attributes to remove.
     *
     * @param added   the attributes to add
     * @param removed the attributes to remove
     */
    public SetPropertiesOperation(final AttributeSet added, final Collection<?> removed) {
        this.added = AttributeUtils.copy(added);
        this.removed = removed;
    }

    @Override
    protected final Collection<Operation> transformContained(final EditorDocument document,
                                                           final EditOperation priorOperation,
                                                           final Collection<Operation> validResults)
            throws BadLocationException {
        return resolveWith(document, priorOperation, validResults);
    }

    @Override
    protected Collection<Operation> resolveWith(final EditorDocument document,
                                                final EditOperation priorOperation,
                                                final Collection<Operation> validResults)
            throws BadLocationException {
        // Only a prior operation that starts before this range's end changes the length. For
        // example, with start 10 and length 5, a prior operation at 12 with delta 3 gives length
        // 8, while one at 15 leaves length 5.
        if (priorOperation.getStartAffectedRange() < getEndAffectedRange()) {
            length += priorOperation.getLengthDelta();
        }
        return pairWith(priorOperation);
    }

    @Override
    protected final Collection<Operation> transform(final EditorDocument document,
                                                    final EditOperation priorOperation,
                                                    final Collection<Operation> validResults)
            throws BadLocationException {
        // Unlike resolveWith, the prior delta is applied here with no position check.
        length += priorOperation.getLengthDelta();
        return pairWith(priorOperation);
    }

    @Override
    public String getDescription() {
        return Languages.getString(1501);
    }

    @Override
    public boolean isDottedUnderlinePainted() {
        return true;
    }

    @Override
    public String toString() {
        return "Set properties [" + getStartAffectedRange() + ',' + getEndAffectedRange() + ']'
             + " add: " + describeAttributes(added) + " remove: " + removed;
    }

    /**
     * Returns "{}" for null. The nested form is used only when some value is itself an
     * AttributeSet; otherwise the set's own toString is returned.
     */
    static String describeAttributes(final AttributeSet attributeSet) {
        if (attributeSet == null) {
            return "{}";
        } else {
            // Detect an AttributeSet-type attribute.
            for (Enumeration names = attributeSet.getAttributeNames(); names.hasMoreElements();) {
                if (attributeSet.getAttribute(names.nextElement()) instanceof AttributeSet) {
                    return describeNested(attributeSet);
                }
            }

            return attributeSet.toString();
        }
    }

    private static String describeNested(final AttributeSet attributeSet) {
        final StringBuilder result = new StringBuilder();
        // Each nested set is written as name=[...] by recursion and other values as name=value,
        // each followed by a space, so the result ends with a trailing space.
        for (Enumeration names = attributeSet.getAttributeNames(); names.hasMoreElements();) {
            final Object name = names.nextElement();
            final Object value = attributeSet.getAttribute(name);

            if (value instanceof AttributeSet) {
                result.append(name).append("=[").append(describeNested((AttributeSet) value)).append("] ");
            } else {
                result.append(name).append('=').append(value).append(' ');
            }
        }
        return result.toString();
    }

    @Override
    public int getLengthDelta() {
        // Setting attributes adds or removes no characters, so no length change is reported.
        return 0;
    }

    @Override
    public int getEndAffectedRange() {
        return getStartAffectedRange() + length;
    }

    /**
     * The argument is a length from the start, not an end offset: for start 12 and end 20, pass 8.
     */
    @Override
    protected final void setEndAffectedRange(final int length) {
        this.length = length;
    }

    public final int getCounterpart() {
        return length;
    }

    protected int length;
    protected MutableAttributeSet added;
    protected Collection<?> removed;
}
