/*
 * Applies edits to the HTML document in the text pane as operation objects run through one shared
 * operation manager. Each public edit builds an operation and hands it to performOperation, which
 * drops the remembered temporary paragraph and, only while the document is enabled, runs it.
 * setTextPane must be called before any edit, because the enabled check reads the pane's document.
 * Pausing tracking removes each performed operation from the manager again. A properties
 * transaction also collects the operations and re-applies them as one combined operation when it
 * ends.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.operation.AdjustCharacterPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.AppendHtmlOperation;
import com.lorvoria.editlive.java2.editor.operation.ChangeListItemIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertHtmlOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertStringOperation;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.InternalOperationManager;
import com.lorvoria.editlive.java2.editor.operation.MultipleSetPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RemoveElementOperation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.java2.editor.operation.SetElementPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class DocumentModifierImpl  extends DocumentModifier  {

  private static final Log log = LogFactory.getLog(DocumentModifierImpl.class);
                       
  /**
   * Shared with other editor parts, and cast to InternalOperationManager when running operations,
   * so it must implement that type.
   */
  private final OperationManager _operationManager;
  private JTextPane _textPane;
  private final DocumentInfo _docInfo;
  private final XMLConfig _config;
  private LorvoriaBackgroundChecker _backgroundChecker;
  /**
   * Non-null only between startElementPropertiesTransaction and endElementPropertiesTransaction,
   * and every operation performed in between is appended to it.
   */
  private List _transactionList;
  /**
   * While true, each operation is removed from the manager right after it runs, so it changes the
   * document but is not kept there.
   */
  private boolean _trackingPaused;
  /**
   * Paragraph added by insertTemporaryParagraph. Most later edits clear it, so it survives only
   * until the next ordinary operation.
   */
  Element _lastTemporaryParagraph;
  private boolean _ingoreRequestForLastTemporaryParagraph;

  DocumentModifierImpl(final OperationManager operationManager, final DocumentInfo docInfo, XMLConfig config) {
    _operationManager = operationManager;
    _docInfo = docInfo;
    _config = config;
  }

  void setTextPane(final JTextPane textPane) {
    _textPane = textPane;
  }

  void setBackgroundChecker(final LorvoriaBackgroundChecker backgroundChecker) { 
    _backgroundChecker = backgroundChecker;
  }

  public void insertHtml(final int offset, final String html) throws BadLocationException {
    // An offset up to the document length inserts at that point, and a larger one appends instead.
    // With length 10, offset 10 inserts at the end and offset 11 appends.
    final InternalOperation operation = _textPane.getDocument().getLength() >= offset ?
                                    (InternalOperation)new InsertHtmlOperation(_textPane, offset, html, _docInfo, _config) :
                                    (InternalOperation)new AppendHtmlOperation(_backgroundChecker, html, _config);
    performOperation(operation);
  }

  public void insertHtml(int offset, String html, HTML.Tag firstTagToInsert, Element insertIntoElement) throws BadLocationException {
    performOperation(new InsertHtmlOperation(offset, html, firstTagToInsert, insertIntoElement, _docInfo, _config));
  }

  public void insertTemporaryParagraph(int offset, Element insertIntoElement) throws BadLocationException {
    insertHtml(offset, "<p>&#160;</p>", HTML.Tag.P, insertIntoElement);
    // Looked up after the insert, as the child of insertIntoElement at the same offset.
    // performOperation clears the old value first, so this assignment must come after it.
    _lastTemporaryParagraph = ElementUtils.getChildAtOffset(insertIntoElement, offset);
  }

  public Element getLastTemporaryParagraph() {
    // Returns null while navigation asks for it to be ignored, or once the paragraph fails the
    // one-character check below.
    return !_ingoreRequestForLastTemporaryParagraph && validLastTemporaryParagraph() ? _lastTemporaryParagraph : null;
  }

  private boolean validLastTemporaryParagraph() {
    // The paragraph counts only while it spans exactly one character, for example start 5 and end
    // 6. Once text lengthens it, it is no longer returned.
    return _lastTemporaryParagraph != null && _lastTemporaryParagraph.getStartOffset()+1 == _lastTemporaryParagraph.getEndOffset();
  }

  public void ignoreRequestForLastTemporaryParagraph(boolean doingNavigation) {
    _ingoreRequestForLastTemporaryParagraph = doingNavigation;
  }

  public void insertString(final int offset, final AttributeSet attributes, final String insert) throws BadLocationException
  {
    final InternalOperation operation =  new InsertStringOperation(offset, attributes, insert, _config);
    performOperation(operation);
  }

  public boolean remove(int startOffset, int endOffset)
     throws BadLocationException
  {
     // A disabled document is left untouched and reported as unchanged.
     if (isDocumentEnabled()) {
        final Document document = _textPane.getDocument();
        final int originalDocumentLength = document.getLength();
        final InternalOperation operation = new RemoveOperation(startOffset, endOffset, _docInfo.getCustomTagController().getCustomTags(), _config);
        performOperation(operation);
        // Work out whether the remove method has had any effect on the actual document.
        return (originalDocumentLength != document.getLength());
     }
     return false;
  }

  private boolean isDocumentEnabled()
  {
    final LorvoriaHTMLDocument document = getDocument();
    return document == null || document.isEnabled();
  }

  public void remove(Element element)
     throws BadLocationException
  {
      performOperation(new RemoveElementOperation(element, _docInfo.getCustomTagController().getCustomTags(), _config));
  }

  public void startElementPropertiesTransaction() {
    // Pausing here means each single change is removed from the manager, so only the combined
    // operation made at the end remains.
    _trackingPaused = true;
    _transactionList = new LinkedList();
  }

  public void endElementPropertiesTransaction() {
    // Both fields are reset before the combined operation runs, so it is neither added to its own
    // list nor removed from the manager. A missing or empty list performs nothing.
    _trackingPaused = false;
    final List transactionList = _transactionList;
    _transactionList = null;
    if (transactionList != null && !transactionList.isEmpty()) {
      try {
        final MultipleSetPropertiesOperation op = new MultipleSetPropertiesOperation(transactionList, _config);
        performOperation(op);
      } catch (final BadLocationException e) {
        log.error("Failed to set element attributes. Perhaps the element is from a different document?");
      }
    }
  }

  public void setElementAttributes(final Element element, final AttributeSet add, final Collection remove) {
    // Nothing happens when there is nothing to add and nothing to remove, and remove must not be
    // null. A BadLocationException is logged, not thrown.
    if ((add.getAttributeCount() > 0) || (!remove.isEmpty())) {
      try {
        final SetElementPropertiesOperation op = new SetElementPropertiesOperation(element, add, remove, _config);
        performOperation(op);
      } catch (final BadLocationException e) {
        log.error("Failed to set element attributes. Perhaps the element is from a different document?");
      }
    }
  }

  public void adjustCharacterAttributes(int startOffset, int endOffset, AttributeSet adds, Collection removes) throws BadLocationException
  {
    final AdjustCharacterPropertiesOperation operation = new AdjustCharacterPropertiesOperation(startOffset, endOffset, adds, removes, _config);
    performOperation(operation);
  }

  public void adjustCharacterAttributesForElementSelection(Collection selectedElements, AttributeSet add, Collection remove) throws BadLocationException {
    // Each element is adjusted over its full span. The first failure stops the loop and leaves the
    // earlier elements already changed.
    for (Iterator iterator = selectedElements.iterator(); iterator.hasNext();) {
      final Element element = (Element)iterator.next();
      adjustCharacterAttributes(element.getStartOffset(),element.getEndOffset(),add,remove);
    }
  }

  public void setListType(int startOffset, int endOffset, int depthFromContent, HTML.Tag targetListTag, String targetListType, String targetListStart) throws BadLocationException {
    final SetListTypeOperation op = new SetListTypeOperation(startOffset, endOffset, depthFromContent, targetListTag, targetListType, targetListStart, _config);
    performOperation(op);
  }

  public void changeListItemIndent(int startOffset, int endOffset, int depthFromContent, int indentAmount, HTML.Tag targetListTag) throws BadLocationException {
    final ChangeListItemIndentOperation op = new ChangeListItemIndentOperation(startOffset, endOffset, depthFromContent, indentAmount, targetListTag, _config);
    performOperation(op);
  }

  public void removeElementAndForgetLastTemporaryParagraphRemovingIt(Element element) throws BadLocationException {
    final InternalOperation operation =
        new RemoveElementOperation(element, _docInfo.getCustomTagController().getCustomTags(), _config);
    // Skips the usual reset, so the temporary paragraph is forgotten only if it is the very
    // element removed, compared by identity.
    performOperationWithoutUpdatingTempParagraph(operation);
    if (_lastTemporaryParagraph == element) {
      _lastTemporaryParagraph = null;
    }
  }

  private void performOperation(final InternalOperation internalOperation) throws BadLocationException {
    forgetLastTemporaryParagraph();
    performOperationWithoutUpdatingTempParagraph(internalOperation);
  }

  private void performOperationWithoutUpdatingTempParagraph(final InternalOperation internalOperation) throws BadLocationException {
    // When the document is disabled, the operation is dropped silently and never reaches the
    // manager or the transaction list.
    if(isDocumentEnabled()) {
      final LorvoriaHTMLDocument document = getDocument();
      ((InternalOperationManager)_operationManager).performOperation(document, internalOperation);
      if (_transactionList != null) _transactionList.add(internalOperation);
      // Runs after the list append, so a transaction still holds operations that the manager has
      // already dropped.
      if (_trackingPaused) removeOperation(internalOperation);
    }
  }

  public void forgetLastTemporaryParagraph() {
    _lastTemporaryParagraph = null;
  }

  private void removeOperation(Operation removeOp) {
    _operationManager.removeOperation(removeOp);
  }

  private LorvoriaHTMLDocument getDocument() {
    return (LorvoriaHTMLDocument) _textPane.getDocument();
  }

  /**
   * Without an open transaction, operations performed while paused are applied and then removed
   * from the manager, with no other record kept.
   */
  public void pauseTracking() {
    _trackingPaused = true;
  }

  public void resumeTracking() {
    _trackingPaused = false;
  }

  public OperationManager getOperationManager() {
    return _operationManager;
  }

  public String excludeRemovedWords(int position, String spell) {
    return _operationManager.excludeRemovedWords(position, spell);
  }

  public void setOverrideContentEditable(boolean isOverride) {
    if (isOverride) {
      getDocument().setEnabled(isOverride);
    }
    else {
      // Turning the override off derives the enabled state again from whether the current
      // selection range is content-editable.
      final boolean enable = getDocument().isContentEditable(_textPane.getSelectionStart(), _textPane.getSelectionEnd());
      getDocument().setEnabled(enable);
    }
  }

}
