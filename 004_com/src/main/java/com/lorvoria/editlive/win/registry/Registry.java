/*
 * A settings store kept in memory as a Properties object and backed by a single file. The
 * constructor locates or creates the file through getRegistryFile and loads it once. Reads scan
 * the loaded keys ignoring case, while addProperty and removeProperty use the exact key, change
 * memory first and then rewrite the whole file. Each write locates the file again before saving,
 * and failures surface as the registry's checked exceptions.
 */
package com.lorvoria.editlive.win.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Registry kept as a properties file named <tt>EditLiveForJava.ini</tt>.
 */
public class Registry extends AbstractRegistry {

  /**********************************************************************************************************************Static Data
   **********************************************************************************************************************/
  private static final Log log = LogFactory.getLog(Registry.class);

  /**********************************************************************************************************************Constructors
   **********************************************************************************************************************/

  public Registry() throws UnableToCreateRegistryException, UnableToReadRegistryException {
    super();
		// Locating the file may create an empty one, which loads as an empty registry.
		File iniFile = getRegistryFile();
		Properties props = new Properties();
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(iniFile));
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.fatal("Encountered an error while loading the registry.", e);
			throw new UnableToReadRegistryException();
		}
		// The in-memory properties are set only after a successful load; on failure the
		// constructor throws instead.
		_props = props;
	}

  /**********************************************************************************************************************Public Interface
           **********************************************************************************************************************/
  public boolean contains(String key) throws UnableToReadRegistryException {
		boolean returnVal = false;
		try {	
			Object object;
			// Every key is scanned with no early exit; a null key fails at equalsIgnoreCase and is
			// reported as a read failure.
			for (Enumeration e = this.propertyNames(); e.hasMoreElements();) {
				object = e.nextElement();
				if (key.equalsIgnoreCase(object.toString())) {
					returnVal = true;
				}
			}
		}
		catch (Exception e) {
			System.err.println("An error occurred while trying to read from the registry.");
			e.printStackTrace();
			throw new UnableToReadRegistryException();
		}
    return returnVal;
  }

  public String getProperty(String key) throws UnableToReadRegistryException {
		// An absent key yields an empty string, not null. If several stored keys differ only in
		// case, the one the enumeration yields last wins.
		String returnVal = new String();
		try	{
			Object object;
			for (Enumeration e = this.propertyNames(); e.hasMoreElements();) {
				object = e.nextElement();
				if (key.equalsIgnoreCase(object.toString())) {
					returnVal = _props.getProperty(object.toString(), new String());
				}
			}
		}
		catch (Exception e) {
			System.err.println("An error occurred while trying to read from the registry.");
			e.printStackTrace();
			throw new UnableToReadRegistryException();
		}
    return returnVal;
  }

  public void addProperty(String key, String value) throws UnableToWriteRegistryException {
		try {
			// The value stays set in memory even if saving it to the file then fails.
			_props.setProperty(key, value);
			storeRegistry();
		}
		catch (UnableToCreateRegistryException e) {
			log.error("An error occurred while trying to write to the registry.", e);
			throw new UnableToWriteRegistryException();
		}
  }

  /**********************************************************************************************************************Utility/Private methods
  **********************************************************************************************************************/
	/** Helper to locate the registry file.  If the registry does not yet exist, it is created.
	* The user home directory is looked at first, followed by its parent directory.
	* If the registry doesn't exist in either of those locations, an attempt to create it
	* in the parent directory is made - if that fails the registry is then created in the
	* user's home directory.
	*/
	private File getRegistryFile() throws UnableToCreateRegistryException {
		// The registry may sit in the home directory or in its parent directory under the same
		// file name.
		File userHome = new File(System.getProperty("user.home"));
		File regDir = userHome.getParentFile();
		File homeRegistry = new File(userHome, "EditLiveForJava.ini");
		File regDirRegistry = new File(regDir, "EditLiveForJava.ini");
		
		File iniFile = null;
		
		if (homeRegistry.exists()) {
			iniFile = homeRegistry;
		} else if (regDirRegistry.exists() && regDirRegistry.canRead() && regDirRegistry.canWrite()) {
			iniFile = regDirRegistry;
		} else if (!regDirRegistry.exists()) {
			try {
				regDirRegistry.createNewFile();
				if (regDirRegistry.canRead() && regDirRegistry.canWrite()) {
					iniFile = regDirRegistry;
				}
			} catch (Exception e) {
			  log.debug("Failed to create registry in registry directory.  Will attempt to use user's home directory.", e);
			}
			if (iniFile == null) {
				try {
					homeRegistry.createNewFile();
					iniFile = homeRegistry;
				} catch (Exception e) {
				  log.fatal("Failed to create registry in home directory.", e);
					throw new UnableToCreateRegistryException();
				}
			}
		} else {
			try {
				homeRegistry.createNewFile();
				iniFile = homeRegistry;
			} catch (Exception e) {
			  log.fatal("Failed to create registry in home directory.", e);
				throw new UnableToCreateRegistryException();
			}
		}
		
		return iniFile;
	}
	private void storeRegistry() throws UnableToCreateRegistryException, UnableToWriteRegistryException {
		// The file is located again on every save, following the same order of choices as at load
		// time.
		File iniFile = getRegistryFile();
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(iniFile));
			try {
				_props.store(out, "EditLive! for Java");
			} finally {
				out.close();
			}
		}
		catch (Exception e) {
			log.error("Failed to write registry.", e);
			throw new UnableToWriteRegistryException();
		}
	}

  /**
   * Returns 1 after removing and saving and 0 if any step fails; the key may already be gone from
   * memory when 0 is returned. Removing a key that is not present still rewrites the file and
   * returns 1.
   */
  public int removeProperty(String key) {
    try {
      _props.remove(key);
      storeRegistry();
    }
    catch (Exception e) {
      log.error("An error occurred while trying to remove an entry from the registry.", e);
      return 0;
    }
    return 1;
  }

  /** Returns an enumeration of the keys in this registry
    * @return an Enumeration of the keys in this registry
    * @throws UnableToReadRegistryException thrown if the registry cannot be read from for any reason
    */
  public Enumeration propertyNames() throws UnableToReadRegistryException {
    return this._props.propertyNames();
  }

  /**********************************************************************************************************************Member Variables
           **********************************************************************************************************************/
	private Properties _props;

}
