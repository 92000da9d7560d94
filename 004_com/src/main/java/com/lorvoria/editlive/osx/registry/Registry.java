package com.lorvoria.editlive.osx.registry;

import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A registry kept in an ini file, for Mac OS X.
 */

public class Registry extends AbstractRegistry {

	// Class Declarations.
	// -------------------------------------------------------------------------

	/**
	 * The properties loaded by this class.
	 */

	private Properties _props;

	// Constructor.
	// -------------------------------------------------------------------------

	/**
	 * Creates a new instance of the registry, loading it from the ini file.
	 * If the registry cannot be created or read, it is left unloaded.
	 */

	public Registry() {

		// The file location is worked out again in storeRegistry with the same rules, so a change
		// to the location must be made in both places.
		File iniFile;
		File iniDir;

		try {

			Properties props; // Object loaded
			String userHome;
			String regDir;

			userHome = new String(System.getProperty("user.home"));
			regDir = new String(userHome);
			props = new Properties();

			// When running on Mac OS X the location of the .ini file need to
			// be put in an area with global write and read.
			//
			// To do this first an attempt is made to write to a location with
			// global read/write.  If that succeeds then tests are done to
			// verify that the created files can be read by global.

			int separatorIndex = userHome.lastIndexOf('/');

			// The registry lives beside the home directory, not inside it. For example, a home of
			// "/Users/name" gives "/Users", so the file is "/Users/Shared/EditLiveForJava.ini".
			// The home path must contain '/'. Otherwise substring throws, and neither catch below
			// handles that exception.
			regDir = new String(userHome.substring(0, separatorIndex));

			// Now update the registry

			iniDir = new File(regDir + "/Shared");
			iniFile = new File(regDir + "/Shared/EditLiveForJava.ini");

			// The file falls back to the home directory only when Shared cannot be written. The
			// home directory itself is never checked when Shared is writable.
			if (!iniDir.canWrite()) {

				// If the directory can't be written to check the user's home
				// directory.

				iniDir = new File(userHome);

				if (iniDir.canWrite()) {

					iniFile = new File(userHome + "/EditLiveForJava.ini");
				}
				else {

					// There is no location to create a registry!

					System.err.println("An error occurred while trying to " +
					  "create a new registry.");

					throw new UnableToCreateRegistryException();
				}
			}

			if (!iniFile.exists()) {

				try {

					// createNewFile returning false, because the file appeared meanwhile, is not
					// an error. Only an exception stops loading.
					iniFile.createNewFile();
				}
				catch(Exception e) {

					System.err.println("An error occurred while trying to " +
					  "create a new registry.");
					e.printStackTrace();

					throw new UnableToCreateRegistryException();
				}
			}

			// Use chmod to give everyone read and write access to the
			// registry file.

			InputStream error = null;
			InputStream input = null;

			try {

				// The process is not waited for. Reading both streams to their end is what lets
				// chmod finish without blocking on a full pipe.
				Process process =
				  Runtime.getRuntime().exec(new String[] {"chmod", "ugo+rw", iniFile.getCanonicalPath()});
					error = process.getErrorStream();
					input = process.getInputStream();

				if (input != null) {

					try {

						int c;

						c = input.read();

						while (c != -1) {

							c = input.read();

						} // while
					}
					catch (java.io.IOException e) {
						// ignore
					}
					finally {

						if (input != null) {

							try {

								input.close();
							}
							catch (java.io.IOException ie) {
								// ignore
							}
						} // if input
					} // finally
				} // if (input != null)

				// Output on stderr is only reported. A chmod that prints an error still lets
				// loading go on, and the canRead check below decides.
				if (error != null) {

					try {

						int c;

						c = error.read();

						String errMessages = "";

						while (c != -1) {

							errMessages = errMessages + String.valueOf((char)c);
							c = error.read();

						} // while

						if (!errMessages.trim().equals("")) {

							System.err.println("Changing of ini file " +
							  "permissions to global read may have failed " +
							  "for the following reason: ");
							System.err.println(errMessages);
						}
					}
					catch (java.io.IOException e) {

						System.err.println("Failed to read error stream " +
						  "for changing registry permission.");
					}
					finally {

						if (error != null) {

							try {

								error.close();
							}
							catch (java.io.IOException ie) {
								// ignore
							}
						} // if error
					} // finally
				} // if error != null
			}
			catch (Exception e) {

				// A failure to start chmod, for example a missing command, stops loading and
				// leaves the registry unloaded.
				System.err.println("Failed to change permissions on registry file on creation.");
				throw new UnableToReadRegistryException();
			}

			// Just to be sure check that we have read permissions on the
			// registry file.

			if (!iniFile.canRead()) {

				// The file can't be read.

				System.err.println("An error occurred while trying to read " +
				  "from the registry.");

				throw new UnableToCreateRegistryException();
			}

			// Load the registry from the ini file.

			InputStream iniInput = null;

			try {

				iniInput = new BufferedInputStream(new FileInputStream(
				  iniFile));
				props.load(iniInput);
			}
			catch (Exception e) {

				throw new UnableToReadRegistryException();
			}
			finally {

				if (iniInput != null) {

					try {

						iniInput.close();
					}
					catch (IOException ie) {
						// ignore
					}
				}
			}

			// The instance is only usable when this line is reached. Every failure above leaves
			// _props null.
			_props = props;
		}
		catch (UnableToCreateRegistryException e) {

			// With _props null, contains, getProperty and propertyNames throw
			// UnableToReadRegistryException, addProperty throws UnableToWriteRegistryException,
			// and removeProperty returns 0.
			_props = null;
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

		boolean returnVal = false; // The return value of this method.

		try {

			Enumeration enumerator; // The enumeration of all registry entries.

			// A name matches regardless of case. For example, "Font" finds an entry stored as
			// "font".
			enumerator = propertyNames();

			// Iterate across the entire list of elements in the registry.

			while(enumerator.hasMoreElements()) {

				// If any element in the registry is equal to the passed in
				// key then return true.

				if (key.equalsIgnoreCase(enumerator.nextElement().toString())) {
				  returnVal = true;
				}
			}

			return returnVal;
		}
		catch (Exception e) {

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

		String returnVal = new String(); // The return value of this method.

		try {

			Enumeration enumerator; // The enumeration of all registry entries.

			enumerator = propertyNames();

			// Iterate across the entire list of elements in the registry.

			while(enumerator.hasMoreElements()) {

				// When several names differ only in case, the loop keeps going, so the last one
				// enumerated wins.
				Object name;         // The name of a registry.
				Properties props;    // The registry.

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

			// An absent key and a key whose value is empty both give "".
			return returnVal;
		}
		catch (Exception e) {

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

		try {

			Properties props; // The EditLive! registry.

			// The cached Properties is changed in place before storing. If storeRegistry fails,
			// the new value stays visible to reads in this instance but is not on disk.
			props = loadRegistry();
			props.setProperty(key, value);
			storeRegistry(props);
		}
		catch (Exception e) {

			System.err.println("An error occurred while trying to write to " +
			  "the registry.");
			e.printStackTrace();
			throw new UnableToWriteRegistryException();
		}
	}

	/**
	 * Stores the registry back to the disk.
	 *
	 * @param props the properties (or registry) to save.
	 *
	 * @exception UnableToCreateRegistryException if the Registry cannot be
	 * created.
	 * @exception UnableToWriteRegistryException if the Registry cannot be
	 * written.
	 */

	private void storeRegistry(Properties props)
	  throws UnableToCreateRegistryException, UnableToWriteRegistryException {

		File iniFile;
		File iniDir;
		String userHome;
		String regDir;

		userHome = new String(System.getProperty("user.home"));
		regDir = new String(userHome);

		// When running on Mac OS X the location of the .ini file need to be
		// put in an area with global write and read.
		//
		// To do this first an attempt is made to write to a location with
		// global read/write.  If that succeeds then tests are done to verify
		// that the created files can be read by global.

		int separatorIndex = userHome.lastIndexOf('/');

		// The location is chosen again on every store, so writes go to whichever place is writable
		// now. That may not be the file read at construction.
		regDir = new String(userHome.substring(0, separatorIndex));

		// Now update the registry

		iniDir = new File(regDir + "/Shared");
		iniFile = new File(regDir + "/Shared/EditLiveForJava.ini");

		if (!iniDir.canWrite()) {

			// If the directory can't be written to check the user's home
			// directory.

			iniDir = new File(userHome);

			if (iniDir.canWrite()) {

				iniFile = new File(userHome + "/EditLiveForJava.ini");
			}
			else {

				// There is no location to create a registry!

				System.err.println("An error occurred while trying to " +
				  "create a new registry.");

				throw new UnableToCreateRegistryException();
			}
		}

		if (!iniFile.exists()) {

			try {

				iniFile.createNewFile();
			}
			catch(Exception e) {

				System.err.println("An error occurred while trying to " +
				  "create a new registry.");
				e.printStackTrace();

				throw new UnableToCreateRegistryException();
			}
		}

		BufferedOutputStream iniOutput = null;

		try {

			// The whole set of entries replaces the file contents, so entries removed from props
			// are dropped from disk.
			iniOutput = new BufferedOutputStream(new FileOutputStream(
			  iniFile));
			props.store(iniOutput, "EditLive! for Java");
			iniOutput.close();
			iniOutput = null;
		}
		catch (Exception e) {

			throw new UnableToWriteRegistryException();
		}
		finally {

			if (iniOutput != null) {

				try {

					iniOutput.close();
				}
				catch (IOException ie) {
					// ignore
				}
			}
		}
	}

	/**
	 * Removes an entry from the registry.
	 *
	 * @param key the name of the registry entry to remove.
	 *
	 * @return 1 if the registry was updated, otherwise 0.
	 */

	public int removeProperty(String key) {

		try {

			Properties props; // The EditLive! registry.

			props = loadRegistry();
			// Removal uses the exact case of the key, unlike contains and getProperty. The method
			// returns 1 even when no entry was removed.
			props.remove(key);
			storeRegistry(props);

			return 1;
		}
		catch (Exception e) {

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

		Properties props; // The loaded registry.

		// Evaluate the return value of this method.

		props = new Properties();

		try {

			props = loadRegistry();
		}
		catch (Exception e) {

			// Every load failure, including the unloaded state, reaches callers as a read failure.
			throw new UnableToReadRegistryException();
		}
		
		// The names come from the live cached set, which addProperty and removeProperty change.
		return props.propertyNames();
	}

	/**
	 * Returns the registry loaded when this instance was created.
	 *
	 * @return a reference to the registry.
	 *
	 * @exception UnableToCreateRegistryException if the Registry could not be
	 * created.
	 * @exception UnableToReadRegistryException if the Registry cannot be read.
	 */

	private Properties loadRegistry() throws UnableToCreateRegistryException,
	  UnableToReadRegistryException {

		// Nothing is ever reloaded. A failed construction stays failed for the life of the
		// instance.
		if (_props == null) {

			throw new UnableToCreateRegistryException();
		}

		return _props;
	}
} // class Registry
