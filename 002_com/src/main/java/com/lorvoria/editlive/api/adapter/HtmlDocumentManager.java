/*
 * Exposes an HTMLDocument through the DocumentManager interface, mostly by forwarding element
 * lookups to the document itself or to EditLiveUtils helpers. The document field is the one piece
 * of mutable state. As a PropertyChangeListener, the manager swaps it when a "document" property
 * change carries a new HTMLDocument, so later lookups follow the replacement. The charset and base
 * URL come from the command handler, the styles come from the style extractor, and the table
 * manager is handed back as given. Navigator and info wrappers are created fresh on each call and
 * hold only the element passed in.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.styles.StyleExtractor;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ElementNavigator;
import com.lorvoria.editlive.model.table.TableManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * 
 * Implementation of the DocumentManager for an HTML document.
 */
public final class HtmlDocumentManager implements DocumentManager, PropertyChangeListener {

    private final EditorCommandHandler commandHandler;
    private final TableManager tableManager;
    /**
     * Not final because propertyChange replaces it; a caller holding the result of getDocument
     * keeps the old document after a swap.
     */
    private HTMLDocument document;
    private final StyleExtractor styleSource;
    /**
     * Reported by getReturnBodyOnly as the string "true" or "false".
     */
    private final boolean returnBodyOnly;

    public HtmlDocumentManager(final HTMLDocument document,
                               final EditorCommandHandler commandHandler,
                               final TableManager tableManager,
                               final StyleExtractor styleSource,
                               final boolean returnBodyOnly) {
        this.document = document;
        this.commandHandler = commandHandler;
        this.tableManager = tableManager;
        this.styleSource = styleSource;
        this.returnBodyOnly = returnBodyOnly;
    }

    public final String getCharset() {
        // Returns the text form of whatever charset object the handler reports.
        return commandHandler.getCharset().toString();
    }

    public final Element getBodyElement() {
        return EditLiveUtils.getBodyElement(document);
    }

    public final boolean idExistsInDocument(String id) {
        return EditLiveUtils.idExists(id, document);
    }

    public final Element getCharacterElement(int pos) {
        return document.getCharacterElement(pos);
    }

    public final Element getParagraphElement(int pos) {
        return document.getParagraphElement(pos);
    }
    
    public final ElementNavigator getElementNavigator(Element fromElement) {
        return new HtmlElementNavigator(fromElement);
    }
    
    public final ElementInfo getElementInfo(Element fromElement) {
        return new HtmlElementInfo(fromElement);
    }

    public final javax.swing.text.Document getDocument() {
        return document;
    }

    public final TableManager getTableManager() {
        return tableManager;
    }

    public final String getStyles() {
        return styleSource.getStyles();
    }

    public final Element getElementById(String id) {
        return document.getElement(id);
    }

    public final String getReturnBodyOnly() {
        return Boolean.toString(returnBodyOnly);
    }

    public final boolean isHeadIncluded() {
        // Fixed answer for this HTML implementation, independent of the document contents.
        return true;
    }

    public final HTML.Tag getDeclaredCustomTag(String tag) {
        // Looks the name up in the custom tag registry; the current document is not consulted.
        return CustomTag.getTag(tag);
    }

    public final String getBaseURL() {
        return commandHandler.getDocumentBaseURL().toExternalForm();
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        // The property name is compared case-insensitively, and a new value that is not an
        // HTMLDocument, including null, leaves the current document in place.
        if ("document".equalsIgnoreCase(evt.getPropertyName()) && evt.getNewValue() instanceof HTMLDocument) {
            document = (HTMLDocument) evt.getNewValue();
        }
    }

    public final Element getFirstChildElementByTag(Element parent, HTML.Tag tag) {
        // The argument order is reversed here because EditLiveUtils takes the tag first and the
        // parent second.
        return EditLiveUtils.getFirstChildElementByTag(tag, parent);
    }

}
