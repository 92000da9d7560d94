package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.html.HTML;

/**
 * The body block. Its end tag closes any paragraph still open, so an empty body still holds one
 * paragraph for the caret.
 */
public class BodyAction extends TagAction
{
    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        engine.ensureLastWasNewline();
        super.actionEndTag(engine, tag);
    }
}
