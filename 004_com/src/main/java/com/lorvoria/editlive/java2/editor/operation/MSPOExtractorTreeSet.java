/*
 * A sorted set that flattens every MultipleSetPropertiesOperation it receives into its
 * sub-operations, recursively, so nested groups never appear.
 */
package com.lorvoria.editlive.java2.editor.operation;

import java.util.Collection;
import java.util.TreeSet;

final class MSPOExtractorTreeSet extends TreeSet<Operation> {
	private static final long serialVersionUID = 5447622074450273580L;

	public MSPOExtractorTreeSet(TreeSet<Operation> operations) {
		super(OperationComparator.INSTANCE);
		addAll(operations);
	}

	public boolean add(Operation operation) {
		return operation instanceof MultipleSetPropertiesOperation ?
				addAll(((MultipleSetPropertiesOperation) operation).getSubOperations()) : super.add(operation);
	}

	/**
	 * Routes each element through add so that both bulk inserts and the constructor flatten nested
	 * groups.
	 */
	public boolean addAll(Collection<? extends Operation> operations) {
		boolean modified = false;

		for (Operation operation : operations) {
			if (add(operation)) {
				modified = true;
			}
		}

		return modified;
	}
}
