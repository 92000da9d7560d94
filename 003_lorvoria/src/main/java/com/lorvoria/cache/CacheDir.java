/*
 * Chooses a writable base directory for local files and a "cache" subdirectory inside it.
 * calculateLorvoriaDir tries a preconfigured settings directory first, then an OS-specific
 * default, then ~/Lorvoria, <tmp>/LorvoriaCache and finally the temp directory itself, and returns
 * Nothing when all of them fail. The detect supplier, wrapped by Memoizer.memoize, feeds that
 * result to getCacheDirs, which cacheDir and getLorvoriaDir read from. Every writability check
 * creates the candidate directory, writes a probe file named "test" into it, and deletes the probe
 * only if the check itself created it.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.text.CharUtil;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.j.Memoizer;
import com.lorvoria.version.info.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class CacheDir {
  private static final Log log = LogFactory.getLog(CacheDir.class);

  private static final File USER_HOME_DIR = new File(SystemProperties.userHome());
  private static final String TEMP_DIR = SystemProperties.tmpdir();

  private CacheDir() {
  }

  /**
   * Returns the "cache" child of the chosen base directory, or Nothing when no location was
   * acceptable.
   */
  public static Maybe<File> cacheDir() {
    return getCacheDirs().map(new Function<CacheDirs, File>() {
      @Override
      public final File apply(final CacheDirs cacheDirs) {
        return cacheDirs.cacheDir;
      }
    });
  }

  public static Maybe<File> getLorvoriaDir() {
    return getCacheDirs().map(new Function<CacheDirs, File>() {
      @Override
      public final File apply(final CacheDirs cacheDirs) {
        return cacheDirs.lorvoriaDir;
      }
    });
  }

  /**
   * Runs detection against the shared VersionInfoHolder.versionInfo and pairs the chosen base
   * directory with its "cache" child, which mkdirs creates before the pair is built.
   */
  private static final Supplier<Maybe<CacheDirs>> detect = Memoizer.memoize(new Supplier<Maybe<CacheDirs>>() {
    @Override
    public final Maybe<CacheDirs> get() {
      return calculateLorvoriaDir(VersionInfoHolder.versionInfo).map(new Function<File, CacheDirs>() {
        @Override public CacheDirs apply(final File lorvoriaDir) {
          final File cacheDir = new File(lorvoriaDir, "cache");
          cacheDir.mkdirs();
          return new CacheDirs(lorvoriaDir, cacheDir);
        }
      });
    }
  });

  public static Maybe<CacheDirs> getCacheDirs() {
    return detect.get();
  }

  /**
   * Test to see if a file can be written to.
   *
   * @return <code>TRUE</code> if the file can be written to <code>FALSE</code> if it cannot
   */
  public static boolean canActuallyWrite(final File file) {
    boolean canWrite = true;
    // Short-circuits, so a null, missing, unreadable or read-only file gives false without any
    // attempt to open it.
    if (file == null || !file.exists() || !file.canRead() || !file.canWrite()) {
      canWrite = false;
    } else {
      try {
        // Append mode leaves the file's contents intact. Only a FileNotFoundException marks the
        // file unwritable; any other failure is logged and canWrite stays true.
        new FileOutputStream(file, /*append*/true).close();
      } catch (FileNotFoundException e) {
        canWrite = false;
      } catch (Exception e) {
        log.error("Unable to close FileOutputStream", e);
      }
    }

    return canWrite;
  }

  /**
   * Returns the directory in which Lorvoria files should be stored.
   * This is based on where the file can be written, and the operating system in use.
   *
   * @param versionInfo Version information.
   * @return A <code>Maybe</code> containing a reference to the directory in which Lorvoria files
   *         should be stored or <code>Nothing</code> if there were no writable directories.
   */
  public static Maybe<File> calculateLorvoriaDir(final VersionInfo versionInfo) {
    final File preConfiguredLoc = getPreconfiguredLocation();
    if (preConfiguredLoc != null) {
      log.debug("Using preconfigured location: " + preConfiguredLoc);
      return Maybe.just(preConfiguredLoc);
    }

    final File defaultLorvoriaDir = getDefaultLocation(versionInfo);
    File resultingLocation = defaultLorvoriaDir;

    // The network test is applied to the default directory, not the candidate. So if the default
    // is a UNC path such as \\server\share\Lorvoria, all four candidates are rejected and the
    // method returns Nothing.
    if (isLocationAcceptable(defaultLorvoriaDir, resultingLocation)) {
      return Maybe.just(resultingLocation);
    } else {
      log.debug("Failed to create local file in cache directory: " + resultingLocation);
    }

    resultingLocation = new File(USER_HOME_DIR, "Lorvoria");
    if (isLocationAcceptable(defaultLorvoriaDir, resultingLocation)) {
      return Maybe.just(resultingLocation);
    } else {
      log.debug("Failed to create local file in home directory: " + resultingLocation);
    }

    // Fallback order: default, ~/Lorvoria, <tmp>/LorvoriaCache, then the temp directory itself.
    resultingLocation = new File(TEMP_DIR, "LorvoriaCache");
    if (isLocationAcceptable(defaultLorvoriaDir, resultingLocation)) {
      return Maybe.just(resultingLocation);
    } else {
      // As the last resort the temp directory itself is the base, so the "test" probe is written
      // directly into it.
      resultingLocation = new File(TEMP_DIR);
      if (isLocationAcceptable(defaultLorvoriaDir, resultingLocation)) {
        return Maybe.just(resultingLocation);
      } else {
        log.debug("Failed to create local file in temp directory, cache will be in memory only");
      }
    }

    return Maybe.nothing();
  }

  private static boolean isLocationAcceptable(final File defaultLorvoriaDir, final File resultingLocation) {
    return canWriteToDirectory(resultingLocation) && !isNetworkDrive(defaultLorvoriaDir);
  }

  private static boolean isNetworkDrive(final File defaultLorvoriaDir) {
    final boolean isNetworkDrive;
    // A UNC path begins with two backslash characters, written here as the escaped literal "\\\\".
    // A null default directory counts as local.
    if(defaultLorvoriaDir != null && defaultLorvoriaDir.getAbsolutePath().startsWith("\\\\")) {
      isNetworkDrive = true;
    } else {
      isNetworkDrive = false;
    }

    return isNetworkDrive;
  }

  private static File getDefaultLocation(final VersionInfo versionInfo) {
    File lorvoriaCacheDir;
    // Windows: an "Lorvoria" folder in the local app data folder, if writable.
    // Mac: Library/Caches/Lorvoria in the user home.
    // Otherwise: a hidden ".Lorvoria" folder in the user home.
    if (VersionUtils.isWindows(versionInfo)) {
      final File localAppData = getLocalAppData(versionInfo);
      log.debug("Detected local app data folder as: " + localAppData.getAbsolutePath());

      // A missing or unwritable local app data folder yields null, which canWriteToDirectory
      // rejects, so the caller moves on to the home-directory fallback.
      if (!localAppData.exists() || !canWriteToDirectory(localAppData)) {
        lorvoriaCacheDir = null;
      } else {
        lorvoriaCacheDir = new File(localAppData, "Lorvoria");
      }
    } else if (VersionUtils.isMac(versionInfo)) {
      final File userLibrary = new File(new File(SystemProperties.userHome(), "Library"), "Caches");
      lorvoriaCacheDir = new File(userLibrary, "Lorvoria");
    } else { // posix
      lorvoriaCacheDir = new File(USER_HOME_DIR, ".Lorvoria");
    }
    return lorvoriaCacheDir;
  }

  public static boolean canWriteToDirectory(final File f) {
    if (f == null) {
      return false;
    }

    // A probe file created by this check is removed in the finally block whether or not the check passes.
    final File testFile = new File(f, "test");
    boolean createdTestFile = false;

    try {
      // mkdirs creates the candidate directory even when the check later fails, so rejected
      // candidates can leave empty directories behind.
      f.mkdirs();
      // createNewFile returns false if "test" already exists. The existing file is still probed by
      // canActuallyWrite, but finally does not delete it.
      createdTestFile = testFile.createNewFile();

      return canActuallyWrite(testFile);
    } catch (Exception e) {
      log.trace("Directory " + f + " Cannot be written to");

      return false;
    } finally {
      if (createdTestFile) {
        testFile.delete();
      }
    }
  }


  public static File getPreconfiguredLocation() {
    final String definedRegLoc = SystemProperties.getEditLiveSettingsDir();
    // Blank values are skipped. A configured path that fails the write check is logged and
    // produces null, so calculateLorvoriaDir falls through to the defaults.
    if (definedRegLoc != null && !CharUtil.isBlank(definedRegLoc)) {
      if (log.isDebugEnabled()) {
        log.debug("Using preconfigured registry location: " + definedRegLoc);
      }

      final File preConfiguredLoc = new File(definedRegLoc);

      if (canWriteToDirectory(preConfiguredLoc)) {
        return preConfiguredLoc;
      }

      log.error("Invalid location for registry specified: " + definedRegLoc);
    }

    return null;
  }

  private static File getLocalAppData(final VersionInfo versionInfo) {
    File vistaLocalAppData;
    if (VersionUtils.isVistaOrLater(versionInfo)) {
      String strItem = SystemProperties.envLocalAppData();
      if (strItem == null) {
        vistaLocalAppData = getVistaLocalAppData();
      } else {
        if (strItem.endsWith("Local")) { // use the sibling "LocalLow" folder
          strItem += "Low";
        }

        vistaLocalAppData = new File(strItem);
      }
    } else {
      // Older Windows releases build the path under the profile directory taken from the
      // user-profile environment value, not under user.home.
      vistaLocalAppData = new File(new File(getUserHomeReference(), "Local Settings"), "Application Data");
    }

    return vistaLocalAppData;
  }

  private static File getUserHomeReference() {
    return new File(SystemProperties.envUserProfile());
  }

  private static File getVistaLocalAppData() {
    // Used only when the local app data environment value is absent: user.home/AppData/LocalLow.
    return new File(new File(USER_HOME_DIR, "AppData"), "LocalLow");
  }
}
