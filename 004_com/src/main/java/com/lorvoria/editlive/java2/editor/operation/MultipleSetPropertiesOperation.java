/*
 * Groups property-change operations into one tracked operation, kept in a set sorted by
 * OperationComparator whose first and last members define the range. Include and exclude
 * transforms are passed to TrackChangesUtils for the sub-operations, and adjacent groups absorb
 * each other's members. storeMarkerPositions must run before serialize or insertMarkers, because
 * it fills clonedOperations, which both of those iterate. split divides the members between this
 * operation and a new trailing copy.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.util.core.SaxUtils;
import com.lorvoria.editlive.util.core.TrackChangesUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MultipleSetPropertiesOperation extends SetPropertiesOperation {

	public static final String OPERATION_NAME = "multiplepropertychange";

	protected SortedSet<Operation> _subOperations = new TreeSet<Operation>(OperationComparator.INSTANCE);

    /**
     * Null until storeMarkerPositions runs; it then holds merged clones of the sub-operations for
     * serialization and marker insertion.
     */
    SortedSet<Operation> clonedOperations;

    /**
     * Sets an explicit range for use while the group is empty; once sub-operations exist, the
     * range getters read them instead.
     */
    MultipleSetPropertiesOperation(int startOffset, int endOffset, AttributeSet add, Collection<?> remove, XMLConfig config) {
		super(add, remove, config);
        setStartAffectedRange(startOffset);
        _affectedLength = endOffset - startOffset;
	}

	MultipleSetPropertiesOperation(XMLConfig config) {
		super(asf.ordered(), Collections.EMPTY_LIST, config);
	}

	public MultipleSetPropertiesOperation(Collection<Operation> subOps, XMLConfig config) {
		super(asf.ordered(), Collections.EMPTY_LIST, config);
		// Adds straight to the sorted set, bypassing addSubOperation, so the stored start and
		// length keep their defaults and the authors are not set.
		getSubOperations().addAll(subOps);
	}

	public boolean doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
		// Only marks the group applied; the sub-operations' edits are not performed here.
		setApplied(true);
		return true;
	}

	public void setAuthor(String author) {
		super.setAuthor(author);
		for (Operation op : _subOperations) {
            op.setAuthor(author);
        }
	}

	public void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException {
		// Undoes each sub-operation in comparator order; each one must be an InternalOperation.
		for (Operation op : _subOperations) {
            InternalOperation subOperation = (InternalOperation) op;
            subOperation.undoOperation(document);
		}
	}

	public Collection<Operation> transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection<Operation> extraOperations) throws BadLocationException {
		boolean operationsMerged = transformIncludeSubOperations(document, internalOperation, allowMerging, extraOperations);

		// Merging into this group happens only after the sub-operations have been transformed, and
		// only when the other group touches this one at either end.
		if(internalOperation instanceof MultipleSetPropertiesOperation && allowMerging &&
			(internalOperation.getEndAffectedRange() == getStartAffectedRange() ||
			 getEndAffectedRange() == internalOperation.getStartAffectedRange())) {

			return mergeWithThisOperation(internalOperation);
		}

		// The incoming operation is kept unless a sub-operation absorbed it, and this group is
		// kept only while it still has members.
		Collection<Operation> result = new TreeSet<Operation>(OperationComparator.INSTANCE);
		if (!operationsMerged) {
			result.add(internalOperation);
		}

		if (!_subOperations.isEmpty()) {
			result.add(this);
		}
		return result;
	}

	private Collection<Operation> mergeWithThisOperation(Operation operation) {
		_subOperations.addAll(((MultipleSetPropertiesOperation) operation).getSubOperations());
		return Collections.singleton((Operation) this);
	}

	private boolean transformIncludeSubOperations(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection<Operation> extraOperations) throws BadLocationException {

		TreeSet<Operation> mergedSubOperations = new TreeSet<Operation>(OperationComparator.INSTANCE);
		TrackChangesUtils.transformInclude(document, internalOperation, allowMerging, _subOperations, mergedSubOperations, extraOperations);

		boolean haveMerged = true;
		// If the incoming operation appears in the output, it was not merged into any
		// sub-operation.
		if (mergedSubOperations.contains(internalOperation)) {
			mergedSubOperations.remove(internalOperation);
			haveMerged = false;
		}

		// Replacing the set with the extractor set flattens nested groups, both now and on later
		// adds.
		_subOperations = new MSPOExtractorTreeSet(mergedSubOperations);

		return haveMerged;
	}

	public boolean transformExclude(LorvoriaHTMLDocument document, Operation operation) {
		TrackChangesUtils.transformExclude(document, operation, getSubOperations());
		// A false result means every sub-operation was excluded and the group is empty.
		return !getSubOperations().isEmpty();
	}

	public int getStartAffectedRange() {
		// The range comes from the first and last members in comparator order, falling back to the
		// stored values when empty.
		return _subOperations.isEmpty() ? super.getStartAffectedRange() : _subOperations.iterator().next().getStartAffectedRange();
	}

	public int getEndAffectedRange() {
		return _subOperations.isEmpty() ? super.getEndAffectedRange() : _subOperations.last().getEndAffectedRange();
	}

	public Collection<Operation> split(LorvoriaHTMLDocument document, int splitOffset) {
		// The copy covers the split offset to the current end; the start is still read from the
		// existing members, before they are cleared.
		MultipleSetPropertiesOperation op = createCopyForRange(splitOffset, getEndAffectedRange());
        _affectedLength = splitOffset - getStartAffectedRange();

		List<Operation> originalSubOperations = new ArrayList<Operation>(getSubOperations());
		_subOperations.clear();
		// Splitting is allowed on this pass; each member is then re-added here or to the copy
		// through addSubOperation, which recomputes the range.
		splitSubOperations(document, splitOffset, originalSubOperations, op, true);
		return combineThisWithOperation(op);
	}

	protected MultipleSetPropertiesOperation createCopyForRange(int startOffset, int endOffset) {
		MultipleSetPropertiesOperation op = new MultipleSetPropertiesOperation(startOffset, endOffset, _add, _remove, _config);
        op.setAuthor(getAuthor());
        op.setDate(getDate());
		return op;
	}

	private void splitSubOperations(LorvoriaHTMLDocument document, int splitOffset, Collection<Operation> originalSubOperations, MultipleSetPropertiesOperation trailingHalf, boolean attemptToSplit) {
		for (Operation originalSubOperation : originalSubOperations) {
            InternalOperation subOperation = (InternalOperation) originalSubOperation;
            // Members ending by the split stay here, and members starting at or after it go to the
            // trailing half. A straddling member is split once; any piece that still straddles on
            // the recursive pass stays here.
            if(subOperation.getEndAffectedRange() <= splitOffset) {
				addSubOperation(subOperation);
			} else if(subOperation.getStartAffectedRange() < splitOffset) {
				if(attemptToSplit) {
					Collection<Operation> splitSubOperation = subOperation.split(document, splitOffset);
					splitSubOperations(document, splitOffset, splitSubOperation, trailingHalf, false);
				} else {
					addSubOperation(subOperation);
				}
			} else {
				trailingHalf.addSubOperation(subOperation);
			}
		}
	}

	public void serialize(ContentHandler saxListener) throws SAXException {
		AttributesImpl attrs = getDefaultAttributes();
		SaxUtils.startElement(saxListener, OPERATION_NAME, attrs);
		SaxUtils.newline(saxListener);

		// Requires storeMarkerPositions to have run, and every cloned member must be a
		// SerializableOperation.
		for (Operation op : clonedOperations) {
			SaxUtils.tab(saxListener);
            SerializableOperation subOperation = (SerializableOperation) op;
            subOperation.serialize(saxListener);
			SaxUtils.newline(saxListener);
		}

		SaxUtils.endElement(saxListener, OPERATION_NAME);
	}

	public Collection<Operation> getSubOperations() {
		return _subOperations;
	}

    public void storeMarkerPositions(LorvoriaHTMLDocument document) throws BadLocationException {
        // Works on clones, so merging adjacent changes alters only the set used for markers and
        // serialization, never the sub-operations.
        clonedOperations = getClonedOperations();
        SortedSet<Operation> set = mergeAdjacentIdenticalChanges(document, clonedOperations);
		OperationManagerImpl.storeMarkerPositions(document, set);
    }

    private SortedSet<Operation> getClonedOperations() {
        SortedSet<Operation> clonedOperations = new TreeSet<Operation>(OperationComparator.INSTANCE);

        for (Operation op : _subOperations) {
            SetElementPropertiesOperation o = (SetElementPropertiesOperation) op;
            clonedOperations.add((Operation) o.clone());
        }
        return clonedOperations;
    }

    /**
     * Modifies the given set in place and returns it. Each member that the last kept
     * SetElementPropertiesOperation absorbs is removed. Other operation types are skipped without
     * resetting that last kept member, so in A, B, C, if A absorbs B, C is then tried against A.
     */
    SortedSet<Operation> mergeAdjacentIdenticalChanges(LorvoriaHTMLDocument document, SortedSet<Operation> operations) {
        SetElementPropertiesOperation lastOperation = null;

        Iterator<Operation> i = operations.iterator();
        while(i.hasNext()) {
            InternalOperation operation = (InternalOperation) i.next();
            if (operation instanceof SetElementPropertiesOperation) {
                SetElementPropertiesOperation curOperation = (SetElementPropertiesOperation) operation;
                if (lastOperation != null && lastOperation.mergeWithAdjacentIdenticalOperation(document, curOperation)) {
                    i.remove();
                }
                else lastOperation = curOperation;
            }
        }

        return operations;
    }

    public void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        OperationManagerImpl.insertMarkers(document, clonedOperations);
    }

    public void addSubOperation(Operation op) {
        if(_subOperations.isEmpty()) {
            // The first member defines the range; later members widen it to the union. Example:
            // with a range of 10 to 20, adding 5 to 15 gives a start of 5 and a length of 15.
            setStartAffectedRange(op.getStartAffectedRange());
            _affectedLength = op.getEndAffectedRange() - op.getStartAffectedRange();
        } else {
            int expectedStartOffset = Math.min(op.getStartAffectedRange(), getStartAffectedRange());
            setStartAffectedRange(expectedStartOffset);
            int expectedEndOffset = Math.max(op.getEndAffectedRange(), getEndAffectedRange());
            _affectedLength = expectedEndOffset - expectedStartOffset;
        }
        // Each added member takes this group's author.
        op.setAuthor(getAuthor());
        _subOperations.add(op);
	}

	public String toString() {
		// The output has the form "Multiple SetProperties [start,end (sub, sub)]".
		StringBuffer buff = new StringBuffer("Multiple SetProperties [");
		buff.append(getStartAffectedRange());
		buff.append(',');
		buff.append(getEndAffectedRange());
		buff.append(" (");
		Iterator<Operation> iter = _subOperations.iterator();
		while (iter.hasNext()) {
            buff.append(iter.next().toString());
			if(iter.hasNext()) buff.append(", ");
		}
		buff.append(")]");
		return buff.toString();
	}
}
