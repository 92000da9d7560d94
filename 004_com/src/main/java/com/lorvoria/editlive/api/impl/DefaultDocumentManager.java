/*
 * Answers document queries for one HTMLDocument by delegating. Element lookups go to the document
 * itself or to ElementUtils. The charset, body-only, head and base URL settings come from the
 * command handler. Table management and style text come from the TableManager and StyleExtractor
 * passed to the constructor. Each call creates a fresh navigator or element info object that wraps
 * the given element.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.StyleExtractor;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ElementNavigator;
import com.lorvoria.editlive.model.table.TableManager;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class DefaultDocumentManager implements DocumentManager {

    private final HTMLDocument document;
    private final EditorCommandHandler edCommand;
    private final TableManager tableManager;
    private final StyleExtractor styleExtractor;

    public DefaultDocumentManager(HTMLDocument document, EditorCommandHandler edCommand, TableManager tableManager, StyleExtractor extractor) {
        this.document = document;
        this.edCommand = edCommand;
        this.tableManager = tableManager;
        this.styleExtractor = extractor;
    }

    public String getCharset() {
        return edCommand.getCharset();
    }

    public Element getBodyElement() {
        return ElementUtils.getBodyElement(document);
    }

    public boolean idExistsInDocument(String id) {
        return ElementUtils.idAlreadyExistsInDocument(id, document);
    }

    public Element getCharacterElement(int position) {
        return document.getCharacterElement(position);
    }

    public Element getParagraphElement(int position) {
        // Swing returns the paragraph element that contains the offset, so any two positions
        // inside one block give the same element.
        return document.getParagraphElement(position);
    }

    public ElementNavigator getElementNavigator(Element element) {
        return new DefaultElementNavigator(element);
    }
    
    public ElementInfo getElementInfo(Element element) {
        return new DefaultElementInfo(element);
    }

    public Document getDocument() {
        return document;
    }
    
    public TableManager getTableManager() {
        return tableManager;
    }
    
    public String getStyles() {
        return styleExtractor.getStyles();
    }

    public Element getElementById(String id) {
        // HTMLDocument.getElement(String) matches the id attribute and returns null when no
        // element carries it.
        return document.getElement(id);
    }

    public String getReturnBodyOnly() {
        return edCommand.getReturnBodyOnly();
    }

    public boolean isHeadIncluded() {
        return edCommand.isHeadIncluded();
    }

    public HTML.Tag getDeclaredCustomTag(String tagName) {
        // Looks the name up among the custom tags declared through ETag; the document held here is
        // not consulted.
        return ETag.getDeclaredETag(tagName);
    }

    public String getBaseURL() {
        // Turns the command handler's base URL into text with URL.toExternalForm.
        return edCommand.getDocumentBaseURL().toExternalForm();
    }
}
