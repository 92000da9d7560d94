package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A style block: its rules go into the document's style sheet (the writer writes them back into
 * the head), so it makes no element. Rules hidden in a comment are read too.
 */
public class StyleAction extends TagAction
{
    public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs)
    {
    }

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
    }

    public void actionText(ElementSpecRulesEngine engine, char[] data)
    {
        engine.addCSS(new String(data));
    }

    public void actionComment(ElementSpecRulesEngine engine, char[] data)
    {
        engine.addCSS(new String(data));
    }
}
