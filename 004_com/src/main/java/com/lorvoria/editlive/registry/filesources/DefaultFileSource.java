/*
 * Hands back the registry file it was constructed with, unchanged and without touching the disk.
 */
package com.lorvoria.editlive.registry.filesources;

import java.io.File;

public class DefaultFileSource implements RegistryFileSource {
    private final File defaultLocation;

    public DefaultFileSource(File defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public File get() {
        return defaultLocation;
    }
}
