/*
 * Finds the HTML DTD used by Swing's ParserDelegator by reading its private static fields through
 * reflection. dtd() first reads the static field "dtd". If that yields null, it reads the static
 * field "DTD_KEY" and uses its value as a key into the current AppContext. Either result must pass
 * checkDtd, which requires a DTD instance. An IllegalStateException is thrown when neither source
 * gives a value.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.ParserDelegator;

import sun.awt.AppContext;

public class DefaultDtdGetter implements DtdGetter {

  Class target;

  Log log;

  public DefaultDtdGetter() {
    // The Class objects are cached lazily in the static fields below. The first call takes the
    // component type of an empty array, and later calls reuse the stored value.
    target = parserDelegatorClass != null ? parserDelegatorClass : (parserDelegatorClass = new ParserDelegator[0].getClass().getComponentType());
    log = LogFactory.getLog(defaultDtdGetterClass != null ? defaultDtdGetterClass : (defaultDtdGetterClass = new DefaultDtdGetter[0].getClass().getComponentType()));
  }

  public DTD dtd() {
    Object field = field("dtd");

    if (field != null) {
      return checkDtd(field);
    } else {
      Object contextValue = appContextValue("DTD_KEY");
      if (contextValue != null) {
        return checkDtd(contextValue);
      } else {
        throw new IllegalStateException("Could not obtain DTD field for " + target);
      }
    }
  }

  private DTD checkDtd(Object field) {
    Class fieldClass = field.getClass();
    if (!((dtdClass != null ? dtdClass : (dtdClass = new DTD[0].getClass().getComponentType())).isAssignableFrom(fieldClass))) {
      String m = "Expected " + fieldClass + " to be of type" +
                  (dtdClass != null ? dtdClass : (dtdClass = new DTD[0].getClass().getComponentType()));
      log.error(m);
      throw new IllegalStateException(m);
    }
    return (DTD)field;
  }

  private Object appContextValue(String contextKey) {
    Object key = field(contextKey);
    AppContext appContext = AppContext.getAppContext();
    return appContext.get(key);
  }

  /**
   * Returns null rather than throwing on any failure, such as a missing field or refused access,
   * so dtd() treats null as the signal to try the next source.
   */
  private Object field(String fieldName) {
    try {
      Field field = target.getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(null);
    } catch (Exception e) {
      log.debug("Failed to retrieve field " + fieldName + " from " + target);

      return null;
    }
  }

  static Class defaultDtdGetterClass;
  static Class parserDelegatorClass;
  static Class dtdClass;
}
