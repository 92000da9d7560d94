/*
 * Changes the list tag, list-style type and start number of the list items in a range, and
 * restores the recorded originals on undo. Both doSubOperation and undoOperation build a list
 * model from the document, rewrite the matching items through performChangesOnModel, then push the
 * model back with updateDocument. The original tag, type and start are captured while the change
 * is applied, so undo only has them after a forward run. The transform and merge methods trim,
 * split or drop this operation when another list operation's range meets it, copying pieces
 * through createCopyForRange.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.SaxUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public class SetListTypeOperation
    extends ListOperation
{
    /**
     * Only the IOException from building or applying the list model is reported here; it is
     * logged, not rethrown.
     */
    private static final Log log = LogFactory.getLog(SetListTypeOperation.class);

    public static final String ELEMENT_NAME = "setListType";
    /**
     * Attribute name under which the recorded original start number is written by
     * getDefaultAttributes.
     */
    public static final String ORIGINAL_LIST_START = "originalStartValue";

    /**
     * List-style type to apply, matched against the CSS list-style-type attribute that undo
     * restores.
     */
    private final String _targetListType;
    /**
     * The start number of the list (ol only).
     */
    private final String _targetListStart;

    /**
     * The end of the item range goes straight into _endOffset, while the start goes through
     * setStartAffectedRange.
     */
    public SetListTypeOperation(final int startItemRange, final int endItemRange, final int depthFromContent,
                                HTML.Tag targetListTag, String targetListType, String targetListStart, XMLConfig config) {
        super(config);
        setStartAffectedRange(startItemRange);
        _endOffset = endItemRange;
        this.setDepthFromContent(depthFromContent);
        _targetListTag = targetListTag;
        _targetListType = targetListType;
        _targetListStart = targetListStart;
    }

    public void doSubOperation(final LorvoriaHTMLDocument document)
        throws BadLocationException
    {
        try {
            final ListModel model = buildListModel(document);
            performChangesOnModel(document, model, _targetListTag, _targetListType, _targetListStart);
            // The model is written back only after every selected item has been changed, so the
            // document is updated in one step.
            model.updateDocument();
        } catch (final IOException e) {
            log.error("Failed to change list type.", e);
        }
    }

    /**
     * Reapplies the original tag, type and start recorded by performChangesOnModel; before a
     * forward run these are whatever was set on the operation.
     */
    public void undoOperation(final LorvoriaHTMLDocument document)
        throws BadLocationException
    {
        try {
            final ListModel model = buildListModel(document);
            performChangesOnModel(document, model, _originalListTag, _originalListType, _originalListStart);
            model.updateDocument();
        } catch (final IOException e) {
            log.error("Failed to change list type.", e);
        }
    }

    void performChangesOnModel(final LorvoriaHTMLDocument document, final ListModel model, HTML.Tag targetListTag,
                               String targetListType, String targetListStart) {

        // Holds -1 until the first selected item fixes the indent level, so only items at that
        // level change and deeper nested lists keep their type.
        int changeItemsAtIndentLevel = -1;
        final Collection changeListTypeItems = getSelectedItemsFromModel(document, model);
        for (final Iterator iterator = changeListTypeItems.iterator(); iterator.hasNext();) {
            final ListItem item = (ListItem) iterator.next();
            if (changeItemsAtIndentLevel == -1) {
                changeItemsAtIndentLevel = item.getIndentLevel();
            }

            if (changeItemsAtIndentLevel == item.getIndentLevel()) {
                // Each changed item overwrites the recorded originals, so after the loop they hold
                // the values of the last item changed.
                setOriginalListTag(item.getListType());
                // Items without list attributes leave the previous original type and start in
                // place.
                if (item.getListAttributes() != null) {
                    setOriginalListType((String) item.getListAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
                    setOriginalListStart((String) item.getListAttributes().getAttribute(HTML.Attribute.START));
                }
                item.setListType(targetListTag, targetListType, targetListStart);
            }
        }
    }

    public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation,
                                       boolean allowMerging, Collection extraOperations) throws BadLocationException {
        // Only another SetListTypeOperation in mergeable range and not directly adjacent is
        // handled here; every other case uses the inherited transform.
        if (!(internalOperation instanceof SetListTypeOperation
            && isInMergableRange(internalOperation)
            && !isImmediatelyAfter(internalOperation)
            && !isImmediatelyBefore(internalOperation))) {

            return super.transformInclude(document, internalOperation, allowMerging, extraOperations);
        }

        return transformIncludeSetListType(internalOperation);
    }

    private Collection transformIncludeSetListType(final Operation operation) {
        // Case where the other operation spans all of this one: this takes over its range, so with
        // this at [10,20] and the other at [5,25], this becomes start 5 with length 20.
        if (operation.getStartAffectedRange() <= this.getStartAffectedRange() && operation.getEndAffectedRange() >= this.getEndAffectedRange()) {
            // operation covers this operation entirely, so this takes over the range of operation
            // so operation =[=this=]  or  =[=operation=this=]=  or  =[this=operation]=  or   []operation=this=  or  =this=operation[]
            this.setStartAffectedRange(operation.getStartAffectedRange());
            // The new length comes from the other operation's range, so this ends where the other
            // ends.
            this.setAffectedLength(operation.getEndAffectedRange() - operation.getStartAffectedRange());
            return Collections.singleton(this);
        }

        // Every branch below keeps both operations in the combined result and only adjusts their
        // ranges, apart from the leading section added in one case.
        final Collection result = combineThisWithOperation(operation);

        if (isOverlappingStart(operation)) {
            ((AbstractOperation) operation).setAffectedLength(this.getStartAffectedRange() - operation.getStartAffectedRange());

        } else if (isOverlappingEnd(operation)) {
            ((AbstractOperation) operation).setStartAffectedRange(this.getEndAffectedRange());
            ((AbstractOperation) operation).setAffectedLength(operation.getEndAffectedRange() - this.getEndAffectedRange());

        } else if (operation.getEndAffectedRange() == this.getEndAffectedRange()) {
            // to cover the case []===operation=this=  or  =operation=this===[]
            this.setAffectedLength(operation.getStartAffectedRange() -this.getStartAffectedRange());

        } else if (operation.getStartAffectedRange() != this.getStartAffectedRange()) {
            // this is the case  =[===this[]===]  where (operation is in square brackets and this in equals)
            final ListOperation leadingSection = createCopyForRange(this.getStartAffectedRange(), operation.getStartAffectedRange());
            // With this at [10,30] and the other at [15,20], the leading copy covers [10,15], and
            // this is then moved to start at 20, past the other.
            result.add(leadingSection);
            this.setStartAffectedRange(operation.getEndAffectedRange());

        } else {
            // [=this= operation] = or [=this= =operation]=
            this.setStartAffectedRange(operation.getEndAffectedRange());
        }

        return result;
    }

    /**
     * Adjacent operations use the inherited merge; other list operations are split against this
     * one by position, and anything else also falls back to the inherited merge.
     */
    protected Collection mergeOperation(final LorvoriaHTMLDocument document, final InternalOperation internalOperation, final Collection extraOperations)
        throws BadLocationException {
        if (isImmediatelyBefore(internalOperation) || isImmediatelyAfter(internalOperation)) {
            return super.mergeOperation(document, internalOperation, extraOperations);
        }
        else if (internalOperation instanceof ListOperation) {
            final Collection result = combineThisWithOperation(internalOperation);
            final ListOperation listOperation = (ListOperation) internalOperation;
            // The other list operation inherits the originals this one recorded, so undoing it
            // restores the state before both changes.
            listOperation.setOriginalListTag(getOriginalListTag());
            listOperation.setOriginalListType(getOriginalListType());
            listOperation.setOriginalListStart(getOriginalListStart());

            // If both cover the same range, or the other spans all of this, this is removed from
            // the result because the other already changes every item.
            if (!isSameRange(listOperation)
                && !isThatOperationAcrossThisEntireOperation(listOperation)) {

                if (isAtStart(listOperation)) {
                    adjustOffsetsForOperationAtStart(listOperation);

                } else if (isUpToEnd(listOperation)) {
                    adjustOffsetsForOperationAtEnd(listOperation);

                } else if (isInMiddle(listOperation)) {
                    // The other sits inside this one: with this at [10,30] and the other at
                    // [15,20], the copy keeps [20,30] and this is shortened to [10,15].
                    final ListOperation trailingPart = createCopyForRange(listOperation.getEndAffectedRange(), this.getEndAffectedRange());
                    result.add(trailingPart);

                    adjustOffsetsForOperationAtEnd(listOperation);

                } else if (isOverlappingStart(listOperation)) {
                    // The other starts before this: its part before this start is split off, and
                    // the rest is clipped to begin where this begins.
                    final ListOperation leadingPart = listOperation.createCopyForRange(listOperation.getStartAffectedRange(), this.getStartAffectedRange());
                    // Length is set before the start moves, so it uses the other operation's old
                    // end.
                    listOperation.setAffectedLength(listOperation.getEndAffectedRange() - this.getStartAffectedRange());
                    listOperation.setStartAffectedRange(this.getStartAffectedRange());
                    adjustOffsetsForOperationAtStart(listOperation);
                    result.add(leadingPart);

                } else if (isOverlappingEnd(listOperation)) {
                    // The other runs past this end: its part beyond this end is split off and the
                    // rest is clipped to end where this ends.
                    final ListOperation trailingPart = listOperation.createCopyForRange(this.getEndAffectedRange(), listOperation.getEndAffectedRange());
                    listOperation.setAffectedLength(this.getEndAffectedRange() - listOperation.getStartAffectedRange());
                    adjustOffsetsForOperationAtEnd(listOperation);
                    result.add(trailingPart);

                }
            } else { // same range or covered entirely by that operation, so we drop this.
                result.remove(this);
            }
            return result;
        }
        else {
            return super.mergeOperation(document, internalOperation, extraOperations);
        }
    }

    /**
     * Ends this where the other operation starts, by setting the length from this start to that
     * start.
     */
    private void adjustOffsetsForOperationAtEnd(final ListOperation listOperation) {
        this.setAffectedLength(listOperation.getStartAffectedRange() - this.getStartAffectedRange());
    }

    /**
     * Moves this start to the other operation's end, so the two ranges no longer overlap.
     */
    private void adjustOffsetsForOperationAtStart(final ListOperation listOperation) {
        this.setStartAffectedRange(listOperation.getEndAffectedRange());
    }

    /**
     * The copy keeps the same target tag, type, start, depth and config, and takes over the
     * recorded original start number.
     */
    protected ListOperation createCopyForRange(int start, int end) {
        final SetListTypeOperation leadingSection = new SetListTypeOperation(start, end, this.getDepthFromContent(),
                _targetListTag, _targetListType, _targetListStart, _config);
        leadingSection.setOriginalListStart(getOriginalListStart());
        copyCommonAttributesTo(leadingSection);
        return leadingSection;
    }

    AttributesImpl getDefaultAttributes()
    {
        final AttributesImpl attributes = super.getDefaultAttributes();
        // The original start is written only when one was recorded; a null value leaves the
        // attribute out.
        if(getOriginalListStart() != null) {
            SaxUtils.addAttribute(attributes, ORIGINAL_LIST_START, getOriginalListStart());
        }
        return attributes;
    }

    public String getDescription()
    {
        return Languages.getString(1521);
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    public String toString()
    {
        // Shows only the affected range, as start and end.
        return new StringBuffer().append("Set List Type (").
            append(getStartAffectedRange())
            .append(',')
            .append(getEndAffectedRange())
            .append(')')
            .toString();
    }
}
