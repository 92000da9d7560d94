package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A tag with content that is kept as two simple elements (objects, applets, the title): one for
 * the start tag and one, marked ENDTAG, for the end tag, so the writer can write both.
 */
public class SimpleTagFromBlockTagAction extends HandleBeingFirstTagAction
{
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs)
    {
        engine.addSimpleTag(tag, attrs);
    }

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        MutableAttributeSet attrs = asf.ordered();
        attrs.addAttribute(HTML.Attribute.ENDTAG, "true");
        engine.addSimpleTag(tag, attrs);
    }
}
