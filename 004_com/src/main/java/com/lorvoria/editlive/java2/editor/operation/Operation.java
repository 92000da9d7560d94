package com.lorvoria.editlive.java2.editor.operation;

import java.util.Date;

/**
 * One tracked change to the document: the range it affects, who made it and when, and how it is
 * shown (underline for insertions, strike-through for removals, dotted underline for property
 * changes).
 */
public interface Operation {

    int getStartAffectedRange();

    int getEndAffectedRange();

    /**
     * The change of the document's length that this operation makes.
     */
    int getLengthDelta();

    String getAuthor();

    void setAuthor(String author);

    Date getDate();

    void setDate(Date date);

    String getDescription();

    boolean isUnderline();

    boolean isStrikeThrough();

    boolean isDottedUnderlinePainted();

    boolean isApplied();

    boolean affectsRange(int rangeStart, int rangeEnd);

    long getLocalId();
}
