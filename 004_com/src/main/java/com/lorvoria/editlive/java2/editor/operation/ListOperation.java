/*
 * Records a list change over a range of document offsets as a tracked operation. doOperation finds
 * the element at the range start, derives depthFromBody from it, and then runs the subclass's
 * doSubOperation. getSelectedElements uses that depth to pick the affected elements, taking stored
 * marker offsets in place of the range when they are set; insertMarkers and split build a
 * ListModel from that selection. The transform and merge methods move or widen the start and the
 * separately held _endOffset as other operations are included or excluded. split cuts the range
 * only on list item boundaries.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.caret.ElementFinder;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.util.core.SaxUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class ListOperation extends AbstractOperation {
    private static final Log log = LogFactory.getLog(ListOperation[].class.getComponentType());

	/**
	 * Attribute names written by getDefaultAttributes to record the list tag and list type from
	 * before the change.
	 */
	public static final String ORIGINAL_LIST_TAG = "originalListTag";
	public static final String ORIGINAL_LIST_TYPE = "originalListType";

	/** To track a list element in or out we need to track how deep the influenced elements are in the tree. */
	protected int _depthFromContent;

	/**
	 * Returned by getTargetListType; nothing in this class assigns it.
	 */
	protected HTML.Tag _targetListTag;
	/**
	 * End of the affected range, kept here and not derived from a length, so adjustOffsetsBy and
	 * setAffectedLength must keep it in step with the start.
	 */
	protected int _endOffset;
	protected HTML.Tag _originalListTag;
	protected String _originalListType;
	protected String _originalListStart;

	protected final XMLConfig _config;
    /**
     * Tree depth of the enclosing list (or of the start element when it is not in a list); set in
     * doOperation, read by getSelectedElements and copied by copyCommonAttributesTo.
     */
    private int depthFromBody;

    public ListOperation(XMLConfig config) {
		_config = config;
	}

	/**
	 * The depth must be computed before doSubOperation runs, because subclasses reach
	 * getSelectedElements, which reads depthFromBody. This method always returns true.
	 */
	public final boolean doOperation(LorvoriaHTMLDocument document) throws BadLocationException  {
        Element elementAtStart = getTargetElementAtStart(document);
        calculateDepthFromBody(elementAtStart);
        doSubOperation(document);
        return true;
	}

    public void calculateDepthFromBody(Element elementAtStart) {
        // Measuring from the enclosing list element rather than the element itself means the depth
        // points at the list level even when the range starts inside a nested paragraph.
        Element listElementAncestor = ElementUtils.getListElementAncestor(elementAtStart);
        depthFromBody = ECaret.getDepthOfElement(listElementAncestor == null ? elementAtStart : listElementAncestor);
    }

    Element getTargetElementAtStart(LorvoriaHTMLDocument document) {
        // Looks up the element found at the range start at _depthFromContent levels down.
        Element elementAtStart = ElementUtils.getElementAtDepth(document, getStartAffectedRange(), getDepthFromContent());
        return elementAtStart;
    }

    protected abstract void doSubOperation(LorvoriaHTMLDocument document) throws BadLocationException;

    /**
     * Marks the block holding each selected list item. An IOException is logged and swallowed,
     * while a BadLocationException reaches the caller.
     */
    public void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        try {
            ListModel model = buildListModel(document);
            Collection<ListItem> listItems = getSelectedItemsFromModel(document, model);

            for (ListItem item : listItems) {
                Element paragraph = document.getParagraphElement(item.getStartOffset());
                // An implied paragraph is not a real block in the HTML, so the marker goes on its
                // parent instead.
                if (ElementUtils.getTag(paragraph) == HTML.Tag.IMPLIED) {
                    paragraph = paragraph.getParentElement();
                }
                addMarkerToElement(paragraph);
            }

        } catch (IOException e) {
            log.error("Failed to insert markers for list operation.", e);
        }
        // Clearing the marker positions makes later getSelectedElements calls fall back to the
        // stored affected range.
        markerPositions = null;
	}

    AttributesImpl getDefaultAttributes() {
		AttributesImpl attributes = super.getDefaultAttributes();
		// getOriginalListTag must be non-null here because toString is called on it; the list type
		// is optional and is left out when null.
		SaxUtils.addAttribute(attributes, ORIGINAL_LIST_TAG, getOriginalListTag().toString());
		if (getOriginalListType() != null) {
			SaxUtils.addAttribute(attributes, ORIGINAL_LIST_TYPE, getOriginalListType());
		}
		return attributes;
	}

	public void serialize(ContentHandler saxListener) throws SAXException {
		SaxUtils.addElement(saxListener, getElementName(), getDefaultAttributes());
	}

    protected ListModel buildListModel(LorvoriaHTMLDocument document) throws BadLocationException, IOException {
        Collection<Element> elements = getSelectedElements(document);
        return new ListModel(elements, null);
    }

    /**
     * When marker positions are set, they supply the range in place of the stored offsets. The
     * depth check, however, always looks at the element at the stored start.
     */
    Collection<Element> getSelectedElements(LorvoriaHTMLDocument document) {
        int startOffset = getStartAffectedRange();
        int endOffset = getEndAffectedRange();
        if (markerPositions != null) {
            startOffset = markerPositions[0].getOffset();
            endOffset = markerPositions[1].getOffset();
        }
        int depthToUse = depthFromBody;
        Element elementAt = new ElementFinder().getElementAt(document, getStartAffectedRange(), Position.Bias.Forward, depthToUse);
        // If the element at that depth is itself a list, the selection moves two levels deeper so
        // that it collects the content under the list rather than the list element.
        if (ListActions.isListElement(elementAt)) {
            depthToUse+=2;
        }
        Collection<Element> elements = ECaret.getElementsAtDepth(document, startOffset, endOffset,
                                                                 Position.Bias.Forward, Position.Bias.Backward,
                                                                 depthToUse);
        return elements;
    }

    public HTML.Tag getTargetListType() {
		return _targetListTag;
	}

	public int getDepthFromContent() {
		return _depthFromContent;
	}

    protected void copyCommonAttributesTo(AbstractOperation op) {
        // Throws ClassCastException unless op is a ListOperation. depthFromBody is copied so that
        // the copy selects elements at the same tree level.
        ListOperation listOperation = (ListOperation) op;
        listOperation.setOriginalListTag(getOriginalListTag());
        listOperation.setOriginalListType(getOriginalListType());
        listOperation.depthFromBody = depthFromBody;
        super.copyCommonAttributesTo(op);
    }

	public boolean transformExclude(LorvoriaHTMLDocument document, Operation operation) {
        // This is an operation that starts and ends within the range!!
		if (operation.getStartAffectedRange() >= getStartAffectedRange() && operation.getEndAffectedRange() < getEndAffectedRange()) {
			// The offsets of the end of this operation yet to be changed, so use old end.  Subtract out the length added in the
			// deleted operation. We want to get the length before that part was inserted.
			setAffectedLength(getEndAffectedRange() - getStartAffectedRange() - operation.getLengthDelta());
			return true;
		}

		return super.transformExclude(document, operation);
	}

	public Collection<Operation> transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection<Operation> extraOperations) throws BadLocationException {
		// This is where we combine adjacent merged operations.  We need to widen our range.

		boolean isListOperation = internalOperation instanceof ListOperation;

		// Only non-list operations get this special handling; list operations go straight to the
		// superclass with merging forced on.
		if (!isListOperation) {

			if (entireAffectedRangeWasRemoved(internalOperation) ||
				(internalOperation.getConsumingOperation() != null && entireAffectedRangeWasRemoved(internalOperation.getConsumingOperation()))) {
				// This operation's range was deleted by the included removal. If that removal is
				// not yet applied, this operation is undone, and only the incoming operation is
				// kept.
				if (!internalOperation.isApplied()) {
					undoOperation(document);
				}
				return Collections.singleton(internalOperation);
			}

			/*
			* The included operation starts within this range, so widen the range to cover its change.
			*/
			else if (getStartAffectedRange() <= internalOperation.getStartAffectedRange() && internalOperation.getStartAffectedRange() < getEndAffectedRange()) {

				// Example: with this range at 10 to 30 and an insertion at 20 with a delta of +4,
				// the end becomes max(34, 20) = 34. A delta of -15 would give max(15, 20) = 20, so
				// the end never falls before the included operation's start.
				int newEndOffset = Math.max(getEndAffectedRange() + internalOperation.getLengthDelta(), internalOperation.getStartAffectedRange());
				setAffectedLength(newEndOffset - getStartAffectedRange());
				return combineThisWithOperation(internalOperation);
			}
			else if (getEndAffectedRange() == internalOperation.getStartAffectedRange()) {
				// An operation starting exactly at this end is combined without widening the
				// range.
				return combineThisWithOperation(internalOperation);
			}
		}

		return super.transformInclude(document, internalOperation, isListOperation || allowMerging, extraOperations);
	}

	/**
	 * Returning false lets every operation type be considered for merging with a list operation.
	 */
	protected boolean isUnmergableOperationType(Operation operation) {
		return false;
	}

	protected Collection<Operation> mergeOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection<Operation> extraOperations) throws BadLocationException {
		// The actual editing of the document has already taken place, so we don't have to worry about that here.
		// Here we just have to worry about recording that and storing changes, so modify lengths after sub classes.

		if (!isImmediatelyBefore(internalOperation) && !isImmediatelyAfter(internalOperation)) {
			// Make sure we contain the range of the included operation.
			int newStartOffset = Math.max(getStartAffectedRange() + internalOperation.getLengthDelta(), internalOperation.getStartAffectedRange());
			// Example: with a start of 10 and an included operation at 5 with a delta of +3, the
			// new start is max(13, 5) = 13. The max keeps the start from moving before the
			// included operation's own start.
			setStartAffectedRange(newStartOffset);

			// The end of the affected range remains the same as it did, adjusted for any insertions.
			int newLength = getEndAffectedRange() - getStartAffectedRange();
			// The length is measured from the new start to the current end, then grown by the
			// delta so that the end shifts by the same amount as the start.
			newLength += internalOperation.getLengthDelta();
			setAffectedLength(newLength);
		}

		return combineThisWithOperation(internalOperation);
	}

    /**
     * The selection must be computed with the same depth and offsets as the ListModel it is mapped
     * onto; buildListModel and this method both call getSelectedElements.
     */
    protected Collection<ListItem> getSelectedItemsFromModel(LorvoriaHTMLDocument document, ListModel model) {
        Collection<Element> elements = getSelectedElements(document);
        return model.getItemsFromElements(elements);
    }

    public abstract String getElementName();

    public void setDepthFromContent(int depth) {
		_depthFromContent = depth;
	}


	public Collection<Operation> split(LorvoriaHTMLDocument document, int splitOffset) {
		Collection<Operation> neutralizationSet;
		// A split at either end of the range leaves this operation whole.
		if (splitOffset == getStartAffectedRange() || splitOffset == getEndAffectedRange()) {
            neutralizationSet = Collections.<Operation>singleton(this);
        } else {
			try {
                ListModel model = buildListModel(document);
                Collection<ListItem> affectedItems = getSelectedItemsFromModel(document, model);
                int actualSplitPoint = -1;
                for (ListItem item : affectedItems) {
                    // The bounds are inclusive, so an offset on a shared boundary matches the
                    // earlier item. The split snaps to the item's start, or to its end when the
                    // item starts the range. Example: with items at 10 to 20 and 20 to 35 in a
                    // range of 10 to 50, a split at 25 cuts at 20, and a split at 15 also cuts at
                    // 20.
                    boolean isInsideItem = item.getStartOffset() <= splitOffset && item.getEndOffset() >= splitOffset;
                    if (isInsideItem) {
                        actualSplitPoint = item.getStartOffset();
                        if (actualSplitPoint == getStartAffectedRange()) {
                            actualSplitPoint = item.getEndOffset();
                        }
                        break;
                    }
                }

                // If no item contains the offset, actualSplitPoint stays -1 and the operation is
                // returned unsplit.
                if (actualSplitPoint > getStartAffectedRange() && actualSplitPoint < getEndAffectedRange()) {
                    Operation lastPart = createCopyForRange(actualSplitPoint, getEndAffectedRange());

                    // This operation keeps the first part of the range and the copy takes the rest
                    // up to the old end.
                    setAffectedLength(actualSplitPoint - getStartAffectedRange());
                    neutralizationSet = combineThisWithOperation(lastPart);
                } else {
                    neutralizationSet = Collections.<Operation>singleton(this);
                }
            } catch (Exception e) {
                log.error("Failed to split list operation.", e);
                neutralizationSet = Collections.<Operation>singleton(this);
            }
        }

		return neutralizationSet;
	}

	public int getEndAffectedRange() {
		return _endOffset;
	}

	/**
	 * List changes do not change the document length, so operations transformed against this one
	 * are not shifted.
	 */
	public int getLengthDelta() {
		return 0;
	}

	protected void adjustOffsetsBy(int lengthDelta) {
		super.adjustOffsetsBy(lengthDelta);
		// The end is stored separately, so it must move with the start.
		_endOffset += lengthDelta;
	}

	protected void setAffectedLength(int length) {
		// The end is derived from the current start, so this must be called after any change to
		// the start.
		_endOffset = getStartAffectedRange() + length;
	}

	public void setOriginalListTag(HTML.Tag originalListTag) {
		_originalListTag = originalListTag;
	}

	public HTML.Tag getOriginalListTag() {
		return _originalListTag;
	}

	public void setOriginalListType(String originalListType) {
		// Single-character HTML list types are stored as their CSS list-style names.
		if (originalListType != null && originalListType.length() == 1) {
			char type = originalListType.charAt(0);
			switch (type) {
			case 'a':
				originalListType = "lower-alpha";
				break;
			case 'A':
				originalListType = "upper-alpha";
				break;
			case 'i':
				originalListType = "lower-roman";
				break;
			case 'I':
				originalListType = "upper-roman";
				break;
			case '1':
				originalListType = "decimal";
				break;
			default:
				break;
			}
		}

		_originalListType = originalListType;
	}

	public String getOriginalListType() {
		return _originalListType;
	}

	public String getOriginalListStart() {
		return _originalListStart;
	}

	public void setOriginalListStart(String originalListStart) {
		_originalListStart = originalListStart;
	}
	
	protected boolean entireAffectedRangeWasRemoved(Operation operation) {
		// Only a RemoveOperation can count as removing the range.
		if (!(operation instanceof RemoveOperation)) return false;

		return super.entireAffectedRangeWasRemoved(operation) ||
			(operation.getStartAffectedRange() <= getStartAffectedRange() - 1 && 
			 getEndOfAffectedRangeBeforeOperationWasApplied(operation) >= getEndAffectedRange() - 1);
	}

    protected abstract ListOperation createCopyForRange(int startOffset, int endOffset);

    /**
     * These overrides only delegate to the superclass, so behaviour is whatever AbstractOperation
     * defines.
     */
    public void setConsumingOperation(InternalOperation consumingOperation) {
        super.setConsumingOperation(consumingOperation);
    }

    public InternalOperation getConsumingOperation() {
        return super.getConsumingOperation();
    }

    public void setApplied(boolean applied) {
        super.setApplied(applied);
    }

    public boolean isApplied() {
        return super.isApplied();
    }

    public void storeMarkerPositions(LorvoriaHTMLDocument document) throws BadLocationException {
        super.storeMarkerPositions(document);
    }

    public long getLocalId() {
        return super.getLocalId();
    }

    public void setAuthor(String author) {
        super.setAuthor(author);
    }

    public String getAuthor() {
        return super.getAuthor();
    }

    public boolean isDottedUnderlinePainted() {
        return super.isDottedUnderlinePainted();
    }

    public boolean isUnderline() {
        return super.isUnderline();
    }

    public boolean isStrikeThrough() {
        return super.isStrikeThrough();
    }

    public boolean affectsRange(int startOffset, int endOffset) {
        return super.affectsRange(startOffset, endOffset);
    }

    public void unapplyChanges(LorvoriaHTMLDocument document) throws BadLocationException {
        super.unapplyChanges(document);
    }

    public boolean applyChanges(LorvoriaHTMLDocument document) throws BadLocationException {
        return super.applyChanges(document);
    }

    public int getStartAffectedRange() {
        return super.getStartAffectedRange();
    }

    public void setDate(Date date) {
        super.setDate(date);
    }

    public Date getDate() {
        return super.getDate();
    }

}
