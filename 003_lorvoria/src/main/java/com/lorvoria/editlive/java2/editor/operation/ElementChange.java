package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * An element removal operation.
 */
public final class ElementChange extends ContentOperation {

  /** The element this change is applied to. */
  private Element element;

  /** The length delta. */
  private int lengthDelta;

  /**
   * Constructs an element change for the supplied element and attributes.
   * A parent with this element as its only child, that is not a block tag,
   * is taken in place of the element.
   *
   * @param element       the element to remove.
   * @param attributes    a map of attributes for the operation.
   */
  public ElementChange(Element element, Map<String, String> attributes) {
    // The range comes from the supplied element before any parent takes its place below.
    super(element.getStartOffset(), element.getEndOffset(), attributes);
    this.element = element;

    // Climbs through non-block parents that have only this one child, so the outermost such
    // wrapper is the one removed.
    while (this.element.getParentElement() != null &&
            this.element.getParentElement().getElementCount() == 1 &&
            !ElementUtils.canContainParagraphs(ElementUtils.getTag(this.element.getParentElement()))) {
      this.element = this.element.getParentElement();
    }
  }

  @Override
  public final void flush(EditorDocument doc) throws BadLocationException {
    // The superclass commit step runs here, because onDocumentChange in this class does nothing.
    super.onDocumentChange(doc);
  }

  @Override
  public final void onDocumentChange(EditorDocument doc) throws BadLocationException, TransformerFactoryConfigurationError {
  }

  /** Not applicable for an element change. */
  @Override
  public final boolean tryMerge(EditorDocument doc) throws BadLocationException {
    return false;
  }

  /**
   * Applies this change to the document.
   *
   * @param doc The document to commit this change to.
   * @throws BadLocationException thrown during document editing.
   */
  @Override
  public final boolean commit(EditorDocument doc) throws BadLocationException {
    buffer = new HtmlFragmentBuffer(tag);
    captureInto(doc, buffer);
    captureElement(doc, element);
    // This must be computed before the element is removed. It is never positive: an element at
    // 10..15 gives -5.
    lengthDelta = element.getStartOffset() - element.getEndOffset();
    doc.removeElement(element);
    // The element is cleared after removal, so commit needs a new element before it can run again.
    this.element = null;
    setApplied(true);
    return true;
  }

  /** No transformation occurs for the op in question. */
  @Override
  protected final Collection<Operation> noTransform(EditorDocument doc,
                                                    EditOperation that)
          throws BadLocationException {
    // Returns null, not an empty collection.
    return null;
  }

  /** Implements a transformation for absorption between element change operations. */
  @Override
  protected final Collection<Operation> resolveWith(EditorDocument doc,
                                                    EditOperation that,
                                                    Collection<Operation> resolvingTo)
          throws BadLocationException {
    // Matches an earlier or equal ElementChange whose removed span reaches past this start: that
    // at 5 with delta -8 reaches 13, which is past 10.
    if (that instanceof ElementChange &&
            that.getStartAffectedRange() <= getStartAffectedRange() &&
            that.getStartAffectedRange() - that.getLengthDelta() > getStartAffectedRange()) {
      final ElementChange op1, op2;
      // The change created first becomes op1. Its buffered events go into op2, and only op2
      // survives, with the deltas summed: -8 plus -3 gives -11.
      if (getLocalId() < that.getLocalId()) {
        op1 = this;
        op2 = (ElementChange) that;
      } else {
        op1 = (ElementChange) that;
        op2 = this;
      }

      final ContentOperation op2Content = op2;
      final ContentOperation op1Content = op1;

      final int offset =
              op1Content.contentStart - op1Content.contentLength;
      final int op2ContentStart = op2Content.contentStart - op2Content.contentLength - offset;

      final int length = this.getStartAffectedRange() - that.getStartAffectedRange();
      op2.buffer.insertEvents(op1Content.buffer, op2ContentStart, length);
      op2.setStartAffectedRange(Math.min(op1.getStartAffectedRange(), op2.getStartAffectedRange()));
      op2.lengthDelta = op1.getLengthDelta() + op2.getLengthDelta();
      return Collections.<Operation>singleton(op2);
    } else if (that instanceof ContentOperation &&
            that.getStartAffectedRange() < getStartAffectedRange() &&
            that.getEndAffectedRange() > getEndAffectedRange()) {
      // A content operation that strictly spans this change takes over. Its end grows by the
      // removed length, so an end of 30 with a delta of -5 becomes 35.
      final ContentOperation newOp =
              new ContentOperation(that.getStartAffectedRange(),
                      that.getEndAffectedRange() - lengthDelta, tag);
      newOp.setAuthor(that.getAuthor());
      newOp.setDate(that.getDate());
      flush(doc);
      return Collections.<Operation>singleton(newOp);
    } else {
      setStartAffectedRange(getStartAffectedRange() + that.getLengthDelta());
      return pairWith(that);
    }
  }

  /**
   * A far simpler implementation of an element containment operation
   * that only checks for identity with a parent element.
   */
  @Override
  protected final boolean containsElement(Element elem, final int s, final int e) {
    while (elem != null) {
      if (elem == element) {
        return true;
      }
      elem = elem.getParentElement();
    }
    return false;
  }

  /** Returns the length delta of this operation. */
  @Override
  public final int getLengthDelta() {
    return lengthDelta;
  }

  /**
   * Element changes affect only one offset.
   */
  @Override
  public final int getEndAffectedRange() {
    // An element change always has zero width at its start in all range checks.
    return getStartAffectedRange();
  }

  @Override
  public final Collection<Operation> transformAt(EditorDocument doc, int region) {
    return Collections.<Operation>singleton(this);
  }

  @Override
  public final String getTypeName() {
    return "element";
  }
}
