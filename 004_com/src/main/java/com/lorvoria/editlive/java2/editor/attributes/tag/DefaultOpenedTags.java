/*
 * Tracks opened tags on a stack of Attr entries, each built from a tag and its attributes. open
 * pushes an entry. close asks a ClosedTagFilter what the given set no longer holds, pops that many
 * entries and reports each popped tag to the hook. unclosed passes the current stack depth to
 * arr.tail over the deep contents of a set.
 */
package com.lorvoria.editlive.java2.editor.attributes.tag;

import com.lorvoria.editlive.java2.editor.attributes.array.core.Arr;
import com.lorvoria.editlive.java2.editor.attributes.array.core.DefaultArr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.DefaultAttr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;

import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/**
 * An incredibly simple stack of opened tags.
 */
public final class DefaultOpenedTags implements OpenedTags {

    private final AttributeSetContents contents = new DefaultAttributeSetContents();
    private final ClosedTagFilter closed = new DefaultClosedTagFilter();
    private final Stack stack = new Stack();
    private final Arr arr = new DefaultArr();
    private final CloseTagHook hook;


    public DefaultOpenedTags(CloseTagHook hook) {
        this.hook = hook;
    }

    public void open(HTML.Tag tag, AttributeSet a) {
        Attr t = new DefaultAttr(tag, a);
        stack.push(t);
    }


    public Attr [] unclosed(AttributeSet a) {
        Attr [] as = contents.deep(a);
        final int ss = stack.size();
        return arr.tail(as, ss);
    }

    public void close(AttributeSet a) {
        // toArray lists the stack bottom first. Only the length of the filter's result is used,
        // not which entries it holds.
        Attr [] ts = (Attr []) stack.toArray(new Attr[stack.size()]);
        Attr [] cs = closed.closed(a, ts);
        final int cl = cs.length;
        close(cl);
    }

    private void close(int cl) {
        // Pops from the top, so the hook hears the most recently opened tag first. A count larger
        // than the stack size throws EmptyStackException.
        for (int i = 0; i < cl; i++) {
            Attr sd = (Attr) stack.pop();
            HTML.Tag t = (HTML.Tag) sd.k();
            hook.call(t);
        }
    }
}
