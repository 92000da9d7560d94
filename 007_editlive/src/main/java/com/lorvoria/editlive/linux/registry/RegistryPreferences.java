/*
 * Keeps string settings in the system-root Java Preferences node "Lorvoria". Each call first
 * copies the whole node into a Properties snapshot through loadProperties. Reads scan that
 * snapshot, matching keys without regard to case. Writes change the snapshot and push every entry
 * back through saveProperties, which flushes the node. Failures are printed and rethrown as
 * RegistryReadException or RegistryWriteException, except in removeValue, which reports them as a
 * 0 result.
 */
package com.lorvoria.editlive.linux.registry;

import com.lorvoria.editlive.java2.registry.RegistryBackingException;
import com.lorvoria.editlive.java2.registry.CredentialStore;
import com.lorvoria.editlive.java2.registry.RegistryReadException;
import com.lorvoria.editlive.java2.registry.RegistryWriteException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RegistryPreferences extends CredentialStore
{

  public RegistryPreferences()
  {
  }

  /**
   * Scans every key without stopping early, so "Theme" also matches a stored "theme"; an empty
   * node gives false.
   */
  public boolean hasKey(String key) throws RegistryReadException
  {
    boolean found = false;
    try
    {
      Enumeration k = keys();
      while(k.hasMoreElements())
        if(key.equalsIgnoreCase(k.nextElement().toString()))
          found = true;

    }
    catch(Exception e)
    {
      System.err.println("An error occurred while trying to read from the registry.");
      e.printStackTrace();
      throw new RegistryReadException();
    }
    return found;
  }

  /**
   * Returns an empty string when no key matches. If stored keys differ only in case, the last one
   * enumerated wins, and each match reloads the node.
   */
  public String getValue(String key) throws RegistryReadException
  {
    String value = new String();
    try
    {
      Enumeration k = keys();
      while(k.hasMoreElements()) 
      {
        Object o = k.nextElement();
        if(key.equalsIgnoreCase(o.toString()))
          value = loadProperties().getProperty(o.toString(), new String());
      }
    }
    catch(Exception e)
    {
      System.err.println("An error occurred while trying to read from the registry.");
      e.printStackTrace();
      throw new RegistryReadException();
    }
    return value;
  }

  public void setValue(String key, String value) throws RegistryWriteException
  {
    try
    {
      Properties p = loadProperties();
      // The key keeps its exact case, so setting "A" while "a" exists adds a second entry instead
      // of replacing it.
      p.setProperty(key, value);
      saveProperties(p);
    }
    catch(Exception e)
    {
      System.err.println("An error occurred while trying to write to the registry.");
      e.printStackTrace();
      throw new RegistryWriteException();
    }
  }

  /**
   * Only puts entries and never removes node keys that are missing from p, which is why
   * removeValue deletes from the node itself.
   */
  private void saveProperties(Properties p)
      throws RegistryBackingException, RegistryWriteException, BackingStoreException
  {
    Preferences prefs = Preferences.systemRoot().node("Lorvoria");
    Enumeration k = p.propertyNames();
    while(k.hasMoreElements())
    {
      String key = (String)k.nextElement();
      prefs.put(key, p.getProperty(key));
    }
    prefs.flush();
  }

  /**
   * Unlike hasKey and getValue, removal matches case exactly. Returns 1 on success and 0 on any
   * exception, without rethrowing.
   */
  public int removeValue(String key)
  {
    try
    {
      Properties p = loadProperties();
      p.remove(key);
      Preferences.systemRoot().node("Lorvoria").remove(key);
      saveProperties(p);
      return 1;
    }
    catch(Exception e)
    {
      System.err.println("An error occurred while trying to remove an entry from the registry.");
      return 0;
    }
  }

  public Enumeration keys()
      throws RegistryReadException
  {
    Properties p = new Properties();
    try
    {
      p = loadProperties();
    }
    catch(Exception e)
    {
      throw new RegistryReadException();
    }
    return p.propertyNames();
  }

  private Properties loadProperties()
      throws RegistryBackingException, RegistryReadException
  {
    Properties p = new Properties();
    // Preferences.node creates the node when it is absent, so a fresh system gives an empty
    // snapshot.
    Preferences prefs = Preferences.systemRoot().node("Lorvoria");
    String keys[];
    try
    {
      keys = prefs.keys();
    }
    catch(Exception e)
    {
      System.err.println("An error occurred while trying to read from the registry.");
      e.printStackTrace();
      throw new RegistryReadException();
    }
    int length = Array.getLength(keys);
    for(int i = 0; i < length; i++)
      p.put(keys[i], prefs.get(keys[i], new String()));

    return p;
  }
}
