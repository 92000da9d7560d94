package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

/**
 * A tag that lives inside a paragraph (inline and empty tags): when it is the first tag inserted
 * into an existing document, it goes into the paragraph already there.
 */
public class HandleBeingFirstTagAction extends TagAction
{
    public void handleBeingFirstTag(ElementSpecRulesEngine engine)
    {
        engine.setInParagraph();
    }
}
