package com.lorvoria.editlive.java2.editor.attributes.tag;

import com.lorvoria.editlive.java2.editor.attributes.array.diff.ArrayDiffer;
import com.lorvoria.editlive.java2.editor.attributes.array.diff.DefaultArrayDiffer;
import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.filter.core.AttributeSetFilter;
import com.lorvoria.editlive.java2.editor.attributes.filter.factory.TagsOnlyAttributeSetFilter;

import javax.swing.text.AttributeSet;

/**
 * This lets me discover how many things I need to close off pre-emptively,
 * by diffing the tags of the latest attribute set against the opened ones.
 */
public class DefaultClosedTagFilter implements ClosedTagFilter {

    private final AttributeSetContents contents = new DefaultAttributeSetContents();
    private final ArrayDiffer differ = new DefaultArrayDiffer();
    private final AttributeSetFilter tagsonly = new TagsOnlyAttributeSetFilter();

    public Attr[] closed(AttributeSet new$, Attr[] old) {
        // Non-tag attributes are dropped first, so only tag entries take part in the diff against
        // the opened tags.
        new$ = tagsonly.filter(new$);
        Attr [] cl = contents.deep(new$);
        // According to the interface, the result lists the closed tags; DefaultOpenedTags pops one
        // stack entry for each element.
        cl = differ.diff(cl, old);
        return cl;
    }
}
