/*
 * Supplies Swing CSS.Attribute objects for property names, returning the JDK's own attribute when
 * CSS.getAttribute knows the name and otherwise building one through Attribute's non-public
 * constructor by reflection. Built attributes are kept in a static map keyed by name, so repeated
 * requests for one name share one instance. Every constant here is produced at class load through
 * that same method, and the attributes array groups ten of them.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.CSS;
import javax.swing.text.html.CSS.Attribute;

/**
 * Contains new Attributes that needs to be added to the JDK default list.
 */
@SuppressWarnings("unchecked")
public final class CssAttributes {

	private static final Log log = LogFactory.getLog(CssAttributes.class);
	
	/**
	 * Declared before the attribute constants because static fields initialize in textual order;
	 * placed after them, the map would still be null when getOrCreateAttribute runs for them.
	 */
	private static final Map<String, Attribute> attributeCache = new HashMap<String, Attribute>();

	public static final Attribute borderLeftStyle = getOrCreateAttribute("border-left-style", false);
	
	public static final Attribute borderRightStyle = getOrCreateAttribute("border-right-style", false);
	
	public static final Attribute borderTopStyle = getOrCreateAttribute("border-top-style", false);
	
	public static final Attribute borderBottomStyle = getOrCreateAttribute("border-bottom-style", false);
	
	public static final Attribute borderLeftColor = getOrCreateAttribute("border-left-color", false);
	
	public static final Attribute borderRightColor = getOrCreateAttribute("border-right-color", false);
	
	public static final Attribute borderTopColor = getOrCreateAttribute("border-top-color", false);
	
	public static final Attribute borderBottomColor = getOrCreateAttribute("border-bottom-color", false);
	
	/**
	 * These two pass true for inherit, unlike the other constants here.
	 */
	public static final Attribute borderCollapse = getOrCreateAttribute("border-collapse", true);
	
	public static final Attribute borderSpacing = getOrCreateAttribute("border-spacing", true);
	
	private static Attribute pageBreakAfter = getOrCreateAttribute("page-break-after", false);
	
	public static final Attribute paddingStart = getOrCreateAttribute("-padding-start", false);
	
	public static final Attribute paddingEnd = getOrCreateAttribute("-padding-end", false);
	
	public static final Attribute lorvoriaVisible = getOrCreateAttribute("lorvoria-visible", false);
	
	/**
	 * The border style, border color and border collapse attributes, plus page-break-after.
	 */
	public static final Attribute[] attributes = {
		borderLeftStyle, borderRightStyle, borderTopStyle, borderBottomStyle,
		borderLeftColor, borderRightColor, borderTopColor, borderBottomColor,
		borderCollapse, pageBreakAfter
	}; 
	
	/**
	 * Prevent construction of this class.
	 */
	private CssAttributes() {}
	
	/**
	 * Gets or creates an attribute.
	 * 
	 * @param name Name of the attribute.
	 * @param inherit <code>true</code> if the attribute should be inherited by default; <code>false</code>, otherwise.
	 * @return The attribute object.
	 */
	public static Attribute getOrCreateAttribute(String name, boolean inherit) {
		// A name the JDK already defines is returned directly and never enters the cache.
		Attribute e = CSS.getAttribute(name);
		if (e != null) return e;

		e = attributeCache.get(name);
		if (e != null) return e;
		
		try {
			Constructor c = Attribute.class.getDeclaredConstructor(new Class[] {String.class, String.class, boolean.class});
			c.setAccessible(true);
			// The second String argument is passed as null, and inherit is boxed to match the
			// constructor's boolean parameter.
			e = (Attribute) c.newInstance(new Object[] {name, null, Boolean.valueOf(inherit)});
			// Only successful creations are cached, so after a failure a later call for the same
			// name tries again.
			attributeCache.put(name, e);
		}
		catch(Exception e1) {
			log.error("Failed to create CSS Attribute.", e1);
		}
		// On failure e is still null, so the caller receives null, and a constant initialized this
		// way would be null.
		return e;
	}
}
