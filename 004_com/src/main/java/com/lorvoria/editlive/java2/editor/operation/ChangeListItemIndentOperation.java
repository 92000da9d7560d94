/*
 * Applies a signed indent change to every list item in a character range, undoes it, and
 * reconciles it with concurrent list operations. Each run or undo rebuilds a ListModel from the
 * document, steps each selected item in or out, retargets its list tag, and writes the model back.
 * A forward run records each item's prior list tag and style type in the inherited original-tag
 * and original-type fields and in _itemOriginals, and the undo reads them back. Merging with
 * another indent operation splits the two ranges into pieces whose indent amounts are summed where
 * they overlap, and drops any piece whose amount reaches zero.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.SaxUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public class ChangeListItemIndentOperation extends ListOperation {

    /**
     * The attribute name under which the indent amount is written.
     */
    public static final String INDENT_AMOUNT = "indentAmount";
    
	private static final Log log = LogFactory.getLog(ChangeListItemIndentOperation.class);
	
	public static final String ELEMENT_NAME = "changeListItemIndent";
	
	/**
	 * Signed number of levels to move. The sign picks indent or outdent, merges add amounts
	 * together, and an amount of zero makes a merge drop the operation.
	 */
	private int _indentAmount;

	// Each selected item's own original tag and type, as the last change recorded them.
	private List _itemOriginals = new ArrayList();


	/**
	 * The end offset goes straight into _endOffset, while the start goes through its setter. The
	 * original tag starts as the target tag so that toString and an undo have a value before the
	 * first run.
	 */
	public ChangeListItemIndentOperation(int startAffectedRange, int endAffectedRange,
			int listNestingLevel, int indentAmount, HTML.Tag targetListTag, XMLConfig config) {
		super(config);
		setStartAffectedRange(startAffectedRange);
		_endOffset = endAffectedRange;
		setDepthFromContent(listNestingLevel);
		_indentAmount = indentAmount;
		_targetListTag = targetListTag;
		setOriginalListTag(targetListTag);
	}

	/**
	 * Builds a fresh model from the current document on every run, so nothing from an earlier run
	 * is reused. An IOException is only logged, so callers see no failure.
	 */
	public void doSubOperation(LorvoriaHTMLDocument doc) throws BadLocationException {
		try {
			ListModel model = buildListModel(doc);
			performChangesToModel(doc, model);
			model.updateDocument();
		} catch (IOException e) {
			log.error("Failed to change list item indent.", e);
		}
	}

	public void undoOperation(LorvoriaHTMLDocument doc) throws BadLocationException {
		try {
			ListModel model = buildListModel(doc);
			reverseChangesToModel(doc, model);
			model.updateDocument();
		} catch (IOException e) {
			log.error("Failed to change list item indent.", e);
		}
	}
	
	public Collection transformInclude(LorvoriaHTMLDocument doc, InternalOperation serverOperation, boolean caseAlreadyHandled, Collection mergeResults)throws BadLocationException {
		// Only another indent operation inside the mergeable range is merged here; every other
		// case falls to ListOperation.
		if (serverOperation instanceof ChangeListItemIndentOperation && isInMergableRange(serverOperation)) {
    		return mergeWithChangeListItemIndentOperation((ChangeListItemIndentOperation) serverOperation);
    	} else {
    		return super.transformInclude(doc, serverOperation, caseAlreadyHandled, mergeResults);
    	}
    }

    protected Collection mergeOperation(LorvoriaHTMLDocument doc, InternalOperation backgroundOperation, Collection mergedOperations) throws BadLocationException {
    	if (backgroundOperation instanceof SetListTypeOperation) {
			return mergeWithSetListTypeOperation((SetListTypeOperation) backgroundOperation);
		} else {
			return super.mergeOperation(doc, backgroundOperation, mergedOperations);
		}
    }

	/**
	 * Reconciles a list-type change with this indent. Overlapping parts of the type change are
	 * trimmed away so its range no longer covers this one. Ranges that merely touch, or that the
	 * type change only partly overlaps, are combined.
	 */
	private Collection mergeWithSetListTypeOperation(SetListTypeOperation setListTypeOperation) {
		if (isImmediatelyBefore(setListTypeOperation) || isImmediatelyAfter(setListTypeOperation)) {
			return combineThisWithOperation(setListTypeOperation);
		} else if (isSameRange(setListTypeOperation)) {
			// On an identical range only this operation is returned, so the type change is absent
			// from the result.
			return Collections.singleton(this);
		} else if (isThatOperationAcrossThisEntireOperation(setListTypeOperation)) {
			Collection results = combineThisWithOperation(setListTypeOperation);
			// The right-hand copy is taken before the trim below, because it reads the type
			// change's untrimmed end.
			ListOperation rightHalf = setListTypeOperation.createCopyForRange(getEndAffectedRange(), setListTypeOperation.getEndAffectedRange());
			results.add(rightHalf);
			setListTypeOperation.setAffectedLength(getStartAffectedRange() - setListTypeOperation.getStartAffectedRange());
			return results;
		} else if (isOverlappingStart(setListTypeOperation)) {
			setListTypeOperation.setAffectedLength(getStartAffectedRange() - setListTypeOperation.getStartAffectedRange());
			return combineThisWithOperation(setListTypeOperation);
		} else if (isOverlappingEnd(setListTypeOperation)) {
			setListTypeOperation.setStartAffectedRange(getEndAffectedRange());
			setListTypeOperation.setAffectedLength(setListTypeOperation.getEndAffectedRange() - getEndAffectedRange());
			return combineThisWithOperation(setListTypeOperation);
		}
		return Collections.singleton(this);
	}
    
    /**
     * Splits two indent ranges into pieces and sums the amounts where they meet. For example, on
     * the same range, +2 and -1 leave this operation at +1 and remove the other. With +1 and -1,
     * both are dropped by the zero checks at the end.
     */
    private Collection mergeWithChangeListItemIndentOperation(ChangeListItemIndentOperation changeListItemIndentOperation) {
		Collection results = combineThisWithOperation(changeListItemIndentOperation);
		if (isSameRange(changeListItemIndentOperation)) {
			adjustThisOperationIndentToInclude(changeListItemIndentOperation);
			results.remove(changeListItemIndentOperation);
		} else if (isAtStart(changeListItemIndentOperation)) {
			mergeWithChangeIndentOperationAtStart(changeListItemIndentOperation);
		} else if (isInMiddle(changeListItemIndentOperation)) {
			if (!isUpToEnd(changeListItemIndentOperation)) {
				// This copy must be taken while this operation still has its full end; the call
				// below shortens it to stop where the other begins.
				ListOperation rightHalf = createCopyForRange(changeListItemIndentOperation.getEndAffectedRange(), getEndAffectedRange());
				results.add(rightHalf);
			}
			mergeWithChangeIndentOperationUpToEnd(changeListItemIndentOperation);
		} else if (isThatOperationAcrossThisEntireOperation(changeListItemIndentOperation)) {
			if (!isUpToEnd(changeListItemIndentOperation)) {
				ChangeListItemIndentOperation rightHalf = (ChangeListItemIndentOperation) changeListItemIndentOperation.createCopyForRange(getEndAffectedRange(), changeListItemIndentOperation.getEndAffectedRange());
			results.add(rightHalf);
			}
			changeListItemIndentOperation.setAffectedLength(getStartAffectedRange() - changeListItemIndentOperation.getStartAffectedRange());
			adjustThisOperationIndentToInclude(changeListItemIndentOperation);
		} else if (isOverlappingStart(changeListItemIndentOperation)) {
			// The other starts first. The overlap copy spans this start to the other's end and
			// receives this amount. This operation is moved past the overlap, and the other is cut
			// to end where this begins, which gives three pieces.
			ChangeListItemIndentOperation overlap = (ChangeListItemIndentOperation) changeListItemIndentOperation.createCopyForRange(getStartAffectedRange(), changeListItemIndentOperation.getEndAffectedRange());
			mergeWithChangeIndentOperationAtStart(overlap);
			changeListItemIndentOperation.setAffectedLength(overlap.getStartAffectedRange() - changeListItemIndentOperation.getStartAffectedRange());
			results.add(overlap);
		} else if (isOverlappingEnd(changeListItemIndentOperation)) {
			ChangeListItemIndentOperation overlap = (ChangeListItemIndentOperation) changeListItemIndentOperation.createCopyForRange(changeListItemIndentOperation.getStartAffectedRange(), getEndAffectedRange());
			changeListItemIndentOperation.setStartAffectedRange(getEndAffectedRange());
			changeListItemIndentOperation.setAffectedLength(changeListItemIndentOperation.getEndAffectedRange() - getEndAffectedRange());
			mergeWithChangeIndentOperationUpToEnd(overlap);
			results.add(overlap);
		}
		// Any piece whose summed amount cancelled to zero would change nothing and is removed.
		if (getIndentAmount() == 0) {
			results.remove(this);
		}
		if (changeListItemIndentOperation.getIndentAmount() == 0) {
			results.remove(changeListItemIndentOperation);
		}
		return results;
	}

	private void adjustThisOperationIndentToInclude(ChangeListItemIndentOperation changeListItemIndentOperation) {
		setIndentAmount(getIndentAmount() + changeListItemIndentOperation.getIndentAmount());
	}

	/**
	 * Moves this operation's start to the other's end, so only the part past the other remains.
	 * The other then also carries this amount.
	 */
	private void mergeWithChangeIndentOperationAtStart(
			ChangeListItemIndentOperation changeListItemIndentOperation) {
		setStartAffectedRange(changeListItemIndentOperation.getEndAffectedRange());
		setAffectedLength(getEndAffectedRange() - changeListItemIndentOperation.getEndAffectedRange());
		addIndentChangeTo(changeListItemIndentOperation);
	}
	
	/**
	 * Cuts this operation to end where the other starts, and adds this amount to the other, which
	 * covers the rest.
	 */
	private void mergeWithChangeIndentOperationUpToEnd(ChangeListItemIndentOperation changeListItemIndentOperation) {
		setAffectedLength(changeListItemIndentOperation.getStartAffectedRange()-getStartAffectedRange());
		addIndentChangeTo(changeListItemIndentOperation);
	}

	private void addIndentChangeTo(ChangeListItemIndentOperation changeListItemIndentOperation) {
		changeListItemIndentOperation.setIndentAmount(changeListItemIndentOperation.getIndentAmount() + getIndentAmount());
	}

	/**
	 * The copy keeps the depth, indent amount, target list type and config. Only the range
	 * differs.
	 */
	protected ListOperation createCopyForRange(int startOffset, int endOffset) {
        ChangeListItemIndentOperation copy = new ChangeListItemIndentOperation(startOffset, endOffset, getDepthFromContent(), getIndentAmount(), getTargetListType(), _config);
        copyCommonAttributesTo(copy);
        return copy;
    }

	void performChangesToModel(LorvoriaHTMLDocument doc, ListModel model) {
		Collection selectedItems = getSelectedItemsFromModel(doc, model);
		changeItemIndents(selectedItems, false);
	}
	
	/**
	 * Zero counts as increasing. The indent loop then runs no steps, but the list tag is still
	 * applied.
	 */
	private boolean isIndentIncreasing() {
		return getIndentAmount() >= 0;
	}

	/**
	 * Shared by run and undo. Each selected item widens the affected range to cover it, its
	 * current list tag and style type are recorded, and it is indented or outdented by the
	 * absolute amount. On undo, the direction flips and each item's recorded tag and style type
	 * are put back.
	 */
	private void changeItemIndents(Collection selectedItems, boolean reversingChanges) {
		HTML.Tag targetListTag = _targetListTag;
		int indentChangeAmount = Math.abs(getIndentAmount());
		boolean increaseIndent = isIndentIncreasing();
		if (reversingChanges) {
			// Undo walks the same number of steps the other way and retargets to the tag saved by
			// the forward run.
			increaseIndent = increaseIndent ? false : true;
			targetListTag = getOriginalListTag();
		}
        // Read before the loop, because the loop rewrites the original-type field for each item.
        String listType = getOriginalListType();
		List itemOriginals = new ArrayList();
		for (Iterator iter = selectedItems.iterator(); iter.hasNext();) {
			ListItem item = (ListItem)iter.next();
			// On undo, an item whose own original differs from the last item's, which the fields
			// keep, gets its own back.
			Object[] own = itemOriginals.size() < _itemOriginals.size() ? (Object[]) _itemOriginals.get(itemOriginals.size()) : null;
			// Suppose the forward run recorded A as {UL, disc} and B as {OL, null}. The fields
			// then hold B's values. On undo, A differs from that last entry, so it gets UL and
			// disc back, while B uses the fields.
			boolean restoreOwn = reversingChanges && own != null && !Arrays.equals(own, (Object[]) _itemOriginals.get(_itemOriginals.size() - 1));
			// The affected range only grows, to span every selected item.
			int changeStart = Math.min(getStartAffectedRange(), item.getStartOffset());
			setStartAffectedRange(changeStart);
			int changeEnd = Math.max(item.getEndOffset(), getEndAffectedRange());
			setAffectedLength(changeEnd - getStartAffectedRange());
			// An item outside any list is recorded as a plain paragraph with no style type.
			if (item.getListType() == null) {
				setOriginalListTag(HTML.Tag.P);
				setOriginalListType(null);
			} else {
				setOriginalListType((String)item.getListAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
				setOriginalListTag(item.getListType());
			}
			itemOriginals.add(new Object[] {getOriginalListTag(), getOriginalListType()});
			// Math.abs(Integer.MIN_VALUE) stays negative: reset the item to no indent
			if (indentChangeAmount == Integer.MIN_VALUE) {
				item.setIndentLevel(0);
				// A reset item skips the list-tag and attribute steps below.
				continue;
			} else {
				for (int i = 0; i < indentChangeAmount; i++) {
					if (increaseIndent) {
						item.indent();
					} else {
						item.outdent();
					}
				}
			}
			if (restoreOwn) {
				item.setListType((HTML.Tag) own[0]);
			} else if (targetListTag != null) {
				item.setListType(targetListTag);
			}
			// On undo the list attributes are rebuilt without internal attributes, and the style
			// type is set or cleared to match what was recorded.
			if (reversingChanges) {
				MutableAttributeSet listAttributesForSpan = AttributeUtils.getAttributeSetWithoutInternalAttributes(item.getListAttributes());
				String itemListType = restoreOwn ? (String) own[1] : listType;
				if (itemListType != null) {
					listAttributesForSpan.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, itemListType);
				} else {
					listAttributesForSpan.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
				}
				item.setListAttributes(listAttributesForSpan);
            }
		}
		// Only a forward run replaces the recorded originals, so an undo keeps them for the next
		// undo.
		if (!reversingChanges) {
			_itemOriginals = itemOriginals;
		}
	}

	void reverseChangesToModel(LorvoriaHTMLDocument doc, ListModel model) {
		Collection selectedItems = getSelectedItemsFromModel(doc, model);
		changeItemIndents(selectedItems, true);
	}
	
	public String getDescription() {
		return Languages.getString(1522);
	}
	
	public String toString() {
		return new StringBuffer()
			.append("Change List Indent (")
			.append(getStartAffectedRange())
			.append(',')
			.append(getEndAffectedRange())
			.append(") ")
			.append(getOriginalListTag())
			.toString();
	}
	
	public void setIndentAmount(int indentAmount) {
		_indentAmount = indentAmount;
	}
	
	public int getIndentAmount() {
		return _indentAmount;
	}
	
    public String getElementName() {
        return ELEMENT_NAME;
    }
    
    /**
     * Adds the signed amount to the attributes written for this operation under INDENT_AMOUNT.
     */
    AttributesImpl getDefaultAttributes() {
    	AttributesImpl atts = super.getDefaultAttributes();
    	SaxUtils.addAttribute(atts, INDENT_AMOUNT, getIndentAmount());
    	return atts;
    }
}
