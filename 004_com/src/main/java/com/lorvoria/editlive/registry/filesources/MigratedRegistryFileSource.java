/*
 * Supplies the fixed registry file after first asking RegistryMigration to move an old registry
 * into that location.
 */
package com.lorvoria.editlive.registry.filesources;

import com.lorvoria.editlive.registry.RegistryMigration;

import java.io.File;

public class MigratedRegistryFileSource implements RegistryFileSource {
    private final File defaultLocation;
    private final RegistryMigration migration = new RegistryMigration();

    public MigratedRegistryFileSource(File defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public File get() {
        // Migration runs on each call to get, before the file is returned, not once at
        // construction.
        migration.migrateOldRegistryTo(defaultLocation);
        return defaultLocation;
    }
}
