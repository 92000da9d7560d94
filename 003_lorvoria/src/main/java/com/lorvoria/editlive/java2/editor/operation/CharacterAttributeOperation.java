/*
 * Applies a set of character attributes to a text range by walking its character-level elements
 * and issuing one ElementPropertiesOperation per element, kept as child operations. For each
 * element it works out which keys change and folds the element's other font tag settings into the
 * operation's own attributeSet. It also inherits attributes that following siblings lack and turns
 * font tag settings into span styles. The attributeSet is written to during apply, so values set
 * while handling one element are seen when later elements are handled. transform keeps the
 * children as one run and, when a gap opens between them, moves the children before the gap into a
 * separate operation.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeCopier;
import com.lorvoria.editlive.java2.editor.attributes.copier.DefaultAttributeCopier;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.nested.filter.NestedAttributeFilter;
import com.lorvoria.editlive.java2.editor.attr.span.SpanAttributes;
import com.lorvoria.editlive.java2.editor.css.FontSizes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class CharacterAttributeOperation extends RangeOperation
{
   private static final Log log = LogFactory.getLog(CharacterAttributeOperation.class);
   private final AttributeCopier attributeCopier = new DefaultAttributeCopier();

   public CharacterAttributeOperation()
   {
   }

   public CharacterAttributeOperation(int startOffset, int endOffset, AttributeSet attributeSet, Collection<?> keys)
   {
      super(startOffset, endOffset, attributeSet, keys);
   }

   public final boolean apply(EditorDocument document) throws BadLocationException
   {
      int offset = getStartAffectedRange();
      final int endOffset = getEndAffectedRange();
      document.changeRange(offset, endOffset);
      while (offset < endOffset)
      {
         final Element characterLevelElement = document.getCharacterElement(offset);
         // Stepping to each element's end visits every run once. If the end does not move past the
         // current offset, the walk stops instead of looping on the same element.
         int newOffset = characterLevelElement.getEndOffset();
         if (offset == newOffset)
            break;
         offset = newOffset;
         final AttributeSet attributes = characterLevelElement.getAttributes();
         // Collects the keys and tags that this element's change touches. It is later cast to
         // ArrayList, so it must stay one.
         Collection<Object> affectedAttributes = new ArrayList<Object>(2);
         final AttributeSet copyOfAttributes = attributeCopier.copy(attributes);
         for (final Object oKey : keys)
         {
            // Colour, size and face live inside the FONT tag attribute. Changing one of them first
            // carries the element's other font settings into the operation's own FONT entry.
            if (oKey == HTML.Attribute.COLOR)
               moveFontAttribute(copyOfAttributes, affectedAttributes, HTML.Tag.FONT, HTML.Attribute.COLOR);
            if (oKey == HTML.Attribute.SIZE)
               moveFontAttribute(copyOfAttributes, affectedAttributes, HTML.Tag.FONT, HTML.Attribute.SIZE);
            if (oKey == HTML.Attribute.FACE)
               moveFontAttribute(copyOfAttributes, affectedAttributes, HTML.Tag.FONT, HTML.Attribute.FACE);

            // A key the element defines counts as affected unless it is a StyleConstants key.
            // Otherwise, a key found among the span attributes marks SPAN as affected.
            if (copyOfAttributes.isDefined(oKey) && !(oKey instanceof StyleConstants))
                affectedAttributes.add(oKey);
            else if (SpanAttributes.contains(copyOfAttributes, oKey))
            {
               affectedAttributes.add(HTML.Tag.SPAN);
            }
         }
         // Span attributes must exist before mapFontToSpan runs, because that method reads and
         // edits them.
         final MutableAttributeSet spanAttributes = createSpanAttributes(endOffset, characterLevelElement, (ArrayList<Object>)affectedAttributes);
         mapFontToSpan(attributes, spanAttributes);
         try
         {
            final ElementPropertiesOperation propertiesOperation = new ElementPropertiesOperation(characterLevelElement, spanAttributes, (ArrayList<Object>)affectedAttributes);
            // Only elements whose change applies are kept as children. A location error is logged
            // and the walk moves on to the next element.
            if (propertiesOperation.apply(document))
               operations.add(propertiesOperation);
         }
         catch (BadLocationException e)
         {
            log.error("Failed to adjust character attributes.", e);
         }
      }
      // Reports success only when at least one child operation was recorded.
      if (operations.isEmpty())
      {
         return false;
      }
      return true;
   }

   /**
    * Starts from the operation's attributeSet and adds attributes the element carries that later
    * siblings inside the range lack. For example, if the element has bold and red and the next
    * sibling in range has only red, bold is inherited and red stays a candidate for further
    * siblings.
    */
   private MutableAttributeSet createSpanAttributes(int endOffset, Element characterLevelElement, Collection<Object> affectedAttributes)
   {
      final ArrayList<Pair<Object, Object>> inheritedAttributes = new ArrayList<Pair<Object, Object>>();
      NestedAttributeFilter.getInstance();
      final AttributeSet characterLevelNestedAttributes = NestedAttributeFilter.filter(characterLevelElement.getAttributes());
      final List<Object> spanAttributeNames = attributeNames(characterLevelNestedAttributes);
      Element characterLevelParent = characterLevelElement.getParentElement();
      int index = ElementUtils.getIndexInParent(characterLevelElement);
      // Inherit attributes that the following siblings starting before the end of the range do not define.
      for (int i = index; i < characterLevelElement.getParentElement().getElementCount() - 1; i++)
      {
         // Nothing is inherited when the operation's own attribute set is empty.
         if (attributeSet.getAttributeCount() > 0 && i + 1 < characterLevelParent.getElementCount() && characterLevelParent.getElement(i + 1).getStartOffset() < endOffset)
         {
            collectInheritedAttributes(affectedAttributes,
                                inheritedAttributes,
                                characterLevelNestedAttributes,
                                NestedAttributeFilter.filter(characterLevelParent.getElement(i + 1).getAttributes()),
                                spanAttributeNames);
         }
      }
      // Each inherited name appears at most once, since a name is removed from the candidate list
      // as soon as it is collected.
      final MutableAttributeSet spanAttributes = AttributeSetFactory.createMutable(attributeSet);
      Collections.reverse(inheritedAttributes);
      for (Pair<Object, Object> inheritedAttribute : inheritedAttributes)
         spanAttributes.addAttribute(inheritedAttribute.first(), inheritedAttribute.second());
      return spanAttributes;
   }

   private static List<Object> attributeNames(AttributeSet characterLevelNestedAttributes)
   {
      List<Object> spanAttributeNames = new ArrayList<Object>();
      for (Enumeration e = characterLevelNestedAttributes.getAttributeNames(); e.hasMoreElements();)
         spanAttributeNames.add(e.nextElement());
      return spanAttributeNames;
   }

   /**
    * For one sibling, takes each unclaimed name that the sibling does not define and whose value
    * does not clash with the operation's own value. It records the name as affected and inherited,
    * then removes it so a later sibling cannot claim it again.
    */
   private void collectInheritedAttributes(Collection<Object> affectedAttributes, ArrayList<Pair<Object, Object>> inheritedAttributes, AttributeSet characterLevelNestedAttributes, AttributeSet antecedantAttributesFiltered, List<Object> spanAttributeNames)
   {
      for (Iterator<Object> iterator = spanAttributeNames.iterator(); iterator.hasNext();)
      {
         final Object spanAttributeName = iterator.next();
         if (antecedantAttributesFiltered.isDefined(spanAttributeName))
            continue;
         Object attrToCopy = characterLevelNestedAttributes.getAttribute(spanAttributeName);
         // A name the operation sets to a different value is skipped, so the new value wins over
         // the inherited one.
         if (attributeSet.isDefined(spanAttributeName) && !attrToCopy.equals(attributeSet.getAttribute(spanAttributeName)))
            continue;
         affectedAttributes.add(spanAttributeName);
         inheritedAttributes.add(Pair.of(spanAttributeName, attrToCopy));
         iterator.remove();
      }
   }

   /**
    * Runs only when the operation sets CSS font-size or font-family and the element has a FONT
    * tag. The tag's size, face and colour then move into the SPAN entry as CSS values unless the
    * span already sets them, and FONT is removed. It expects spanAttributes to hold a mutable set
    * under SPAN.
    */
   private void mapFontToSpan(AttributeSet attributes, MutableAttributeSet spanAttributes)
   {
      final boolean replaceWithFont =
              attributeSet.isDefined(CSS.Attribute.FONT_SIZE) || attributeSet.isDefined(CSS.Attribute.FONT_FAMILY);
      if (replaceWithFont && attributes.isDefined(HTML.Tag.FONT))
      {
         final MutableAttributeSet fontAttributes = (MutableAttributeSet)attributes.getAttribute(HTML.Tag.FONT);
         MutableAttributeSet span = ((MutableAttributeSet)spanAttributes.getAttribute(HTML.Tag.SPAN));
         for (final Enumeration e = fontAttributes.getAttributeNames(); e.hasMoreElements();)
         {
            Object fontAttributeName = e.nextElement();
            if (fontAttributeName == HTML.Attribute.SIZE)
            {
               // HTML font sizes are shifted down by one before conversion, so size "3" is looked
               // up as cssSize(2).
               int size = Integer.parseInt((String)fontAttributes.getAttribute(fontAttributeName));
               putIfUndefined(span, FontSizes.cssSize(size-1), CSS.Attribute.FONT_SIZE);
            }
            else if (fontAttributeName == HTML.Attribute.FACE)
            {
               putIfUndefined(span, fontAttributes.getAttribute(fontAttributeName), CSS.Attribute.FONT_FAMILY);
            }
            else if (fontAttributeName == HTML.Attribute.COLOR)
               putIfUndefined(span, fontAttributes.getAttribute(fontAttributeName), CSS.Attribute.COLOR);
         }
         spanAttributes.removeAttribute(HTML.Tag.FONT);
      }
   }

   /**
    * Writes the value into both the span and the operation's own attributeSet, so the span
    * attributes built for later elements include it.
    */
   private void putIfUndefined(MutableAttributeSet span, Object value, CSS.Attribute cssAttribute)
   {
      if (!span.isDefined(cssAttribute))
      {
         attributeSet.addAttribute(cssAttribute, value);
         span.addAttribute(cssAttribute, value);
      }
   }

   /**
    * The parameter named operations is the caller's collection; this.operations is the sorted set
    * of child operations.
    */
   public final Collection<Operation> transform(EditorDocument document, EditOperation currentlyAppliedOperation, boolean overridePreviousOperations, Collection<Operation> operations) throws BadLocationException
   {
      // Only split when the child operations covered a contiguous range before transforming.
      boolean sublist = true;
      int startOffset = getStartAffectedRange();
      // Children count as one run when each starts where the previous one ended, beginning at this
      // start: 0..5 then 5..9 with a start of 0 qualifies. A gap clears the flag.
      for (Operation op : this.operations)
      {
         if (op.getStartAffectedRange() == startOffset)
            startOffset = op.getEndAffectedRange();
         else
         {
            sublist = false;
            break;
         }
      }
      Collection<Operation> transformedList = super.transform(
                      document,
                      currentlyAppliedOperation,
                      overridePreviousOperations,
                      operations);
      // After the transform, the first child that no longer starts where the previous one ended
      // marks a gap.
      if (sublist && !this.operations.isEmpty())
      {
         startOffset = getStartAffectedRange();
         for (Operation op : this.operations)
         {
            if (op.getStartAffectedRange() != startOffset)
            {
               // For example, with children 0..5 and 5..9 where the second now starts at 8, the
               // new operation takes the first child and this keeps the second. This is removed
               // and re-added to the result. Only the first gap is split per call.
               RangeOperation subOperation = createSubOperation(
                               getStartAffectedRange(),
                               op.getStartAffectedRange());
               subOperation.operations = this.operations.headSet(op);
               transformedList.add(subOperation);
               transformedList.remove(this);
               this.operations = this.operations.tailSet(op);
               transformedList.add(this);
               return transformedList;
            }
            startOffset = op.getEndAffectedRange();
         }
      }
      return transformedList;
   }

   /**
    * The piece gets the same attributeSet, keys, author and date but no children; transform
    * assigns those afterwards.
    */
   protected final RangeOperation createSubOperation(int start, int end)
   {
      CharacterAttributeOperation cao = new CharacterAttributeOperation(
                      start,
                      end,
                      attributeSet,
                      keys);
      cao.setAuthor(getAuthor());
      cao.setDate(getDate());
      return cao;
   }

   /**
    * Copies the element's FONT set without the attribute being changed, overlays any FONT set the
    * operation already holds, and marks FONT as affected. The result replaces the operation's FONT
    * entry unless it is empty or holds only the "ephoxid" attribute.
    */
   private void moveFontAttribute(AttributeSet fromAttributes, Collection<Object> affectedAttributes, HTML.Tag tag, Object attribute)
   {
      final AttributeSet maybe = (AttributeSet)fromAttributes.getAttribute(tag);
      if (maybe != null)
      {
         final MutableAttributeSet fontAttributes = com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier.copyOf(maybe);
         fontAttributes.removeAttribute(attribute);
         if (attributeSet.getAttribute(tag) != null)
            fontAttributes.addAttributes((AttributeSet)attributeSet.getAttribute(tag));
         affectedAttributes.add(tag);
         if (!(fontAttributes.getAttributeCount() == 0 ||
               (fontAttributes.getAttributeCount() == 1 &&
                fontAttributes.getAttribute("ephoxid") != null)))
            attributeSet.addAttribute(tag, fontAttributes);
      }
   }
}
