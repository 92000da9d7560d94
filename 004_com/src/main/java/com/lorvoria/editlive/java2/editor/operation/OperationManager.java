/*
 * InternalOperationManager extends this contract with performOperation, and OperationListener
 * objects registered here receive OperationEvent values describing each change.
 * serializeOperations and buildOperations carry the operations out to saved data and back in.
 */
package com.lorvoria.editlive.java2.editor.operation;

import java.awt.Color;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds the document's tracked changes (operations): finds them by range and order, accepts and
 * rejects them, reads and writes them with the document, and tells listeners of changes.
 */
public interface OperationManager {

    int getOperationCount();

    Collection<Operation> getOperations();

    void removeOperation(Operation operation);

    Collection getOperationsInRange(int start, int end);

    Collection getOperationsToRenderInRange(int start, int end);

    /**
     * Each direction comes in two forms: one steps from an operation already found, the other
     * starts from a document offset when no operation is current.
     */
    Operation nextOperation(Operation currentOperation);

    Operation nextOperation(int afterOffset);

    Operation previousOperation(Operation currentOperation);

    Operation previousOperation(int beforeOffset);

    /**
     * Accepting or rejecting takes the document because it may change the document's text, so an
     * offset outside it surfaces as BadLocationException.
     */
    void accept(Operation operation, HTMLDocument doc) throws BadLocationException;

    void reject(Operation operation, HTMLDocument doc) throws BadLocationException;

    void acceptAllChanges(HTMLDocument document) throws BadLocationException;

    void rejectAllChanges(HTMLDocument document) throws BadLocationException;

    boolean isTrackChangesEnabled();

    void enableTrackChanges();

    void disableTrackChanges();

    /**
     * Asks whether the range from startOffset to endOffset is covered by tracked removals.
     */
    boolean isRemoved(int startOffset, int endOffset);

    /**
     * Drops from text the words that are removed (tracked deletions) at offset.
     */
    String excludeRemovedWords(int offset, String text);

    String getUsername();

    void setUsername(String username);

    /**
     * Colours are looked up by author, either directly by name or through the author of an
     * operation.
     */
    Color getColorForUser(Operation operation);

    Color getColorForUser(String author);

    String extractTrackChangesData(String html);

    /**
     * Any failure to read the saved data reaches the caller as an OperationParsingException that
     * wraps the underlying cause.
     */
    void buildOperations(HTMLDocument document, Map customTags, String encoding) throws OperationParsingException;

    /**
     * The declared exceptions come from three sources: building the XML output (transformer
     * configuration and SAX) and reading the document's text.
     */
    String serializeOperations(HTMLDocument document, String encoding) throws TransformerConfigurationException, SAXException, BadLocationException;

    void clearOperations();

    /**
     * Writes the manager's current state to the given stream, such as System.err.
     */
    void dump(PrintStream stream);

    /**
     * Each notification carries one of the event ids listed on OperationEvent; for the events that
     * concern all operations at once, the event's operation is null.
     */
    void addOperationChangeListener(OperationListener listener);

    void removeOperationChangeListener(OperationListener listener);
}
