package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * The represents the remove verb for an element. An element can be
 * a paragraph(<p>), table(<table>), etc. This operation is used to remove
 * an element and all its contents. Text, word, character operations are
 * to remove of the range as a generic concept without the concept of
 * an element.
 */
public class RemoveElementOperation extends RemoveOperation {

    /**
     * Returned by getRemoveType.
     */
    public static final String ELEMENT_TYPE = "element";

    /**
     * May be widened to an ancestor by the constructor; set to null once removed.
     */
    Element _element;
    /**
     * Negative once the operation is done: start minus end.
     */
    private int _lengthDelta;

    /**
     * Creates a RemoveElementOperation. Will check to see of the parent
     * element is only for this (ie. a list with only one list item), in
     * which case, expand to remove the parent.
     *
     * @param element   the element to remove
     */
    public RemoveElementOperation(Element element, Map<String,String> customTagData, XMLConfig config) {
        // The range comes from the element as passed; each ancestor climbed below has exactly one
        // child, so its span is the same.
        super(element.getStartOffset(), element.getEndOffset(), customTagData, config);
        _element = element;

        // Climbs through single-child parents that cannot hold paragraphs, so a list with one item
        // goes as a whole; stops at the root or at a paragraph container.
        while (_element.getParentElement() != null && _element.getParentElement().getElementCount() == 1
            && !ElementUtils.canContainParagraphs(ElementUtils.getTag(_element.getParentElement()))) {
            _element = _element.getParentElement();
        }
    }

    /**
     * Do the operation, store the removed content and remove the element.
     *
     * @param document   the document to remove from
     * @return true for element operations (always true)
     * @throws BadLocationException
     *          if the element is not in the document.
     */
    public boolean doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
      // A fresh converter each run keeps repeated runs from stacking up stored events.
      _saxConverter = new SaxConverter(_customTagData);

      // Record what we have actually removed.
      storeContent(document, getSaxConverter());
      // Depths are read while the element is still in the document.
      calculatePushAndPopDepth(document, _element);

      // Calculate the real length delta of the operation. The length delta on operations often
      // needs to be altered during merging.
      _lengthDelta = _element.getStartOffset() - _element.getEndOffset();

      performRemove(document);
      setApplied(true);
      return true;
    }

    /**
     * After this, isElementBeingRemoved returns false for every element.
     */
    void performRemove(LorvoriaHTMLDocument document) throws BadLocationException {
      document.removeElement(_element);
      _element = null;
    }

    /**
     * Undo this operation.
     *
     * @param document the document to undo the operation on
     * @throws BadLocationException
     */
    public void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException {
      // Goes to the superclass directly because this class's unapplyChanges does nothing.
      super.unapplyChanges(document);
    }

    /**
     * Left empty so that generic unapply calls leave this operation alone; undo goes through
     * undoOperation instead.
     */
    public void unapplyChanges(LorvoriaHTMLDocument document) throws BadLocationException, TransformerFactoryConfigurationError {
      //Does Nothing
    }

    /**
     * Get the length of everything this operation has removed, including
     * what was added by merges.
     *
     * @return the length of everything removed.
     */
    public int getLengthDelta() {
      return _lengthDelta;
    }

    /**
     *
     * @param delta the new length delta of this operation.
     */
    void setLengthDelta(int delta) {
      _lengthDelta = delta;
    }

    /**
     * End affected range returns the closest range of the document affected.
     * @return the start range delegated as the end range
     */
    public int getEndAffectedRange() {
      // A removed element leaves no text behind, so the range ends where it starts.
      return getStartAffectedRange();
    }

    /**
     * Merge not applicable for RemoveElementOperation.
     *
     * @param document
     * @param operation
     * @return null
     * @throws BadLocationException
     */
    protected Collection<Operation> mergeWithRemoveElementOperation(LorvoriaHTMLDocument document, InternalOperation operation) throws BadLocationException {
      return null;
    }

    protected Collection<Operation> mergeOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection<Operation> extraOperations) throws BadLocationException {
      InternalOperation thisOperation = this;

      // Delta is negative, so start minus delta is the end of what the other removed; start 10,
      // delta -20 covers up to 30, and this start of 15 falls inside.
      if (internalOperation instanceof RemoveElementOperation && internalOperation.getStartAffectedRange() <= thisOperation.getStartAffectedRange() &&
        internalOperation.getStartAffectedRange() - internalOperation.getLengthDelta() > thisOperation.getStartAffectedRange()) {
        // We have a second operation
        RemoveElementOperation firstOperation;
        RemoveElementOperation secondOperation;
        // The lower local id counts as first; the second absorbs the first's content and survives.
        if (thisOperation.getLocalId() < internalOperation.getLocalId()) {
          firstOperation = this;
          secondOperation = (RemoveElementOperation) internalOperation;
        } else {
          firstOperation = (RemoveElementOperation) internalOperation;
          secondOperation = this;
        }

        int depthDelta = getDifferenceInRemovedElementDepth(firstOperation, secondOperation);
        // With this start at 15 and the other at 10, the content is spliced in 5 characters along.
        int offsetInContent = thisOperation.getStartAffectedRange()-internalOperation.getStartAffectedRange();

        secondOperation.getSaxConverter().combine(firstOperation.getSaxConverter(), depthDelta, offsetInContent);

        secondOperation.setStartAffectedRange(Math.min(firstOperation.getStartAffectedRange(),
            secondOperation.getStartAffectedRange()));
        // Removed lengths add up: -20 and -5 give -25.
        secondOperation.setLengthDelta(firstOperation.getLengthDelta() + secondOperation.getLengthDelta());

        return Collections.singleton((Operation) secondOperation);
      } else if (internalOperation instanceof RemoveOperation && (internalOperation.getStartAffectedRange()) < thisOperation.getStartAffectedRange() &&
        (internalOperation.getEndAffectedRange()) > thisOperation.getEndAffectedRange()) {
        // Nest
        RemoveOperation op = new RemoveOperation(internalOperation.getStartAffectedRange(),
          internalOperation.getEndAffectedRange() - getLengthDelta(), _customTagData, _config);
        op.setAuthor(internalOperation.getAuthor());
        op.setDate(internalOperation.getDate());
        // Restores this element so the wider removal holds all of it.
        undoOperation(document);
        return Collections.singleton((Operation) op);
      } else {
        // Accuracy of start offset changes for all operations.
        ((AbstractOperation) thisOperation).setStartAffectedRange(thisOperation.getStartAffectedRange() + internalOperation.getLengthDelta());
        return combineThisWithOperation(internalOperation);
      }
    }

    SaxConverter getSaxConverter() {
        return _saxConverter;
    }

    /**
     * Depth per operation is pop depth minus push depth; the result is second minus first.
     */
    private int getDifferenceInRemovedElementDepth(RemoveOperation firstOperation, RemoveOperation secondOperation) {
      int firstDepth = firstOperation._popDepth - firstOperation._pushDepth;
      int secondDepth = secondOperation._popDepth - secondOperation._pushDepth;

      return secondDepth - firstDepth;
    }

    /**
     * True when parent is the removed element or lies inside it; the offsets are ignored.
     */
    protected boolean isElementBeingRemoved(Element parent, int startOffset, int endOffset) {
      for (Element el = parent; el != null; el = el.getParentElement()) {
        if (el == _element) {
          return true;
        }
      }
      return false;
    }

    /**
     * Always false; doOperation does the removal.
     */
    public boolean applyChanges(LorvoriaHTMLDocument document) throws BadLocationException {
      return false;
    }

  public String getRemoveType() {
    return ELEMENT_TYPE;
  }

  /**
   * Cannot split RemoveElementOperations
   *
   * @param document the document
   * @param caretOffset the offset to split at
   * @return a collection containing only this operation
   */
  public Collection<Operation> split(LorvoriaHTMLDocument document, int caretOffset) {
    // Returned unchanged whatever the caret offset.
    return Collections.singleton((Operation) this);
  }
}
