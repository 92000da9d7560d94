/*
 * Turns Swing CSS length values, or any object's string form, into CssLength objects that hold a
 * float and a percentage flag, which can be resolved against a parent value or summed. At class
 * load, reflection finds CSS's nested LengthValue class and its percentage and span fields. parse
 * reads those fields when handed such an object and otherwise parses the text: first as a number
 * after UnitStripper removes px, then through LengthParser, which handles %, unit suffixes, em/ex
 * and larger/smaller. Percentages are stored as fractions, so 50% becomes 0.5.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.units.UnitStripper;
import com.lorvoria.editlive.util.core.reflect.ReflectionUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.CSS;

public class CssLength {
	
	private static final Log log = LogFactory.getLog(CssLength.class);
	
	/**
	 * Stays null if no nested class name ends in LengthValue; no input then matches it in
	 * parseValue, and every value takes the string path.
	 */
	private static final Class<?> lengthValueClass;
	
	private static final Field percentageField;
	
	private static final Field spanField;
	
	static {
		Class<?> clazz = null;
		for (Class<?> klass : CSS.class.getDeclaredClasses()) {
			if (klass.getName().endsWith("LengthValue")) {
				clazz = klass;
				break;
			}
		}
		if (clazz == null) {
			log.error("Failed to find CSS.LengthValue class");
		}
		// Must be assigned before the lookupField calls below, since lookupField reads it.
		lengthValueClass = clazz;
		
		percentageField = lookupField("percentage");
		spanField = lookupField("span");
	}
	
	/**
	 * Looks up the specified field on the <code>LengthValue</code> class.
	 * 
	 * @param name Name of the field to lookup.
	 * @return The field object, or <code>null</code> if the <code>LengthValue</code> class could not be found.
	 */
	private static Field lookupField(String name) {
		if (lengthValueClass == null) return null;
		return ReflectionUtil.findField(lengthValueClass, name);
	}
	
	private boolean percentage;
	
	/**
	 * For percentages this is a fraction of the parent, not a number out of 100.
	 */
	private float value;
	
	/**
	 * Original text returned by toString; null for sums built by add, which makes toString format
	 * the number instead.
	 */
	private String text;
	
	public CssLength(boolean percentage, float value, String text) {
		this.percentage = percentage;
		this.value = value;
		this.text = text;
	}
	
	public final float getValue() {
		// Resolving against 0 makes any percentage yield 0, while an absolute length yields its
		// own value.
		return resolve(0);
	}
	
	public final float resolve(float parentValue) {
		if (isPercentage()) {
			// Example: 0.25 with a parent of 400 gives 100.
			return value * parentValue;
		}
		else {
			return value;
		}
	}
	
	/**
	 * Input that fails to parse, or whose percentage flag differs from this one, leaves this
	 * object returned unchanged; otherwise absolute 10 plus absolute 5 gives a new length of 15
	 * whose toString is "15.0".
	 */
	public final CssLength add(Object lengthValue) {
		CssLength length2 = parse(lengthValue);
		if (length2 == null) {
			log.debug("Failed to parse: " + lengthValue);
			return this;
		}
		
		if (percentage != length2.percentage) {
			log.debug("Mismatch of percentages.");
			return this;
		}
		
		return new CssLength(percentage, value + length2.value, null);
	}
	
	public String toString() {
		if (text == null) {
			if (percentage) {
				// The fraction is scaled and truncated, so 0.333 prints as "33%".
				return (int) (value * 100) + "%";
			}
			else {
				return String.valueOf(value);
			}
		}
		else {
			return text;
		}
	}
	
	public final boolean isPercentage() {
		return percentage;
	}
	
	/**
	 * Parses a length value object.
	 * 
	 * @param lengthValue The value to parse.
	 * @return The resultant {@link CssLength} instance, or <code>null</code> if it could not be parsed.
	 */
	public static CssLength parse(Object lengthValue) {
		if (lengthValue == null) return null;

		return parseValue(lengthValue);
	}
	
	private static CssLength parseValue(Object lengthValue) {
		// Only the exact class matches; a subclass instance falls through to string parsing.
		if (lengthValue.getClass() == lengthValueClass) {
			// Call through reflection to get fields.
			try {
				// If either field lookup returned null, get throws and the catch below sends the
				// value on to string parsing.
				boolean percentage = ((Boolean) percentageField.get(lengthValue)); 
				float value = ((Float) spanField.get(lengthValue));
				return new CssLength(percentage, value, lengthValue.toString());
			}
			catch(Exception e) {
				log.debug("Failed to use reflection to get length value.", e);
			}
		}
		
		String str = lengthValue.toString();
		
		float i;
		try {
			// The quick path for plain or px numbers; a NumberFormatException here hands the text
			// to LengthParser.
			i = Float.valueOf(UnitStripper.strip(str, "px"));
			return new CssLength(false, i, str);
		}
		catch(NumberFormatException e) {
			// Try parse the value in the longer way.
		}
		
		LengthParser parser = new LengthParser(str);
		switch(parser.type) {
		case LengthParser.ABSOLUTE:
			// Negative absolute amounts are clamped to 0.
			i = Math.max(0f, parser.amount);
			return new CssLength(false, i, str);
		
		case LengthParser.PERCENTAGE:
			// Clamped to the range 0 to 1, so a parsed 150% (1.5) becomes 1.0.
			i = Math.min(parser.amount, 1f);
			i = Math.max(0f, i);
			return new CssLength(true, i, str);
			
		default:
			// Relative, em/ex and unparseable lengths are not supported.
			return null;
		}
	}
	
	/**
	 * Parses the supplied string value as a {@link CssLength} object.
	 * 
	 * It differs from {@link #parse(Object)} because it will interpret the keyword <code>#DEFAULT</code>.
	 * 
	 * @param str The string to parse.
	 * @return The resultant {@link CssLength} instance.
	 */
	public static CssLength parseWithDefault(String str) {
		// str must not be null, since equals is called on it; #DEFAULT parses as an absolute 1.
		if (str.equals("#DEFAULT")) str = "1";
		return parse(str);
	}
	
	/**
	 * Internal class with helper methods to parse a length value.
	 */
	static final class LengthParser {
		
		/**
		 * Type codes; DEFAULT marks text that matched no rule, and parseValue rejects it.
		 */
		final static short DEFAULT = 10;
		final static short ABSOLUTE = 0;
		final static short PERCENTAGE = 1;
		final static short RELATIVE = 2;
		final static short EM = 3;
		
		/**
		 * Factors convert each unit to points, so 2in gives 144 and 2cm gives 56.6928.
		 */
		final static private Map<String, Float> unitFactors;
        
        static {
        	unitFactors = new HashMap<String, Float>(6); 
        	unitFactors.put("pt", 1f);
        	unitFactors.put("px", 1.3f);
        	
        	// 1pt = 1/2.83464 mm = 1/28.3464 cm = 1/12 pc = 1/72 in.
        	unitFactors.put("mm", 2.83464f);
        	unitFactors.put("cm", 28.3464f);
        	unitFactors.put("pc", 12f);
        	unitFactors.put("in", 72f);
        }
        
        short type;
        float amount;
        
        private LengthParser(String length) {
        	// Any failed branch leaves DEFAULT and 0 in place.
        	type = DEFAULT;
        	amount = 0;
        	
        	int len = length.length();
        	
        	// Parse % size.
        	if (len > 0 && length.charAt(len - 1) == '%') {
        		try {
        			// Example: "50%" gives 0.5.
        			amount = Float.valueOf(length.substring(0, len - 1)) / 100;
        			type = PERCENTAGE;
        		}
        		catch(NumberFormatException e) {
        			if (log.isTraceEnabled()) log.trace("Failed to parse length value: " + e.getMessage());
        		}
        	}
        	
        	// A percentage also reaches these checks; for "50%" the suffix "0%" matches nothing
        	// and the final parse throws, so the PERCENTAGE result survives.
        	if (len >= 2) {
        		String suffix = length.substring(len - 2, len);
        		Float factor = unitFactors.get(suffix);
        		if (factor != null) {
        			try {
        				amount = (Float.valueOf(length.substring(0, len - 2)) * factor);
        				type = ABSOLUTE;
        			}
        			catch(NumberFormatException e) {
        				if (log.isTraceEnabled()) log.trace("Failed to parse length value: " + e.getMessage());
        			}
        			// Returns even when the number fails to parse, so a unit-suffixed non-number
        			// stays DEFAULT.
        			return;
        		}
        		
        		if ("em".equals(suffix) || "ex".equals(suffix)) {
        			try {
        				// The em or ex count is kept unscaled, and parseValue returns null for EM.
        				amount = Float.valueOf(length.substring(0, len - 2));
        				type = EM;
        			}
        			catch(NumberFormatException e) {
        				if (log.isTraceEnabled()) log.trace("Failed to parse length value: " + e.getMessage());
        			}
        			return;
        		}
        		
        		// Only reached when the last two characters are not a known unit or em/ex.
        		if ("larger".equals(length)) {
        			amount = 2;
        			type = RELATIVE;
        			return;
        		}
        		
        		if ("smaller".equals(length)) {
        			amount = -2;
        			type = RELATIVE;
        			return;
        		}
        		
        		try {
        			// A bare number of two or more characters, such as "12", becomes absolute 12.
        			amount = Float.valueOf(length);
        			type = ABSOLUTE;
        		}
        		catch(NumberFormatException e) {
        			if (log.isTraceEnabled()) log.trace("Failed to parse length value: " + e.getMessage());
        		}
        	}
        	else if (len > 0) {
        		try {
        			// A single character, such as "5", parses here.
        			amount = Float.valueOf(length);
        			type = ABSOLUTE;
        		}
        		catch(NumberFormatException e) {
        			if (log.isTraceEnabled()) log.trace("Failed to parse length value: " + e.getMessage());
        		}
        	}
        }
		
        public final String toString() {
        	// Debug form of the type code and amount, for example "0 12.0".
        	return type + " " + amount;
        }
	}
}
