/*
 * Third rule set: 'c' goes to class-reference removal, line breaks to the empty-line rule, and '<'
 * to empty elements, empty spans and Word namespace tags in turn. A rule returning true has
 * handled the input; false from every rule leaves the char untouched.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/// <summary>
/// Third filtering step: removes empty elements, empty spans, Word namespace
/// tags, class references and empty lines.
/// </summary>
public class StepThree implements ReplacementRuleSet {

	// Rules
	final static RemoveEmptyElement ruleRemoveEmptyElement = new RemoveEmptyElement();
	final static RemoveEmptySpan ruleRemoveEmptySpan = new RemoveEmptySpan();
	final static RemoveWordNamespaceTag ruleRemoveWordNamespaceTag = new RemoveWordNamespaceTag();
	final static RemoveEmptyLine ruleRemoveEmptyLine = new RemoveEmptyLine();
	final static RemoveClassReference ruleRemoveClassReference = new RemoveClassReference();

	// Charmaps
	private static final CharMap ACTIVE_CHARS = new CharMap("<c" + "\n" + // 0xA
			"\r" // 0xD
			);

	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char ch) {

		switch (ch) {

		case 'c':
			return ruleRemoveClassReference.Replace(in, out);

		case '<':
			if (ruleRemoveEmptyElement.Replace(in)) {
				return true;
			}

			// Rewinds the cursor to the '<' so the next rule does not start where a failed one
			// stopped.
			in.cursor = in.curPos;
			if (ruleRemoveEmptySpan.Replace(in, out)) {
				return true;
			}

			in.cursor = in.curPos;
			if (ruleRemoveWordNamespaceTag.Replace(in, out)) {
				return true;
			}

			// No '<' rule matched, so control falls to return false.
			break;

		case '\n':
		case '\r':
			return ruleRemoveEmptyLine.Replace(in);
		}

		return false;
	}

	/**
	 * Flags '<', 'c', '\n' and '\r', the chars the switch acts on.
	 */
	@Override
	public boolean[] charMap() {
		return ACTIVE_CHARS.map;
	}
}
