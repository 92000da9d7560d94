/*
 * First rule set: line breaks go to the empty-line rule, 'x' to the namespace rule, and '<' to VML
 * image conversion, then downlevel, uplevel and meta removal. The first rule that returns true
 * wins; otherwise false leaves the char for the caller.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/// <summary>
/// First filtering step: converts VML images and removes downlevel and
/// uplevel sections, Word meta elements, namespaces and empty lines.
/// </summary>
public class StepOne implements ReplacementRuleSet {

	// Rules
	final static RemoveDownlevel RuleDownlevel = new RemoveDownlevel();
	final static RemoveUplevel RuleUplevel = new RemoveUplevel();
	final static RemoveMeta RuleMeta = new RemoveMeta();
	final static RemoveNamespace RuleNamespaces = new RemoveNamespace();
	final static RemoveEmptyLine RuleEmptyLine = new RemoveEmptyLine();
	final static ConvertVmlImages ConvertVmlImages = new ConvertVmlImages();

	// Default lookup table
	private static final CharMap ACTIVE_CHARS = new CharMap(
			"<x"
			+ "\n" // 0xA
			+ "\r" // 0xD
			);

	@Override
	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char ch) {
		switch (ch) {
		case ('\n'):
		case ('\r'):
			return RuleEmptyLine.Replace(in);

		// Each 'x' is offered to the namespace rule, which decides on its own whether it starts
		// anything to remove.
		case ('x'):
			return RuleNamespaces.Replace (in, out);

		case ('<'):
			// VML conversion runs first and writes to out; the later '<' rules only consume input.
			if (ConvertVmlImages.Replace(in, out)) {
				return true;
			}

			// Resets the cursor to the current position so each rule starts on the same '<',
			// whatever a failed rule scanned.
			in.cursor = in.curPos;
			if (RuleDownlevel.Replace(in)) {
				return true;
			}

			in.cursor = in.curPos;
			if (RuleUplevel.Replace(in, out)) {
				return true;
			}

			in.cursor = in.curPos;
			if (RuleMeta.Replace (in)) {
				return true ;
			}
			return false;

		default:
			break;
		}

		return false;
	}

	/**
	 * Flags '<', 'x', '\n' and '\r', matching the switch cases.
	 */
	@Override
	public boolean[] charMap() {
		return ACTIVE_CHARS.map;
	}
}
