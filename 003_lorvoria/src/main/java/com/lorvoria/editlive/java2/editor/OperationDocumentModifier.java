/*
 * Carries out each document edit as an EditOperation run by the operation manager on the
 * EditorDocument of the pane given to setEditorPane; that pane must be set before any edit, since
 * every document access reads it. Most public edits go through applyOperation, which first forgets
 * lastElement, the empty paragraph recorded by insertParagraph, unless it lies inside an embed.
 * Between startElementPropertiesTransaction and endElementPropertiesTransaction each executed
 * operation is collected and removed from the manager again, and the collection is then applied as
 * one RangeOperation. pauseTracking and resumeTracking toggle the same removal without collecting
 * anything.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.insertion.InsertionTarget;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.html.util.AttributeSets;
import com.lorvoria.editlive.java2.editor.media.parse.EmbedElements;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.editlive.java2.editor.spellcheck.model.SpellCheckModels;
import com.lorvoria.editlive.java2.editor.operation.ChangeListIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.CharacterAttributeOperation;
import com.lorvoria.editlive.java2.editor.operation.ContentOperation;
import com.lorvoria.editlive.java2.editor.operation.DefaultOperationManager;
import com.lorvoria.editlive.java2.editor.operation.EditOperation;
import com.lorvoria.editlive.java2.editor.operation.ElementChange;
import com.lorvoria.editlive.java2.editor.operation.ElementPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertOperation2;
import com.lorvoria.editlive.java2.editor.operation.InsertStringOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RangeOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.functional.core.ThrowingRunnable;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * A document modifier that uses EditOperation objects to change the underlying EditorDocument.
 */
public class OperationDocumentModifier extends DocumentModifier {

    private static final Log log = LogFactory.getLog(OperationDocumentModifier.class);

    private final OperationManager operationManager;

    private JTextPane editorPane;

    private final EditContext editorContext;

    private final XMLConfig config;

    /**
     * Supplies the insertion target that insertHtml uses when the offset lies past the end of the
     * document.
     */
    private SpellCheckModel elementSource = SpellCheckModels.DEFAULT;

    /**
     * Non-null only from startElementPropertiesTransaction until endElementPropertiesTransaction
     * hands it to a RangeOperation; performOperation appends to it while it is set.
     */
    private List<Operation> pendingOperations;

    /**
     * While true, performOperation removes each operation from the manager right after executing
     * it.
     */
    private boolean inTransaction;

    /**
     * Last element to have changes inserted into it.
     */
    Element lastElement;

    private final EditorContext tagRegistry;

    /**
     * When true, getLastElement returns null whatever lastElement holds.
     */
    private boolean suppressed;

    public OperationDocumentModifier(OperationManager operationManager,
                                     EditContext editorContext,
                                     XMLConfig config,
                                     EditorContext tagRegistry) {
        this.operationManager = operationManager;
        this.editorContext = editorContext;
        this.config = config;
        this.tagRegistry = tagRegistry;
    }

    public final void setEditorPane(JTextPane editorPane) {
        this.editorPane = editorPane;
    }

    final void setElementSource(SpellCheckModel elementSource) {
        this.elementSource = elementSource;
    }

    @Override
    public void insertHtml(int offset, String html)
            throws BadLocationException {
        final InsertionTarget source = elementSource.getInsertionTarget();
        // An offset within the document, e.g. 10 in a 10-character document, inserts there through
        // the pane; a larger one such as 11 falls back to the spell-check model's insertion
        // target.
        applyOperation(getEditorDocument().getLength() >= offset ?
                new InsertOperation2(editorPane, offset, html, editorContext, config, tagRegistry) :
                new InsertOperation(source, html));
    }

    @Override
    public void insertHtml(int offset, String html, HTML.Tag startTagToRemove, Element parentElem) throws BadLocationException {
        applyOperation(new InsertOperation2(offset, html, startTagToRemove, parentElem, editorContext, config, tagRegistry));
    }

    public final void insertParagraph(final int offset, final Element element) throws BadLocationException {

        getEditorDocument().runBatched(new ThrowingRunnable<BadLocationException>() {

            @Override
            public final void run() throws BadLocationException {
                // The inserted paragraph holds a single non-breaking space character reference.
                insertHtml(offset, "<p>&#160;</p>", HTML.Tag.P, element );
                // Must follow insertHtml, because insertHtml goes through applyOperation, which
                // clears lastElement.
                lastElement = ElementUtils.getChildAtOffset(element, offset);
            }

        });

    }

    /**
     * Gets the last element that was inserted to. Only returns non-null if the element
     * is still empty and this isn't suppressed.
     *
     * @return Most recently inserted element.
     */
    public final Element getLastElement() {
        if (suppressed) {
            return null;
        }
        // A one-character element, e.g. start 5 and end 6, still holds only what insertParagraph
        // put there; once text is typed into it the end offset grows and null is returned.
        if (lastElement != null && lastElement.getStartOffset() + 1 == lastElement.getEndOffset()) {
            return lastElement;
        } else {
            return null;
        }
    }

    public final void setSuppressed(boolean suppress) {
        this.suppressed = suppress;
    }

    @Override
    public void insertString(int offset, AttributeSet attributes, String string)
            throws BadLocationException {
        applyOperation(InsertStringOperation.create(offset, attributes, string));
    }

    @Override
    public boolean remove(int from, int to) throws BadLocationException {
        if (canEdit()) {
            // Copied before the removal so the pane's input attributes can be put back afterwards
            // when the whole body was not selected.
            AttributeSet attributes = editorPane.getInputAttributes().copyAttributes();
            EditorDocument document = getEditorDocument();
            // the whole body counts as selected when a non-empty selection spans the body element exactly
            final boolean _entireBodySelected;
            Element body = ElementUtils.getBodyElement(document);
            if (body != null) {
                int selectionStart = editorPane.getSelectionStart();
                int selectionEnd = editorPane.getSelectionEnd();
                // Example: a body from 3 to 20 with a selection from 3 to 19 matches; an empty
                // selection never does.
                _entireBodySelected = selectionStart != selectionEnd
                        && body.getStartOffset() == selectionStart
                        && body.getEndOffset() - 1 == selectionEnd;
            } else {
                _entireBodySelected = false;
            }
            // Measured before the operation so the return value can tell whether anything was
            // actually removed.
            final int initialLength = document.getLength();
            applyOperation(new ContentOperation(from, to, editorContext.getCustomTagController().getCustomTags()));
            if (_entireBodySelected) {
                // strip the remaining paragraph and its first child down to their element names
                Element firstChild = document.getParagraphElement(from).getElement(0);
                MutableAttributeSet childAttributes = AttributeSets.create();
                Object childName = firstChild.getAttributes().getAttribute(StyleConstants.NameAttribute);
                childAttributes.addAttribute(StyleConstants.NameAttribute, childName);
                document.changeElementAttributes(firstChild, childAttributes, Collections.emptyList());
                // NameAttribute and RUN_DIRECTION are taken out of this copy, so every other
                // attribute name of the paragraph ends up in removeList and those two are left out
                // of it.
                MutableAttributeSet paragraphAttributes = AttributeSets.copyOf(firstChild.getParentElement().getAttributes());
                paragraphAttributes.removeAttribute(StyleConstants.NameAttribute);
                paragraphAttributes.removeAttribute(TextAttribute.RUN_DIRECTION);
                List<Object> removeList = new ArrayList<Object>();
                Enumeration<?> attributeNames = paragraphAttributes.getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    removeList.add(attributeNames.nextElement());
                }
                document.changeElementAttributes(firstChild.getParentElement(), AttributeSets.create(), removeList);
                // The caret attributes and the view are refreshed because attributes at the caret
                // were just changed directly on the document.
                EPane pane = document.editor.getEPane();
                pane.updateCaretAttributes();
                pane.refreshView();
            } else {
                // Otherwise the typing attributes saved before the removal are restored on the
                // pane.
                AttributeUtils.restoreInputAttributes(editorPane, attributes);
            }
            return initialLength != document.getLength();
        } else {
            return false;
        }
    }

    private boolean canEdit() {
        EditorDocument doc = getEditorDocument();
        // A missing document counts as editable.
        return (doc == null || doc.isWritable());
    }

    @Override
    public void remove(Element rootElem) throws BadLocationException {
        applyOperation(new ElementChange(rootElem, editorContext.getCustomTagController().getCustomTags()));
    }

    @Override
    public void startElementPropertiesTransaction() {
        inTransaction = true;
        // Any list left by an earlier unfinished transaction is replaced.
        pendingOperations = new ArrayList<Operation>();
    }

    @Override
    public void endElementPropertiesTransaction() {
        inTransaction = false;
        // Nothing to apply when no operation ran during the transaction or none was started.
        if (pendingOperations == null || pendingOperations .isEmpty()) {
            return;
        }
        try {
            RangeOperation rangeOp = new RangeOperation(pendingOperations);
            // Cleared before applying so performOperation does not append the RangeOperation to
            // its own list; inTransaction is already false, so the combined operation stays in the
            // manager.
            pendingOperations = null;
            applyOperation(rangeOp);
        } catch (BadLocationException ex) {
            // Logged rather than thrown, since this method declares no checked exception.
            log.error("Failed to set element attributes. Perhaps the element is from a different document?");
        }
    }

    @Override
    public void setElementAttributes(Element element, AttributeSet attributeSet, Collection<?> removeList) {
        // Skipped when there is nothing to add and nothing to remove, so an empty change never
        // creates an operation.
        if (attributeSet.getAttributeCount() > 0 || !removeList.isEmpty()) {
            try {
                applyOperation(new ElementPropertiesOperation(element, attributeSet, removeList));
            } catch (BadLocationException ex) {
                log.error("Failed to set element attributes. Perhaps the element is from a different document?");
            }
        }
    }

    @Override
    public void adjustCharacterAttributes(int startOffset, int endOffset, AttributeSet attributeSet, Collection<?> removeAttributes) throws BadLocationException {
        applyOperation(new CharacterAttributeOperation(startOffset, endOffset, attributeSet, removeAttributes));
    }

    @Override
    public void adjustCharacterAttributesForElementSelection(Collection<Element> elements, AttributeSet attributeSet, Collection<?> removeAttributes) throws BadLocationException {
        // Each element becomes its own CharacterAttributeOperation over its full offset range, so
        // three elements give three separate operations.
        for (Element element : elements) {
            adjustCharacterAttributes(element.getStartOffset(), element.getEndOffset(), attributeSet, removeAttributes);
        }
    }
    
    @Override
    public void setListType(int startPos, int endPos, int type, HTML.Tag blockTag, String elementHTML, String elementActualHTML) throws BadLocationException {
        applyOperation(new SetListTypeOperation(startPos, endPos, type, blockTag, elementHTML, elementActualHTML));
    }
    
    @Override
    public void changeListItemIndent(int startPos, int endPos, int indentChange, int limitLevel, HTML.Tag blockTag) throws BadLocationException {
        applyOperation(new ChangeListIndentOperation(startPos, endPos, indentChange, limitLevel, blockTag));
    }

    public final void removeElement(final Element element) throws BadLocationException {
        // Uses performOperation directly rather than applyOperation, so lastElement survives
        // unless it is the element being removed.
        getEditorDocument().runBatched(new ThrowingRunnable<BadLocationException>() {

            @Override
            public final void run() throws BadLocationException {

                ElementChange change = new ElementChange(element, editorContext.getCustomTagController().getCustomTags());
                performOperation(change);
                if (lastElement == element) {
                    lastElement = null;
                }

            }

        });
    }

    private void applyOperation(EditOperation operation) throws BadLocationException {
        // Keeps lastElement only when it sits inside an embed; any other edit makes the remembered
        // empty paragraph stale.
        if (!EmbedElements.isInEmbed(lastElement)) {
            lastElement = null;
        }

        performOperation(operation);
    }

    private void performOperation(EditOperation operation) throws  BadLocationException {
        // Does nothing when the document is not writable.
        if (!canEdit()) return;

        // The manager passed to the constructor must be a DefaultOperationManager, because
        // execution goes through a cast to that class.
        EditorDocument doc = getEditorDocument();
        ((DefaultOperationManager)operationManager).execute(doc, operation);

        // Collected before the removal below, so a properties transaction still holds the
        // operation for its later RangeOperation.
        if (pendingOperations != null) {
            pendingOperations.add(operation);
        }

        if (inTransaction) {
            operationManager.removeOperation(operation);
        }
    }

    public final void clearLastElement() {
        lastElement = null;
    }

    private EditorDocument getEditorDocument() {
        return (EditorDocument) editorPane.getDocument();
    }

    @Override
    public void pauseTracking() {
        // Shares the transaction flag, so operations run while paused are executed but removed
        // from the manager; nothing is collected unless a properties transaction is also open.
        inTransaction = true;
    }

    @Override
    public void resumeTracking() {
        inTransaction = false;
    }

    @Override
    public OperationManager getOperationManager() {
        return operationManager;
    }

    @Override
    public void setOverrideContentEditable(boolean override) {
        // With override on, all edits are allowed; with it off, editing follows whether the
        // current selection range is editable.
        if (override) {
            getEditorDocument().setEditsAllowed(true);
        } else {
            boolean rangeEditable = getEditorDocument().isRangeEditable(editorPane.getSelectionStart(), editorPane.getSelectionEnd());
            getEditorDocument().setEditsAllowed(rangeEditable);
        }
    }

    @Override
    public String excludeRemovedWords(int start, String s) {
        return operationManager.excludeRemovedWords(start, s);
    }

    public final boolean isInTransaction() {
        // True during a properties transaction and while tracking is paused.
        return inTransaction;
    }

}
