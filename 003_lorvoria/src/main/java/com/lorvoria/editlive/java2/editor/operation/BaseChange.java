package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.util.core.AttributeUtil;
import com.lorvoria.editlive.util.core.OperationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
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
 * Base class for tracked changes.
 */
abstract class BaseChange implements EditOperation {

  /** The author of this change. */
  private String author;

  /** The timestamp of the change.  */
  private Date date = new Date();

  /** The start of the affected range of the document. */
  private int startOffset;

  /** Whether the change has been applied. */
  private boolean applied;

  /** The counterpart of this change. */
  private EditOperation parent;

  /** ID counter */
  private static long idcounter = 0;

  private final long localId;

  protected Position[] positions;

  /**
   * Both ends are included, so a change over 10..20 contains 10 and 20.
   */
  protected boolean containsInclusive(int pos) {
    if (pos >= getStartAffectedRange() && pos <= getEndAffectedRange())
      return true;
    return false;
  }

  BaseChange() {
    // Every instance of every subclass takes the next value of one shared counter, so ids follow
    // construction order; ElementChange.resolveWith uses this to tell which change came first.
    this.localId = idcounter++;
  }

  abstract protected void setEndAffectedRange(int endOffset);

  protected void setStartAffectedRange(int startOffset) {
    this.startOffset = startOffset;
  }

  @Override
  public int getStartAffectedRange() {
    return startOffset;
  }

  /** Reverses the shift that the supplied operation applied to the range of this change. */
  @Override
  public boolean untransform(EditorDocument doc, Operation that) {
    final int lengthDelta = that.getLengthDelta();
    // A change that ends at or before this start only moves the start back; with a delta of 3, a
    // start of 10 becomes 7.
    if (that.getEndAffectedRange() <= getStartAffectedRange()) {
      setStartAffectedRange(getStartAffectedRange() - lengthDelta);
    } else if (getStartAffectedRange() <= that.getStartAffectedRange()
            && getEndAffectedRange() >= that.getEndAffectedRange()
            && getEndAffectedRange() != that.getStartAffectedRange()) {
      // The argument is a length, not an offset: for a range 10..20 and a delta of 3 it is 7.
      setEndAffectedRange(getEndAffectedRange() - getStartAffectedRange() - lengthDelta);
    }
    return true;
  }

  @Override
  public Date getDate() {
    return date;
  }

  @Override
  public void setDate(Date date) {
    this.date = date;
  }

  protected boolean isBlockOperation(Operation change) {
    return change instanceof ListOperation;
  }

  @Override
  public boolean tryMerge(EditorDocument doc) throws BadLocationException {
    return false;
  }

  /** A chance to commit this change to the document. */
  public void onDocumentChange(EditorDocument doc) throws BadLocationException {
  }

  /** Generic way of transforming an edit command with this change. */
  @Override
  public Collection<Operation> transform(
          final EditorDocument doc,
          final EditOperation that,
          final boolean id,
          final Collection<Operation> children) throws BadLocationException {

    // If that ends before this start, only this start moves. Nothing else in this method runs in
    // that case.
    if (endsBeforeStart(that)) {
      return applyShift(that);
    }

    // When nothing overlaps, this falls through to the plain pairing at the end.
    if (id && !isBlockOperation(that)) {
      if (overlaps(that)) {
        if (that instanceof SetPropertiesOperation) {
          return transformContained(doc, that, children);
        } else {
          return resolveWith(doc, that, children);
        }
      }
    } else {
      if (endsAtStart(that)) {
        return applyShift(that);
      } else if (hasSameStart(that)) {

        if (that instanceof ContentOperation) {
          int otherLength;
          if (that.isApplied()) {
            otherLength = that.getLengthDelta();
          } else {
            // An unapplied operation gives a negative length here: 4..9 gives -5.
            otherLength = that.getStartAffectedRange() - that.getEndAffectedRange();
          }
          final int len = getEndAffectedRange() - getStartAffectedRange();
          setStartAffectedRange(that.getEndAffectedRange());
          setEndAffectedRange(otherLength + len);
          // An ElementChange always has its end equal to its start, so it is dropped only when its
          // range becomes negative; other changes are also dropped when empty.
          if (this instanceof ElementChange
                  ? getEndAffectedRange() < getStartAffectedRange()
                  : getEndAffectedRange() <= getStartAffectedRange()) {
            return Collections.singleton(that);
          }
        } else {
          shiftStart(that.getLengthDelta());
        }
        return pairWith(that);
      } else if (containsStartOf(that) || overlapsTail(that)) {
        return resolveOverlap(doc, that, children);
      } else if (coversRange(that)) {
        return Collections.singleton(that);
      } else if (overlapsHead(that)) {
        if (that instanceof ContentOperation) {
          if (that.getLengthDelta() == 0) {
            // Trims the part covered by that: for this 10..20 and that ending at 14, the length
            // becomes 20 - 10 - 4 = 6, and the start then moves to 14.
            final int offset = that.getEndAffectedRange() - getStartAffectedRange();
            setEndAffectedRange(getEndAffectedRange() - getStartAffectedRange() - offset);
          } else {
            setEndAffectedRange(getEndAffectedRange() - getStartAffectedRange() + that.getLengthDelta());
          }
          setStartAffectedRange(that.getEndAffectedRange());
        } else {
          return pairWith(that);
        }
      }
    }
    return pairWith(that);
  }

  /**
   * Constructs a new transformed change between the current one and <code>that</code>.
   */
  protected final Collection<Operation> pairWith(Operation that) {
    // The order is always this change first, then that.
    final Collection<Operation> ret = new ArrayList<Operation>(2);
    ret.add(this);
    ret.add(that);
    return ret;
  }

  /**
   * <p>Resolves an overlap situation between this change and that change.
   * Set-properties and list operations are only paired with this change.</p>
   */
  protected Collection<Operation> resolveOverlap(final EditorDocument doc,
                                                 EditOperation that,
                                                 final Collection<Operation> resolving)
          throws BadLocationException {

    // The result is ordered by OperationOrder.COMPARATOR, not by insertion, and operations the
    // comparator finds equal keep only one entry.
    if (!(that instanceof SetPropertiesOperation) && !(that instanceof ListOperation)) {
      final Collection<Operation> children = transformAt(doc, that.getStartAffectedRange());
      final Collection<Operation> ret =
              new TreeSet<Operation>(OperationOrder.COMPARATOR);
      OperationUtils.transformInto(doc, that, false, children, ret, resolving);
      return ret;
    } else {
      return pairWith(that);
    }
  }

  /**
   * <p>Determines whether the supplied change overlaps the head of this change.
   * This predicate returns true when the supplied change starts before this
   * change and its effective end lies after the start of this change.</p>
   *
   * <pre>x ---- x'
   *   x1=======x2
   * </pre>
   */
  protected final boolean overlapsHead(Operation that) {
    final int rangeEnd = effectiveEnd(that);
    return that.getStartAffectedRange() < getStartAffectedRange()
            && rangeEnd > getStartAffectedRange();
  }

  /**
   * Returns true if the start or the effective end of that change lies
   * inside the closed range of this change, or that change spans this one.
   */
  protected final boolean overlaps(Operation other) {
    if (containsOffset(other.getStartAffectedRange()) ||
            containsOffset(effectiveEnd(other)) ||
            (other.getStartAffectedRange() <= getStartAffectedRange() &&
                    effectiveEnd(other) >= getEndAffectedRange())) {
      return true;
    }
    return false;
  }

  private boolean containsOffset(int offset) {
    return offset >= getStartAffectedRange() && offset <= getEndAffectedRange();
  }

  /**
   * Returns the effective end of the <code>changeOp</code> change.
   * The effective end is the <code>isApplied()</code> ? <code>startOffset() +
   * Math.abs(changeOp.getLengthDelta())</code> : <code>endOffset()</code>.
   * This is for change operations that have already been committed or not yet
   * committed.
   */
  protected static int effectiveEnd(Operation changeOp) {
    // An applied change uses its length delta in place of its recorded end: start 10 with delta -4
    // gives 14.
    return changeOp.isApplied() ?
            changeOp.getStartAffectedRange()
                    + Math.abs(changeOp.getLengthDelta()) :
            changeOp.getEndAffectedRange();
  }

  /**
   * Returns true if the effective end of that change is the start of this change.
   */
  protected final boolean endsAtStart(Operation that) {
    return effectiveEnd(that) == getStartAffectedRange();
  }

  /** Returns true if that has the same start as this change. */
  protected final boolean hasSameStart(Operation that) {
    return that.getStartAffectedRange() == getStartAffectedRange();
  }

  /** Returns true if that ends before this change starts. */
  protected final boolean endsBeforeStart(Operation that) {
    // This uses the recorded end, not the effective end. For this start 10 and that at 2..5 with
    // delta 3, 5 < 13 is true.
    return that.getEndAffectedRange() < getStartAffectedRange() + that.getLengthDelta();
  }


  /**
   * Shifts the start of this change by the length delta of <code>that</code>
   * and pairs the two changes.
   */
  private Collection<Operation> applyShift(Operation that) {
    shiftStart(that.getLengthDelta());
    return pairWith(that);
  }

  /** Shifts the start of this change by a constant integer <code>delta</code>. */
  protected void shiftStart(int delta) {
    setStartAffectedRange(getStartAffectedRange() + delta);
  }

  /**
   * Resolves the containment of the edit command <code>that</code> with
   * respect to this change. If this change contains that, then this change
   * is returned. Otherwise a collection is returned with this change and
   * <code>that</code>.
   */
  protected Collection<Operation> transformContained(
          final EditorDocument doc, EditOperation that,
          final Collection<Operation> resolvingTo) throws BadLocationException {

    if (that.getStartAffectedRange() >= getStartAffectedRange() &&
            that.getEndAffectedRange() <= getEndAffectedRange()) {
      return Collections.singleton(this);
    } else {
      return pairWith(that);
    }
  }

  /** Returns true if that encloses this change. */
  protected final boolean encloses(Operation that) {
    return that.getStartAffectedRange() <= getStartAffectedRange() &&
            effectiveEnd(that) >= getEndAffectedRange();
  }

  /**
   * Returns true if that is a content operation that encloses this change.
   */
  protected boolean coversRange(Operation that) {
    return that instanceof ContentOperation && encloses(that);
  }

  /**
   * Returns true if that starts strictly inside this change and ends after it.
   */
  protected final boolean overlapsTail(Operation that) {
    return getStartAffectedRange() < that.getStartAffectedRange() &&
            that.getStartAffectedRange() < getEndAffectedRange() &&
            that.getEndAffectedRange() > getEndAffectedRange();
  }

  /**
   * Returns true if both the start and the last offset of that lie
   * strictly inside this change.
   */
  protected final boolean containsStartOf(Operation that) {
    // One is subtracted so that a change ending exactly at this end still counts: for this 10..20,
    // that 12..20 tests 19.
    return isStrictlyInside(that.getStartAffectedRange()) &&
            isStrictlyInside(that.getEndAffectedRange() - 1);
  }

  private boolean isStrictlyInside(int offset) {
    return getStartAffectedRange() < offset && offset < getEndAffectedRange();
  }

  /** Returns true if the that change ends at the same point as this one. */
  protected final boolean sharesEnd(Operation that) {
    return that.getEndAffectedRange() == getEndAffectedRange();
  }

  /** Returns true if that starts where this change ends. */
  protected final boolean endsWhereStarts(Operation that) {
    return getEndAffectedRange() == that.getStartAffectedRange();
  }

  /** Returns true if that has the same start and end offsets as this change. */
  protected final boolean hasSameRange(Operation that) {
    return getStartAffectedRange() == that.getStartAffectedRange() &&
            getEndAffectedRange() == that.getEndAffectedRange();
  }


  protected final void markChange(Element element) {
    String id = String.valueOf(localId);

    final AttributeSet attributes = element.getAttributes();
    if (attributes.isDefined("changeid")) {
      // Ids build up as a comma list in the order of marking, such as "3" and then "3,7".
      id = attributes.getAttribute("changeid") + "," + id;
    }

    final AttributeSetImpl as = new AttributeSetImpl();
    as.addAttribute("changeid", id);
    ((EditorDocument) element.getDocument())
            .setElementAttributes(element, as, Collections.emptySet());
  }

  /**
   * Only the author, date and applied flag are copied; the range, id and counterpart are not.
   */
  protected void copyTo(final BaseChange newOp) {
    newOp.setAuthor(author);
    newOp.setDate(date);
    newOp.setApplied(isApplied());
  }

  /**
   * Returns <code>true</code> if this change affects the supplied range.
   */
  @Override
  public boolean affectsRange(int rangeStart, int rangeEnd) {
    // A non-empty range that only touches an edge does not count. For this 10..20, the range
    // 20..25 gives false, but the empty range 20..20 gives true.
    return !(rangeStart != rangeEnd &&
            (rangeStart == getEndAffectedRange() || rangeEnd == getStartAffectedRange())) &&
            (containsInclusive(rangeStart) ||
            containsInclusive(rangeEnd) ||
            (rangeStart <= getStartAffectedRange() && rangeEnd >= getEndAffectedRange()));
  }

  @Override
  public boolean isStrikeThrough() { return false; }

  @Override
  public boolean isUnderline() { return false; }

  @Override
  public boolean isDottedUnderlinePainted() { return false; }

  @Override
  public boolean isListItemSymbolPainted() { return false; }

  @Override
  public String getAuthor() {
    return author;
  }

  @Override
  public void setAuthor(String author) {
    this.author = author;
  }

  @Override
  public long getLocalId() { return localId; }

  @Override
  public void undo(EditorDocument doc) throws BadLocationException {
    // Positions move with later edits. refresh reads them and then clears them, so each refresh
    // must follow an undo.
    positions = new Position[] {
      doc.createPosition(getStartAffectedRange()),
      doc.createPosition(getEndAffectedRange())
    };
  }

  @Override
  public void refresh(EditorDocument doc) throws BadLocationException {
    if (positions[0].getOffset() == positions[1].getOffset()) {
      // A collapsed range gets a single marker.
      insertMarker(doc, positions[0].getOffset(), "both");
    } else {
      // Inserting the start marker shifts the end Position forward by one, so the end marker still
      // goes after the original content.
      insertMarker(doc, positions[0].getOffset(), "start");
      insertMarker(doc, positions[1].getOffset(), "end");
    }
    positions = null;
  }

  final private void insertMarker(DefaultStyledDocument doc, final int pos, final String type) throws BadLocationException {
    MutableAttributeSet attr = createAttributes(type);
    // The offset is clamped to the document length, since insertString rejects offsets past the
    // end.
    int adjusted = Math.min(doc.getLength(), pos);
    doc.insertString(adjusted, " ", attr);
  }

  protected final MutableAttributeSet createAttributes(final String type) {
    final MutableAttributeSet ret = new AttributeSetImpl();
    ret.addAttribute(AttributeSet.NameAttribute, CustomHtmlTag.NAME);
    ret.addAttribute(HTML.Attribute.ID, String.valueOf(localId));
    ret.addAttribute(HTML.Attribute.TYPE, type);
    return ret;
  }

  @Override
  public boolean isApplied() {
    return applied;
  }

  @Override
  public void setApplied(boolean applied) {
    this.applied = applied;
  }

  @Override
  public EditOperation getCounterpart() {
    return parent;
  }

  @Override
  public void setCounterpart(EditOperation parent) {
    this.parent = parent;
  }

  protected abstract Collection<Operation> resolveWith(final EditorDocument doc,
                                                       final EditOperation that,
                                                       final Collection<Operation> resolvingTo)
          throws BadLocationException;

  AttributesImpl toAttributes() {
    final AttributesImpl ret = new AttributesImpl();
    AttributeUtil.putAttribute(ret, "id", String.valueOf(localId));
    ret.addAttribute("", "xml:space", "xml:space", "", "preserve");
    // A null author is written as an empty attribute.
    AttributeUtil.putAttribute(ret, "author", (author != null ? author : ""));
    AttributeUtil.putDateAttribute(ret, "time", date);
    return ret;
  }
}
