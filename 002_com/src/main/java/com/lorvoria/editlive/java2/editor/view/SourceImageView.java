package com.lorvoria.editlive.java2.editor.view;

import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

/**
 * This is a view that is used to represent a source
 * image by the text of its src attribute.
 */
public class SourceImageView extends TagLabelView {
    //
    // src attribute.
    //
    protected String source;
    
    //
    // Constructor.
    //
    public SourceImageView(final Element element) {
        super(element);
        // source stays null until here, including throughout the superclass constructor.
        readSource();
    }
        
    //
    // Reads the source data from the element and
    // places it in source.
    //
    private void readSource() {
        final Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src instanceof String) {
            source = ((String) src);            
            if ("%".equals(source) || "!".equals(source) || "?".equals(source) || "#".equals(source)|| source.startsWith("WCM")|| source.startsWith("/WCM")) {
            } else if ("{%}".equals(source)) {
            }
        } else {
            // A missing or non-String src becomes empty text, never null.
            source = "";
        }        
    }

    @Override
    public void loadImage() {
        renderText(source);
    }        

    @Override
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        // Re-read first so a changed src is in source before the superclass handles the update.
        readSource();
        super.changedUpdate(e, a, f);
    }
}
