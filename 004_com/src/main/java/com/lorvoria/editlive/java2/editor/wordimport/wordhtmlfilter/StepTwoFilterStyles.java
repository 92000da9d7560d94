package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/// <summary>
/// Second filtering step when styles are kept: filters style elements and
/// style attributes, removes Word namespace tags and attributes, Word link
/// elements and lang attributes.
/// </summary>
public class StepTwoFilterStyles implements ReplacementRuleSet {

	// Rules
	final static RemoveWordNamespaceTag ruleRemoveWordNamespaceTags = new RemoveWordNamespaceTag();

	final static ModifyStyleElement ruleModifyStyleElement = new ModifyStyleElement();
	/**
	 * false keeps stylesheet links, since this step filters styles instead of removing them.
	 */
	final static RemoveLink ruleRemoveLink = new RemoveLink (false);
	final static RemoveBadNamespaceAttribute ruleRemoveBadNamespaceAttribute = new RemoveBadNamespaceAttribute();
	final static ModifyStyleAttribute ruleModifyStyleAttribute = new ModifyStyleAttribute ();
	/**
	 * Removes lang attributes when the rule matches at 'l'.
	 */
	final static RemoveAttributeByName ruleRemoveLang = new RemoveAttributeByName ("lang");

	// Charmaps
	private static final CharMap ACTIVE_CHARS = new CharMap(
			"<lsovwxp"
			);
	
	@Override
	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char ch) {
		switch (ch) {
		case 'l':
			return ruleRemoveLang.Replace(in, out);
		case 's' : // Style
			return ruleModifyStyleAttribute.Replace(in, out);

		// namespace prefixes: o, p, v, w, x
		case 'x' : 
		case 'v' : 
		case 'o' : 
		case 'w' : 
		case 'p' : 
			// Every Word prefix letter goes to one rule, which decides whether a namespace
			// attribute follows.
			return ruleRemoveBadNamespaceAttribute.Replace(in, out);

		case '<':
	        // remove Word XML stuff
			// it starts with <o:blah or <w:blah
			if (ruleRemoveWordNamespaceTags.Replace(in,out))
				return true;

			// Reset after a failed rule so the next starts from curPos.
			in.cursor = in.curPos;
			if (ruleModifyStyleElement.Replace(in, out))
				return true;

			in.cursor = in.curPos;
			if (ruleRemoveLink.Replace(in))
				return true;

			// Leave the cursor at the token start when no rule accepted the '<'.
			in.cursor = in.curPos;
			break;


			
		default:
			break;
		}

		return false;
	}

	public boolean[] charMap() {
		return ACTIVE_CHARS.map;
	}
}
