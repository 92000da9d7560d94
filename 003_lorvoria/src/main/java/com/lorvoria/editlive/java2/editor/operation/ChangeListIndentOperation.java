/*
 * Changes the indentation of the list items in a range by a signed number of levels, undoes that
 * change, and reconciles it with concurrent list edits. Applying and reverting both collect the
 * items through a ListBuilder, pass them to applyIndentToItems, and then commit the builder. Each
 * apply records every item's original tag and list-style type, and a later revert reads these
 * back. Against another indent over an overlapping range, the two ranges are cut into pieces and
 * the shared part carries both amounts. Against a list-type change, the other operation's range is
 * trimmed around this one.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListBuilder;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.AttributeUtil;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public final class ChangeListIndentOperation extends ListOperation {
  /**
   * Signed count of levels: positive values indent and negative values outdent. An operation whose
   * amount is zero is dropped by transform.
   */
  private int indentAmount;
  // Each item's own original tag and list type, as the last apply recorded them.
  private List<Object[]> itemOriginals = new ArrayList<Object[]>();

  /**
   * The end offset goes straight into listEndOffset. The same tag becomes both the tag applied to
   * items and the recorded original, until an apply replaces the original with each item's own.
   */
  public ChangeListIndentOperation(int startOffset, int endOffset, int nestingLevel,
                                   int indentAmount, HTML.Tag originalListTag)
  {
    setStartAffectedRange(startOffset);
    this.listEndOffset = endOffset;
    setNestingLevel(nestingLevel);
    this.indentAmount = indentAmount;
    listTag = originalListTag;
    setOriginalListTag(originalListTag);
  }

  public void applyToDocument(EditorDocument document)
      throws BadLocationException {
    ListBuilder listBuilder = findListParagraphs(document);
    applyIndentToItems(findParagraphs(document, listBuilder), false);
    // The builder is committed only after every item has been changed.
    listBuilder.commit();
  }

  public void revert(EditorDocument document) throws BadLocationException {
    ListBuilder listBuilder = findListParagraphs(document);
    // Passing true reverses the direction and restores tags and list types instead of applying
    // them.
    applyIndentToItems(findParagraphs(document, listBuilder), true);
    listBuilder.commit();
  }

  public Collection<Operation> transform(EditorDocument document, EditOperation currentlyAppliedOperation, boolean isLocallyGenerated, Collection<Operation> previousOperations)
      throws BadLocationException {
    // Only an overlapping indent is handled here; every other case goes to
    // ListOperation.transform.
    if (currentlyAppliedOperation instanceof ChangeListIndentOperation &&
      overlaps(currentlyAppliedOperation))
    {
      ChangeListIndentOperation indentOperation = (ChangeListIndentOperation) currentlyAppliedOperation;
      Collection<Operation> newOperations = toCollection(indentOperation);
      // Identical ranges collapse into this one operation with both amounts summed, so +1 and +2
      // become +3, and the other operation is dropped from the result.
      if (this.hasSameRange(indentOperation))
      {
        mergeInto(indentOperation);
        newOperations.remove(indentOperation);
      }
      else
      {
        // When both start at the same place, the other keeps the shared part at the combined
        // amount and this moves to start at the other's end.
        if (this.hasSameStart(indentOperation))
        {
          this.splitAfter(indentOperation);
        }
        else if (this.isInside(indentOperation))
        {
          // Any part of this past the other's end is split off as its own operation before this is
          // cut back to end at the other's start.
          if (!this.sharesEnd(indentOperation))
            newOperations.add(this.createSublist(indentOperation.getEndAffectedRange(), this.getEndAffectedRange()));
          this.splitBefore(indentOperation);
        }
        else if (this.encloses(indentOperation))
        {
          // The other's tail past this end is split off first, because the next statement trims
          // the other to end where this starts. This then covers its own range with both amounts.
          if (!this.sharesEnd(indentOperation))
            newOperations.add(indentOperation.createSublist(this.getEndAffectedRange(), indentOperation.getEndAffectedRange()));
          // setEndAffectedRange always receives a distance, computed here as one offset minus a
          // start offset, not an absolute offset.
          indentOperation.setEndAffectedRange(this.getStartAffectedRange() - indentOperation.getStartAffectedRange());
          this.mergeInto(indentOperation);
        }
        else if (this.overlapsHead(indentOperation))
        {
          // The other's part from this start onward becomes a new operation that absorbs this
          // amount. This moves past it, and the other is cut back to end where this starts.
          ChangeListIndentOperation newOperation = (ChangeListIndentOperation) indentOperation.createSublist(this.getStartAffectedRange(), indentOperation.getEndAffectedRange());
          this.splitAfter(newOperation);
          indentOperation.setEndAffectedRange(newOperation.getStartAffectedRange() - indentOperation.getStartAffectedRange());
          newOperations.add(newOperation);
        }
        else if (this.overlapsTail(indentOperation))
        {
          // The other's part before this end becomes a new operation, and the other moves to start
          // at this end. This is cut back to the new part's start after adding its amount to it.
          ChangeListIndentOperation newOperation = (ChangeListIndentOperation) indentOperation.createSublist(indentOperation.getStartAffectedRange(), this.getEndAffectedRange());
          indentOperation.setStartAffectedRange(this.getEndAffectedRange());
          indentOperation.setEndAffectedRange(indentOperation.getEndAffectedRange() - this.getEndAffectedRange());
          this.splitBefore(newOperation);
          newOperations.add(newOperation);
        }
      }
      // Merged amounts can cancel, for example +1 and -1 give 0. An operation left at zero changes
      // no levels, so it is removed from the result.
      if (this.indentAmount == 0)
        newOperations.remove(this);
      if (indentOperation.indentAmount == 0)
        newOperations.remove(indentOperation);
      return newOperations;
    }
    else
    {
      return super.transform(document, currentlyAppliedOperation, isLocallyGenerated, previousOperations);
    }
  }

  protected Collection<Operation> resolveWith(EditorDocument document, EditOperation currentlyAppliedOperation, Collection<Operation> previousOperations)
      throws BadLocationException {
    // Against a list-type change, only the type change is edited, so that it stops covering this
    // indent's range.
    if (currentlyAppliedOperation instanceof SetListTypeOperation)
    {
      SetListTypeOperation setListTypeOperation = (SetListTypeOperation) currentlyAppliedOperation;
      if (this.endsAtStart(setListTypeOperation) ||
          this.endsWhereStarts(setListTypeOperation))
        //in this case don't bother modifying the inbound operation
        return this.toCollection(setListTypeOperation);
      else if (this.hasSameRange(setListTypeOperation))
        return Collections.singleton((Operation)this);
      else if (this.encloses(setListTypeOperation))
      {
        Collection<Operation> newOperations = this.toCollection(setListTypeOperation);
        // The tail is cut using the other's current end, so it must be taken before the trim on
        // the next statement changes that end.
        newOperations.add(setListTypeOperation.createSublist(this.getEndAffectedRange(), setListTypeOperation.getEndAffectedRange()));
        setListTypeOperation.setEndAffectedRange(this.getStartAffectedRange() - setListTypeOperation.getStartAffectedRange());
        return newOperations;
      }
      else if (this.overlapsHead(setListTypeOperation))
      {
        // Only the part of the type change that lies before this start is kept.
        setListTypeOperation.setEndAffectedRange(this.getStartAffectedRange() - setListTypeOperation.getStartAffectedRange());
        return toCollection(setListTypeOperation);
      }
      else if (this.overlapsTail(setListTypeOperation))
      {
        // Only the part of the type change that lies after this end is kept.
        setListTypeOperation.setStartAffectedRange(this.getEndAffectedRange());
        setListTypeOperation.setEndAffectedRange(setListTypeOperation.getEndAffectedRange() - this.getEndAffectedRange());
        return toCollection(setListTypeOperation);
      }
      else
      {
        // Every remaining overlap drops the type change and keeps only this indent.
        return Collections.singleton((Operation)this);
      }
    }
    else
      return super.resolveWith(document, currentlyAppliedOperation, previousOperations);
  }

  private void mergeInto(ChangeListIndentOperation indentOperation)
  {
    indentAmount += indentOperation.indentAmount;
  }

  /**
   * Moves this to start at the other's end and adds this amount to the other, which then covers
   * the shared part at the combined amount.
   */
  private void splitAfter(ChangeListIndentOperation indentOperation)
  {
    setStartAffectedRange(indentOperation.getEndAffectedRange());
    setEndAffectedRange(getEndAffectedRange() - indentOperation.getEndAffectedRange());
    addIndentTo(indentOperation);
  }

  /**
   * Cuts this back to end where the other starts and adds this amount to the other.
   */
  private void splitBefore(ChangeListIndentOperation indentOperation)
  {
    setEndAffectedRange(indentOperation.getStartAffectedRange() - getStartAffectedRange());
    addIndentTo(indentOperation);
  }

  private void addIndentTo(ChangeListIndentOperation e)
  {
    e.indentAmount += indentAmount;
  }

  /**
   * Keeps the nesting level and the amount. getCounterpart() is passed as the constructor's tag,
   * so the piece applies that tag and records it as its original. copyPropertiesTo then copies
   * further properties from this operation.
   */
  protected ListOperation createSublist(int startOffset, int endOffset)
  {
    ChangeListIndentOperation sublist = new ChangeListIndentOperation(
      startOffset,
      endOffset,
      getNestingLevel(),
      indentAmount,
      getCounterpart());
    copyPropertiesTo(sublist);
    return sublist;
  }


  private void applyIndentToItems(Collection<ListItem> paragraphs, boolean undo)
  {
    HTML.Tag listTagToApply = listTag;
    // For example, an amount of -2 gives two outdents per item, and undo turns them into two
    // indents.
    int indentAmount = Math.abs(this.indentAmount);
    boolean increase = this.indentAmount >= 0;
    if (undo)
    {
      increase = !increase;
      // The original tag is read before the loop, because the loop overwrites it for each item.
      listTagToApply = getOriginalListTag();
    }
    // Read before the loop, this is the list type the last item had at the previous apply. On undo
    // it is the fallback for items that have no differing record of their own.
    String listType = getListType();
    List<Object[]> originals = new ArrayList<Object[]>();
    for (ListItem paragraph : paragraphs)
    {
      // On undo, an item whose own original differs from the last item's, which the fields keep,
      // gets its own back.
      Object[] own = originals.size() < itemOriginals.size() ? itemOriginals.get(originals.size()) : null;
      boolean restoreOwn = undo && own != null && !Arrays.equals(own, itemOriginals.get(itemOriginals.size() - 1));
      // The affected range grows to cover every item touched: the start takes the minimum, and the
      // length runs from the new start to the farther end.
      setStartAffectedRange(Math.min(getStartAffectedRange(), paragraph.getStartOffset()));
      setEndAffectedRange(Math.max(paragraph.getEndOffset(), getEndAffectedRange()) - getStartAffectedRange());
      // An item without a tag is recorded as a paragraph with no list type.
      if (paragraph.getTag() == null)
      {
        setOriginalListTag(HTML.Tag.P);
        setListType(null);
      }
      else
      {
        AttributeSet attributes = paragraph.getAttributes();
        String oldListType = (String) attributes.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        setListType(oldListType);
        setOriginalListTag(paragraph.getTag());
      }
      // Records are matched to items by position only, so the i-th record belongs to the i-th item
      // returned by findParagraphs.
      originals.add(new Object[] {getOriginalListTag(), getListType()});

      // Math.abs leaves Integer.MIN_VALUE unchanged; it resets the item to the top level.
      if (indentAmount == Integer.MIN_VALUE)
      {
        paragraph.setLevel(0);
        continue;
      }
      for (int i = 0; i < indentAmount; ++i)
      {
        if (increase)
          paragraph.indent();
        else paragraph.outdent();
      }

      // When there is no own tag to restore and the tag to apply is null, the item keeps its
      // current tag.
      if (restoreOwn)
      {
        paragraph.setTag((HTML.Tag) own[0]);
      }
      else if (listTagToApply != null)
      {
        paragraph.setTag(listTagToApply);
      }
      // Only undo writes list-style-type: the attribute is removed when the recorded type is null
      // and set otherwise. Apply never changes it.
      if (undo)
      {
        MutableAttributeSet attributes = AttributeUtils.mutableCopy(paragraph.getAttributes());
        String itemListType = restoreOwn ? (String) own[1] : listType;
        if (itemListType == null)
          attributes.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        else
          attributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, itemListType);
        paragraph.setAttributes(attributes);
      }
    }
    // Only apply stores the originals; a revert leaves them in place.
    if (!undo)
    {
      itemOriginals = originals;
    }
  }

  public String getDescription()
  {
    return Languages.getString(1522);
  }

  public boolean isListItemSymbolPainted()
  {
    return true;
  }

  public String toString()
  {
    return "Change List Indent (" + getStartAffectedRange() + ',' + getEndAffectedRange() + ") " + getOriginalListTag();
  }

  public int getIndentAmount() {
    return indentAmount;
  }

  public String getElementName() {
    return "changeListItemIndent";
  }

  /**
   * Extends the SAX attributes built by ListOperation with the signed indent amount.
   */
  AttributesImpl toAttributes() {
    final AttributesImpl attributesImpl = super.toAttributes();
    AttributeUtil.addAttribute(attributesImpl, "indentAmount", indentAmount);
    return attributesImpl;
  }

}
