package com.lorvoria.editlive.java2.editor.parser;

import com.lorvoria.editlive.common.ElementUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * HTML.Tag subclass for names Swing does not declare. Tags are cached by lower-case name, so each
 * name maps to one instance.
 */
public final class ETag extends HTML.Tag {

	private static final Map<String, HTML.Tag> _tagCache = new Hashtable<String, HTML.Tag>();
	private static final Map<String, HTML.Tag> _staticTags;
	/**
	 * Static fields initialize in order. _tagCache must be declared above these calls, and the
	 * static block below captures what they create.
	 */
	public static final HTML.Tag EMBED = getETag("embed", false, true);
	public static final HTML.Tag MATHML = getETag("elmath", false, true);
	public static final HTML.Tag THEAD = getETag("thead", true, false);
	public static final HTML.Tag TFOOT = getETag("tfoot", true, false);
	public static final HTML.Tag COLGROUP = getETag("colgroup", true, false);
	public static final HTML.Tag COL = getETag("col", false, true);
	public static final HTML.Tag BLINK = getETag("blink", false, false);
	public static final HTML.Tag MARQUEE = getETag("marquee", false, false);
	public static final HTML.Tag LABEL = getETag("label", false, false);
	public static final HTML.Tag DYNAMICIF = getETag("dynamicif", true, false);
	public static final HTML.Tag NOBR = getDeclaredETag("nobr");
	public static final HTML.Tag TRACK_CHANGES_MARKER = getETag("change", false, true);
	private final boolean _isEmpty;

	static {
		// snapshot of the tags created above, restored by clearTagCache()
		_staticTags = new HashMap<String, HTML.Tag>(_tagCache);
	}

	private ETag(String id,boolean causesBreak, boolean isBlock, boolean isEmpty) {
		super(id, causesBreak, isBlock);
		_isEmpty = isEmpty;
	}

	/**
	 * Gets or creates a new ETag of the given name and properties.
	 * <b>Warning: </b> this method will return an existing HTML.Tag instance
	 * if a tag of the specified name is already declared in <code>HTML.Tag</code>.
	 */
	public static synchronized HTML.Tag getETag(String name, boolean isBlock, boolean isEmpty) {
		// The cache key is lower case, but a new tag keeps the name as first given. "EMBED" and
		// "embed" share one instance.
		String lower = name.toLowerCase();
		// A declared tag wins, whatever isBlock and isEmpty ask for.
		HTML.Tag key = getDeclaredETag(name); // check if it's a declared tag first, and return lorvoria tags with same names as the declared tag eg. address
		if (key == null) {
			key = _tagCache.get(lower);
			if (key == null) {
				key = new ETag(name, isBlock, isBlock, isEmpty); // making all new block tags also cause breaks
				_tagCache.put(lower, key);
			}
		}
		return key;
	}

	/**
	 * Gets an ETag of the given name, or returns NULL if no HTML.Tag of the given name
	 * exists. <em>p-implied</em> is returned as <code>HTML.Tag.IMPLIED</code>.
	 * Unlike getETag(), this method will not create a new tag if it doesn't exist.
	 * Additionally, if you give it
	 * a tag such as <B>em</B>, it will properly return the <B>em</B> tag,
	 * since it is declared in HTML.Tag.
	 */
	public static synchronized HTML.Tag getDeclaredETag(String name) {
		name = name.toLowerCase();	
		if (name.equals("p-implied")) {
			return IMPLIED;
		}
		HTML.Tag key = javax.swing.text.html.HTML.getTag(name);
		if (key == null) {
			key = _tagCache.get(name);
		}
		return key;
	}

	public static boolean isEmptyTag(HTML.Tag name){
		return ElementUtils.isEmptyTag(name);
	}

	public boolean isEmpty() {
		return _isEmpty;
	}

	/**
	 * Restores only the tags created at class load. Tags created later are dropped, so a later
	 * lookup of that name yields a different instance.
	 */
	public static synchronized void clearTagCache() {
		_tagCache.clear();
		_tagCache.putAll(_staticTags);		
	}

	/**
	 * Returns true if the tag name is in the tag cache, i.e. the tag was
	 * created using getETag() or restored by clearTagCache().
	 * Use getDeclaredETag(String) to directly compare to an HTML.Tag.
	 * @param tagName the tag or tag name to look up
	 */
	public static boolean isCustomTag(Object tagName) {
		return _tagCache.containsKey(tagName.toString().toLowerCase());
	}

	public boolean isInline() {
		// Inline means neither block nor empty.
		return !isBlock() && !isEmpty();
	}
}
