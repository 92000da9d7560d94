package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.SaxUtils;
import com.lorvoria.editlive.util.core.TrackChangesUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Common data and behaviour for all serializable operations.
 * 
 * So this includes operations like visible insertions and deletions; visible
 * element property and/or name changes; etc.
 */
abstract class AbstractOperation implements SerializableOperation
{
  /**
   * Shared counter; each new operation takes the current value and advances it, so local ids
   * follow creation order.
   */
  static long nextLocalId = 0;
  private final long localId;
  private String author;
  protected Date opDate = new Date();
  private int startAffectedRange;
  private boolean applied;
  private InternalOperation consumingOperation;
  protected Position[] markerPositions;

  AbstractOperation() {
    localId = nextLocalId++;
  }

  //Common behaviour.
  public boolean transformExclude(LorvoriaHTMLDocument doc, Operation excludedOp) {
    // Undoes the effect of an operation that is being excluded from this one's history.
    int excludedOpDelta = excludedOp.getLengthDelta();
    int excludedEnd = excludedOp.getEndAffectedRange();
    // The excluded operation ended at or before this start, so only the start moves back by its
    // delta, e.g. delta 3 ending at 5 moves a start of 10 to 7.
    if (excludedEnd <= this.getStartAffectedRange() ) {
      setStartAffectedRange(this.getStartAffectedRange() - excludedOpDelta);
    } else if (this.getStartAffectedRange() <= excludedOp.getStartAffectedRange()
            && this.getEndAffectedRange() >= excludedOp.getEndAffectedRange()
            && this.getEndAffectedRange() != excludedOp.getStartAffectedRange()){
      // This range encloses the excluded one, so its length shrinks by the delta, e.g. 10..20
      // enclosing a delta of 4 becomes length 6.
      this.setAffectedLength(this.getEndAffectedRange() - this.getStartAffectedRange() - excludedOpDelta);
    }
    return true;
  }

  public Date getDate() {
    return opDate;
  }

  public void setDate(Date newDate) {
    opDate = newDate;
  }

  public int getStartAffectedRange() {
    return startAffectedRange;
  }

  public boolean applyChanges(LorvoriaHTMLDocument doc) throws BadLocationException {
    return false;
  }

  public void unapplyChanges(LorvoriaHTMLDocument doc) throws BadLocationException {}

  /**
   * The checks run in order and the first match wins; an operation before this one is handled
   * before mergeability is looked at.
   */
  public Collection<Operation> transformInclude(LorvoriaHTMLDocument doc, InternalOperation incomingOp, boolean mergeable, Collection<Operation> postedOperations
          ) throws BadLocationException
  {
    if (isBefore(incomingOp))
      return transformIncludeOperationBefore(incomingOp);

    if (!mergeable || isUnmergableOperationType(incomingOp)) {
      // This only shifts the offsets and falls through, so both operations are still returned
      // below.
      if (isImmediatelyBefore(incomingOp)) {
          transformIncludeOperationBefore(incomingOp);
      } else if (isAtStart(incomingOp))
        return transformIncludeOperationAtStartWithoutMerging(incomingOp);
      else if (isInMiddle(incomingOp) || isOverlappingEnd(incomingOp))
        return transformIncludeInMiddleWithoutMerging(doc, incomingOp, postedOperations);
      else if (entireAffectedRangeWasRemoved(incomingOp))
        return Collections.singleton(incomingOp);
      else if (isOverlappingStart(incomingOp))
        transformIncludeOverlappingStartWithoutMerging(incomingOp);
    } else if (isInMergableRange(incomingOp))
      return incomingOp instanceof SetPropertiesOperation ?
                mergeWithSetPropertiesOperation(doc, incomingOp, postedOperations) :
                mergeOperation(doc, incomingOp, postedOperations);

    // Default result: this operation followed by the incoming one, both kept.
    return combineThisWithOperation(incomingOp);
  }

  /**
   * A non-empty range that only touches an edge does not count; e.g. for 10..20, 20..25 is not
   * affected but the empty range 20..20 is.
   */
  public boolean affectsRange(int rangeStart, int rangeEnd) {
    if (rangeTouchesEdge(rangeStart, rangeEnd))
      return false;
    else
      return offsetWithinChange(rangeStart) ||
              offsetWithinChange(rangeEnd) ||
              changeIsWithinOffsets(rangeStart, rangeEnd);
  }

  public boolean isStrikeThrough() {
    return false;    
  }

  public boolean isUnderline() {
    return false;
  }

  public boolean isDottedUnderlinePainted() {
    return false;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public long getLocalId() {
    return localId;
  }

  public void storeMarkerPositions(LorvoriaHTMLDocument doc) throws BadLocationException {
    // Positions move with later edits, so the markers land where the range ends up rather than at
    // the offsets stored now.
    markerPositions = new Position[] {
        doc.createPosition(getStartAffectedRange()),
        doc.createPosition(getEndAffectedRange())
    };
  }

  public void insertMarkers(LorvoriaHTMLDocument doc) throws BadLocationException {
    // storeMarkerPositions must have been called first. An empty range gets a single "both"
    // marker.
    if (markerPositions[0].getOffset() == markerPositions[1].getOffset())
      insertMarker(doc, markerPositions[0].getOffset(), "both");
    else {
      // The start marker goes in first; the end Position lies later in the text, so it moves past
      // the inserted space.
      insertMarker(doc, markerPositions[0].getOffset(), "start");
      insertMarker(doc, markerPositions[1].getOffset(), "end");
    }
    // Cleared so the stored positions are used once; another insert needs another store.
    markerPositions = null;
  }

  public boolean isApplied() {
    return applied;
  }

  public void setApplied(boolean applied) {
    this.applied = applied;
  }

  /**
   * Ensures there is some kind of String representation of every operation.
   */
  public abstract String toString();

  public InternalOperation getConsumingOperation() {
    return consumingOperation;
  }

  public void setConsumingOperation(InternalOperation consumingOperation) {
    this.consumingOperation = consumingOperation;
  }


  //Support defined by other classes.
  protected boolean isUnmergableOperationType(Operation incomingOp) {
    // List operations never merge.
    return incomingOp instanceof ListOperation;
  }

  protected boolean isInMergableRange(Operation incomingOp) {
    // Mergeable when the incoming start or its pre-apply end lies in this inclusive range, or when
    // it spans this range entirely.
    return isInAffectedRange(incomingOp.getStartAffectedRange()) ||
            isInAffectedRange(getEndOfAffectedRangeBeforeOperationWasApplied(incomingOp)) ||
            (incomingOp.getStartAffectedRange() <= this.getStartAffectedRange()
                      && getEndOfAffectedRangeBeforeOperationWasApplied(incomingOp) >= this.getEndAffectedRange());
  }

  protected boolean isInAffectedRange(int offset) {
    return offset >= getStartAffectedRange() &&
            offset <= getEndAffectedRange();
  }

  protected boolean isImmediatelyBefore(Operation incomingOp) {
    return getEndOfAffectedRangeBeforeOperationWasApplied(incomingOp) == getStartAffectedRange();
  }

  protected boolean isOverlappingEnd(Operation incomingOp) {
    return getStartAffectedRange() < incomingOp.getStartAffectedRange() &&
           incomingOp.getStartAffectedRange() < getEndAffectedRange() &&
           incomingOp.getEndAffectedRange() > getEndAffectedRange();
  }

  protected void transformIncludeOverlappingStartWithoutMerging(Operation incomingOp) {
    // Only removals are adjusted; other operations leave this one unchanged.
    if (incomingOp instanceof RemoveOperation) {
      // With no length delta, the overlap is cut off instead, e.g. this 10..20 and a removal 5..12
      // give overlap 2 and length 8.
      if (incomingOp.getLengthDelta() == 0) {
        int overlap;
        overlap = incomingOp.getEndAffectedRange() - getStartAffectedRange();
        setAffectedLength(getEndAffectedRange() - getStartAffectedRange() - overlap);
      } else setAffectedLength(getEndAffectedRange() - getStartAffectedRange() +
                                   incomingOp.getLengthDelta());
      // What is left of this range now begins where the removal ended.
      setStartAffectedRange(incomingOp.getEndAffectedRange());
    }
  }

  protected boolean isOverlappingStart(Operation incomingOp) {
    int endAffectedRange = getEndOfAffectedRangeBeforeOperationWasApplied(incomingOp);
    return incomingOp.getStartAffectedRange() < getStartAffectedRange() &&
            endAffectedRange > getStartAffectedRange();
  }

  /**
   * Returns the end of the affected range as it was before the operation is/was applied.
   * For an applied operation this is its start plus the absolute length delta; otherwise
   * it is the current end of its affected range.
   */
  protected int getEndOfAffectedRangeBeforeOperationWasApplied(Operation incomingOp) {
    // For an applied operation, e.g. start 5 with delta -3, the earlier end is 5 + 3 = 8.
    return incomingOp.isApplied() ?
        incomingOp.getStartAffectedRange() + Math.abs(incomingOp.getLengthDelta()) :
        incomingOp.getEndAffectedRange();
  }

  protected boolean isInMiddle(Operation incomingOp) {
    // The end is checked at end - 1, so for 10..20 an incoming 12..20 counts as in the middle.
    return isOffsetInMiddle(incomingOp.getStartAffectedRange()) &&
                   isOffsetInMiddle(incomingOp.getEndAffectedRange() - 1);
  }

  protected boolean isAtStart(Operation incomingOp) {
    return incomingOp.getStartAffectedRange() == getStartAffectedRange();
  }

  protected boolean isBefore(Operation incomingOp) {
    // e.g. an incoming 2..5 with delta 3 is before an operation starting at 3, since 5 < 3 + 3.
    return incomingOp.getEndAffectedRange() < (getStartAffectedRange() + incomingOp.getLengthDelta());
  }

  protected Collection<Operation> transformIncludeOperationAtStartWithoutMerging(Operation incomingOp) {
    if (incomingOp instanceof RemoveOperation) {
      // An unapplied removal's length is start minus end, a negative value that shortens this
      // range.
      int opAffectedLength = incomingOp.isApplied()
              ? incomingOp.getLengthDelta()
              : incomingOp.getStartAffectedRange() - incomingOp.getEndAffectedRange();
      int thisAffectedLength = getEndAffectedRange() - getStartAffectedRange();
      setStartAffectedRange(incomingOp.getEndAffectedRange());
      setAffectedLength(thisAffectedLength + opAffectedLength);
      // Nothing of this operation is left, so only the incoming removal survives.
      if (operationNoLongerHasEffect())
        return Collections.singleton(incomingOp);
    }
    else adjustOffsetsBy(incomingOp.getLengthDelta());

    return combineThisWithOperation(incomingOp);
  }

  /**
   * An element removal only loses its effect once its range becomes negative;
   * any other operation loses it once its range is empty.
   */
  private boolean operationNoLongerHasEffect() {
    return this instanceof RemoveElementOperation
            ? getEndAffectedRange() <  getStartAffectedRange()
            : getEndAffectedRange() <= getStartAffectedRange();
  }

  protected Collection<Operation> transformIncludeOperationBefore(Operation incomingOp) {
    adjustOffsetsBy(incomingOp.getLengthDelta());
    return combineThisWithOperation(incomingOp);
  }


  protected Collection<Operation> transformIncludeInMiddleWithoutMerging(LorvoriaHTMLDocument doc, InternalOperation incomingOp,
                   Collection<Operation> postedOperations) throws BadLocationException {
    if (incomingOp instanceof SetPropertiesOperation || incomingOp instanceof ListOperation)
      return combineThisWithOperation(incomingOp);
    else {
      // This operation is split at the incoming start so each half can be transformed on its own;
      // the results are kept sorted by OperationComparator.
      Collection<Operation> splitOperations = split(doc, incomingOp.getStartAffectedRange());

      // Transform the incoming operation against both halves of the split.
      Collection<Operation> outgoingOps = new TreeSet<Operation>(OperationComparator.INSTANCE);
      TrackChangesUtils.transformInclude(doc, incomingOp, false, splitOperations, outgoingOps, postedOperations);
      return outgoingOps;
    }
  }

  protected void adjustOffsetsBy(int lengthDelta) {
    setStartAffectedRange(getStartAffectedRange() + lengthDelta);
  }

  /**
   * The order is this operation, then the incoming one.
   */
  protected Collection<Operation> combineThisWithOperation(Operation incomingOp) {
    Collection<Operation> transformedOperations = new LinkedList<Operation>();
    transformedOperations.add(this);
    transformedOperations.add(incomingOp);
    return transformedOperations;
  }

  protected abstract Collection<Operation> mergeOperation(LorvoriaHTMLDocument doc, InternalOperation incomingOp,
               Collection<Operation> postedOperations) throws BadLocationException;

  protected abstract void setAffectedLength(int affectedLength);

  protected void setStartAffectedRange(int startAffectedRange) {
    this.startAffectedRange = startAffectedRange;
  }


  private boolean isOffsetInMiddle(int offset) {
    return getStartAffectedRange() < offset && offset < getEndAffectedRange();
  }

  protected boolean rangeTouchesEdge(int rangeStart, int rangeEnd) {
    // An empty range never counts as touching an edge.
    return (rangeStart != rangeEnd) &&
            (rangeStart == getEndAffectedRange() ||
             rangeEnd == getStartAffectedRange());
  }

  protected boolean offsetWithinChange(int offset) {
    return offset >= getStartAffectedRange() && offset <= getEndAffectedRange();
  }

  private boolean changeIsWithinOffsets(int rangeStart, int rangeEnd) {
    return rangeStart <= getStartAffectedRange() && rangeEnd >= getEndAffectedRange();
  }

  protected void insertMarker(DefaultStyledDocument doc, int offset, String markerType)
          throws BadLocationException
  {
    MutableAttributeSet attrs = getChangeMarkerAttributes(markerType);
    // Offsets past the end are clamped so the marker goes at the document end.
    doc.insertString(Math.min(doc.getLength(), offset), " ", attrs);
  }

  protected MutableAttributeSet getChangeMarkerAttributes(String markerType) {
    MutableAttributeSet attrs = asf.ordered();
    attrs.addAttribute(AttributeSet.NameAttribute, ETag.TRACK_CHANGES_MARKER);
    // The local id links the marker back to this operation.
    attrs.addAttribute(HTML.Attribute.ID, String.valueOf(getLocalId()));
    attrs.addAttribute(HTML.Attribute.TYPE, markerType);
    return attrs;
  }

  AttributesImpl getDefaultAttributes() {
    AttributesImpl requiredAtts = new AttributesImpl();
    SaxUtils.addAttribute(requiredAtts, "id", String.valueOf(getLocalId()));
    requiredAtts.addAttribute("", "xml:space", "xml:space", "", "preserve");

    String author = getAuthor();
    // A missing author is written as an empty attribute.
    if (null == author) author = "";
    SaxUtils.addAttribute(requiredAtts, "author", author);
    SaxUtils.addAttribute(requiredAtts, "time", opDate);
    return requiredAtts;
  }

  protected Collection<Operation> mergeWithSetPropertiesOperation(LorvoriaHTMLDocument doc, InternalOperation incomingOp,
             Collection<Operation> results) throws BadLocationException
  {
    // A property change lying wholly inside this range is absorbed; only this operation is
    // returned.
    return incomingOp.getStartAffectedRange() >= getStartAffectedRange() &&
            incomingOp.getEndAffectedRange() <= getEndAffectedRange() ?
          Collections.singleton((Operation)this) : combineThisWithOperation(incomingOp);
  }

  protected boolean isThatOperationAcrossThisEntireOperation(Operation incomingOp) {
    return incomingOp.getStartAffectedRange() <= getStartAffectedRange() &&
          getEndOfAffectedRangeBeforeOperationWasApplied(incomingOp)>= getEndAffectedRange();
  }

  protected boolean entireAffectedRangeWasRemoved(Operation incomingOp) {
    return incomingOp instanceof RemoveOperation &&
           isThatOperationAcrossThisEntireOperation(incomingOp);
  }

  protected void addMarkerToElement(Element text) {
    String changeid = String.valueOf(getLocalId());
    // Ids build up comma separated, e.g. an existing "3" with id 7 becomes "3,7".
    if (text.getAttributes().isDefined("changeid"))
      changeid = text.getAttributes().getAttribute("changeid") + "," + changeid;
    MutableAttributeSet add = asf.ordered();
    add.addAttribute("changeid", changeid);
    Collection<Object> remove = Collections.emptySet();
    ((LorvoriaHTMLDocument)text.getDocument()).setElementAttributes(text, add, remove);
  }

  protected void copyCommonAttributesTo(AbstractOperation op) {
    // The local id is not copied; the copy keeps its own.
    op.setAuthor(getAuthor());
    op.setDate(getDate());
    op.setApplied(isApplied());
  }

  protected boolean isImmediatelyAfter(Operation sop) {
    return getEndAffectedRange() == sop.getStartAffectedRange();
  }

  protected boolean isUpToEnd(Operation sop) {
    return sop.getEndAffectedRange() == getEndAffectedRange();
  }

  protected boolean isSameRange(Operation sop) {
    return getStartAffectedRange() == sop.getStartAffectedRange() &&
            getEndAffectedRange() == sop.getEndAffectedRange();
  }

  protected static final AttributeSetFactory asf = DefaultAttributeSetFactory.instance();

}
