/*
 * Declares a cursor over layout items: callers position it with setIndex, next or reset, then read
 * or assign the current item's offset and span, query its span limits given a current span, and
 * read leading and trailing collapse spans.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.util.core.Ferret;

/**
 * Iterates over layout items, tracking the offset and span of the current one.
 */
public interface LayoutIterator extends Ferret {

    public void setOffset(int offset);
    public int getOffset();

    public void setSpan(int span);
    public int getSpan();

    public int getCount();
    public void setIndex(int index);
    public int getIndex();
    public boolean next();

    float getMinimumSpan(float currentSpan);
    float getPreferredSpan(float currentSpan);
    float getMaximumSpan(float currentSpan);

    float getLeadingCollapseSpan();
    float getTrailingCollapseSpan();

    public void reset();
}
