/*
 * Final rule set: on a line break it tries the empty-line rule, and on '<' it tries empty
 * elements, empty spans and Word namespace tags in that order, the first success consuming the
 * input.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/// <summary>
/// Final filtering step: removes empty lines, empty elements, empty spans
/// and Word namespace tags.
/// </summary>
public class StepLast implements ReplacementRuleSet {

	// Rules
	final static RemoveEmptyElement RuleEmptyElements = new RemoveEmptyElement();
	final static RemoveEmptySpan RuleEmptySpans = new RemoveEmptySpan();
	final static RemoveWordNamespaceTag RuleWordnamespaces = new RemoveWordNamespaceTag();
	final static RemoveEmptyLine RuleEmptyLine = new RemoveEmptyLine();

	// Charmaps
	private static final CharMap ACTIVE_CHARS = new CharMap("<\n\r");

	@Override
	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char ch) {
		switch (ch) {

		case '\n':
		case '\r':
			return RuleEmptyLine.Replace(in);

		case '<':
			if (RuleEmptyElements.Replace(in)) {
				return true;
			}
			// A failed rule may have moved the cursor, so it is put back on the '<' before the
			// next rule scans.
			in.cursor = in.curPos;
			if (RuleEmptySpans.Replace(in, out)) {
				return true;
			}
			in.cursor = in.curPos;
			if (RuleWordnamespaces.Replace(in, out)) {
				return true;
			}
			return false;

		default:
			break;
		}

		return false;
	}
	
	/**
	 * Only '<', '\n' and '\r' are set, the same chars the switch handles.
	 */
	@Override
	public boolean[] charMap() {
		return ACTIVE_CHARS.map;
	}
}
