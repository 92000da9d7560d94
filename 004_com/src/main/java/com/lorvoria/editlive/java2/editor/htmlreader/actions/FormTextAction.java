/*
 * Builds the models behind form controls as the reader meets them. A radio input gets a toggle
 * button model, registered with the shared grouper under its name. A text input, or one with no
 * type, gets a plain text document filled from its value attribute. For a tag with content, the
 * start tag clones the attributes and gives them a fresh document, each text event appends to that
 * document, and the end tag emits the saved attributes as a simple tag, so these calls must come
 * in that order. Each model is stored under the model attribute key.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.RadioButtonGrouper;

import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/** Handles a single text element
 */
public class FormTextAction extends HandleBeingFirstTagAction
{
    /**
     * Shared logger
     */
    private static final Log log = LogFactory.getLog(FormTextAction.class);

    /**
     * Used to group the radio buttons as they are read in.
     */
    private final RadioButtonGrouper _grouper;

    /**
     * This is the document that receives text for the tag being read. It is replaced at each text
     * input and each start tag, so it serves one tag at a time.
     */
    private Document _document;
    /**
     * A clone of the start tag's attributes, already holding the document model, which is emitted
     * only when the end tag arrives.
     */
    private MutableAttributeSet _attrs;

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public FormTextAction(RadioButtonGrouper grouper)
    {
        _grouper = grouper;
    }

    public void actionSimpleTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        String type = (String) attrs.getAttribute(HTML.Attribute.TYPE);

        if ("radio".equalsIgnoreCase(type))
        {
            //deal with radio buttons when they occur
    
            JToggleButton.ToggleButtonModel m = new JToggleButton.ToggleButtonModel();
            _grouper.addButton(m, (String) attrs.getAttribute(HTML.Attribute.NAME));
    
            attrs.addAttribute(StyleConstants.ModelAttribute, m);
        }
        else if (type == null || type.equalsIgnoreCase("text"))
        {
            _document = createDocument(attrs);
            String value = (String) attrs.getAttribute(HTML.Attribute.VALUE);
            insertContentIntoDocument(value);
            // After the model is attached, the type is written out, so an input with no type
            // carries "text" just like one declared that way.
            attrs.addAttribute(HTML.Attribute.TYPE, "text");
        }

        super.actionSimpleTag(engine, tag, attrs);
    }

    public void actionStartTag(
        ElementSpecRulesEngine engine,
        HTML.Tag tag,
        MutableAttributeSet attrs)
    {
        _attrs = asf.clone(attrs);
        _document = createDocument(_attrs);
    }

    public void actionText(ElementSpecRulesEngine engine, char[] data)
    {
        insertContentIntoDocument(new String(data));
    }

    public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag)
    {
        // This emits the attributes saved at the start tag, not the end tag's own attributes,
        // because those saved attributes hold the document the text events filled.
        super.actionSimpleTag(engine, tag, _attrs);
    }

    /**
     * Insert text into the underlying document.
     *
     * @param content is the text to insert.
     */
    private void insertContentIntoDocument(String content)
    {
        // A missing value attribute leaves the new document empty instead of failing.
        if (content != null)
        {
            try
            {
                _document.insertString(_document.getLength(), content, asf.ordered());
            }
            catch (BadLocationException e)
            {
                log.error("Couldn't insert value into model", e);
            }
        }
    }

    protected Document createDocument(MutableAttributeSet attrs)
    {
        Document d = new PlainDocument();
        attrs.addAttribute(StyleConstants.ModelAttribute, d);
        return d;
    }
}
