package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * This class inserts a space character into
 * '<i>a</i>' elements with no children.
 */
public class AAction extends InlineAction
{
    /**
     * Each time a '<i>a</i>' element is encountered, a corresponding
     * element is pushed onto this stack. This element contains
     * the count element specs so far in the parsing. When the tag
     * is closed, the new count is compared with the initial count
     * to determine whether the tag contains any children.
     */
    private final Stack _isEmpty = new Stack();

    public void actionStartTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        super.actionStartTag(engine, tag, attrs);
        // Records the spec count after the parent has opened the inline tag, so only specs added
        // by the element's children change it. Counts are pushed and popped in pairs, so nested a
        // elements match last in, first out.
        _isEmpty.push(Integer.valueOf(engine.getElementSpecCount()));
    }

    public void actionEndTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag)
    {
        // This always pops the entry pushed by the matching start tag, so it must run exactly once
        // per end tag.
        if (elementIsEmpty(engine)) {
            // An '<a>' tag with no children will be invisible unless
            // some content is inserted.
            engine.insertText(" ".toCharArray());
        }

        // The space is inserted before the parent closes the tag, so it lands inside the a
        // element.
        super.actionEndTag(engine, tag);
    }

    /**
     * Returns whether or not the element currently being processed
     * is empty.
     *
     * @param engine contains the element spec count.
     *
     * @return true if the element is empty.
     */
    private boolean elementIsEmpty(ElementSpecRulesEngine engine)
    {
        int originalSpecCount = ((Integer) _isEmpty.pop()).intValue();
        return originalSpecCount == engine.getElementSpecCount();
    }

}
