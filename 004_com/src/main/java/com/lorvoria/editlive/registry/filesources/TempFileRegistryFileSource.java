/*
 * A fallback registry source: it logs an error, then supplies EditLiveJava.ini in the JVM
 * temporary directory, creating it if absent.
 */
package com.lorvoria.editlive.registry.filesources;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.io.IOException;

public class TempFileRegistryFileSource implements RegistryFileSource {
	private static final Log log = LogFactory.getLog(TempFileRegistryFileSource.class);

	public File get() {
        log.error("Failed to create registry. It is likely that user preferences will be lost.");
		File tempFile = new File(System.getProperty("java.io.tmpdir"), "EditLiveJava.ini");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
			// A creation failure is only debug-logged; the file object is still returned.
			log.debug(e);
        }
        return tempFile;
    }
}
