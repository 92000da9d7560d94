package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.random.AttributeSetFlattener;
import com.lorvoria.editlive.java2.editor.attributes.random.DefaultAttributeSetFlattener;
import com.lorvoria.editlive.java2.editor.attributes.tag.DefaultSpanner;
import com.lorvoria.editlive.java2.editor.attributes.tag.Spanner;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class AdjustCharacterPropertiesOperation extends MultipleSetPropertiesOperation {

  private static final Log log = LogFactory.getLog(AdjustCharacterPropertiesOperation.class);
  private final AttributeSetFlattener asc = new DefaultAttributeSetFlattener();
  private final Spanner spanCheck = new DefaultSpanner();

  public AdjustCharacterPropertiesOperation(XMLConfig xconfig) {
    super(xconfig);
  }

  public AdjustCharacterPropertiesOperation(int actStart, int actEnd, AttributeSet add,
        Collection<?> remove, XMLConfig xconfig)
  {
    super(actStart, actEnd, add, remove, xconfig);
  }

  public boolean doOperation(LorvoriaHTMLDocument doc) throws BadLocationException {

    int actStart = getStartAffectedRange();
    int actEnd = getEndAffectedRange();
    doc.prepareForFormattingChanges(actStart, actEnd);
    
    // Walks one character run at a time across the affected range.
    for (int i = actStart; i < actEnd;) {
      Element run = doc.getCharacterElement(i);
      int runEnd = run.getEndOffset();
      // Stops if a run makes no progress, which would otherwise loop forever.
      if (i == runEnd) break;
      AttributeSet as = run.getAttributes();
      // Keep a copy of _add so it can be restored after each run.
      MutableAttributeSet originalAdd = asf.clone(_add);
      Collection<Object> inlineTagsToRemove = getInlineTagsToRemove(as);

      try {
        InternalOperation op =
            new SetElementPropertiesOperation(run, _add, inlineTagsToRemove, _config);
        if (op.doOperation(doc)) _subOperations.add(op);
      } catch (BadLocationException ble) {
        log.error("Failed to adjust character attributes.", ble);
      }
      _add = originalAdd;
      i = runEnd;
    }
    
    // True only if at least one run was changed.
    return !_subOperations.isEmpty();
  }

  public Collection<Operation> transformInclude(LorvoriaHTMLDocument doc, InternalOperation incomingOp, 
      boolean mergeable, Collection<Operation> postedOperations) throws BadLocationException
  {
    // Checked before the transform because the transform moves the offsets.
    boolean operationsWereAdjacent = areOperationsAdjacent();
    Collection<Operation> result =
        super.transformInclude(doc, incomingOp, mergeable, postedOperations);

    
    if (operationsWereAdjacent && !_subOperations.isEmpty()) {
      // If the sub operations were adjacent before the transform, split this
      // operation where they no longer are.
      ensureSubOperationsAreAdjacent(result);
    }

    return result;
  }

  /**
   * True when the sub operations follow each other from this start without gaps, and also when
   * there are none.
   */
  private boolean areOperationsAdjacent() {
    int expectedStartOffset = getStartAffectedRange();
    for (Operation subOp : _subOperations) {
      if (subOp.getStartAffectedRange() != expectedStartOffset) return false;
      expectedStartOffset = subOp.getEndAffectedRange();
    }
    return true;
  }

  private void ensureSubOperationsAreAdjacent(Collection<Operation> result) {
    int expectedStartOffset = getStartAffectedRange();
    for (Operation subOp : _subOperations) {
      if (subOp.getStartAffectedRange() == expectedStartOffset)
        expectedStartOffset = subOp.getEndAffectedRange();
      else {
        // Only the first gap is split: the range before it goes to a new copy holding the earlier
        // sub operations, and this keeps the rest.
        MultipleSetPropertiesOperation trailingHalf = createCopyForRange(getStartAffectedRange(), subOp.getStartAffectedRange());
        trailingHalf._subOperations = this._subOperations.headSet(subOp);
        result.add(trailingHalf);
        result.remove(this);
        this._subOperations = this._subOperations.tailSet(subOp);
        result.add(this);
        break;
      }
    }
  }

  protected MultipleSetPropertiesOperation createCopyForRange(int startAffectedRange, int endAffectedRange) {
    // Author and date are copied; the applied flag and sub operations are not.
    AdjustCharacterPropertiesOperation op =
      new AdjustCharacterPropertiesOperation(startAffectedRange, endAffectedRange,
        _add, _remove, _config);
    op.setAuthor(getAuthor());
    op.setDate(getDate());
    return op;
  }

  protected Collection<Object> getInlineTagsToRemove(AttributeSet run) {
    AttributeSet runAttrs = asc.ordered(run);
    Collection<Object> r = new LinkedList<Object>();
    
    for (Object o : _remove) {
      // Font colour, size and face are removed by rewriting the font tag rather than by removing
      // the attribute alone.
      if (o == HTML.Attribute.COLOR) removeAttributeFromTag(runAttrs, r, HTML.Tag.FONT, HTML.Attribute.COLOR);
      if (o == HTML.Attribute.SIZE) removeAttributeFromTag(runAttrs, r, HTML.Tag.FONT, HTML.Attribute.SIZE);
      if (o == HTML.Attribute.FACE) removeAttributeFromTag(runAttrs, r, HTML.Tag.FONT, HTML.Attribute.FACE);
      // StyleConstants keys are never removed directly.
      if (runAttrs.isDefined(o) && !(o instanceof StyleConstants))
        r.add(o);
      else if (spanCheck.contains(runAttrs, o))
          // The attribute is held in a span, so the span tag is removed.
        r.add(HTML.Tag.SPAN);
    }
    
    return r;
  }

  private void removeAttributeFromTag(AttributeSet runAttrs, Collection<Object> attributesToRemove,
               HTML.Tag tag, Object attribute) 
  {
    AttributeSet tagAttributes = (AttributeSet)runAttrs.getAttribute(tag);
    if (tagAttributes != null) {
      MutableAttributeSet newFontAttributes = asf.clone(tagAttributes);
      newFontAttributes.removeAttribute(attribute);

      // Attributes already queued for this tag in _add are kept in the rewritten tag.
      if (_add.getAttribute(tag) != null)
        newFontAttributes.addAttributes((AttributeSet)_add.getAttribute(tag));

      // The whole tag is removed and added back through _add only if something worth keeping is
      // left.
      attributesToRemove.add(tag);
      if (!isRemovableAttribute(newFontAttributes))
        _add.addAttribute(tag, newFontAttributes);
    }
  }

  private boolean isRemovableAttribute(MutableAttributeSet newFontAttributes) {
    // A tag counts as empty when it has no attributes, or only "ephoxid".
    return newFontAttributes.getAttributeCount() == 0 ||

              (newFontAttributes.getAttributeCount() == 1 &&
                    newFontAttributes.getAttribute("ephoxid")!= null);
  }

}
