package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * The style attribute rule of the remove-styles mode: every declaration is removed except those
 * on the must-keep list (mso-list, which the list import reads).
 */
public class ModifyStyleAttributeOnlyUsingMustKeepList extends ModifyStyleAttribute {

	protected boolean IsBadStyle(ReadBuffer in) {
		char[][] goodStyles = MUST_KEEP.getStrings(in.peek());
		return goodStyles == null || !in.matchAny(in.getCursor(), goodStyles);
	}
}
