package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListBuilder;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.AttributeUtil;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

/**
 * An operation that alters the destination list type.
 */
public final class SetListTypeOperation extends ListOperation {
    private final String listStyleValue;
    private final String startValue;

    /**
     * Perform an operation that changes the list style type to an unordered or ordered representation.
     *
     * @param from      the starting location for the change
     * @param to        the ending location for the change
     * @param level     the nesting level for the operation
     * @param tag       an HTML list tag that determines whether to
     *                  apply an ordered (HTML.Tag.OL) or unordered
     *                  (HTML.Tag.UL) list bullet style to the list items.
     * @param listStyle the list style to apply
     * @param listLabel the value to apply to a list label starting value
     */
    public SetListTypeOperation(int from, int to, int level, HTML.Tag tag, String listStyle, String listLabel) {
        setStartAffectedRange(from);
        affectedLength = to - from;
        setNestingLevel(level);
        // These parameters are the new list values. The list's previous values are recorded
        // separately, in applyListType.
        listTag = tag;
        this.listStyleValue = listStyle;
        startValue = listLabel;
    }

    @Override
    public final void applyToDocument(final EditorDocument document) throws BadLocationException {
    	// Changes made through the builder take effect only at commit.
    	ListBuilder listBuilder = this.getListBuilder(document);
    	applyListType(document, listBuilder, listTag, listStyleValue, startValue );
    	listBuilder.commit();
    }
    
    @Override
    public final void revert(final EditorDocument document) throws BadLocationException {
    	ListBuilder listBuilder = this.getListBuilder(document);
    	// Restores the tag, style type and start value that applyListType recorded from the items
    	// before changing them.
    	applyListType(document, listBuilder, originalListTag, listType, listLabel); 
    	listBuilder.commit();
    }
    
    private void applyListType(EditorDocument document, final ListBuilder builder,
            HTML.Tag tag, String style, String listLabel) {
    	int startingLevel = -1;
    	
    	for (ListItem item : this.findParagraphs(document, builder)) {
			// The first paragraph found sets the level. Items at any other nesting level are not
			// changed.
			if (startingLevel == -1) startingLevel = item.getLevel();
			
			// if it's nested at the same level....
			if (startingLevel == item.getLevel()) {
				// Every matching item overwrites the recorded originals, so after the loop they
				// hold the last item's values. An item with no attributes keeps the earlier style
				// and label.
				setOriginalListTag(item.getTag());
				if (item.getAttributes() != null) {
					setListType((String) item.getAttributes().getAttribute( CSS.Attribute.LIST_STYLE_TYPE ));	
					setListLabel((String) item.getAttributes().getAttribute( HTML.Attribute.START ));
				}
				
				item.setTagWithStyle(tag, style, listLabel);	
			}
		}
    }

    @Override
    public final Collection<Operation> transform(final EditorDocument document, final EditOperation priorOperation,
                                                 final boolean originalApplied,
                                                 final Collection<Operation> validResults)
            throws BadLocationException {

        // Only an overlapping prior set-list-type operation is handled here. Ranges that merely
        // touch end to start go to the default transform.
        if ((priorOperation instanceof SetListTypeOperation) && overlaps(priorOperation)) {

        	if (! this.endsWhereStarts(priorOperation) && ! this.endsAtStart(priorOperation)) {
                /**
                 * Case #1: The prior operation contains this operation.
                 */
                if ((priorOperation.getStartAffectedRange() <= getStartAffectedRange()) &&
                    (priorOperation.getEndAffectedRange() >= getEndAffectedRange()))
                {

                    // This operation takes the prior range. The end setter takes a length: prior
                    // 10..30 gives start 10, length 20.
                    this.setStartAffectedRange(priorOperation.getStartAffectedRange());
                    this.setEndAffectedRange(priorOperation.getEndAffectedRange() -
                                                      priorOperation.getStartAffectedRange());

                    return Collections.singleton((Operation) this);
                }

                // Any split-off sublist is added to this result collection.
                final Collection<Operation> transformedOperations = pairWith(priorOperation);

                /**
                 * Case #2: This operation overlaps the head of the prior operation.
                 */
                if (overlapsHead(priorOperation)) {
                    // Transform the overlapping operation.
                    ((BaseChange) priorOperation).setEndAffectedRange(this.getStartAffectedRange() -
                                                                        priorOperation.getStartAffectedRange());
                } else if (overlapsTail(priorOperation)) {
                    ((BaseChange) priorOperation).setStartAffectedRange(this.getEndAffectedRange());
                    ((BaseChange) priorOperation).setEndAffectedRange(priorOperation.getEndAffectedRange() -
                                                                         this.getEndAffectedRange());
                } else if (priorOperation.getEndAffectedRange() == this.getEndAffectedRange()){
                    // Transform the first operation.
                    this.setEndAffectedRange(priorOperation.getStartAffectedRange() -
                                             this.getStartAffectedRange());
                } else {
                    // Split the second operation.
                    if (priorOperation.getStartAffectedRange() != this.getStartAffectedRange()) {
                        // The part of this operation before prior is split off, unless both start
                        // together.
                        transformedOperations.add(this.createSublist(this.getStartAffectedRange(),
                                                                     priorOperation.getStartAffectedRange()));
                    }

                    this.setStartAffectedRange(priorOperation.getEndAffectedRange());
                }

                return transformedOperations;
            }
        }

        return super.transform(document, priorOperation, originalApplied, validResults);
    }
    

    /**
     * Resolve a conflict with another operation.
     *
     * @param document  the document to apply the operation to
     * @param priorOperation  the prior operation to resolve a conflict with
     * @param originalExpectedOperations  the operations passed on to the default resolution
     * @throws BadLocationException  where operation does not possess a suitable location
     *                               within the document
     */
    @Override
    protected final Collection<Operation> resolveWith(final EditorDocument document,
                                                      final EditOperation priorOperation,
                                                      final Collection<Operation> originalExpectedOperations)
            throws BadLocationException {

        // Ranges that only touch, or a prior that is not a list operation, fall through to the
        // default resolution.
        if(!this.endsAtStart(priorOperation) && !this.endsWhereStarts(priorOperation) && (priorOperation instanceof ListOperation))
        {
            final Collection<Operation> transformedOperations = pairWith(priorOperation);

            // First, transform the priority list by the list type.
            ListOperation priorList = (ListOperation) priorOperation;
            // The prior list takes the values this operation recorded, so reverting it restores
            // the state from before both operations.
            priorList.setOriginalListTag(this.getOriginalListTag());
            priorList.setListType(this.getListType());
            priorList.setListLabel(this.getListLabel());    

            if (this.hasSameRange(priorList) || this.encloses(priorList)){
                // Prior covers at least this whole range, so this operation contributes nothing.
                transformedOperations.remove(this);
            }
            else if (this.hasSameStart(priorList))
            {
                // Transform head of this list.
                this.trimEnd(priorList);
            } else if (this.sharesEnd(priorList)) {
                // Transform tail of this list.
                this.trimStart(priorList);
            } else if (this.isInside(priorList)) {
                // Split this operation to encompass the remaining tail region after the priority list.
                transformedOperations.add(this.createSublist(priorList.getEndAffectedRange(),
                                                             this.getEndAffectedRange()));

                // Trim this operation to end where the priority list starts.
                this.trimStart(priorList);
            } else if(this.overlapsHead(priorList)) {
                // Split the priority list to encompass its head region before this operation.
                ListOperation splitList = priorList.createSublist(priorList.getStartAffectedRange(),
                                                                  this.getStartAffectedRange());

                // The length is computed before the start moves, while getEndAffectedRange still
                // reads prior's old end.
                priorList.setEndAffectedRange(priorList.getEndAffectedRange() - this.getStartAffectedRange());
                priorList.setStartAffectedRange(this.getStartAffectedRange());

                // Move the start of this operation to where the priority list ends
                this.trimEnd(priorList);

                // Only add the split list after its offset has been recalculated
                transformedOperations.add(splitList);
            } else if(this.overlapsTail(priorList)) {
                // Split the priority list to encompass its tail region after this operation.
                ListOperation splitList = priorList.createSublist(this.getEndAffectedRange(),
                                                                  priorList.getEndAffectedRange());

                // Prior keeps its start and ends at this end.
                priorList.setEndAffectedRange(this.getEndAffectedRange() - priorList.getStartAffectedRange());

                // End this operation where the priority list starts
                this.trimStart(priorList);

                // Only add the split list after its offset has been recalculated
                transformedOperations.add(splitList);
            }
            return transformedOperations;
        }

        // Otherwise behave normally.
        return super.resolveWith(document, priorOperation, originalExpectedOperations);
    }

    /**
     * Transform this operation against a prior list operation (that overlaps the tail of this region),
     * so that this operation ends where the prior one starts.
     *
     * @param priorSet the prior list operation
     */
    private void trimStart(ListOperation priorSet) {
        // End setter takes a length: this 10..30 and prior starting at 20 leave this 10..20.
        this.setEndAffectedRange(priorSet.getStartAffectedRange() - this.getStartAffectedRange());
    }

    /**
     * Transform this operation against a prior list operation (that overlaps the head of this region),
     * so that this operation starts where the prior one ends.
     *
     * @param priorSet the prior list operation
     */
    private void trimEnd(ListOperation priorSet) {
        // Only the start moves, and the stored length is left as it was.
        this.setStartAffectedRange(priorSet.getEndAffectedRange());
    }

    @Override
    protected final ListOperation createSublist(final int startOffset, final int endOffset) {
        SetListTypeOperation listCopy = new SetListTypeOperation(startOffset, endOffset, getNestingLevel(), listTag, listStyleValue, startValue );
        listCopy.setListLabel(getListLabel());
        this.copyTo(listCopy);
        return listCopy;
    }

    @Override
    final AttributesImpl toAttributes()
    {
        final AttributesImpl attributes = super.toAttributes();
        if (getListLabel()!=null){
            // Written only when a start value was recorded. A null label adds no attribute.
            AttributeUtil.addAttribute(attributes, "originalStartValue", getListLabel() );
        }
        return attributes;
    }
    
    @Override
    public final String getDescription() {
        return Languages.getString(1521);
    }

    @Override
    public final String getElementName() {
        return "setListType";
    }

    @Override
    public final boolean isListItemSymbolPainted() {
        return true;
    }
    
    @Override
    public final String toString() {
        return "Set List Type (" + getStartAffectedRange() + ',' + getEndAffectedRange() + ')';
    }
}
