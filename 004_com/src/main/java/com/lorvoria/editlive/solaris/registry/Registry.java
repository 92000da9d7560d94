package com.lorvoria.editlive.solaris.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class Registry
  extends AbstractRegistry {

  public static final Log log = LogFactory
    .getLog("com.lorvoria.editlive.solaris.registry.Registry");

  // Class Declarations.
  // -------------------------------------------------------------------------

  /**
   * The properties loaded by this class.
   */

  private Properties _props;

  // Constructor.
  // -------------------------------------------------------------------------

  /**
   * Creates a new instance of the registry, loading it from the user
   * preferences. If the registry cannot be read, it is left unloaded.
   */

  public Registry() {
    log.trace("enter Registry()");
    Properties props;    // Object to load.
    Preferences prefs;

    try {
      // Load the registry from the user preferences.
      props = new Properties();

      // All entries sit in the "Lorvoria" node under the per-user preferences root and are read only
      // once, here. Later changes by other instances are not seen.
      prefs = Preferences.userRoot();
      prefs = prefs.node("Lorvoria");
      String[] sKeys;

      // Get the keys
      try {
        // A failure to list the keys leaves the registry unloaded. Callers then get a read
        // failure, or 0 from removeProperty.
        sKeys = prefs.keys();
      }
      catch (Exception e) {
        System.err.println("An error occurred while trying to read from " +
                           "the registry.");
        e.printStackTrace();
        throw new UnableToReadRegistryException();
      }

      // Process each
      int iLength = Array.getLength(sKeys);

      for (int i = 0; i < iLength; i++) {
        // A key that vanishes between keys() and get() is loaded with an empty value.
        props.put(sKeys[i], prefs.get(sKeys[i], new String()));
      } // for

      // Set our Properties Object

      log.trace("exit loadRegistry()");
      _props = props;
    }
    catch (UnableToReadRegistryException e) {
      _props = null;
    }
  }

  // Method Declarations.
  // -------------------------------------------------------------------------

  /**
   * Checks to see if the passed in <code>String</code> is the name of a
   * registry entry.
   *
   * @param key the <code>String</code> to check against all registry entries.
   *
   * @exception UnableToReadRegistryException if the Registry cannot be read.
   */

  public boolean contains(String key) throws UnableToReadRegistryException {
    log.trace("enter contains(String key)");
    boolean returnVal = false; // The return value of this method.

    try {

      Enumeration enumerator; // The enumeration of all registry entries.

      // Matching ignores case, but Preferences keys keep their case. Two stored keys differing
      // only in case are both loaded.
      enumerator = propertyNames();

      // Iterate across the entire list of elements in the registry.

      while (enumerator.hasMoreElements()) {

        // If any element in the registry is equal to the passed in
        // key then return true.

        if (key.equalsIgnoreCase(enumerator.nextElement().toString())) {
          returnVal = true;
        }
      }

      return returnVal;
    } catch (Exception e) {
      System.err.println("An error occurred while trying to read from " +
                         "the registry.");
      e.printStackTrace();
      throw new UnableToReadRegistryException();
    }
  }

  /**
   * Grabs the <code>String</code> value of a registry entry from the registry
   * given the name of the entry.
   *
   * @param key the key name of the registry entry to get.
   *
   * @return the <code>String</code> value of the registry entry matching the
   * passed in key name.  If the value isn't found then an empty
   * <code>String</code> is returned.
   *
   * @exception UnableToReadRegistryException if the Registry cannot be read.
   */

  public String getProperty(String key) throws UnableToReadRegistryException {
    log.trace("enter getProperty(String key)");
    String returnVal = new String(); // The return value of this method.

    try {

      Enumeration enumerator; // The enumeration of all registry entries.

      enumerator = propertyNames();

      // Iterate across the entire list of elements in the registry.

      while (enumerator.hasMoreElements()) {

        // When several names differ only in case, the last one enumerated gives the value.
        Object name; // The name of a registry.
        Properties props; // The registry.

        name = enumerator.nextElement();

        // If any element in the registry is equal to the passed in
        // key then take its value.

        if (key.equalsIgnoreCase(name.toString())) {

          // Get the loaded registry.

          props = loadRegistry();

          // The entry has been found so return it from the value
          // stored in the registry.

          returnVal = props.getProperty(name.toString(),
              new String());
        }
      }

      return returnVal;
    } catch (Exception e) {
      System.err.println("An error occurred while trying to read from " +
                         "the registry.");
      e.printStackTrace();
      throw new UnableToReadRegistryException();
    }
  }

  /**
   * Adds a new registry key/value association to the registry.
   *
   * @param key the name of the registry entry to add.
   * @param value the value to give the registry entry.
   *
   * @exception UnableToWriteRegistryException if the Registry cannot be
   * written.
   */

  public void addProperty(String key, String value)
      throws UnableToWriteRegistryException {
    log.trace("enter addProperty(String key, String value)");
    try {

      Properties props; // The EditLive! registry.

      // The cached Properties is changed before storing. If put or flush fails, this instance
      // still shows the new value.
      props = loadRegistry();
      props.setProperty(key, value);
      storeRegistry(props);
    } catch (Exception e) {
      System.err.println("An error occurred while trying to write to " +
                         "the registry.");
      e.printStackTrace();
      throw new UnableToWriteRegistryException();
    }
  }

  /**
   * Stores the registry in the user preferences.
   *
   * @param props the properties (or registry) to save.
   *
   * @exception UnableToCreateRegistryException if the Registry cannot be
   * created.
   * @exception UnableToWriteRegistryException if the Registry cannot be
   * written.
   * @exception BackingStoreException if the preferences cannot be flushed.
   */

  private void storeRegistry(Properties props) throws
      UnableToCreateRegistryException, UnableToWriteRegistryException,
      BackingStoreException {
    log.trace("enter storeRegistry(Properties props)");
    Preferences prefs;

    prefs = Preferences.userRoot();
    prefs = prefs.node("Lorvoria");

    String sName;
    Enumeration enumerator = props.propertyNames();

    while (enumerator.hasMoreElements()) {
      sName = (String) enumerator.nextElement();
      // put rejects a key over 80 characters or a value over 8192 characters with
      // IllegalArgumentException. Callers report that as a failure.
      prefs.put(sName, props.getProperty(sName));
    }

    // flush pushes the node to the backing store. A BackingStoreException reaches callers through
    // their catch of Exception.
    prefs.flush();

    log.trace("exit storeRegistry(Properties props)");
  }

  /**
   * Removes an entry from the registry.
   *
   * @param key the name of the registry entry to remove.
   *
   * @return 1 if the registry was updated, otherwise 0.
   */

  public int removeProperty(String key) {
    log.trace("enter removeProperty(String key)");
    try {

      Properties props; // The EditLive! registry.

      props = loadRegistry();
      // Removal uses the exact case of the key, unlike contains and getProperty. The method
      // returns 1 even when no entry existed.
      props.remove(key);
      // Storing only writes the remaining entries, so drop the stored one too.
      Preferences.userRoot().node("Lorvoria").remove(key);
      storeRegistry(props);

      return 1;
    } catch (Exception e) {
      System.err.println("An error occurred while trying to remove an " +
                         "entry from the registry.");

      return 0;
    }
  }

  /**
   * Grabs an enumeration of all the keys contained in the registry.
   *
   * @return an enumeration of all the keys contained in the registry.
   *
   * @exception UnableToReadRegistryException if the Registry cannot be read.
   */

  public Enumeration propertyNames() throws UnableToReadRegistryException {
    log.trace("enter propertyNames()");
    Properties props; // The loaded registry.

    // Evaluate the return value of this method.

    props = new Properties();

    try {
      props = loadRegistry();
    } catch (Exception e) {
      throw new UnableToReadRegistryException();
    }

    return props.propertyNames();
  }

  /**
   * Returns the registry loaded when this instance was created.
   *
   * @return a reference to the registry.
   *
   * @exception UnableToCreateRegistryException if the Registry could not be
   * created.
   */

  private Properties loadRegistry() throws UnableToCreateRegistryException {
    log.trace("enter loadRegistry()");
    // The preferences are never read again, so a failed construction stays failed for the life of
    // the instance.
    if (_props == null) {

      throw new UnableToCreateRegistryException();
    }

    return _props;
  }
}
