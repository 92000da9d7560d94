/*
 * Editor kit that builds syntax-highlighting documents and the views that draw them.
 * createDefaultDocument passes the kit to each document's content, which calls repaintColors after
 * a reparse finds changed modes. repaintColors queues a damageRange on the Swing event thread for
 * the pane recorded by install; deinstall clears that pane. The kit is its own view factory,
 * making a SyntaxParagraph for each content element and a vertical BoxView for each paragraph.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.gui.ViewUtils;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * EditorKit that supports syntax highlighting.
 */
public class SyntaxEditorKit extends DefaultEditorKit implements ViewFactory {

    /**
     * Log (commons logging)
     */
    private static final Log log = LogFactory.getLog(SyntaxEditorKit.class);

    /**
     * Null when not installed or after a failed repaint; repaintColors then does nothing.
     */
    private JEditorPane _comp;    
    private final ViewUtils _viewUtils = new ViewUtils();
    
	private static final long serialVersionUID = 2180023475790851434L;
    
    public Document createDefaultDocument() {
        return new SyntaxDocument(this);
    }
    
    public void repaintColors(final int start, final int end) {
        if (_comp != null) {
            // invokeLater runs the damage request on the Swing event thread, whichever thread made
            // the edit.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        _comp.getUI().damageRange(_comp, start, end); 
                    } catch (Exception e) {
                        log.error("Exception painting Syntax highlights, removing painter", e);
                        // After any exception the pane is dropped, so later repaint requests are
                        // skipped until install runs again.
                        _comp = null; 
                    }
                }
            });
        }
    }
    
    public void install(JEditorPane comp) {
        super.install(comp);
        _comp = comp;
    }

    public void deinstall(JEditorPane comp) {
        super.deinstall(comp);
        _comp = null;
    }

    public ViewFactory getViewFactory() {
        return this;
    }

    /**
     * Element names other than content and paragraph get no view.
     */
    public View create(Element elem) {
        String kind = elem.getName();
        if (kind != null) {
            if (kind.equals(AbstractDocument.ContentElementName)) {
                return new SyntaxParagraph(elem, _viewUtils);
            } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                return new BoxView(elem, View.Y_AXIS);
            }
        }
        return null;        
    }

}
