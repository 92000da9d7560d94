package com.lorvoria.editlive.registry;

import java.io.File;

/**
 * Deal with multiple locations where the registry file may have once been.
 */
public interface OldRegistryLocation {
    /**
     * RegistryMigration checks this file first and falls back to the alternate one.
     */
    File getPreferredFile();

    File getAlternateFile();
}
