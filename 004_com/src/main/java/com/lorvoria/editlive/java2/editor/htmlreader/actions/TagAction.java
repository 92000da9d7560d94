package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * What the HTML reader does with a tag: by default a block that opens on its start tag and closes
 * on its end tag, with its text and comments added as content. Subclasses handle the tags that
 * need more.
 */
public class TagAction
{
    public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs)
    {
        engine.openTag(tag, attrs);
    }

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        engine.closeTag(tag);
    }

    public void actionSimpleTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs)
    {
        engine.addSimpleTag(tag, attrs);
    }

    public void actionText(ElementSpecRulesEngine engine, char[] data)
    {
        engine.insertText(data);
    }

    public void actionComment(ElementSpecRulesEngine engine, char[] data)
    {
        engine.insertComment(data);
    }

    /**
     * Called when this tag is the first one inserted into an existing document. A block starts a
     * block of its own, so nothing is done here.
     */
    public void handleBeingFirstTag(ElementSpecRulesEngine engine)
    {
    }
}
