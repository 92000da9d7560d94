/*
 * Holds a length as either points or a fraction for percentages, parsed from CSS-style text. parse
 * first tries a plain number. If that fails, it lets LengthParser read a unit or '%' suffix, keeps
 * only point and percent results, and clamps them. Values can be resolved against a base, summed
 * with other values of the same kind, and printed back.
 */
package com.lorvoria.editlive.java2.editor.lengthparser;

import java.util.Hashtable;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class LengthValue {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.parser.ELengthValue");

  /**
   * When set, value is a fraction from 0 to 1 rather than points.
   */
  boolean percent;
  float value;
  String source = "";

  public float getValue() {
    return resolve(0);
  }

  /**
   * A percent of 0.5 resolved against 200 gives 100. getValue passes base 0, so any percent yields
   * 0.
   */
  public float resolve(float base) {
    if (percent) {
      return value * base;
    } else {
      return value;
    }
  }

  /**
   * Adding "2pt" to 10 gives 12. Unparsable input or a points/percent mismatch leaves the value
   * unchanged.
   */
  public void add(Object o) {
    LengthValue lv = parse(o);
    if (lv == null) {
      log.debug("Failed to parse: " + o);
      return;
    }

    if (isPercent() != lv.isPercent()) {
      log.debug("Mismatch of percentages.");
      return;
    }

    value += lv.value;
  }

  /**
   * Percent output is truncated, so 0.333 prints "33%".
   */
  public String toString() {
    if (isPercent()) {
      return ((int) (value * 100)) + "%";
    } else {
      return String.valueOf(value);
    }
  }

  public boolean isPercent() {
    return percent;
  }

  /**
   * A plain number is accepted as points without clamping. Suffixed input keeps only POINTS,
   * clamped to at least 0, and PERCENT, clamped to 0..1. For example, "2in" gives 144 and "150%"
   * gives 1.0, while "2em" and "larger" give null.
   */
  public static LengthValue parse(Object o) {
    if (o == null) {
      return null;
    }
    String source = o.toString();

    LengthValue value;
    try {
      float val = Float.valueOf(source).floatValue();
      value = new LengthValue();
      value.value = val;
    } catch (NumberFormatException ex) {
      // start with a type that matches no case, so unparsable input yields null
      LengthParser lp = new LengthParser(source, (short) 10, 0);
      switch (lp.type) {
        case LengthParser.POINTS :
          value = new LengthValue();
          value.value = Math.max(0, lp.amount);
          break;
        case LengthParser.PERCENT :
          value = new LengthValue();
          value.value = Math.max(0, Math.min(1, lp.amount));
          value.percent = true;
          break;
        default :
          return null;
      }
    }
    value.source = source;
    return value;
  }

  /**
   * Source must be non-null. "#DEFAULT" is read as 1 point.
   */
  public static LengthValue parseDefault(String source) {
    if (source.equals("#DEFAULT")) {
      source = "1";
    }
    return parse(source);
  }

  /**
   * Classifies length text into a type and amount; later checks in parse can overwrite what
   * earlier ones set.
   */
  static class LengthParser {
    static final short POINTS = 0;
    static final short PERCENT = 1;
    static final short RELATIVE = 2;
    static final short EMS = 3;

    short type;
    float amount;

    /**
     * Maps a two-letter suffix to points per unit. For example, "12px" gives 12 × 1.3 = 15.6
     * points.
     */
    static Hashtable unitMultipliers = new Hashtable(6);

    static {
      // number of points per unit of measurement
      unitMultipliers.put("pt", new Float(1));
      unitMultipliers.put("px", new Float(1.3));
      unitMultipliers.put("mm", new Float(2.83464));
      unitMultipliers.put("cm", new Float(28.3464));
      unitMultipliers.put("pc", new Float(12));
      unitMultipliers.put("in", new Float(72));
    }

    private LengthParser(String amtString, short currentType, float currentAmount) {
      parse(amtString, currentType, currentAmount);
    }

    // tried to workout if we had to deal with points , percentages
    void parse(String amtString, short currentType, float currentAmount) {
      // set them to what they already were
      type = currentType;
      amount = currentAmount;
      int amtLength = amtString.length();
      // A '%' suffix gives amount/100. For "50%", the later suffix checks fail to parse the whole
      // string and leave PERCENT with 0.5.
      if (amtLength > 0) {
        char lastChar = amtString.charAt(amtLength - 1);
        if (lastChar == '%') {
          try {
            amount = Float.valueOf(amtString.substring(0, amtLength - 1)).floatValue() / 100.0f;
            type = PERCENT;
          } catch (NumberFormatException ex) {
          }
        }
      }
      // deal with point units
      if (amtLength >= 2) {
        String last2Chars = amtString.substring(amtLength - 2, amtLength);
        Float multiplier = (Float) unitMultipliers.get(last2Chars);
        if (multiplier != null) {
          try {
            amount = Float
                .valueOf(amtString.substring(0, amtLength - 2)).floatValue()
                * multiplier.floatValue();
            type = POINTS;
          } catch (NumberFormatException ex) {
          }
        } else if (last2Chars.equals("em") || last2Chars.equals("ex")) {
          try {
            amount = Float.valueOf(amtString.substring(0, amtLength - 2)).floatValue();
            type = EMS;
          } catch (NumberFormatException nfe) {
          }
        } else if (amtString.equals("larger")) {
          type = RELATIVE;
          amount = 2;
        } else if (amtString.equals("smaller")) {
          type = RELATIVE;
          amount = -2;
        } else {
          // A suffix that matches no rule means the whole string is tried as a plain number; if
          // that fails, the type and amount from the constructor are kept.
          try {
            amount = Float.valueOf(amtString).floatValue();
            type = POINTS;
          } catch (NumberFormatException nfe) {
          }
        }

      } else if (amtLength > 0) {
        // we can have digits only
        try {
          amount = Float.valueOf(amtString).floatValue();
          type = POINTS;
        } catch (NumberFormatException ex) {
        }
      }
    }

    public String toString() {
      return type + " " + amount;
    }
  }

}
