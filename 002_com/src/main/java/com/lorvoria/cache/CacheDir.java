package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Lazies;
import com.lorvoria.text.StringUtils;
import com.lorvoria.version.platform.PlatformInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class CacheDir {
    private final static Log log = LogFactory.getLog(CacheDir.class);

    private static final File USER_HOME_DIR = new File(SystemProperties.userHome());
    private static final String TEMP_DIR = SystemProperties.tmpdir();

    private CacheDir() {
        // Suppress default constructor for noninstantiability
    }

    /**
     * Returns none when no writable location was found.
     */
    public static Option2<File> cacheDir() {
        return getCacheDirs().map(new Function<CacheDirs, File>() {
            public File apply(CacheDirs cacheDirs) {
                return cacheDirs.cacheDir;
            }
        });
    }

    public static Option2<File> getLorvoriaDir() {
        return getCacheDirs().map(new Function<CacheDirs, File>() {
            public File apply(CacheDirs from) {
                return from.lorvoriaDir;
            }
        });
    }

    /**
     * cacheDir, getLorvoriaDir and getCacheDirs all go through this one supplier, which performs the
     * search and directory creation.
     */
    private static final Supplier<Option2<CacheDirs>> detect = Lazies.memoize(new Supplier<Option2<CacheDirs>>() {
        public Option2<CacheDirs> get() {
            return calculateLorvoriaDir(EditorConstants.platformInfo).map(new Function<File, CacheDirs>() {
                public CacheDirs apply(File baseDir) {
                    File cacheDir = new File(baseDir, "cache");
                    cacheDir.mkdirs();

                    CacheDirs dirs = new CacheDirs(baseDir, cacheDir);
                    return dirs;
                }
            });
        }
    });

    public static Option2<CacheDirs> getCacheDirs() {
        return detect.get();
    }

    /**
     * Determines if an existing file can actually be opened for writing
     *
     * @param folder The file to try opening for writing
     */
    public static boolean canActuallyWrite(File folder) {

        // Permission flags are checked first, but a real open below is still needed because they
        // can disagree with what the OS allows.
        if ((folder == null) || (!folder.exists()) || (!folder.canRead()) || (!folder.canWrite())) {
            return false;
        }

        // Let's try actually opening the file for writing
        try {
            // Append mode opens the file without truncating any existing content.
            FileOutputStream fos = new FileOutputStream(folder, true);
            fos.close();
        } catch (FileNotFoundException fnfe) {
            // FileOutputStream throws this when the file cannot be opened for writing.
            return false;
        } catch (Exception e) {
            log.error("Unable to close FileOutputStream", e);
        }

        return true;
    }

    public static Option2<File> calculateLorvoriaDir(PlatformInfo platformInfo) {
        File startingPlace;

        // Step 0. See if somebody's setting a location manually
        if ((startingPlace = getPreconfiguredLocation()) != null) {
            log.debug("Using preconfigured location: " + startingPlace);
            return Option2.some(startingPlace);
        }

        // This is null on Windows when local AppData is missing or unwritable. Step 1 then fails
        // and the fallbacks run.
        File def = getDefaultLocation(platformInfo);

        // Step 1. Try default location directory
        startingPlace = def;
        if (isLocationAcceptable(startingPlace, startingPlace)) {
            return Option2.some(startingPlace);
        }
        log.debug("Failed to create local file in cache directory: " + startingPlace);

        // Step 2. Try a folder in the user home location
        startingPlace = new File(USER_HOME_DIR, "Lorvoria");
        // The network-drive test always uses the default location, not the candidate, so a UNC
        // default also rules out every fallback.
        if (isLocationAcceptable(def, startingPlace)) {
            return Option2.some(startingPlace);
        }
        log.debug("Failed to create local file in home directory: " + startingPlace);

        // Step 3. Try a folder in the temp location
        startingPlace = new File(TEMP_DIR, "LorvoriaCache");
        if (isLocationAcceptable(def, startingPlace)) {
            return Option2.some(startingPlace);
        }

        // Step 4. Try the temp location
        startingPlace = new File(TEMP_DIR);
        if (isLocationAcceptable(def, startingPlace)) {
            return Option2.some(startingPlace);
        }

        // Step 5. Use in-memory cache
        log.debug("Failed to create local file in temp directory, cache will be in memory only");
        // Callers must treat none as a memory-only cache.
        return Option2.none();
    }

    private static boolean isLocationAcceptable(File initialLocation, File testLocation) {
        return canWriteToDirectory(testLocation) && !isNetworkDrive(initialLocation);
    }

    // distinguish whether a drive is a network drive or not
    private static boolean isNetworkDrive(File f) {
        // Only UNC paths starting with two backslashes are detected; mapped drive letters are not.
        return (f != null) && (f.getAbsolutePath().startsWith("\\\\"));
    }

    private static File getDefaultLocation(PlatformInfo platformInfo) {
        File defaultLocation;
        if (PlatformVersions.isWindows(platformInfo)) {
            File localAppData = getLocalAppData(platformInfo);
            log.debug("Detected local app data folder as: " + localAppData.getAbsolutePath());
            // exists() is checked first so that canWriteToDirectory does not create the AppData
            // folder itself.
            defaultLocation = (localAppData.exists() && canWriteToDirectory(localAppData)) ? new File(localAppData, "Lorvoria") : null;
        } else if (PlatformVersions.isMac(platformInfo)) {
            File library = new File(SystemProperties.userHome(), "Library");
            File caches = new File(library, "Caches");
            defaultLocation = new File(caches, "Lorvoria");
        } else {
            defaultLocation = new File(USER_HOME_DIR, ".Lorvoria");
        }
        return defaultLocation;
    }

    public static boolean canWriteToDirectory(File testDir) {
        if (testDir == null) {
            return false;
        } else {
            // A probe file "test" created here is deleted in finally, even when the probe fails;
            // an existing file of that name is kept.
            File file = new File(testDir, "test");
            boolean created = false;
            try {
                // The candidate directory is created as a side effect even if it is later
                // rejected.
                testDir.mkdirs();
                created = file.createNewFile();
                //OK.. let's try an actual file handle on the thing
                return canActuallyWrite(file);
            } catch (Exception e) {
                log.trace("Directory " + testDir + " Cannot be written to");
                return false;
            } finally {
                if (created) {
                    file.delete();
                }
            }
        }
    }

    public static File getPreconfiguredLocation() {
        String location = SystemProperties.getEditLiveSettingsDir();
        // An empty setting counts as absent.
        if ((location != null) && !StringUtils.isEmptyString(location)) {
            if (log.isDebugEnabled()) {
                log.debug("Using preconfigured registry location: " + location);
            }
            File f = new File(location);
            if (canWriteToDirectory(f)) {
                return f;
            } else {
                // This falls through to null, so calculateLorvoriaDir continues with the default
                // search.
                log.error("Invalid location for registry specified: " + location);
            }
        }

        return null;
    }

    /**
     * This method returns the local Windows AppData folder. For any Windows
     * version prior to Vista this is the local settings folder &ndash; just under
     * the user profile directory.
     * <p/>
     * For Vista or later, the local AppData folder is taken from an
     * environment variable, with "Low" appended when it ends in "Local". If
     * this variable is not available, the LocalLow folder under the user home
     * directory is used.
     *
     * @return A java.io.File pointer to the local AppData folder.
     */
    private static File getLocalAppData(PlatformInfo platformInfo) {
        if (PlatformVersions.isWindowsVistaOrLater(platformInfo)) {
            String path = SystemProperties.envLocalAppData();
            if (path == null) {
                return getVistaLocalAppData();
            } else {
                // For example "...\AppData\Local" becomes "...\AppData\LocalLow". Any other ending
                // is used unchanged.
                if (path.endsWith("Local")) {
                    path += "Low";
                }
            }
            return new File(path);
        } else {
            File ref = getUserHomeReference();
            File logic = new File(ref, "Local Settings");
            File data = new File(logic, "Application Data");
            return data;
        }
    }

    /**
     * The user home reference is the user profile folder, the folder directly
     * above the "Local Settings" folder.
     */
    private static File getUserHomeReference() {
        String env = SystemProperties.envUserProfile();
        // If the variable is unset, env is null and the File constructor throws
        // NullPointerException.
        return new File(env);
    }

    /**
     * Method to return the Vista local AppData folder, built from the user
     * home directory with "AppData/LocalLow" added.
     *
     * @return The Vista location of the local AppData folder.
     */
    private static File getVistaLocalAppData() {
        File appData = new File(USER_HOME_DIR, "AppData");
        File local = new File(appData, "LocalLow");
        return local;
    }

}
