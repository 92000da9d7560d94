/*
 * Gives form inputs a Swing model under the model attribute. Radio inputs get a toggle-button
 * model grouped by NAME through the registry, and text inputs (TYPE absent or "text") get a plain
 * document filled with their VALUE. For paired tags, startTag saves the attributes and creates a
 * fresh document, text() appends each chunk of character data to it, and endTag writes the element
 * as an empty tag with the saved attributes. The document and attributes fields carry state across
 * that sequence, so startTag must run before text() and endTag.
 */
package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;

import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class InputTagHandler extends LineBreakHandler {
    
    private static final Log log = LogFactory.getLog(InputTagHandler.class);
    
    private Document document;
    private MutableAttributeSet attributes;
    private final ButtonGroupRegistry radioRegistry;
    
    public InputTagHandler(final ButtonGroupRegistry radioRegistry) {
        this.radioRegistry = radioRegistry;
    }
    
    // Override from parent
    @Override
    public final void emptyTag(final HtmlWriter out, 
        @SuppressWarnings("unused")
        final HTML.Tag t, final MutableAttributeSet attrs) 
    {
        final String typeAttr = (String) attrs.getAttribute(HTML.Attribute.TYPE);
        if ("radio".equalsIgnoreCase(typeAttr)) {
            final JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
            // Radio buttons that share a NAME are placed in the same group by the registry.
            radioRegistry.assignGroup(model, (String) attrs.getAttribute(HTML.Attribute.NAME));
            attrs.addAttribute(StyleConstants.ModelAttribute, model);
        } else if (typeAttr == null || "text".equalsIgnoreCase(typeAttr)) {
            document = createDocument(attrs);
            final String val = (String) attrs.getAttribute(HTML.Attribute.VALUE);
            insertValue(val);
            // A missing TYPE is written back as "text", so the emitted tag always names its type.
            attrs.addAttribute(HTML.Attribute.TYPE, "text");
        }
        
        // SIZE is only kept for text and password fields
        if (attrs.isDefined(HTML.Attribute.SIZE) && !(typeAttr == null || "text".equalsIgnoreCase(typeAttr) || "password".equalsIgnoreCase(typeAttr))) {
            // For example, an input with type="checkbox" and size="4" loses its size here.
            attrs.removeAttribute(HTML.Attribute.SIZE);
        } 
        super.emptyTag(out, t, attrs);
    }
    
    // Override from parent
    @Override
    public final void startTag(
        @SuppressWarnings("unused")
        final HtmlWriter out, 
        @SuppressWarnings("unused")
        final HTML.Tag t, final MutableAttributeSet attrs) 
    {
        // The attributes are saved here because endTag needs them again.
        attributes = DefaultAttributeSetFactory.instance().clone(attrs);
        // The new document is attached to the saved attributes as their model.
        document = createDocument(attributes);
    }
    
    // Override from parent
    @Override
    public final void text(
        @SuppressWarnings("unused")
        final HtmlWriter out, final char[] data) {
        insertValue(new String(data));
    }
    
    // Override from parent
    @Override
    public final void endTag(final HtmlWriter out, final HTML.Tag t) {
        // The collected text already sits in the document model, so the element is written as an
        // empty tag using the attributes saved in startTag.
        super.emptyTag(out, t, attributes);
    }
    
    private void insertValue(final String value) {
        if (value != null) {
            try {
                // Each value is appended at the end of the document, so several text chunks build
                // up in the order they arrive.
                document.insertString(document.getLength(), value, 
                    new MapAttributeSet());
            } catch (final BadLocationException e) {
                log.error("Couldn't insert value into model", e);
            }
        }
    }

    private static Document createDocument(final MutableAttributeSet attrs) {
        final Document doc = new PlainDocument();
        attrs.addAttribute(StyleConstants.ModelAttribute, doc);
        return doc;
    }
}
