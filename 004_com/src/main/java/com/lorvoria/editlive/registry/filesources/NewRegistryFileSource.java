/*
 * Supplies the fixed registry file after making sure it exists on disk, creating it empty if
 * absent.
 */
package com.lorvoria.editlive.registry.filesources;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.io.IOException;

public class NewRegistryFileSource implements RegistryFileSource {
    private final File defaultLocation;
	private static final Log log = LogFactory.getLog(NewRegistryFileSource.class);

	public NewRegistryFileSource(File defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public File get() {
        try {
            // An existing file is left untouched; createNewFile then just returns false, which is
            // ignored.
            defaultLocation.createNewFile();
        } catch (IOException e) {
			// A failure is only debug-logged; the path is returned regardless.
			log.debug(e);
        }
        return defaultLocation;
    }
}
