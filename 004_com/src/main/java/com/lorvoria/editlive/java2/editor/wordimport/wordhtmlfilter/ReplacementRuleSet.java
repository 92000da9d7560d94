package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * One step of the Word HTML filter: the rules it tries at each active character of a pass.
 */
public interface ReplacementRuleSet {

	/**
	 * Tries the rules for the character at in.curPos; a rule that applies moves in.curPos past the
	 * text it consumed and returns true.
	 */
	boolean TryAllRules(ReadBuffer in, WriteBuffer out, char ch);

	/**
	 * The characters (below 256) at which a rule can apply.
	 */
	boolean[] charMap();
}
