/*
 * Keeps name/value pairs in a Properties object that subclasses supply through loadRegistry and
 * persist through storeRegistry. Every public operation reloads the registry first, so no state is
 * held here between calls. Writes load, change and then store. Lookups scan every stored name and
 * compare case-insensitively, so callers need not match the stored case.
 */
package com.lorvoria.editlive.java2.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.registry.Registry;

import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

/**
 * Base implementation of the registry
 */
public abstract class AbstractRegistry implements Registry {
  private static final Log log = LogFactory.getLog(AbstractRegistry.class);

  /**
   * Get Names of Properties in the Registry
   */
  public Enumeration propertyNames() throws RegistryException {
    Properties props = loadRegistry();
    return props.propertyNames();
  }

  /**
   * Add Property to the Registry
   */
  public boolean addProperty(String name, String value) throws RegistryException {
    try {
      Properties props = loadRegistry();
      props.setProperty(name, value);
      // storeRegistry takes no argument, so the new value is persisted only if it writes the same
      // Properties object that loadRegistry returned.
      storeRegistry();
      return true;
    } catch (BackingStoreException e) {
      throw new UnableToWriteRegistryException("An error occurred while trying to write to the registry.", e);
    }
  }

  /**
   * Remove Property from the Registry
   */
  public void removeProperty(String name) {
    try {
      Properties props = loadRegistry();
      props.remove(name);
      storeRegistry();
    } catch (Exception e) {
      // Any failure, including a RegistryException, is logged here and not passed on; removal uses
      // the exact stored name, unlike the case-insensitive lookups.
      log.error("An error occurred while trying to remove an entry from the registry.", e);
    }
  }

  /**
   * Determine if a registry key exists
   */
  public boolean contains(String key) throws RegistryException {
    Enumeration enumeration = propertyNames();
    boolean returnVal = false;
    while (enumeration.hasMoreElements()) {
      Object name = enumeration.nextElement();
      // For example, the key "Path" matches a stored "PATH"; the loop keeps scanning after a
      // match.
      if (key.equalsIgnoreCase(name.toString())) {
        returnVal = true;
      }
    }
    return returnVal;
  }

  /**
   * Given a registry key, return its string value
   */
  public String getProperty(String key) throws RegistryException {
    Enumeration enumeration = propertyNames();
    // Stays "" when no name matches; if several names differ only in case, the last one enumerated
    // supplies the value.
    String returnVal = "";
    while (enumeration.hasMoreElements()) {
      Object name = enumeration.nextElement();
      if (key.equalsIgnoreCase(name.toString())) {
        Properties props = loadRegistry();
        returnVal = props.getProperty(name.toString(), "");
      }
    }
    return returnVal;
  }

  protected abstract void storeRegistry() throws RegistryException, BackingStoreException;

  protected abstract Properties loadRegistry() throws RegistryException;

}
