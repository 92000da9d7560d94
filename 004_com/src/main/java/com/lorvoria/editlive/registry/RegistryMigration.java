package com.lorvoria.editlive.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Migration of the registry file from its old locations.
 */
public final class RegistryMigration {
    private static final Log log = LogFactory.getLog(RegistryMigration.class);

    public RegistryMigration() {
    }

    /**
     * Migrate old registry setting to new registry location
     *
     * @param newRegistryFile the new location to save registry
     */
    public void migrateOldRegistryTo(File newRegistryFile) {
        File oldRegistryFile = getOldRegistryFile();

        // No old registry to migrate, or the new registry already holds settings
        if (oldRegistryFile == null || !oldRegistryFile.exists() || newRegistryFile.exists()) {
            return;
        }

        copyOldRegistryToNewLocation(newRegistryFile, oldRegistryFile);
    }

    /**
     * Designate old registry location
     *
     * @return old registry, null when it can't be found
     */
    private File getOldRegistryFile() {
        // Any JVM vendor string containing "apple", in any case, selects the OSX locations; every
        // other vendor selects the Windows ones.
        String osVendor = System.getProperty("java.vm.vendor").toLowerCase();
        OldRegistryLocation oldLocation = osVendor.contains("apple") ? new OldOSXRegistryLocation() :
                new OldWindowsRegistryLocation();

        File preferredFile = oldLocation.getPreferredFile();
        File alternateFile = oldLocation.getAlternateFile();

        // The preferred file wins when both exist; null is returned when neither does.
        return preferredFile.exists() ? preferredFile : (alternateFile.exists() ? alternateFile : null);
    }

    /**
     * Copy old registry files to new location
     *
     * @param newRegistryFile new location for registry file
     * @param oldRegistryFile old location for registry file
     */
    private void copyOldRegistryToNewLocation(File newRegistryFile, File oldRegistryFile) {
        try {
            log.debug("Migrating old registry settings to cache folder");
            // A failed copy is logged and not rethrown, so the caller carries on without the old
            // settings.
            FileUtils.copy(oldRegistryFile, newRegistryFile);
        } catch (IOException e) {
            log.error("Unable to migrate old registry settings to cache folder, " +
                    "local custom words will be lost", e);
        }
    }
}
