/*
 * Applies and reverts attribute changes (tags, HTML attributes and CSS) on one block element,
 * found again each time by offset and a stored depth. apply records the element's current values
 * for the names being added (replaced) and for the names being removed (removed2), then changes
 * the element; revert merges split leaves back together and reapplies those records while removing
 * the added names. transform, absorbs, resolveWith and splitAt keep the range and depth aligned
 * with the paragraph when other operations insert text, indent lists, change list types or target
 * the same element. writeXml serialises added, replaced and removed2. replaced and removed2 are
 * first filled by apply or copyRange, so revert and writeXml expect one of them to have run.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.attr.mapping.AttributeMapper;
import com.lorvoria.editlive.java2.editor.attr.mapping.DefaultAttributeMapper;
import com.lorvoria.editlive.java2.editor.attr.span.SpanAttributes;
import com.lorvoria.editlive.java2.editor.attr.style.SpanLevelCheck;
import com.lorvoria.editlive.java2.editor.attr.tag.TagAttributes;
import com.lorvoria.editlive.java2.editor.tags.TagGroup;
import com.lorvoria.editlive.util.core.AttributeUtil;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.h.j.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This operation is responsible for applying and removing properties (tags and styles)
 * for given paragraph (i.e. Div, P, L, H1, etc) elements.  For character
 * based tagging, see {@link com.lorvoria.editlive.java2.editor.operation.CharacterAttributeOperation}.
 */
public class ElementPropertiesOperation extends SetPropertiesOperation implements Cloneable {

  /**
   * Used for a debug message when revert cannot merge leaves back, and for errors when a PRE
   * conversion fails.
   */
  private static final Log log = LogFactory.getLog(ElementPropertiesOperation.class);

  /**
   * The depth of the element this operation works on.
   */
  private int depth;

  /** The attributes removed from the element. */
  MutableAttributeSet removed2;

  /** The original attributes of the element. */
  MutableAttributeSet replaced;

  /**
   * Tag of the element given to the public constructor; CONTENT enables splitting in splitAt and
   * suppresses top-level CSS entries in writeChangedProperties.
   */
  private HTML.Tag blockTag;

  /**
   * A mapping of the groups of tags that must be mapped to each other
   * for this operation.
   */
  private static final Map<HTML.Tag, List<Object>> tagGroups = MapUtil.fromPairs(Arrays.asList(
  new Pair[] { Pair.of(HTML.Tag.B, TagGroup.BOLD.getMembers()),
      Pair.of(HTML.Tag.STRONG, TagGroup.BOLD.getMembers()),
      Pair.of(HTML.Tag.I, TagGroup.ITALIC.getMembers()),
      Pair.of(HTML.Tag.EM, TagGroup.ITALIC.getMembers()) }));

  /**
   * Various util's for attributes in all sorts of spans and tags.
   */
  private final AttributeMapper attributeMapper = new DefaultAttributeMapper();

  /**
   * Various util's for editing span attributes.
   */
  private final SpanAttributes spanAttributes = new SpanAttributes();

  /**
   * Used only by copyRange, which then sets replaced, removed2, the range and the depth itself.
   */
  private ElementPropertiesOperation(AttributeSet added, Collection<?> removed) {
    super(added, removed);
  }

  /**
   * @param element Any reference into the element that will be changed by this operation.
   * @param added The properties to add.
   * @param removed The properties to remove.
   */
  public ElementPropertiesOperation(Element element, AttributeSet added, Collection<?> removed) {
    super(added, removed);
    // Recorded once here, so later changes to the element's tag do not affect splitAt or writeXml.
    this.blockTag = ElementUtils.getTag(element);
    setStartAffectedRange(element.getStartOffset());
    // The range covers the whole element: an element spanning offsets 10 to 25 gives a start of 10
    // and a length of 15.
    length = element.getEndOffset() - element.getStartOffset();
    // Kept in mutable form because revert, resolveWith and transform remove attributes from added
    // later.
    this.added = AttributeUtils.toMutableSet(added);
    // Without a document the depth stays 0, which changes containsInclusive and disables the depth
    // adjustment in the indent branch of transform.
    if (element.getDocument() != null) {
      depth = ElementUtils.getDepthFromContent(element);
    }
  }

  @Override
  public final boolean apply(EditorDocument doc) {
    // The element is found at the stored depth, not as the leaf at the start offset.
    final Element element = getElement(doc);
    // Both records are taken before applyProperties changes the element; taken afterwards they
    // would hold the new values and revert would restore nothing.
    this.replaced = calculateReplacedAttributes(element);
    this.removed2 = calculateRemoved2Attributes(element);

    MutableAttributeSet added = this.added;
    AttributeSet attributes = element.getAttributes();
    // nothing to do if the element already has all added and none of the removed attributes
    if (attributes.containsAttributes(added) && !containsAnyRemoved(attributes)) {
      // Returns without calling setApplied, so the operation stays unapplied when it would change
      // nothing.
      return false;
    }

    // Passes the requested names in removed, not removed2, which only holds the old values of
    // names that were actually present.
    applyProperties(doc, element, added, this.removed);
    setApplied(true);
    return true;
  }

  /**
   * True when any requested removal name is present on the element, either directly or, for an
   * HTML.Attribute, inside a nested tag set.
   */
  private boolean containsAnyRemoved(AttributeSet attributes) {
    for (Object name : removed) {
      if (attributes.isDefined(name)
          || (name instanceof HTML.Attribute && isDefinedInTag(attributes, name))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Scans only the top-level keys; each HTML.Tag key is expected to hold an AttributeSet, which is
   * checked for the name. For example, a key SPAN holding class=x makes HTML.Attribute.CLASS count
   * as defined.
   */
  private static boolean isDefinedInTag(AttributeSet attributes, Object name) {
    for (Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
      Object key = names.nextElement();
      if (key instanceof HTML.Tag && ((AttributeSet) attributes.getAttribute(key)).isDefined(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the set of old values for removed names: each name present on the mapped element
   * attributes and not also being added is recorded with its current value; span-level names are
   * also copied into a nested SPAN set.
   */
  private MutableAttributeSet calculateRemoved2Attributes(Element element) {
    MutableAttributeSet removedAttributes = new AttributeSetImpl();
    // The element attributes are mapped the same way as added, so names compare in the same form.
    MutableAttributeSet attributesCloned = this.attributeMapper.map(AttributeUtils.toMutableSet(element.getAttributes()));
    for (Object next : removed) {
      // A name that is both removed and added is left out here; its old value lands in replaced
      // instead.
      if (attributesCloned.isDefined(next) && !added.isDefined(next)) {
        Object o = attributesCloned.getAttribute(next);

        // For example, removing a span-level color of red records both color=red and
        // SPAN:{color=red}.
        if (SpanLevelCheck.isSpanLevel(attributesCloned, next)) {
          TagAttributes.ensureTagSet(removedAttributes, HTML.Tag.SPAN);
          SpanAttributes.getTagAttributes(removedAttributes, HTML.Tag.SPAN).addAttribute(next, o);
        }

        removedAttributes.addAttribute(next, o);
      }
    }
    return removedAttributes;
  }

  /**
   * Records the element's current value for each name being added, so revert can put it back.
   */
  private MutableAttributeSet calculateReplacedAttributes(Element element) {
    MutableAttributeSet iSet = new AttributeSetImpl();

    MutableAttributeSet sensitive = AttributeUtils.toMutableSet(element.getAttributes());
    AttributeSet insensitive = this.attributeMapper.map(sensitive);

    Enumeration e = this.attributeMapper.map(this.added).getAttributeNames();
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      // The element name gets special handling: a preformatted implied element is recorded as PRE,
      // an implied paragraph as P, and any other element by its mapped tag.
      if (o == StyleConstants.NameAttribute) {
        if (isPreformatted(element))
          iSet.addAttribute(StyleConstants.NameAttribute, HTML.Tag.PRE);
        else {
          // an implied paragraph is recorded as a P
          if (ElementUtils.getTag(element) == HTML.Tag.IMPLIED)
            iSet.addAttribute(
                AttributeSet.NameAttribute, HTML.Tag.P);
          else
            iSet.addAttribute(AttributeSet.NameAttribute, ElementUtils.getTag(insensitive));
        }

      } else if (insensitive.isDefined(o)) {
        // Names the element lacks are not recorded; revert clears them by passing the added names
        // for removal.
        iSet.addAttribute(o, insensitive.getAttribute(o));
      }
    }
    return iSet;
  }

  @Override
  public final void revert(EditorDocument doc) throws BadLocationException {
    // Tracks the end of the affected range for the merge loop.
    int end;

    // merge the elements covered by this operation back into one
    do {
      Element element = getElement(doc);
      end = getEndAffectedRange();
      // Done once the element again reaches the end of the range.
      if (element.getEndOffset() == end)
        break;
      // The next element at the same depth, starting where the current one ends.
      Element leaf = getElementAt(doc, element.getEndOffset());
      // A neighbour reaching past the range cannot be merged without taking in foreign content, so
      // the loop stops with the element only partly restored.
      if (leaf.getEndOffset() > end) {
        if (log.isDebugEnabled())
          log.debug("Element Properties Operation has been corrupted, Tracked Change will not reject correctly: " + this);
        break;
      }
      // For example, with a range of 10 to 30 and elements 10 to 20 and 20 to 30, one merge yields
      // 10 to 30 and the next pass breaks.
      doc.mergeLeaves(element, leaf);
    } while (true);

    Element element = getElement(doc);
    // We must check if the element is a leaf because if is not and
    // the replaced attribute set doesn't contain the AttributeSet.NameAttribute attribute
    // then applyProperties(doc, element.getElement(0) ...) will be called on the wrong Element
    MutableAttributeSet revertingAttributes = AttributeCopier.copy(removed2);
    revertingAttributes.addAttributes(replaced);
    if (replaced.isDefined(AttributeSet.NameAttribute)) {
      // When the element's tag no longer matches the added tag and the element has children, the
      // old name is restored on its first child; the reverting set is then emptied and the name
      // dropped from added, so the final step does not touch it again.
      if (ElementUtils.getTag(element) != ElementUtils.getTag(added) && !element.isLeaf()) {
        applyProperties(doc, element.getElement(0), revertingAttributes, Collections.singleton(AttributeSet.NameAttribute));
        revertingAttributes = new AttributeSetImpl();
        added.removeAttribute(AttributeSet.NameAttribute);
      } else {
        // Special case for, converting implied "fake" paragraph to a real "P"
        if (ElementUtils.getTag(replaced) == HTML.Tag.P && replaced.getAttributeCount() == 1) {
          // Inside an LI with nothing removed, the element goes back to IMPLIED, overriding the P
          // copied from replaced.
          if (removed2.getAttributeCount() == 0 && ElementUtils.getTag(element.getParentElement()) == HTML.Tag.LI)
            revertingAttributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
        }
      }
    }
    // pass in a copy of the names of the added attributes
    Collection<Object> clone = new HashSet<Object>(added.getAttributeCount());
    Enumeration a = added.getAttributeNames();
    while (a.hasMoreElements()) {
      clone.add(a.nextElement());
    }
    // Skipped when there is nothing to restore and no added name to remove.
    if (revertingAttributes.getAttributeCount() > 0 || !clone.isEmpty()) {
      applyProperties(doc, element, revertingAttributes, clone);
    }
  }

  /**
   * Chooses one of three paths: wrap in PRE, set attributes directly, or rewrite a preformatted
   * block through its nearest non-implied ancestor.
   */
  private void applyProperties(EditorDocument doc, Element element, MutableAttributeSet replaced, Collection<?> removed) {
    // a PRE tag is applied by wrapping the element's content in a pre element
    if (ElementUtils.getTag(replaced) == HTML.Tag.PRE) {
      try {
        // Works on the element found from this operation's range, not on the element argument.
        Element e = getElement(doc);
        String innerHtml = EditorHtmlWriter.getInnerHtml(doc, e);
        doc.setOuterHTML(e, "<pre>" + innerHtml + "</pre>");
        // take into account the extra element we made.
        depth++;
      } catch (Exception ex) {
        // Failures are logged, not rethrown, and the depth is left unchanged because the increment
        // comes after setOuterHTML.
        log.error("Failed to change to pre.", ex);
      }
      // In the PRE path no other attributes in the set are applied.
      return;
    }

    if (!isPreformatted(element) && ElementUtils.getTag(element) != HTML.Tag.PRE) {
      // Adds the given attributes and removes the given names in one call on the document.
      doc.setElementAttributes(element, replaced, removed);
    } else {
      try {
        // A preformatted element is converted back to normal content by rewriting the outer HTML
        // of its nearest ancestor that is not implied.
        Element parent = ElementUtils.getAncestorNotImplied(getElement(doc));
        String html = ElementUtils.convertPreToContent(doc, replaced, parent);
        doc.setOuterHTML(parent, html);
      } catch (Exception ex) {
        log.error("Failed to change to pre.", ex);
      }
    }
  }

  @Override
  public final Collection<Operation> splitAt(EditorDocument doc, int offset) {
    // Only operations built on a CONTENT element split; all others are returned whole.
    if (blockTag == HTML.Tag.CONTENT) {
      // The copy takes the tail from the split offset to the old end, which is read before length
      // shrinks. For example, start 10 and length 20 split at 18 give a copy from 18 to 30 and
      // leave this with length 8.
      final ElementPropertiesOperation that = copyRange(offset, getEndAffectedRange());
      length = offset - getStartAffectedRange();
      return pairWith(that);
    }

    return Collections.<Operation>singleton(this);
  }

  @Override
  protected Object clone() {
    try {
      // The checked exception is rethrown wrapped in a RuntimeException.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  private ElementPropertiesOperation copyRange(final int beginIndex, final int endIndex) {
    // The copy gets this operation's added and removed, replaced and removed2 passed through
    // AttributeCopier.copy, the given range and the same depth; copyTo(that) runs last.
    ElementPropertiesOperation that = new ElementPropertiesOperation(added, removed);
    that.replaced = AttributeCopier.copy(this.replaced);
    that.removed2 = AttributeCopier.copy(this.removed2);
    that.setStartAffectedRange(beginIndex);
    that.length = endIndex - beginIndex;
    that.depth = depth;
    copyTo(that);
    return that;
  }

  /**
   * Merge properties operations on the same element, where dominant wins.
   * A character attributes operation is resolved against this operation
   * after splitting this operation by element.
   */
  @Override
  protected final Collection<Operation> resolveWith(EditorDocument doc, EditOperation op, Collection<Operation> split) throws BadLocationException {
    if (op instanceof ElementPropertiesOperation) {
      ElementPropertiesOperation that = (ElementPropertiesOperation) op;
      // Only operations resolving to the very same element object are merged; otherwise the
      // superclass decides.
      if (getElement(doc) == that.getElement(doc)) {

        ElementPropertiesOperation dominant;
        ElementPropertiesOperation recessive;
        // The operation with the higher local id dominates: with ids 4 and 7, the one with 7 wins.
        if (getLocalId() < that.getLocalId()) {
          recessive = this;
          dominant = that;
        } else {
          recessive = that;
          dominant = this;
        }

        MutableAttributeSet dominantIntendedAttributes = attributeMapper.map(dominant.added);
        MutableAttributeSet dominantRemovedAttributes = dominant.removed2;
        MutableAttributeSet dominantOldAttributes = dominant.replaced;

        MutableAttributeSet recessiveIntendedAttributes = attributeMapper.map(recessive.added);
        MutableAttributeSet recessiveRemovedAttributes = recessive.removed2;
        MutableAttributeSet recessiveOldAttributes = recessive.replaced;

        // Removal names start from the recessive operation's list, and dominant removals are
        // appended below.
        Collection<Object> removedNames = new ArrayList<Object>(recessive.removed);

        // Overlays the dominant additions on the recessive ones. For tag keys the nested sets are
        // merged key by key with dominant values winning; any other key is simply replaced.
        for (Enumeration dominantAttributeNames = dominantIntendedAttributes.getAttributeNames(); dominantAttributeNames.hasMoreElements();) {
          Object attributeName = dominantAttributeNames.nextElement();
          if (attributeName instanceof HTML.Tag) {
            MutableAttributeSet copyRecessive = new AttributeSetImpl();

            // Reads the recessive operation's nested set for this tag, which may be absent.
            AttributeSet originalDominantAttributes = (AttributeSet) recessiveIntendedAttributes.getAttribute(attributeName);
            if (originalDominantAttributes != null) {
              copyRecessive.addAttributes(originalDominantAttributes);
            }

            AttributeSet dominantAttributes = (AttributeSet) dominantIntendedAttributes.getAttribute(attributeName);
            for (Enumeration attributeKeys = dominantAttributes.getAttributeNames(); attributeKeys.hasMoreElements();) {
              Object attributeKey = attributeKeys.nextElement();
              copyRecessive.addAttribute(attributeKey, dominantAttributes.getAttribute(attributeKey));
            }
            // A fresh nested set is stored, so the recessive set itself is not modified.
            recessiveIntendedAttributes.addAttribute(attributeName, copyRecessive);
          } else {
            recessiveIntendedAttributes.addAttribute(attributeName, dominantIntendedAttributes.getAttribute(attributeName));
          }
        }

        // Fills in old values the dominant operation recorded for names the recessive one neither
        // recorded nor now adds, so revert can still restore them.
        for (Enumeration recessiveOldAttributeNames = dominantOldAttributes.getAttributeNames(); recessiveOldAttributeNames.hasMoreElements();) {
          Object attributeName = recessiveOldAttributeNames.nextElement();
          if (!recessiveOldAttributes.isDefined(attributeName) && !recessiveIntendedAttributes.isDefined(attributeName)) {
            recessiveOldAttributes.addAttribute(attributeName, dominantOldAttributes.getAttribute(attributeName));
          }
        }

        for (Enumeration dominantRemovedAttributeNames = dominantRemovedAttributes.getAttributeNames(); dominantRemovedAttributeNames.hasMoreElements();) {
          Object attributeName = dominantRemovedAttributeNames.nextElement();

          // a dominant removal cancels a recessive addition
          if (recessiveIntendedAttributes.isDefined(attributeName)) {
            recessiveIntendedAttributes.removeAttribute(attributeName);
            continue;
          }

          // otherwise the dominant removal is kept
          recessiveRemovedAttributes.addAttribute(attributeName, dominantRemovedAttributes.getAttribute(attributeName));
          removedNames.add(attributeName);
        }

        // This operation takes the merged state whichever one was dominant, so it alone carries
        // the combined change afterwards.
        added = recessiveIntendedAttributes;
        replaced = recessiveOldAttributes;
        removed2 = recessiveRemovedAttributes;
        removed = removedNames;

        // drop attributes whose replaced value equals the added one
        for (Enumeration finalCheck = replaced.copyAttributes().getAttributeNames(); finalCheck.hasMoreElements();) {
          Object retainer = finalCheck.nextElement();
          // For example, replaced color=red and added color=red cancel out and the name is dropped
          // from both.
          if (attributesEqual(retainer)) {
            replaced.removeAttribute(retainer);
            added.removeAttribute(retainer);
          }
        }

        // return an empty list if there's nothing left to do
        if (added.getAttributeCount() == 0 && replaced.getAttributeCount() == 0 && removed2.getAttributeCount() == 0) {
          return Collections.emptyList();
        }
        // The merged operation stands for both.
        return Collections.<Operation>singleton(this);
      }
    } else if (op instanceof CharacterAttributeOperation) {
      // split off the second element covered by this operation before
      // resolving against the character attribute operation
      Collection<Operation> results;
      ElementPropertiesOperation suffix = null;

      Element element = getElement(doc);
      // True when this operation's range reaches past its element, so it covers more than one
      // element.
      if (element.getEndOffset() < this.getEndAffectedRange()) {
        Element firstColumnElement = element;
        Element secondColumnElement = this.getElementAt(doc, element.getEndOffset());
        // If the next element still ends short of the range end, the one after it is used instead.
        if (secondColumnElement.getEndOffset() < this.getEndAffectedRange()) {
          secondColumnElement = this.getElementAt(doc, secondColumnElement.getEndOffset());
        }

        Element column1;
        Element column2;
        // The element the character operation starts in, or before, stays with this operation.
        // The other goes into suffix, which is added to the result without being resolved.
        if (op.getStartAffectedRange() < firstColumnElement.getEndOffset()) {
          column1 = firstColumnElement;
          column2 = secondColumnElement;

        } else {
          column1 = secondColumnElement;
          column2 = firstColumnElement;
        }
        // The element that does not stay with this operation moves into a copy covering exactly
        // its offsets.
        suffix = this.copyRange(column2.getStartOffset(), column2.getEndOffset());
        this.setStartAffectedRange(column1.getStartOffset());
        // Re-fits start and length to the element now found at the start.
        this.syncRange(doc);
      }

      CharacterAttributeOperation ave = (CharacterAttributeOperation) op;
      String author = ave.getAuthor();
      // Takes the author of the character operation before handing this operation to it.
      this.setAuthor(author);
      // The character operation does the transformation, with conflict forced to true.
      results = ave.transform(doc, this, true, split);

      // Ordered by OperationOrder.COMPARATOR; results the comparator ranks equal are kept once.
      Collection<Operation> ops = new TreeSet<Operation>(OperationOrder.COMPARATOR);
      ops.addAll(results);
      if (suffix != null) {
        ops.add(suffix);
      }
      return ops;
    }
    return super.resolveWith(doc, op, split);
  }

  /**
   * Adjusts this operation for an overlapping indent change or span operation.
   */
  @Override
  public final boolean absorbs(EditorDocument doc, Operation e) {
    if (e instanceof ChangeListIndentOperation) {
      if (overlaps(e)) {
        ChangeListIndentOperation eci = (ChangeListIndentOperation) e;

        // The indent's start must fall in [start, end) and its effective end in (start, end]; only
        // an indent wholly inside this range changes the depth.
        boolean contained1 = (eci.getStartAffectedRange() >= getStartAffectedRange() && eci.getStartAffectedRange() < getEndAffectedRange());
        int effectiveEnd = effectiveEnd(eci);
        boolean contained2 = (effectiveEnd > getStartAffectedRange() && effectiveEnd <= getEndAffectedRange());
        if (contained1 && contained2)
          adjustDepth(doc, eci, false);
      }
    }

    if (e instanceof SpanOperation) {
      int ostart = e.getStartAffectedRange();
      int oend = e.getEndAffectedRange();

      // Applies only when the span operation's range covers this operation's start.
      if (getStartAffectedRange() >= ostart && getStartAffectedRange() < oend) {
        if (getEndAffectedRange() <= oend) {
          // Fully covered by the span operation: returns false without consulting the superclass.
          return false;
        } else {
          // trim the part covered by the span operation
          int startRedundant = oend - getStartAffectedRange();
          setStartAffectedRange(e.getStartAffectedRange());
          // The start moves to the span's start and the end is set from getCounterpart() minus
          // that overlap.
          setEndAffectedRange(getCounterpart() - startRedundant);
        }
      }
    }

    return super.absorbs(doc, e);
  }

  private void adjustDepth(EditorDocument doc, ChangeListIndentOperation eci, boolean keepDirection) {
    int eciDepth = eci.getListDepth();
    // The element at the indent's start at the indent's list depth; an enclosing LI is preferred
    // below.
    Element eciElement = ElementUtils.getElementAtDepth(doc, eci.getStartAffectedRange(), eciDepth);
    Element listElement = ElementUtils.getAncestorWithTag(HTML.Tag.LI, eciElement);
    if (listElement != null)
      eciElement = listElement;

    int eciElementDepth = ElementUtils.getDepthFromContent(eciElement);
    // A depth of 0 is counted as 1.
    if (eciElementDepth == 0)
      eciElementDepth = 1;
    // From absorbs, an indent target with no LI ancestor is treated as depth 2.
    if (!keepDirection && listElement == null)
      eciElementDepth = 2;

    int depthAdjustmentAmount = 0;

    // The first matching case sets the amount. For example, from transform (keepDirection true)
    // with indent +1, target depth 3 and this depth 3, the third case gives 2 and the depth
    // becomes 5. With indent -1, target depth 2 and this depth 4, the last case gives 2 and the
    // depth becomes 2.
    if (!keepDirection && eciElementDepth <= 2 && depth == 2) {
      depthAdjustmentAmount = 1;
    } else if (eciElementDepth == 2 && depth == 1) {
      final Element eElement = getElement(doc);
      if (ElementUtils.getTag(eElement) == HTML.Tag.IMPLIED
          || (ElementUtils.getTag(eElement) == HTML.Tag.P && !keepDirection)) {
        // At depth 1 below a depth-2 target, only implied paragraphs, or P elements when called
        // from absorbs, move one level.
        depthAdjustmentAmount = 1;
      }
    }

    else if (matchesDirection(eci, keepDirection) && eciElementDepth == depth) {
      depthAdjustmentAmount = 2;
    } else if (eciElementDepth < depth) {
      depthAdjustmentAmount = 2 * Math.abs(eci.getIndentAmount());
    }

    // A mismatched direction lowers the depth and a matching one raises it.
    if (!matchesDirection(eci, keepDirection)) {
      depth -= depthAdjustmentAmount;
    } else {
      depth += depthAdjustmentAmount;
    }
  }

  private static boolean matchesDirection(ChangeListIndentOperation eci, boolean keepDirection) {
    // True when keepDirection equals whether the indent is positive; an indent of 0 counts as not
    // positive.
    if (keepDirection == (eci.getIndentAmount() > 0))
      return true;

    return false;
  }

  private Collection<Operation> appendRange(EditorDocument doc, Operation operation, Element paragraph) {
    // This operation is re-fitted to its own paragraph before being paired with the other
    // operation and with a copy covering the given paragraph.
    syncRange(doc);
    Collection<Operation> ret = pairWith(operation);
    ret.add(copyRange(paragraph.getStartOffset(), paragraph.getEndOffset()));
    return ret;
  }

  @Override
  public final Collection<Operation> transform(EditorDocument doc, EditOperation op, boolean conflict, Collection<Operation> split) throws BadLocationException {
    if (op instanceof SpanOperation || op instanceof ContentOperation) {
      // An edit covering this whole range supersedes it: this is reverted if the edit is not yet
      // applied, and only the edit is returned.
      if (coversRange(op)) {
        if (op instanceof ElementChange) {
          ElementChange ec = (ElementChange) op;
          // An element change removes this operation only at this depth or deeper.
          if (ec.getDepth() >= depth) {
            if (!op.isApplied())
              revert(doc);
            return Collections.singleton(op);
          }
        } else {
          if (!op.isApplied())
            revert(doc);
          return Collections.singleton(op);
        }
      } else {
        if (op instanceof SpanOperation) {
          SpanOperation span = (SpanOperation) op;
          // The start shifted by the edit's length change; isAtEnd is true only when an element
          // starts exactly there and the edit inserts a single newline.
          int girth = getStartAffectedRange() + span.getLengthDelta();
          boolean isAtEnd = getElementAt(doc, girth).getStartOffset() == girth;
          isAtEnd = isAtEnd && (span instanceof InsertStringOperation) && "\n".equals(((InsertStringOperation) span).getText());

          // An edit before the start, or growing the text at the start, shifts this operation. For
          // example, a start of 20 and 3 characters inserted at 5 give a start of 23.
          if (!isAtEnd && (op.getStartAffectedRange() < getStartAffectedRange() || (op.getLengthDelta() > 0 && op.getStartAffectedRange() == getStartAffectedRange()))) {
            setStartAffectedRange(getStartAffectedRange() + op.getLengthDelta());
            syncRange(doc);
            return pairWith(op);
          }
        }
        // A growing edit inside a range that is not exactly one paragraph may push the end into
        // another element; that element then gets its own copy through appendRange.
        if (op.getLengthDelta() > 0 && op.getStartAffectedRange() < getEndAffectedRange()) {
          Element paragraph = getElement(doc);
          if (getStartAffectedRange() != paragraph.getStartOffset() || getEndAffectedRange() != paragraph.getEndOffset()) {
            Element myEndElement = getElementAt(doc, getEndAffectedRange() + op.getLengthDelta() - 1);
            if (myEndElement != getElement(doc))
              return appendRange(doc, op, myEndElement);
          }
        }
      }

      // Otherwise the range is re-fitted to the paragraph and kept beside the edit.
      syncRange(doc);
      return pairWith(op);
    }

    // a list type operation across element boundaries splits and appends
    // the other elements up to the end affected range of this op.
    if (op instanceof SetListTypeOperation) {
      if (overlaps(op)) {
        Element paragraphElement = getElement(doc);
        // The element holding the last character of this range.
        Element crossedParagraphElement = getElementAt(doc, getEndAffectedRange() - 1);

        if (paragraphElement != crossedParagraphElement) {
          // The target tag is the element name this operation adds.
          Object listName = added.getAttribute(AttributeSet.NameAttribute);
          if (ElementUtils.getTag(crossedParagraphElement) == listName && ElementUtils.getTag(paragraphElement) == listName) {
            // When both paragraphs already carry the target tag, the crossed paragraph gets its
            // own copy.
            return appendRange(doc, op, crossedParagraphElement);

          } else if (ElementUtils.getTag(crossedParagraphElement) == listName) {
            // When the name is the only change and nothing is removed, this operation moves to the
            // crossed paragraph.
            if (added.getAttributeCount() == 1 && removed2.getAttributeCount() == 0) {
              setStartAffectedRange(crossedParagraphElement.getStartOffset());
              syncRange(doc);
              return pairWith(op);
            }
            // The copy is taken before the name is removed, so the name is removed only from this
            // operation's added and replaced afterwards.
            ElementPropertiesOperation affectedElements = copyRange(crossedParagraphElement.getStartOffset(), crossedParagraphElement.getEndOffset());
            added.removeAttribute(AttributeSet.NameAttribute);
            replaced.removeAttribute(AttributeSet.NameAttribute);

            syncRange(doc);
            Collection<Operation> spillOps = pairWith(op);
            spillOps.add(affectedElements);
            return spillOps;

          } else if (ElementUtils.getTag(paragraphElement) == listName) {
            if (added.getAttributeCount() != 1 || removed2.getAttributeCount() != 0) {
              // split off a copy for the crossed paragraph without the tag change
              ElementPropertiesOperation copy = copyRange(crossedParagraphElement.getStartOffset(), crossedParagraphElement.getEndOffset());
              // The name is removed only through the copy's added and replaced.
              copy.added.removeAttribute(AttributeSet.NameAttribute);
              copy.replaced.removeAttribute(AttributeSet.NameAttribute);

              syncRange(doc);
              Collection<Operation> spillOps = pairWith(op);
              spillOps.add(copy);
              return spillOps;
            }
            // A pure name change moves this operation to the crossed paragraph.
            setStartAffectedRange(crossedParagraphElement.getStartOffset());

          } else {
            // With neither paragraph carrying the tag, a shared start moves this operation, and
            // differing ends split off the crossed paragraph.
            if (hasSameStart(op)) {
              setStartAffectedRange(crossedParagraphElement.getStartOffset());

            } else {
              if (op.getEndAffectedRange() != getEndAffectedRange())
                return appendRange(doc, op, crossedParagraphElement);
            }
          }
        } else if (endsAtStart(op)) {
          // A list change ending where this operation starts drops this operation and keeps only
          // the list change.
          return Collections.<Operation>singleton(op);
        }

        syncRange(doc);
        return pairWith(op);
      }
    }

    // an overlapping indent change only adjusts the depth while it is positive
    if (op instanceof ChangeListIndentOperation) {
      if (overlaps(op)) {
        ChangeListIndentOperation eci = (ChangeListIndentOperation) op;
        // The depth is adjusted only while positive, with keepDirection true.
        if (depth > 0)
          adjustDepth(doc, eci, true);
        return pairWith(eci);
      }
    }

    // Another SetPropertiesOperation is always treated as a conflict by the superclass.
    conflict = conflict || op instanceof SetPropertiesOperation;
    return super.transform(doc, op, conflict, split);
  }

  private void syncRange(EditorDocument doc) {
    // Resets start and length to the paragraph currently found at the start.
    Element paragraph = getElement(doc);
    setStartAffectedRange(paragraph.getStartOffset());
    length = paragraph.getEndOffset() - paragraph.getStartOffset();
  }

  /**
   * Compares the added and replaced values for one name: nested sets must have the same count and
   * matching values for every key; other values match by identity or equal toString text.
   */
  private boolean attributesEqual(Object attributeName) {
    Object insert = added.getAttribute(attributeName);
    Object recess = replaced.getAttribute(attributeName);
    if (insert instanceof AttributeSet && recess instanceof AttributeSet) {
      if (((AttributeSet) insert).getAttributeCount() == ((AttributeSet) recess).getAttributeCount()) {
        AttributeSet intent = ((AttributeSet) recess);
        for (Enumeration e = intent.getAttributeNames(); e.hasMoreElements();) {
          Object key = e.nextElement();
          if (!valuesEqual(((AttributeSet) insert).getAttribute(key), intent.getAttribute(key)))
            return false;
        }
        return true;
      } else {
        return false;
      }
    }
    // For example, the string "12pt" and another object whose toString is "12pt" count as equal.
    if (recess == insert || (recess != null && insert != null && recess.toString().equals(insert.toString()))) {
      return true;
    }
    return false;
  }

  /**
   * Recursive form of the same comparison for values nested to any depth.
   */
  private static boolean valuesEqual(Object insert, Object recess) {
    if (insert instanceof AttributeSet && recess instanceof AttributeSet) {
      AttributeSet insertSet = (AttributeSet) insert;
      AttributeSet recessSet = (AttributeSet) recess;
      if (insertSet.getAttributeCount() != recessSet.getAttributeCount())
        return false;
      for (Enumeration e = recessSet.getAttributeNames(); e.hasMoreElements();) {
        Object key = e.nextElement();
        if (!valuesEqual(insertSet.getAttribute(key), recessSet.getAttribute(key)))
          return false;
      }
      return true;
    }
    return recess == insert || (recess != null && insert != null && recess.toString().equals(insert.toString()));
  }

  private Element getElement(EditorDocument doc) {
    // A tracked position, when present, overrides the stored start offset.
    int girth = getStartAffectedRange();
    if (positions != null)
      girth = positions[0].getOffset();
    return getElementAt(doc, girth);
  }

  private Element getElementAt(EditorDocument doc, int offset) {
    // Every lookup uses the stored depth, which is why transform and absorbs adjust it.
    return ElementUtils.getElementAtDepth(doc, offset, depth);
  }

  @Override
  public final void refresh(EditorDocument doc) throws BadLocationException {
    // only remount the range for a content element with a non empty range,
    // otherwise just mark the element
    Element paragraph = getElement(doc);

    // Remounts only for a CONTENT element whose two tracked positions differ.
    boolean remount = HTML.Tag.CONTENT == ElementUtils.getTag(paragraph);
    remount = remount && positions != null && positions[0].getOffset() != positions[1].getOffset();

    if (remount) {
      super.refresh(doc);

    } else {
      // Otherwise the element is marked and the tracked positions dropped, so getElement falls
      // back to the start offset.
      markChange(paragraph);
      positions = null;
    }
  }

  /**
   * Writes a propertychange for each recorded removal, recursing into nested tag sets.
   */
  private void writeRemovedProperties(ContentHandler writer, final AttributeSet relevantRemoves, final HTML.Tag tag, final AttributeSet intendedAttributes) throws SAXException {
    for (Enumeration e = relevantRemoves.getAttributeNames(); e.hasMoreElements();) {
      Object next = e.nextElement();
      // Non-tag names still being added are skipped, as are top-level CSS names; tag names are
      // always processed.
      if (((next instanceof CSS.Attribute && tag == null) || intendedAttributes.isDefined(next)) && !(next instanceof HTML.Tag)) {
        continue;
      }
      Object attribute = relevantRemoves.getAttribute(next);

      boolean hasTagAttributes = next instanceof HTML.Tag && attribute instanceof AttributeSet;
      if (hasTagAttributes) {
        Object intended = added.getAttribute(next);
        AttributeSet recessive = intended instanceof AttributeSet ? (AttributeSet) intended : new AttributeSetImpl();
        AttributeSet oldIntended = (AttributeSet) attribute;

        // A tag whose nested sets are both empty is written once with an empty original.
        if (recessive.getAttributeCount() == 0 && oldIntended.getAttributeCount() == 0) {
          AttributesImpl atts = new AttributesImpl();
          AttributeUtil.addAttribute(atts, "tag", next.toString());
          AttributeUtil.addAttribute(atts, "original", "");
          AttributeUtil.writeElement(writer, "propertychange", atts);
          continue;
        }
        // Recurses with the nested removals and the nested additions for that tag.
        writeRemovedProperties(writer, oldIntended, (HTML.Tag) next, recessive);

      } else {
        AttributesImpl atts = new AttributesImpl();
        if (tag != null)
          AttributeUtil.addAttribute(atts, "tag", tag.toString());

        if (next instanceof CSS.Attribute) {
          AttributeUtil.addAttribute(atts, "css", next.toString());
        } else {
          AttributeUtil.addAttribute(atts, "name", next.toString());
        }
        // The old value is written as its toString text.
        AttributeUtil.addAttribute(atts, "original", attribute.toString());
        AttributeUtil.writeElement(writer, "propertychange", atts);
      }
    }
  }

  /**
   * Writes each added value with its old value, recursing into nested tag sets.
   */
  private void writeChangedProperties(ContentHandler writer, final HTML.Tag tag, final AttributeSet intendedAttributes, final AttributeSet originalAttributes) throws SAXException {
    for (Enumeration e = intendedAttributes.getAttributeNames(); e.hasMoreElements();) {
      Object next = e.nextElement();
      Object newValue = intendedAttributes.getAttribute(next);
      Object oldValue = originalAttributes.getAttribute(next);

      // CSS attributes outside a tag are skipped for content elements
      if (next instanceof CSS.Attribute && tag == null && blockTag == HTML.Tag.CONTENT)
        continue;

      boolean hasTagAttributes = next instanceof HTML.Tag && newValue instanceof AttributeSet;
      if (hasTagAttributes) {
        AttributeSet newAttributes = (AttributeSet) newValue;
        AttributeSet oldAttributes;
        if (oldValue instanceof AttributeSet) {
          oldAttributes = (AttributeSet) oldValue;
        } else {
          oldAttributes = new AttributeSetImpl();

          // A newly added tag with no attributes is written once with an empty new value.
          if (newAttributes.getAttributeCount() == 0) {
            AttributesImpl atts = new AttributesImpl();
            AttributeUtil.addAttribute(atts, "tag", next.toString());
            AttributeUtil.addAttribute(atts, "new", "");
            AttributeUtil.writeElement(writer, "propertychange", atts);
          }
        }
        writeChangedProperties(writer, (HTML.Tag) next, newAttributes, oldAttributes);

      } else {
        // other style constants than the name are not written
        if (next instanceof StyleConstants && next != AttributeSet.NameAttribute) {
          continue;
        }
        AttributesImpl atts = new AttributesImpl();
        // original is written only when the element had a value for this name.
        if (oldValue != null)
          AttributeUtil.addAttribute(atts, "original", oldValue.toString());
        if (tag != null)
          AttributeUtil.addAttribute(atts, "tag", tag.toString());
        AttributeUtil.addAttribute(atts, "new", newValue.toString());

        String changeType = "propertychange";
        // The element name is written as an elementchange without a name key; other names carry a
        // css or name key.
        if (next == AttributeSet.NameAttribute) {
          changeType = "elementchange";
        } else {
          AttributeUtil.addAttribute(atts, next instanceof CSS.Attribute ? "css" : "name", next.toString());
        }
        AttributeUtil.writeElement(writer, changeType, atts);
      }
    }
  }

  @Override
  public final void writeXml(ContentHandler writer) throws SAXException {
    // Changed properties are written before removed ones inside one setproperties element.
    AttributeUtil.startElement(writer, "setproperties", toAttributes());
    writeChangedProperties(writer, null, added, replaced);
    writeRemovedProperties(writer, removed2, null, added);
    AttributeUtil.endElement(writer, "setproperties");
  }

  @Override
  protected final boolean containsInclusive(int offset) {
    // At a nonzero depth the end offset is excluded: for a range of 10 to 20, offset 20 is
    // outside.
    boolean contained = super.containsInclusive(offset);
    if (depth != 0)
      contained = contained && (offset < getEndAffectedRange());
    return contained;
  }

  private static boolean isPreformatted(Element element) {
    // Preformatted means an implied element styled with white-space pre.
    return element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED
        && "pre".equals(element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE));
  }

  @Override
  public String toString() {
    // Adds the depth and the removed and replaced records to the superclass text.
    return super.toString() + " Depth: " + depth
        + " removed: " + describeAttributes(removed2)
        + " replaced: " + describeAttributes(replaced);
  }

  /**
   * Get the collection containing all the possible replacement tags.
   *
   * @param tag Any tag.
   * @return The collection of all members.
   */
  public static Collection<?> getTagMembers(HTML.Tag tag) {
    List<Object> flat = tagGroups.get(tag);
    if (flat == null)
      return Collections.singleton(tag);
    else
      return flat;
  }

  /**
   * Combines paragraph operations if possible.
   *
   * @param doc The doc.
   * @param that The prior change set properties op.
   * @return If it was combined.
   */
  public final boolean merge(EditorDocument doc, ElementPropertiesOperation that) {
    final Element thisParagraph = getElement(doc);
    final Element thatParagraph = that.getElement(doc);

    // Adjacent in either order: this operation ends where the other starts, or starts where it
    // ends.
    boolean adjacent = getEndAffectedRange() == that.getStartAffectedRange()
    || getStartAffectedRange() == that.getEndAffectedRange();

    // Both paragraphs must have equal attributes and both operations identical added, removed2 and
    // replaced.
    if (!adjacent || !AttributeUtils.attributesEqual(
            thisParagraph.getAttributes(),
            thatParagraph.getAttributes()) || !(this.added.equals(that.added) &&
                this.removed2.equals(that.removed2) && this.replaced.equals(that.replaced))) {
      return false;
    }

    final boolean sameParent = thisParagraph.getParentElement() == thatParagraph.getParentElement();
    if (thisParagraph != thatParagraph && sameParent) {
      // Leaves are merged only when the paragraphs differ and share a parent.
      doc.mergeLeaves(thisParagraph, thatParagraph);
    }

    // Covers both ranges: this 20 to 30 and the other 10 to 20 give a start of 10 and a length of
    // 20.
    setStartAffectedRange(Math.min(getStartAffectedRange(), that.getStartAffectedRange()));
    length += that.length;

    return true;
  }
}
