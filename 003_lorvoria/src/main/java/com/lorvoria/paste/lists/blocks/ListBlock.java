/*
 * Holds list paragraphs in an ArrayList that callers fill directly; iterating the block walks that
 * list in insertion order.
 */
package com.lorvoria.paste.lists.blocks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Consecutive list paragraphs, in document order.
 */
public final class ListBlock extends ListItemBase implements Iterable<ListParagraph> {
    public final List<ListParagraph> paragraphs = new ArrayList<ListParagraph>();

    public Iterator<ListParagraph> iterator() {
        return paragraphs.iterator();
    }
}
