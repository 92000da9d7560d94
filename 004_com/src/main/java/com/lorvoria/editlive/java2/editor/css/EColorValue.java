package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.text.html.CSS;

/**
 * Convenience methods for parsing CSS colour values.
 */
public class EColorValue {
  private static final Log log = LogFactory.getLog(EColorValue.class);

  private static final Class COLOR_VALUE_CLASS;
  private static final Field VALUE_FIELD;
  private static final Method STRING_TO_COLOR;

  static {
    Class colorValueClass = null;
    Field valueField = null;
    try {
      // Swing's CSS keeps its colour value class and stringToColor non-public, so both are reached
      // by reflection. The class is matched by name suffix, and the first match wins.
      Class[] declaredClasses = (CSS.class).getDeclaredClasses();
      for (int i = 0; i < declaredClasses.length; i++) {
        if (declaredClasses[i].getName().endsWith("ColorValue")) {
          colorValueClass = declaredClasses[i];
          break;
        }
      }
      valueField = colorValueClass.getDeclaredField("c");
      valueField.setAccessible(true);
    } catch (Exception e) {
      log.error("Failed to get CSS.LengthValue class.", e);
      // A null class makes every value take the string path in parseCSSValue, because no object's
      // class is null.
      colorValueClass = null;
    }
    Method stringToColor;
    try {
      stringToColor = CSS.class.getDeclaredMethod("stringToColor", new Class[] {String.class});
      stringToColor.setAccessible(true);
    } catch (Exception e) {
      log.error("Failed to get CSS.stringToColor class.", e);
      stringToColor = null;
    }
    COLOR_VALUE_CLASS = colorValueClass;
    VALUE_FIELD = valueField;
    STRING_TO_COLOR = stringToColor;
  }

  private EColorValue() {
  }


  /**
	 * Throw in any old CSS colour value, and wait for a <code>java.awt.Color</code>
	 * object to be produced by this method.
	 * @param val An old CSS value, perhaps parsed by a CSS library.
	 * @return a <code>java.awt.Color</code> object, or null if it could not be converted.
	 */
  public static Color parseCSSValue(Object val) {
    if (val == null) {
      return null;
    }
    // Anything other than Swing's colour value, strings included, is converted from its
    // toString(). If stringToColor was not found, the invoke throws and null is returned.
    if (val.getClass() != COLOR_VALUE_CLASS) {
      try {
        return (Color) STRING_TO_COLOR.invoke(null, new Object[] {val.toString()});
      } catch (Exception e) {
        log.error("Failed to convert string to color.", e);
        return null;
      }
    }
    try {
      // Reads the private field "c" holding the Color.
      return (Color) VALUE_FIELD.get(val);
    } catch (Exception e) {
      log.error("Failed to retrieve color value.", e);
      return null;
    }
  }

} // EColorValue
