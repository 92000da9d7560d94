/*
 * Handles a base tag by resolving its href against the document's current base URL and making the
 * result the document's new base. It then flags that the document has a base tag. A malformed href
 * is logged, and both the base and the flag are left unchanged.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/** Handles a base tag
 */
public class BaseAction extends TagAction
{
    /**
     * Shared logger
     */
    private static final Log log = LogFactory.getLog(BaseAction.class);

    public void actionSimpleTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        String href = (String) attrs.getAttribute(HTML.Attribute.HREF);

        try
        {
            LorvoriaHTMLDocument document = engine.getDocument();
            document.setBase(new URL(document.getBase(), href));
            document.setHasBaseTag(true);
        }
        catch (MalformedURLException e)
        {
            log.error("Invalid base URL: " + href);
        }
    }

}
