package com.lorvoria.editlive.linux.registry;

import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesRegistry extends AbstractRegistry {
  
  /**
   * Copies every key under the user "Lorvoria" preferences node back onto that same node, then
   * flushes so the backing store holds the values before this returns.
   */
  protected void storeRegistry() throws RegistryException, BackingStoreException {
    Preferences prefs = Preferences.userRoot();
    prefs = prefs.node("Lorvoria");
    Properties props = loadRegistry();
    Enumeration enumerator = props.propertyNames();
    while (enumerator.hasMoreElements()) {
      String sName = (String) enumerator.nextElement();
      prefs.put(sName, props.getProperty(sName));
    }
    prefs.flush();
  }

  /**
   * Storing only writes back what the node holds, so the entry is dropped from the node first.
   */
  public void removeProperty(String name) {
    Preferences.userRoot().node("Lorvoria").remove(name);
    super.removeProperty(name);
  }

  protected Properties loadRegistry() throws RegistryException {
    Properties props = new Properties();
    Preferences prefs = Preferences.userRoot();
    prefs = prefs.node("Lorvoria");
    String[] sKeys;
    try {
      // A read failure is rethrown as UnableToReadRegistryException. A node with no keys yields
      // empty Properties.
      sKeys = prefs.keys();
    } catch (BackingStoreException e) {
      throw new UnableToReadRegistryException("An error occurred while trying to read from the registry.", e);
    }
    
    for (int i = 0, iLength = Array.getLength(sKeys); i < iLength; i++) {
      // The "" default covers a key that disappears between keys() and get().
      props.put(sKeys[i], prefs.get(sKeys[i], "")); 
    }
    return props;
  }  

}
