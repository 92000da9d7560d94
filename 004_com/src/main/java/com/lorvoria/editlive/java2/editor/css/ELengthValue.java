package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.Ferret;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.swing.text.html.CSS;

/**
 * Use to convert from a CSS (or HTML attribute) value for length into a
 * float. The percentages will become very small decimals (e.g. 100% = 1f).
 */
public class ELengthValue implements Ferret {
  private static final Log log = LogFactory.getLog(ELengthValue.class);

  /**
   * Set by the static block. If the lookup fails, LENGTH_VALUE_CLASS is null and every value goes
   * through string parsing.
   */
  private static Class LENGTH_VALUE_CLASS;
  private static Field PERCENTAGE_FIELD;
  private static Field SPAN_FIELD;

	/**
	 * The source text. toString() returns it verbatim, and add() clears it so a sum is rendered
	 * from span.
	 */
	String svalue = null;

	static {
		try {
			LENGTH_VALUE_CLASS = null;
			Class[] declaredClasses = CSS.class.getDeclaredClasses();
			for (int i = 0; i < declaredClasses.length; i++) {
				if (declaredClasses[i].getName().endsWith("LengthValue")) {
					LENGTH_VALUE_CLASS = declaredClasses[i];
					break;
				}
			}
			PERCENTAGE_FIELD = LENGTH_VALUE_CLASS.getDeclaredField("percentage");
			PERCENTAGE_FIELD.setAccessible(true);
			SPAN_FIELD = LENGTH_VALUE_CLASS.getDeclaredField("span");
			SPAN_FIELD.setAccessible(true);
		} catch (Exception e) {
			log.error("Failed to get CSS.LengthValue class.", e);
			LENGTH_VALUE_CLASS = null;
		}
	}

  /**
   * Percentage spans are fractions, e.g. 25% is stored as 0.25.
   */
  boolean percentage;
  float span;

  /**
   * Will return the absolute length, so for 2px it will return 2. A
   * percentage is taken of zero and so gives 0.
	 *
	 * @return The length value of this object.
	 */
  public float getValue() {
    return getValue(0f);
  }

  /**
	 * Makes a value absolute within a certain span. So for 25% you need to tell it how
	 * wide the span is you're meant to be looking within. For 200% you may like to
	 * pass in 100 (because that's a hundred percent of some other length).
	 *
	 * @param currentValue The current length of what you're comparing yourself to.
	 * @return The span calculated given the current value if the span is a percentage.
	 */
  public float getValue(float currentValue) {
    if (percentage) {
      // E.g. span 0.25 with currentValue 400 gives 100.
      return span * currentValue;
    }
    return span;
  }

  public void add(Object value) {
		svalue = null;
		ELengthValue val = parseCSSValue(value);
		if (val == null) {
			log.debug("Failed to parse: " + value);
			return;
		}
		// Mixed kinds are only logged, e.g. adding 5% to 10px leaves span at 10.
		if (isPercentage() == val.isPercentage()) {
			span += val.span;
		} else {
			log.debug("Mismatch of percentages.");
		}
	}

  public String toString() {
  	if (svalue != null) {
  		return svalue;
  	}
    if (isPercentage()) {
      // The cast truncates, e.g. span 0.255 renders as "25%".
      return (int) (span * 100f) + "%";
    }
    return String.valueOf(span);
  }

  public boolean isPercentage() {
    return percentage;
  }

  public static ELengthValue parseCSSValue(Object val) {
    if (val == null) {
      return null;
    }
    // If reflection fails, the value falls through to parsing its toString().
    if (val.getClass() == LENGTH_VALUE_CLASS) {
      try {
        ELengthValue lv = new ELengthValue();
        lv.percentage = ((Boolean) PERCENTAGE_FIELD.get(val)).booleanValue();
        lv.span = ((Float) SPAN_FIELD.get(val)).floatValue();
        return lv;
      } catch (Exception e) {
        log.debug("Failed to use reflection to get length value.", e);
      }
    }
    String value = val.toString();
    ELengthValue lv;
    try {
      String pxValue = value;
      // Plain numbers and numeric px values are read unscaled here, e.g. "12px" gives 12. They
      // never reach LengthUnit's px factor of 1.3.
      if (value.endsWith("px")) {
        pxValue = value.substring(0, value.length() - 2);
      }
      float absolute = Float.valueOf(pxValue).floatValue();
      lv = new ELengthValue();
      lv.span = absolute;
    } catch (NumberFormatException nfe) {
      // Default type 10 marks unparsable text. Types 2 (larger/smaller) and 3 (em/ex) also end in
      // null below.
      LengthUnit lu = new LengthUnit(value, (short) 10, 0f);
      switch (lu.type) {
        case 0: { // absolute length
          lv = new ELengthValue();
          // Negative lengths clamp to 0, e.g. "-3pt" gives 0, while "2in" gives 144.
          lv.span = Math.max(0f, lu.value);
          break;
        }
        case 1: { // percentage
          lv = new ELengthValue();
          // Clamped to 0..1, e.g. "150%" becomes 1 and renders as "100%".
          lv.span = Math.max( 0, Math.min(1, lu.value));
          lv.percentage = true;
          break;
        }
        default: {
          return null;
        }
      }
    }
    // Keeps the input text, so "2in" prints as "2in" rather than "144.0". The reflection path
    // leaves svalue null.
    lv.svalue = value;
    return lv;
  }

  /**
   * Simply converts old style HTML value to CSS.
   */
  public static ELengthValue parseHTMLValue(String value) {
    // "#DEFAULT" stands for a length of 1. value must not be null.
    if (value.equals("#DEFAULT")) {
      value = "1";
    }
    return parseCSSValue(value);
  }

  /**
   * Parses a length with optional units into a type and a value. The types
   * are 0 for an absolute length, 1 for a percentage, 2 for "larger" or
   * "smaller" and 3 for em or ex units.
   */
  static class LengthUnit {
    /**
     * Factors convert each unit to points, with pt = 1; e.g. "2cm" gives 56.6928.
     */
    static Hashtable lengthMapping = new Hashtable(6);

    static {
      lengthMapping.put("pt", new Float(1f));
      lengthMapping.put("px", new Float(1.3f));
      lengthMapping.put("mm", new Float(2.83464f));
      lengthMapping.put("cm", new Float(28.3464f));
      lengthMapping.put("pc", new Float(12f));
      lengthMapping.put("in", new Float(72f));
    }

    /**
     * Type of a length that could not be parsed.
     */
    static final short UNINITALIZED_LENGTH = 10;

    short type;
    float value;

    private LengthUnit(String value, short defaultType, float defaultValue) {
      parse(value, defaultType, defaultValue);
    }

    void parse(String value, short defaultType, float defaultValue) {
      type = defaultType;
      this.value = defaultValue;
      int length = value.length();
      // The checks below cannot undo a percentage, because text ending in '%' matches no unit and
      // fails Float.valueOf.
      if (length > 0 && value.charAt(length - 1) == '%') {
        try {
          this.value = Float.valueOf(value.substring(0, length - 1)).floatValue() / 100;
          type = 1;
        } catch (NumberFormatException nfe) {
          if (log.isTraceEnabled()) {
            log.trace("Failed to parse length value: " + nfe.getMessage());
          }
        }
      }
      // Only the last two characters are tried as a unit. A two-character number such as "12"
      // falls through to the whole-string parse.
      if (length >= 2) {
        String units = value.substring(length - 2, length);
        Float scale = (Float) lengthMapping.get(units);
        if (scale != null) {
          try {
            // E.g. "3in" gives 216 with type 0.
            this.value = Float.valueOf(value.substring(0, length - 2)).floatValue() * scale.floatValue();
            type = 0;
          } catch (NumberFormatException nfe) {
            if (log.isTraceEnabled()) {
              log.trace("Failed to parse length value: " + nfe.getMessage());
            }
          }
        } else if (units.equals("em") || units.equals("ex")) {
          try {
            // em and ex are kept unscaled, since they depend on the font size.
            this.value = Float.valueOf(value.substring(0, length - 2)).floatValue();
            type = 3;
          } catch (NumberFormatException nfe) {
            if (log.isTraceEnabled()) {
              log.trace("Failed to parse length value: " + nfe.getMessage());
            }
          }
        } else {
          if (value.equals("larger")) {
            // "larger" and "smaller" become a step of +2 or -2 with type 2.
            this.value = 2f;
            type = 2;
          } else if (value.equals("smaller")) {
            this.value = -2f;
            type = 2;
          } else {
            try {
              this.value = Float.valueOf(value).floatValue();
              type = 0;
            } catch (NumberFormatException nfe) {
              if (log.isTraceEnabled()) {
                log.trace("Failed to parse length value: " + nfe.getMessage());
              }
            }
          }
        }
      } else if (length > 0) {
        // Single character, e.g. "5" gives 5 with type 0.
        try {
          this.value = Float.valueOf(value).floatValue();
          type = 0;
        } catch (NumberFormatException nfe) {
          if (log.isTraceEnabled()) {
            log.trace("Failed to parse length value: " + nfe.getMessage());
          }
        }
      }
    }

    public String toString() {
      return type + " " + value;
    }
  }

} // class ELengthValue
