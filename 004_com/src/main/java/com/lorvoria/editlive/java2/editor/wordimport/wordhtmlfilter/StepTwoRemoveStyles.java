package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/// <summary>
/// Second filtering step when styles are removed: removes style elements,
/// stylesheet links, class and lang attributes and Word namespace tags and
/// attributes, and filters style attributes.
/// </summary>
public class StepTwoRemoveStyles implements ReplacementRuleSet {

	// Rules
	final static RemoveWordNamespaceTag ruleRemoveWordNamespaceTags = new RemoveWordNamespaceTag();
	final static RemoveStyleElement ruleRemoveStyleElements = new RemoveStyleElement();
	/**
	 * true adds "stylesheet", so linked style sheets are removed too.
	 */
	final static RemoveLink ruleRemoveLink = new RemoveLink (true);
	final static RemoveBadNamespaceAttribute ruleRemoveBadNamespaceAttribute = new RemoveBadNamespaceAttribute();
	/**
	 * Keeps only properties on the must-keep list, used through the ModifyStyleAttribute type.
	 */
	final static ModifyStyleAttribute ruleModifyStyleAttribute = new ModifyStyleAttributeOnlyUsingMustKeepList();
	/**
	 * Class attributes go because the style elements they refer to are removed.
	 */
	final static RemoveAttributeByName ruleRemoveClassAttribute = new RemoveAttributeByName ("class");
	final static RemoveAttributeByName ruleRemoveLang = new RemoveAttributeByName ("lang");

	// Charmaps
	private static final CharMap ACTIVE_CHARS = new CharMap(
			"<lscovwxp"
			);
	
	@Override
	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char ch) {
		switch (ch) {
		case 'l': // lang
			return ruleRemoveLang.Replace(in, out);

		// 'c' is active only in this variant, for class attributes.
		case 'c':
			return ruleRemoveClassAttribute.Replace(in, out);

		case 's' : // Style
			return ruleModifyStyleAttribute.Replace(in, out);

		// namespace prefixes: o, p, v, w, x
		case 'o' : 
		case 'v' : 
		case 'x' : 
		case 'w' : 
		case 'p' : 
			// Every Word prefix letter goes to one rule, which decides whether a namespace
			// attribute follows.
			return ruleRemoveBadNamespaceAttribute.Replace(in, out);

		case '<':
	        // remove Word XML stuff
			if (ruleRemoveWordNamespaceTags.Replace(in,out))
				return true;
			in.cursor = in.curPos;

			if (ruleRemoveStyleElements.Replace(in))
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
