/*
 * Stores the text inside a title element as the document's title property. At the end tag, it adds
 * a simple tag to the engine whose only attribute is an end-tag marker.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Extract the title text out of the document and set it
 * as a document property.
 */
public class TitleAction extends SimpleTagFromBlockTagAction
{
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        MutableAttributeSet attrs = asf.ordered();
        attrs.addAttribute(HTML.Attribute.ENDTAG, "true");
        engine.addSimpleTag(tag, attrs);
    }
    
    public void actionText(ElementSpecRulesEngine engine, char[] data)
    {
        // Each text event overwrites the property, so a title split across several events keeps
        // only its last piece.
        engine.putDocumentProperty("title", new String(data));
    }
}
