/*
 * Records a change to one element's attributes in a Swing HTML document, applies it, and keeps
 * enough of the element's earlier state to undo it and to serialize it as a tracked change.
 * doOperation snapshots the element's current values for every name it will add or remove, then
 * applies the change. undoOperation puts those values back and strips the added names. The target
 * element is found again each time from the start offset (or the first marker) and
 * _depthFromContent, so the transform and merge methods keep the offsets and that depth in step
 * with inserts, removals, list re-indents and other property operations. serialize writes a
 * "setproperties" SAX element with one child per changed attribute.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.help.AttributeSetNulls;
import com.lorvoria.editlive.java2.editor.attributes.help.DefaultAttributeSetNulls;
import com.lorvoria.editlive.java2.editor.attributes.random.AttributeSetFlattener;
import com.lorvoria.editlive.java2.editor.attributes.random.DefaultAttributeSetFlattener;
import com.lorvoria.editlive.java2.editor.attributes.tag.DefaultSpanner;
import com.lorvoria.editlive.java2.editor.attributes.tag.Spanner;
import com.lorvoria.editlive.java2.editor.attributes.type.AttributeTypes;
import com.lorvoria.editlive.java2.editor.attributes.type.DefaultAttributeTypes;
import com.lorvoria.editlive.java2.editor.formatting.EmphaticStyleUtils;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.SaxUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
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

public class SetElementPropertiesOperation extends SetPropertiesOperation implements Cloneable {

    /**
     * The component type of the array class is this class itself, so the logger is named for
     * SetElementPropertiesOperation.
     */
    private static final Log log = LogFactory.getLog(SetElementPropertiesOperation[].class.getComponentType());

    /**
     * Element values for names in _remove that the element held before doOperation ran and that
     * are not also being added; filled by storeRemoveAttributeValues and put back on undo.
     */
    MutableAttributeSet _removedAttributes;
    /**
     * Element values that the added names had before doOperation ran; names the element did not
     * define get no entry, so undo simply removes them.
     */
    MutableAttributeSet _replacedAttributes;
    /**
     * Depth passed to ElementUtils.getElementAtDepth to find the affected element again from an
     * offset; transforms change it when list indentation or pre wrapping moves the element up or
     * down.
     */
    int _depthFromContent;
    /**
     * Tag of the element at construction; HTML.Tag.CONTENT here enables splitting and suppresses
     * top-level CSS entries when serializing.
     */
    private HTML.Tag _mainElementName;
    /**
     * Used as the SAX element name that serialize opens and closes around the change list.
     */
    public static final String OPERATION_NAME = "setproperties";
    /**
     * Filled once in the static block below and read by getRemovedVector; tags without an entry
     * fall back to a singleton of the tag.
     */
    private static final Map REMOVE_VECTORS = new HashMap();

    /**
     * asc produces ordered, flattened copies of attribute sets; the next three helpers are used
     * only when a removed attribute is also recorded under a nested SPAN set.
     */
    private final AttributeSetFlattener asc = new DefaultAttributeSetFlattener();
    private final AttributeSetNulls tree = new DefaultAttributeSetNulls();
    private static final Spanner spanner = new DefaultSpanner();
    private final AttributeTypes types = new DefaultAttributeTypes();

    /**
     * _mainElementName stays null here; createCopyForRange copies it from the original.
     */
    private SetElementPropertiesOperation(AttributeSet add, Collection remove, XMLConfig config) {
        super(add, remove, config);
    }

    /**
     * Covers the whole element at construction time, from its start offset to its end offset.
     */
    public SetElementPropertiesOperation(Element element, final AttributeSet add, final Collection remove, XMLConfig config) {
        super(add, remove, config);

        // Captured now because the element's tag may itself be changed by this operation.
        _mainElementName = ElementUtils.getTag(element);

        //determine what exactly is added ...
        setStartAffectedRange(element.getStartOffset());
        _affectedLength = element.getEndOffset() - element.getStartOffset();
        // Replaces the added set stored by the superclass with the version from
        // getAttributeSetWithoutInternalAttributes, so internal attributes are never applied or
        // recorded.
        _add = AttributeUtils.getAttributeSetWithoutInternalAttributes(add);

        // An element not attached to a document leaves the depth at 0.
        if (element.getDocument() != null) {
            _depthFromContent = ElementUtils.getDepthFromContent(element);
        }
    }


    /**
     * storeOriginalState has to run before applyElementChanges because it reads the element's
     * current attributes; done in the other order, the replaced values would be the new ones and
     * undo would restore nothing. Always reports success.
     */
    public boolean doOperation(final LorvoriaHTMLDocument document) {
        Element element = getAffectedElement(document);
        storeOriginalState(element);

        MutableAttributeSet add = getAddedAttributes();
        applyElementChanges(document, element, add, _remove);
        setApplied(true);
        return true;
    }

  /**
   * Rejects the document with the map stored attributes.
   * @param document the document to apply the attributes to.
   */
  public void undoOperation(final LorvoriaHTMLDocument document) throws BadLocationException {
    // Joins character elements first, so the single element found from the start offset spans the
    // whole recorded range before it is restored.
    ensureOperationHasSingleElement(document);
	Element affectedElement = getAffectedElement(document);
	// okay now we toast all the added attributes
	MutableAttributeSet add = asf.clone(getRemovedAttributes());
	add.addAttributes(getReplacedAttributes());


	// Only matters when this operation changed the element's tag.
	if (_replacedAttributes.isDefined(AttributeSet.NameAttribute)) {
	    // If the element's tag no longer matches the tag this operation set and the element has
	    // children, the restore goes to the first child instead. The name is then dropped from
	    // _add, so the removal set built below does not strip the tag from the outer element.
	    if (ElementUtils.getTag(affectedElement) != ElementUtils.getTag(_add) && !affectedElement.isLeaf()) {
		    applyElementChanges(document, affectedElement.getElement(0), add, Collections.singleton(AttributeSet.NameAttribute));
		    add = asf.ordered();
		    _add.removeAttribute(AttributeSet.NameAttribute);
	    }
	    else if (ElementUtils.getTag(_replacedAttributes) == HTML.Tag.P
	      && _replacedAttributes.getAttributeCount() == 1
	      && _removedAttributes.getAttributeCount() == 0
	      && ElementUtils.getTag(affectedElement.getParentElement()) == HTML.Tag.LI) {
	    	//if we are simply adding a p tag to an LI in a tracked change.
	    	add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
	    }
	}
	
	// Built after the name may have been dropped from _add above, so the order of these steps
	// matters.
	Collection remove = getAddedAttributeNamesAsCollection();

	//if the add attribute is empty then there's no need to
	//modify the document.
	if ((add.getAttributeCount() > 0) || !remove.isEmpty()) {
	    applyElementChanges(document, affectedElement, add, remove);
	}
    }

    /**
     * Recursively joins the affected element with the next one until it ends exactly at the end of
     * the recorded range. Example: range 10..20 with elements 10..14 and 14..20 merges into one
     * 10..20 element, then the recursion stops. If the next element were 14..25, it would extend
     * past the range, so the method only logs and returns without merging.
     */
    void ensureOperationHasSingleElement(LorvoriaHTMLDocument document) {
        Element affectedElement = getAffectedElement(document);
        int endAffectedRange = getEndAffectedRange();
        if (affectedElement.getEndOffset() != endAffectedRange) {
            Element next = getAffectedElementAtPoint(document, affectedElement.getEndOffset());
            if (next.getEndOffset() > endAffectedRange) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer()
                            .append("Element Properties Operation has been corrupted, Tracked Change will not reject correctly: ")
                            .append(this)
                            .toString()
                    );
                }
                return;
            }
            document.mergeCharacterElements(affectedElement, next);
            ensureOperationHasSingleElement(document);
        }
    }

    /**
     * Chooses between three paths: adding PRE rewrites the element's HTML inside a pre wrapper, a
     * pre-like element is rebuilt through changeFromPre, and only an ordinary element gets a
     * direct attribute update. The remove collection is used only on that last path.
     */
    private void applyElementChanges(LorvoriaHTMLDocument document, Element affectedElement, MutableAttributeSet add, Collection remove) {
        if (ElementUtils.getTag(add) == HTML.Tag.PRE) {
            changeToPre(document);
        }
        else if (!(isPre(affectedElement)) && ElementUtils.getTag(affectedElement) != HTML.Tag.PRE) {
            document.setElementAttributes(affectedElement, add, remove);
        }
        else {
            changeFromPre(document, add);
        }
    }

    /**
     * Collects the names of the added attributes into a set; undo uses it as the list of names to
     * strip.
     */
    Collection getAddedAttributeNamesAsCollection() {
        Collection attributeNames = new HashSet(getAddedAttributes().getAttributeCount());
        for (Enumeration names = getAddedAttributes().getAttributeNames(); names.hasMoreElements();) {
            attributeNames.add(names.nextElement());
        }
        return attributeNames;
    }

    /**
     * Only character-level (CONTENT) operations are split; any other kind is returned unchanged as
     * a single element. Example: start 5, length 10 (end 15), split at 9: the copy covers 9..15
     * with length 6, and this operation keeps 5..9 with length 4.
     */
    public Collection split(final LorvoriaHTMLDocument document, final int splitOffset) {
        if (_mainElementName == HTML.Tag.CONTENT) {
            // The end has to be read before _affectedLength is shortened, because it is derived
            // from that length.
            final int endAffectedRange = getEndAffectedRange();

            final SetElementPropertiesOperation op = createCopyForRange(splitOffset, endAffectedRange);

            _affectedLength = splitOffset - getStartAffectedRange();

            return combineThisWithOperation(op);
        }
        return Collections.singleton(this);
    }

    /**
     * Turns the checked CloneNotSupportedException into an unchecked exception, so callers need
     * not declare it.
     */
    protected Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an operation for [splitOffset, endAffectedRange) that carries this operation's
     * changes. It gets its own clones of the replaced and removed sets, the same depth and main
     * tag, and the common data from copyCommonAttributesTo.
     */
    private SetElementPropertiesOperation createCopyForRange(final int splitOffset, final int endAffectedRange) {
        final SetElementPropertiesOperation op = new SetElementPropertiesOperation(getAddedAttributes(), _remove, _config);

        op._replacedAttributes = asf.clone(_replacedAttributes);
        op._removedAttributes = asf.clone(_removedAttributes);
        op.setStartAffectedRange(splitOffset);
        op._affectedLength = endAffectedRange - splitOffset;
        op._depthFromContent = _depthFromContent;
        op._mainElementName = _mainElementName;
        copyCommonAttributesTo(op);
        return op;
    }

    /**
     * A property operation on the same element merges through mergeWith, and a character-adjust
     * operation goes through its own merge path. Anything else, including a property operation on
     * a different element, falls back to the superclass.
     */
    protected Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection extraOperations) throws BadLocationException {
        if(internalOperation instanceof SetElementPropertiesOperation) {
            final SetElementPropertiesOperation otherOp = (SetElementPropertiesOperation) internalOperation;
            if(getAffectedElement(document) == otherOp.getAffectedElement(document)) {
                return mergeWith((SetElementPropertiesOperation) internalOperation);
            }
        }
        else if (internalOperation instanceof AdjustCharacterPropertiesOperation) {
            return mergeWithAdjustCharacterAttributesOperation(document, internalOperation, extraOperations);
        }
        return super.mergeOperation(document, internalOperation, extraOperations);
    }

  /**
   * Undoes the effect of another operation on this one's position. A list re-indent that spans
   * this range reverses its depth change. For an insert that contains this operation's start, the
   * range is clipped to the part after the inserted text.
   */
  public boolean transformExclude(final LorvoriaHTMLDocument document, final Operation operation) {

	if (operation instanceof ChangeListItemIndentOperation) {
	  if (isInMergableRange(operation) && affectedByListItemIndentOperation(operation)) {
		adjustDepthFromContentToAccountForOperation(document, (ChangeListItemIndentOperation) operation, false);
	  }
	}
	if (operation instanceof InsertOperation) {
	  final int operationStart = operation.getStartAffectedRange();
	  final int operationEnd = operation.getEndAffectedRange();
	  // Example: an insert covering 10..20 and this operation at 15..30 gives an overlap of 20 -
	  // 15 = 5, so the start becomes 10 and the length becomes 15 - 5 = 10, which is 10..20.
	  if (getStartAffectedRange() >= operationStart && getStartAffectedRange() < operationEnd) {
		//we started in the middle of the insert operation
		if (getEndAffectedRange() <= operationEnd) {
		  //this operation lies entirely within the inserted range. do nothing.
		  return false;
		}
		else {
		  final int i = operationEnd - getStartAffectedRange();
		  setStartAffectedRange(operation.getStartAffectedRange());
		  //decrease length by the overlap
		  setAffectedLength(getAffectedLength() - i);
		}
	  }
	}
	return super.transformExclude(document, operation);
  }

    /**
     * True only when the other operation's start and its end, as it was before that operation was
     * applied, both fall inside this range.
     */
    private boolean affectedByListItemIndentOperation(Operation operation) {
        boolean affectedByStart = affectedByStartOfOperation(operation.getStartAffectedRange());
        int originalOperationEnd = getEndOfAffectedRangeBeforeOperationWasApplied(operation);
        boolean affectedByEnd = affectedByEndOfOperation(originalOperationEnd);
        return affectedByStart && affectedByEnd;
    }

    /**
     * Half-open test: the start counts from this operation's start up to, but not including, its
     * end.
     */
    private boolean affectedByStartOfOperation(int operationStart) {
        return operationStart >= getStartAffectedRange() && operationStart < getEndAffectedRange();
    }

    /**
     * The end test is shifted by one: an end equal to this start is outside and an end equal to
     * this end is inside.
     */
    private boolean affectedByEndOfOperation(int operationEnd) {
        return operationEnd > getStartAffectedRange() && operationEnd <= getEndAffectedRange();
    }

    /**
     * A depth of 0 is left alone; otherwise the depth follows the re-indent before the two
     * operations are combined.
     */
    private Collection includeChangeListItemIndentOperation(final LorvoriaHTMLDocument document, ChangeListItemIndentOperation operation) {

        if (_depthFromContent > 0) {
            adjustDepthFromContentToAccountForOperation(document, operation, true);
        }
        return combineThisWithOperation(operation);
    }

    /**
     * Works out how far a list re-indent moved this operation's element in the element tree and
     * shifts _depthFromContent by that amount. The list operation's target is replaced by its LI
     * ancestor when there is one, and that target's depth is recomputed. Example: include=true,
     * indent +1, list depth 1 and this depth 3 reach the last case, so adjustBy = 2 * 1 = 2 and
     * the depth becomes 5.
     */
    private void adjustDepthFromContentToAccountForOperation(LorvoriaHTMLDocument document, ChangeListItemIndentOperation operation, boolean include) {
        int listOperationDepthFromContent = operation.getDepthFromContent();
        Element listTarget = ElementUtils.getElementAtDepth(document, operation.getStartAffectedRange(), listOperationDepthFromContent);

        Element li = ElementUtils.getAncestorWithTag(HTML.Tag.LI, listTarget);
        if (li != null) {
            listTarget = li;
        }
        listOperationDepthFromContent = ElementUtils.getDepthFromContent(listTarget);

        // A target at content level is treated as depth 1.
        if (listOperationDepthFromContent == 0) {
            listOperationDepthFromContent = 1;
        }

        // When excluding and no LI ancestor was found, the list depth is fixed at 2 so the first
        // case below can apply.
        if (!include && li == null) {
            listOperationDepthFromContent = 2;
        }

        int adjustBy = 0;

        if (!include && listOperationDepthFromContent <= 2 && _depthFromContent == 2) {
            adjustBy = 1;
        }
        else if (listOperationDepthFromContent == 2 && _depthFromContent == 1) {
            Element currentTarget = getAffectedElement(document);
            if (ElementUtils.getTag(currentTarget) == HTML.Tag.IMPLIED
              || (ElementUtils.getTag(currentTarget) == HTML.Tag.P && !include)) {
                adjustBy = 1;
            }
        }
        else if (isListIndentIncreased(operation, include) && listOperationDepthFromContent == _depthFromContent) {
            adjustBy = 2;
        }
        else if (listOperationDepthFromContent < _depthFromContent) {
            adjustBy = 2 * Math.abs(operation.getIndentAmount());
        }
        if (isListIndentIncreased(operation, include)) {
            _depthFromContent += adjustBy;
        }
        else {
            _depthFromContent -= adjustBy;
        }
    }

    /**
     * Excluding reverses the direction: an exclude of a +1 indent counts as a decrease, so the
     * depth is reduced.
     */
    private boolean isListIndentIncreased(ChangeListItemIndentOperation operation, boolean include) {
        return include == (operation.getIndentAmount() > 0);
    }

    /**
     * Reconciles this operation with a list-type change when this operation's range now covers two
     * elements. The result depends on which of the two elements already carries the tag this
     * operation sets. Depending on that, the operation is moved to one element, stripped of its
     * name change, or split into two.
     */
    private Collection mergeWithSetListtypeOperation(final LorvoriaHTMLDocument document, final Operation operation) {
        Element affectedElementAtStart = getAffectedElement(document);
        // The end is exclusive, so the last covered offset is used.
        Element affectedElementAtEnd = getAffectedElementAtPoint(document, getEndAffectedRange() - 1);

        if (affectedElementAtStart != affectedElementAtEnd) {

            Object nameSetByThisOperation = _add.getAttribute(AttributeSet.NameAttribute);
            if (ElementUtils.getTag(affectedElementAtEnd) == nameSetByThisOperation
              && ElementUtils.getTag(affectedElementAtStart) == nameSetByThisOperation) {
                // Both elements carry the new tag, so each one needs its own operation.
                return splitOperationToHandleChangeInMiddle(document, operation, affectedElementAtEnd);
            }

            if (ElementUtils.getTag(affectedElementAtEnd) == nameSetByThisOperation) {
                // A name-only change with nothing removed moves to the trailing element that
                // carries the tag and is combined there.
                if (_add.getAttributeCount() == 1 && _removedAttributes.getAttributeCount() == 0) {
                    //if only the name is added, then it can be combined with the other operation,
                    //but the start and end offsets should be adjusted
                    setStartAffectedRange(affectedElementAtEnd.getStartOffset());
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                }
                else {
                    //Otherwise, split off a copy of this operation for the trailing element.
                    Operation trailingHalf = createCopyForRange(affectedElementAtEnd.getStartOffset(), affectedElementAtEnd.getEndOffset());
                    //then remove the name change from this operation
                    _add.removeAttribute(AttributeSet.NameAttribute);
                    _replacedAttributes.removeAttribute(AttributeSet.NameAttribute);
                    adjustOffsetsToMatchAffectedElement(document);
                    final Collection result = combineThisWithOperation(operation);
                    result.add(trailingHalf);
                    return result;
                }
            }

            if (ElementUtils.getTag(affectedElementAtStart) == nameSetByThisOperation) {
                // Here the leading element carries the tag, so a name-only change stays on it,
                // realigned to its bounds.
                if (_add.getAttributeCount() == 1 && _removedAttributes.getAttributeCount() == 0) {
                    //if only the name is added, then it can be combined with the other operation,
                    //but the start and end offsets should be adjusted
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                }
                else {
                    //Otherwise, split off a copy of this operation for the trailing element.
                    SetElementPropertiesOperation trailingHalf = createCopyForRange(affectedElementAtEnd.getStartOffset(), affectedElementAtEnd.getEndOffset());
                    //then remove the name change from the trailing half
                    trailingHalf._add.removeAttribute(AttributeSet.NameAttribute);
                    trailingHalf._replacedAttributes.removeAttribute(AttributeSet.NameAttribute);
                    adjustOffsetsToMatchAffectedElement(document);
                    final Collection result = combineThisWithOperation(operation);
                    result.add(trailingHalf);
                    return result;
                }
            }

            // Neither element carries the tag: depending on where the list operation sits, this
            // operation moves to the trailing element, stays on the leading one, or is split.
            if (isAtStart(operation)) {
                setStartAffectedRange(affectedElementAtEnd.getStartOffset());
                adjustOffsetsToMatchAffectedElement(document);
                return combineThisWithOperation(operation);
            }

            if (operation.getEndAffectedRange() == getEndAffectedRange()) {
                adjustOffsetsToMatchAffectedElement(document);
                return combineThisWithOperation(operation);
            }
            else {
                return splitOperationToHandleChangeInMiddle(document, operation, affectedElementAtEnd);
            }

        }
        else if (isImmediatelyBefore(operation)) {
            //only the other operation is kept.
            return Collections.singleton(operation);
        }
        else {
            adjustOffsetsToMatchAffectedElement(document);
            return combineThisWithOperation(operation);
        }
    }

    /**
     * Realigns this operation to its current element, combines it with the other operation, and
     * appends a copy for the trailing element. The append relies on combineThisWithOperation
     * returning a collection that can be added to.
     */
    private Collection splitOperationToHandleChangeInMiddle(LorvoriaHTMLDocument document, Operation operation, Element affectedElementAtEnd) {
        adjustOffsetsToMatchAffectedElement(document);
        final Collection result = combineThisWithOperation(operation);
        result.add(createCopyForRange(affectedElementAtEnd.getStartOffset(), affectedElementAtEnd.getEndOffset()));
        return result;
    }

    /**
     * Splits off any element that the character operation does not touch, takes that operation's
     * author, and lets the character operation absorb this one with merging allowed. The results
     * are sorted with OperationComparator, so entries it ranks as equal appear once.
     */
    private Collection mergeWithAdjustCharacterAttributesOperation(LorvoriaHTMLDocument document, Operation operation, Collection extraOperations) throws BadLocationException {
        SetElementPropertiesOperation trailingPart = createOperationForUnchangedHalfOfAffectedElement(document, operation);
        AdjustCharacterPropertiesOperation adjustOp = (AdjustCharacterPropertiesOperation) operation;
        setAuthor(adjustOp.getAuthor());
        Collection mergedOperations = adjustOp.transformInclude(document, this, true, extraOperations);
        Collection result = new TreeSet(OperationComparator.INSTANCE);
        result.addAll(mergedOperations);
        if(trailingPart != null) {
           result.add(trailingPart);
        }
        return result;
    }

    /**
     * Acts only when the range reaches past the element found at its start, that is, when it
     * covers two elements. Example: range 10..30 with elements 10..18 and 18..30. If the other
     * operation starts at 5 (before 10), this operation keeps 10..18 and a copy covers 18..30. If
     * it starts at 12, this operation keeps 18..30 and the copy covers 10..18. Returns null when
     * no split is needed.
     */
    private SetElementPropertiesOperation createOperationForUnchangedHalfOfAffectedElement(LorvoriaHTMLDocument document, Operation operation) {
        Element affectedElement = getAffectedElement(document);
        SetElementPropertiesOperation trailingPart = null;
        //if the set element properties operation is partially included in the operation being merged in
        //we only want to include the element affected by the set element properties operation at the time.
        //Here we split up the set element properties operation into two operations: one to affect the unaffected portion
        //and one to account for the affected portion.
        if (affectedElement.getEndOffset() < getEndAffectedRange()) {
            Element trailingElementHalf = getAffectedElementAtPoint(document, affectedElement.getEndOffset());
            Element includedElement;
            Element excludedElement;
            if (operation.getStartAffectedRange() < getStartAffectedRange()) {
                includedElement = affectedElement;
                excludedElement = trailingElementHalf;
            }
            else {
                includedElement = trailingElementHalf;
                excludedElement = affectedElement;

            }
            trailingPart = createCopyForRange(excludedElement.getStartOffset(), excludedElement.getEndOffset());
            setStartAffectedRange(includedElement.getStartOffset());
            adjustOffsetsToMatchAffectedElement(document);
        }
        return trailingPart;
    }

    /**
     * Inserts and removals have their own handling, and list-type and re-indent changes in range
     * are combined directly. Any other property operation always has merging turned on before the
     * superclass handles it.
     */
    public Collection transformInclude(final LorvoriaHTMLDocument document, final InternalOperation internalOperation,
                                       boolean allowMerging, final Collection extraOperations) throws BadLocationException {

        if (internalOperation instanceof InsertOperation
          || internalOperation instanceof RemoveOperation) {
            return transformIncludeInsertAndRemove(document, internalOperation);
        }
        if (internalOperation instanceof SetListTypeOperation && isInMergableRange(internalOperation)) {
            return mergeWithSetListtypeOperation(document, internalOperation);
        }
        if (internalOperation instanceof ChangeListItemIndentOperation && isInMergableRange(internalOperation)) {
            return includeChangeListItemIndentOperation(document, (ChangeListItemIndentOperation) internalOperation);
        }
        if (internalOperation instanceof SetPropertiesOperation) {
            allowMerging = true;
        }
        return super.transformInclude(document, internalOperation, allowMerging, extraOperations);
    }

    /**
     * Covers three cases. If this whole range was removed, this operation is dropped, unless the
     * removal was of a shallower element. An insert inside the range may force a split when the
     * new text reaches another element. An operation lying before this one shifts its start.
     */
    private Collection transformIncludeInsertAndRemove(LorvoriaHTMLDocument document, Operation operation) throws BadLocationException {
        if (entireAffectedRangeWasRemoved(operation)) {
            // Removing an element above this one's depth leaves the target in place, so this
            // operation survives and is realigned.
            if (operation instanceof RemoveElementOperation) {
                RemoveElementOperation removeElementOp = (RemoveElementOperation) operation;
                int removeDepthFromContent = removeElementOp.getDepthFromContent();
                if (removeDepthFromContent < _depthFromContent) {
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                }
            }
            // A removal not yet applied still needs this operation's change backed out of the
            // document.
            if (!operation.isApplied()) {
                undoOperation(document);
            }
            return Collections.singleton(operation);
        }
        else if (operation.getStartAffectedRange() >= getStartAffectedRange()
          && !(operation.getLengthDelta() > 0 && operation.getStartAffectedRange() == getStartAffectedRange())
          ) {
            if (operation.getLengthDelta() > 0 && operation.getStartAffectedRange() < getEndAffectedRange()) {
                Element affectedElement = getAffectedElement(document);
                if (getStartAffectedRange() == affectedElement.getStartOffset()
                  && getEndAffectedRange() == affectedElement.getEndOffset()) {
                //this is the easy case where the operation starts somewhere within the the
                    //element affected by this operation and ends within the same element.
                    //If this is the case we can just let the operation be combined as
                    //the operation extends the range affected by this operation.
                    //This indicates that we should not execute the logic below and instead we should fall
                    //through the return below so the operation is combined with this op.
                }
                else {
                    //because the inserted text might not be in the same element here
                    //check that it has not been inserted into a different element before elements
                    //which are affected by this operation.
                    Element trailingElement = getAffectedElementAtPoint(document, getEndAffectedRange() + operation.getLengthDelta() - 1);
                    if (trailingElement != getAffectedElement(document)) {
                        //we split up this op into two ops: the first being one that is included
                        //in the previous op and the second being the one as yet unaffected by
                        //the set element properties operation.
                        return splitOperationToHandleChangeInMiddle(document, operation, trailingElement);
                    }
                }
            }
        }
        else {
            //this set element properties operation is shifted by the operation.
            setStartAffectedRange(getStartAffectedRange() + operation.getLengthDelta());
        }

        // Every path that reaches here snaps the range to the element's current bounds before
        // combining.
        adjustOffsetsToMatchAffectedElement(document);
        return combineThisWithOperation(operation);
    }

    /**
     * Resets start and length to the bounds of the element now found at the start offset (or first
     * marker) and depth.
     */
    private void adjustOffsetsToMatchAffectedElement(LorvoriaHTMLDocument document) {
        Element element = getAffectedElement(document);
        setStartAffectedRange(element.getStartOffset());
        _affectedLength = element.getEndOffset() - element.getStartOffset();
    }

  /**
   * The standard case we are trying to react to here is set to bold. set to nonbold. Simply adding the old map to the
   * new map does not work. We need a new map that does not duplicate any of the removed elements.
   * @param otherOp the operation to merge with this one; the operation with the lower local id is treated as the
   * first one.
   */

  private Collection mergeWith(final SetElementPropertiesOperation otherOp) {
    //if i have the same element and the same bold tag but i take the bold tag off.
    //don't corrupt
    //always take later

    final SetElementPropertiesOperation firstOperation;
    final SetElementPropertiesOperation secondOperation;
    if (getLocalId() < otherOp.getLocalId()) {
      firstOperation = this;
      secondOperation = otherOp;
    } else {
      firstOperation = otherOp;
      secondOperation = this;
    }

    // The added sets are ordered copies from asc, but the replaced and removed sets are the first
    // operation's own sets, changed in place and then adopted by this operation.
    final MutableAttributeSet secondOpAddedAttributes = asc.ordered (secondOperation.getAddedAttributes ());
    final MutableAttributeSet secondOpRemovedAttributes = secondOperation.getRemovedAttributes ();
    final MutableAttributeSet secondOpReplacedAttributes = secondOperation.getReplacedAttributes ();
    final MutableAttributeSet firstOpAddedAttributes = asc.ordered (firstOperation.getAddedAttributes ());
    final MutableAttributeSet firstOpRemovedAttributes = firstOperation.getRemovedAttributes ();
    final MutableAttributeSet firstOpReplacedAttributes = firstOperation.getReplacedAttributes ();

    //Added attributes with the later operation taking precedence.
    for (Enumeration otherAddedNames = secondOpAddedAttributes.getAttributeNames(); otherAddedNames.hasMoreElements();) {
      Object otherName = otherAddedNames.nextElement();
      // For an inline tag, the nested attributes are merged one at a time, with the second
      // operation's values overriding the first's. This assumes the second operation's value for
      // the tag is an attribute set.
      if (otherName instanceof HTML.Tag) {
        //nested attributes of inline tags are merged individually.
        final MutableAttributeSet mine = asf.ordered();
        final AttributeSet original = (AttributeSet) firstOpAddedAttributes.getAttribute(otherName);
        if (original != null) {
          mine.addAttributes(original);
        }

        final AttributeSet other = (AttributeSet) secondOpAddedAttributes.getAttribute(otherName);
        for (Enumeration otherReplacedNames = other.getAttributeNames (); otherReplacedNames.hasMoreElements ();) {
          Object subOtherName = otherReplacedNames.nextElement();
          mine.addAttribute(subOtherName, other.getAttribute(subOtherName));
        }


        firstOpAddedAttributes.addAttribute(otherName, mine);
      }
      else {
        firstOpAddedAttributes.addAttribute(otherName, secondOpAddedAttributes.getAttribute(otherName));
      }
    }

    //Replaced Attributes take the first operations by  preference
    for (Enumeration otherReplacedNames = secondOpReplacedAttributes.getAttributeNames (); otherReplacedNames.hasMoreElements ();) {
      Object otherName = otherReplacedNames.nextElement();
      // The first operation's original value wins. A name the first operation added is skipped,
      // because the second operation's "original" there is only the first operation's new value.
      if (!firstOpReplacedAttributes.isDefined(otherName) && !firstOpAddedAttributes.isDefined(otherName)) {
        firstOpReplacedAttributes.addAttribute(otherName, secondOpReplacedAttributes.getAttribute(otherName));
      }
    }


    //Removed Attributes of the second operation cancel attributes added by the first.
    for (Enumeration otherRemovedNames = secondOpRemovedAttributes.getAttributeNames (); otherRemovedNames.hasMoreElements ();) {
      Object otherName = otherRemovedNames.nextElement();
      //if add removed
      if (firstOpAddedAttributes.isDefined(otherName)) {
        firstOpAddedAttributes.removeAttribute(otherName);
        firstOpAddedAttributes.removeAttribute(otherName);
      }
      else {
        firstOpRemovedAttributes.addAttribute(otherName, secondOpRemovedAttributes.getAttribute(otherName));
      }
    }

    _add = firstOpAddedAttributes;
    _replacedAttributes = firstOpReplacedAttributes;
    _removedAttributes = firstOpRemovedAttributes;

    // The loop runs over a copy because it deletes from _replacedAttributes while going through
    // it.
    final AttributeSet clone = _replacedAttributes.copyAttributes ();
    for (Enumeration replacedNames = clone.getAttributeNames ();replacedNames.hasMoreElements ();) {
      final Object name = replacedNames.nextElement ();
      // A net no-op is dropped from both sets. Example: the first operation sets bold over normal,
      // the second sets normal over bold. The merged add is normal and the kept original is
      // normal, so both entries go.
      if (addEqualsReplaced(name)) {
        _replacedAttributes.removeAttribute(name);
        _add.removeAttribute(name);
      }
    }

    // With nothing left to change, both operations vanish and an empty list is returned.
    if(_add.getAttributeCount() == 0 && _replacedAttributes.getAttributeCount() == 0 && _removedAttributes.getAttributeCount() == 0) {
        return Collections.EMPTY_LIST;
    }

    return Collections.singleton(this);
  }

  /**
   * Nested sets are equal when they have the same count and every replaced key matches by identity
   * or by toString. Other values are compared the same way, so a string and a CSS value that print
   * the same text count as equal.
   */
  private boolean addEqualsReplaced(Object name) {
    final Object addedValue = _add.getAttribute (name);
    final Object replacedValue = _replacedAttributes.getAttribute (name);

    if (addedValue instanceof AttributeSet && replacedValue instanceof AttributeSet) {
      if (((AttributeSet)addedValue ).getAttributeCount () != ((AttributeSet)replacedValue ).getAttributeCount ()) {
        return false;
      }
      else {
        for (Enumeration replacedNames = ((AttributeSet)replacedValue).getAttributeNames (); replacedNames.hasMoreElements ();) {
          final Object replacedName = replacedNames.nextElement ();
          if (!nestedValuesEqual(((AttributeSet)addedValue).getAttribute(replacedName), ((AttributeSet)replacedValue).getAttribute(replacedName))) {
            return false;
          }
        }
        return true;
      }
    }

    return replacedValue == addedValue //this covers the case where both are null  
    || (replacedValue != null && addedValue != null && replacedValue.toString().equals(addedValue.toString()));

  }

  private boolean nestedValuesEqual(Object addedValue, Object replacedValue) {
    return replacedValue == addedValue
    || (replacedValue != null && addedValue != null && replacedValue.toString().equals(addedValue.toString()));
  }

    protected MutableAttributeSet getReplacedAttributes() {
        return _replacedAttributes;
    }


    protected MutableAttributeSet getRemovedAttributes() {
        return _removedAttributes;
    }

    protected MutableAttributeSet getAddedAttributes() {
        return _add;
    }

    /**
     * Once markers exist, the first marker's offset takes precedence over the stored start, so the
     * element is found where the markers now sit.
     */
    protected Element getAffectedElement(LorvoriaHTMLDocument document) {
        int searchOffset = getStartAffectedRange();
        if(markerPositions != null) {
            searchOffset = markerPositions[0].getOffset();
        }
        return getAffectedElementAtPoint(document, searchOffset);
    }

    /**
     * Looks up the element containing the offset at this operation's depth from content.
     */
    protected Element getAffectedElementAtPoint(LorvoriaHTMLDocument document, int searchOffset) {
        return ElementUtils.getElementAtDepth(document, searchOffset, _depthFromContent);
    }

    /**
     * For a non-content element, or for content whose two markers share an offset, the marker goes
     * on the element itself. markerPositions is then cleared, so getAffectedElement goes back to
     * using the stored start offset. Other content uses the superclass markers. The marker test is
     * only reached for content, which requires markerPositions to be non-null there.
     */
    public void insertMarkers(final LorvoriaHTMLDocument document) throws BadLocationException {
      Element affectedElement = getAffectedElement(document);
      if((ElementUtils.getTag(affectedElement) != HTML.Tag.CONTENT) ||
         (markerPositions[0].getOffset() == markerPositions[1].getOffset()))
      {
        addMarkerToElement(affectedElement);
        this.markerPositions = null;
      }
      else
        super.insertMarkers(document);
    }

    //***********************************************************************************************************************
    //                     Original State Change tracking
    //***********************************************************************************************************************

    private void storeOriginalState(Element element) {
        // Replaced values are recorded before removed ones, and removal skips names that are being
        // added, so each name ends up in only one of the two sets.
        storeAddedAndReplacedValues(element);
        storeRemoveAttributeValues(element);
    }

    /**
     * Records the element's value for each requested removal that the element actually defines and
     * that this operation does not also add.
     */
    private void storeRemoveAttributeValues(Element element) {
        _removedAttributes = asf.ordered();
        AttributeSet addedAttributes = getAddedAttributes();
        MutableAttributeSet elAttributes = asc.ordered(AttributeUtils.getAttributeSetWithoutInternalAttributes(element.getAttributes()));
        for (Object key : _remove) {
            if (elAttributes.isDefined(key) && !addedAttributes.isDefined(key)) {
                addRemovedAttribute(elAttributes, key);
            }
        }
    }

    /**
     * The value is read before being recorded, so undo restores it exactly.
     */
    private void addRemovedAttribute(MutableAttributeSet source, Object key) {
        Object value = source.getAttribute(key);
        removeNestedAttribute(source, key, value);
        getRemovedAttributes().addAttribute(key, value);
    }

    /**
     * When spanner reports the key in the element's attributes, the value is also recorded inside
     * the nested set types.set returns for HTML.Tag.SPAN, after tree.denull runs for that tag.
     */
    private void removeNestedAttribute(MutableAttributeSet elAttributes, Object key, Object value) {
        if (spanner.contains(elAttributes, key)) {
            MutableAttributeSet removed = getRemovedAttributes();
            tree.denull(removed, HTML.Tag.SPAN);
            MutableAttributeSet nested = types.set(removed, HTML.Tag.SPAN);
            nested.addAttribute(key, value);
        }
    }

    /**
     * For most names, the element's current value is stored when it has one. The tag is handled
     * differently: a pre-like implied element records PRE, any other implied element records P,
     * and all other elements record their own tag.
     */
    private void storeAddedAndReplacedValues(Element element) {
        _replacedAttributes = asf.ordered();
        MutableAttributeSet replacedAttributes = getReplacedAttributes();
        AttributeSet set = AttributeUtils.getAttributeSetWithoutInternalAttributes(element.getAttributes());
        AttributeSet elAttributes = asc.ordered(set);
        MutableAttributeSet added = asc.ordered(getAddedAttributes());
        for (Enumeration names = added.getAttributeNames(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (name == AttributeSet.NameAttribute) {
                if (isPre(element)) {
                    replacedAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.PRE);
                }
                else if (ElementUtils.getTag(element) == HTML.Tag.IMPLIED) {
                    replacedAttributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                }
                else {
                    replacedAttributes.addAttribute(AttributeSet.NameAttribute, ElementUtils.getTag(elAttributes));
                }
            }
            else if (elAttributes.isDefined(name)) {
                replacedAttributes.addAttribute(name, elAttributes.getAttribute(name));
            }
        }

    }

    /**
     * Added changes are written with their originals first, then removals, skipping names that are
     * also being added.
     */
    protected void serializeChanges(ContentHandler saxListener) throws SAXException {
        addAddedChanges(saxListener, null, getAddedAttributes(), getReplacedAttributes());
        addRemovedChanges(saxListener, getRemovedAttributes(), null, getAddedAttributes());
    }

    /**
     * Walks the added set, recursing with tag set for nested inline-tag sets. Top-level CSS
     * entries are omitted for content operations.
     */
    private void addAddedChanges(ContentHandler saxListener, HTML.Tag tag, AttributeSet addedAttributes, AttributeSet originalAttributes) throws SAXException {
        for (Enumeration addedNames = addedAttributes.getAttributeNames(); addedNames.hasMoreElements();) {
            Object addedName = addedNames.nextElement();
            Object addedValue = addedAttributes.getAttribute(addedName);
            Object originalValue = originalAttributes.getAttribute(addedName);
            if (addedName instanceof CSS.Attribute && tag == null && _mainElementName == HTML.Tag.CONTENT) {
                continue;
            }
            addChangeElement(saxListener, addedName, tag, addedValue, originalValue);
        }
    }

    /**
     * An inline tag whose value is a set recurses into that set. When it has neither an original
     * set nor any nested entries, a bare propertychange with an empty "new" marks the tag itself
     * as added. StyleConstants keys are skipped, except NameAttribute, which becomes an
     * elementchange. Every other name becomes a propertychange.
     */
    private void addChangeElement(ContentHandler saxListener, Object addedName, HTML.Tag tag, Object addedValue, Object originalValue) throws SAXException {
        if (addedName instanceof HTML.Tag && addedValue instanceof AttributeSet) {
            AttributeSet addedAttributes = ((AttributeSet) addedValue);
            AttributeSet originalAttributes;
            if (originalValue instanceof AttributeSet) {
                originalAttributes = (AttributeSet) originalValue;
            }
            else {
                originalAttributes = asf.ordered();
                if (addedAttributes.getAttributeCount() == 0) {
                    AttributesImpl attrs = new AttributesImpl();
                    SaxUtils.addAttribute(attrs, "tag", addedName.toString());
                    SaxUtils.addAttribute(attrs, "new", "");

                    SaxUtils.addElement(saxListener, "propertychange", attrs);
                }
            }
            addAddedChanges(saxListener, (HTML.Tag) addedName, addedAttributes, originalAttributes);
        }
        else if (!(addedName instanceof StyleConstants) || addedName == AttributeSet.NameAttribute) {
            AttributesImpl changeAttrs = getChangeAttributes(addedValue, originalValue, tag);
            String elementName;
            if (addedName == AttributeSet.NameAttribute) {
                elementName = "elementchange";
            }
            else {
                addAttributeType(addedName, changeAttrs);
                elementName = "propertychange";
            }
            SaxUtils.addElement(saxListener, elementName, changeAttrs);
        }
    }

    /**
     * CSS attributes are labelled "css", and all other names "name".
     */
    private void addAttributeType(Object addedName, AttributesImpl changeAttrs) {
        String attributeType = (addedName instanceof CSS.Attribute) ? "css" : "name";
        SaxUtils.addAttribute(changeAttrs, attributeType, addedName.toString());
    }

    /**
     * Writes "original" only when there was one, then "tag" for nested entries, then "new". The
     * added value must not be null.
     */
    private AttributesImpl getChangeAttributes(Object addedValue, Object originalValue, Object tag) {
        AttributesImpl changeAttrs = new AttributesImpl();
        if (originalValue != null) {
            SaxUtils.addAttribute(changeAttrs, "original", originalValue.toString());
        }
        if (tag != null) {
            SaxUtils.addAttribute(changeAttrs, "tag", tag.toString());
        }
        SaxUtils.addAttribute(changeAttrs, "new", addedValue.toString());
        return changeAttrs;
    }

    /**
     * Top-level CSS removals are skipped, and so are names also being added, except inline tags,
     * which are walked instead.
     */
    private void addRemovedChanges(ContentHandler saxListener, AttributeSet removedAttributes, HTML.Tag tag, AttributeSet addedNames) throws SAXException {
        for (Enumeration removedNames = removedAttributes.getAttributeNames(); removedNames.hasMoreElements();) {
            Object removedName = removedNames.nextElement();
            boolean isRemovedCSSAtributeforNormalElement = removedName instanceof CSS.Attribute && tag == null;
            boolean isAddedInDifferentPartOfSplitElement = addedNames.isDefined(removedName) && !(removedName instanceof HTML.Tag);
            if (isRemovedCSSAtributeforNormalElement || isAddedInDifferentPartOfSplitElement) {
                continue;
            }
            addRemoveElement(saxListener, tag, removedName, removedAttributes.getAttribute(removedName));
        }
    }

    /**
     * A removed inline tag with nothing added under it and no nested removals is written as a
     * propertychange with an empty "original". Otherwise its nested removals are written with the
     * nested added set as the skip filter. A plain removed attribute becomes a single
     * propertychange carrying its old value.
     */
    private void addRemoveElement(ContentHandler saxListener, HTML.Tag tag, Object removedName, Object removedValue) throws SAXException {
        if (removedName instanceof HTML.Tag && removedValue instanceof AttributeSet) {
            AttributeSet addedValues = getAttributesAddedForInlineTag(removedName);
            AttributeSet removedAttributes = ((AttributeSet) removedValue);
            if ((addedValues == null || addedValues.getAttributeCount() == 0) && removedAttributes.getAttributeCount() == 0) {
                AttributesImpl attrs = new AttributesImpl();
                SaxUtils.addAttribute(attrs, "tag", removedName.toString());
                SaxUtils.addAttribute(attrs, "original", "");

                SaxUtils.addElement(saxListener, "propertychange", attrs);
            }
            else {
                addRemovedChanges(saxListener, removedAttributes, (HTML.Tag) removedName, addedValues);
            }
        }
        else {
            AttributesImpl changeAttrs = new AttributesImpl();
            if (tag != null) {
                SaxUtils.addAttribute(changeAttrs, "tag", tag.toString());
            }
            if (removedName instanceof CSS.Attribute) {
                SaxUtils.addAttribute(changeAttrs, "css", removedName.toString());
            }
            else {
                SaxUtils.addAttribute(changeAttrs, "name", removedName.toString());
            }
            SaxUtils.addAttribute(changeAttrs, "original", removedValue.toString());
            SaxUtils.addElement(saxListener, "propertychange", changeAttrs);
        }
    }

    /**
     * Returns an empty ordered set when the tag has no nested added set.
     */
    private AttributeSet getAttributesAddedForInlineTag(Object removedInlineTag) {
        Object addedValue = getAddedAttributes().getAttribute(removedInlineTag);
        return (addedValue instanceof AttributeSet) ? (AttributeSet) addedValue : asf.ordered();
    }

    /**
     * Wraps the change list in the operation element, with the attributes supplied by
     * getDefaultAttributes.
     */
    public void serialize(ContentHandler saxListener) throws SAXException {
        AttributesImpl atts = getDefaultAttributes();
        SaxUtils.startElement(saxListener, OPERATION_NAME, atts);
        serializeChanges(saxListener);
        SaxUtils.endElement(saxListener, OPERATION_NAME);
    }

    /**
     * When the depth is not 0, the end offset itself is excluded.
     */
    protected boolean offsetWithinChange(int offset) {
        boolean within = super.offsetWithinChange(offset);
        if (_depthFromContent != 0) {
            within = within && offset < getEndAffectedRange();
        }
        return within;
    }

    //***********************************************************************************************************************
    //                     Pre Tag Massage
    //***********************************************************************************************************************

    private void changeToPre(final LorvoriaHTMLDocument htmlDoc) {
        try {
            Element el = getAffectedElement(htmlDoc);
            String content = LorvoriaHTMLWriter.getInnerHTML(htmlDoc, el);
            htmlDoc.setOuterHTML(el, new StringBuffer().append("<pre>").append(content).append("</pre>").toString());
            _depthFromContent++;
        }
        catch (Exception e) {
            log.error("Failed to change to pre.", e);
        }

    }

    /**
     * An implied element with CSS white-space set to pre is treated as pre content.
     */
    private boolean isPre(Element el) {
        return el.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED
          && "pre".equals(el.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE));
    }

    /**
     * Climbs to the nearest non-implied ancestor and replaces its whole HTML with content
     * converted from pre, using the added attributes. Errors are logged and swallowed.
     */
    private void changeFromPre(final LorvoriaHTMLDocument document, AttributeSet added) {
        try {
            Element el = getAffectedElement(document);
            el = ElementUtils.getAncestorNotImplied(el);
            String content = ElementUtils.convertPreToContent(document, added, el);
            document.setOuterHTML(el, content);
        }
        catch (Exception e) {
            log.error("Failed to change to pre.", e);
        }
    }


    //***********************************************************************************************************************
    //                     Getters and Setters
    //***********************************************************************************************************************

    public int getDepthFromContent() {
        return _depthFromContent;
    }

    /**
     * Adds depth and the removed and replaced sets to the superclass text; the debug message in
     * ensureOperationHasSingleElement uses it.
     */
    public String toString() {
        return new StringBuffer()
          .append(super.toString())
          .append(" Depth: ")
          .append(getDepthFromContent())
          .append(" removed: ")
          .append(getAttributesString(_removedAttributes))
          .append(" replaced: ")
          .append(getAttributesString(_replacedAttributes))
          .toString();
    }

    /**
     * Looks up the removal collection stored for a tag, or a singleton of the tag when none is
     * stored.
     */
    public static Collection getRemovedVector(HTML.Tag tag) {
        final Object value = REMOVE_VECTORS.get(tag);
        return value == null ? Collections.singleton(tag) : (Collection) value;
    }

    static {
        REMOVE_VECTORS.put(HTML.Tag.B, EmphaticStyleUtils.bold().getRemoveVector());
        REMOVE_VECTORS.put(HTML.Tag.STRONG, EmphaticStyleUtils.bold().getRemoveVector());
        REMOVE_VECTORS.put(HTML.Tag.I, EmphaticStyleUtils.italic().getRemoveVector());
        REMOVE_VECTORS.put(HTML.Tag.EM, EmphaticStyleUtils.italic().getRemoveVector());
    }

    /**
     * Absorbs a touching operation when both elements have equal attributes and both operations
     * make equal changes. Example: this operation at 10..15 and the other at 15..20 give start
     * min(10, 15) = 10 and length 5 + 5 = 10, so this operation covers 10..20.
     */
    public boolean mergeWithAdjacentIdenticalOperation(LorvoriaHTMLDocument document, SetElementPropertiesOperation otherOp){
        Element affectedElement = getAffectedElement(document);
        Element otherAffectedElement = otherOp.getAffectedElement(document);

        if (isAdjacentOperation(otherOp) &&
          AttributeUtils.areAttributeSetsEqual(affectedElement.getAttributes(), otherAffectedElement.getAttributes())
          && attributesAreEqual(otherOp)) {
          // Distinct character elements under one parent are joined in the document before the
          // range is widened.
          if (differentElementsInSameParagraph(affectedElement, otherAffectedElement)) {
            document.mergeCharacterElements(affectedElement, otherAffectedElement);
          }
          setStartAffectedRange(Math.min(getStartAffectedRange(), otherOp.getStartAffectedRange()));
          this._affectedLength += otherOp._affectedLength;
          return true;
        }
        return false;
    }

    /**
     * Returns true only when the two elements are distinct and share the same parent element.
     */
    private boolean differentElementsInSameParagraph(Element affectedElement, Element otherAffectedElement) {
      boolean parentsDifferent = affectedElement.getParentElement() == otherAffectedElement.getParentElement();
      return affectedElement != otherAffectedElement
          && parentsDifferent;
    }

    /**
     * Equal means the added, removed and replaced sets all compare equal.
     */
    private boolean attributesAreEqual(SetElementPropertiesOperation otherOp) {
      return getAddedAttributes().equals(otherOp.getAddedAttributes()) && getRemovedAttributes().equals(otherOp.getRemovedAttributes())
          && getReplacedAttributes().equals(otherOp.getReplacedAttributes());
    }

    /**
     * The ranges touch when either operation's end offset equals the other's start.
     */
    private boolean isAdjacentOperation(SetElementPropertiesOperation otherOp) {
      return getEndAffectedRange() == otherOp.getStartAffectedRange() || getStartAffectedRange() == otherOp.getEndAffectedRange();
    }


}
