package com.lorvoria.editlive.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToWriteRegistryException;
import com.lorvoria.editlive.registry.filesources.DefaultFileSource;
import com.lorvoria.editlive.registry.filesources.MigratedRegistryFileSource;
import com.lorvoria.editlive.registry.filesources.NewRegistryFileSource;
import com.lorvoria.editlive.registry.filesources.RegistryFileSource;
import com.lorvoria.editlive.registry.filesources.TempFileRegistryFileSource;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A registry implementation backed by a properties file.
 */
public class FileRegistry extends AbstractRegistry {

    private static final Log log = LogFactory.getLog(com.lorvoria.editlive.registry.FileRegistry.class);
    
    /** java.util.Properties for our use to store registry file settings in */
    private final Properties props;

    /**
     * Creates a file-based registry service
     * @throws UnableToCreateRegistryException if for some reason the file-based registry service is not createable
     * @throws UnableToReadRegistryException if there is a problem reading the registry.
     */
    public FileRegistry() throws UnableToCreateRegistryException, UnableToReadRegistryException {
        // The file is read once here. loadRegistry later returns this same Properties object, and
        // storeRegistry writes it back.
        File iniFile = getRegistryFile();
        Properties props = new Properties();

        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(iniFile));
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        catch (Exception e) {
            // Any failure while opening or loading, including a missing or unreadable file,
            // surfaces as UnableToReadRegistryException.
            throw new UnableToReadRegistryException("Encountered an error while loading the registry." , e);
        }

        this.props = props;
    }

    /**
     * Returns the first existing registry file from the candidate sources.
     * @return the registry file
     * @throws UnableToCreateRegistryException if none of the sources yields an existing registry file
     *
     */
    private File getRegistryFile() throws UnableToCreateRegistryException {
        File defaultLocation = getIniFile();
        RegistryFileSource[] sources = buildSourcesArray(defaultLocation);
        File file = trySources(sources);
        if (file != null) return file;
        // Reached only when no source yields an existing file.
        throw new UnableToCreateRegistryException("Failed to allocate registry file");
    }

    private File trySources(RegistryFileSource[] sources) {
        for (RegistryFileSource source : sources) {
            File file = source.get();
            // Every source must return a non-null File, since exists() is called on it directly.
            if (file.exists()) return file;
        }
        return null;
    }

    private RegistryFileSource[] buildSourcesArray(File defaultLocation) {
        // Array order sets precedence: DefaultFileSource is tried first and
        // TempFileRegistryFileSource last.
        return new RegistryFileSource[] {
            new DefaultFileSource(defaultLocation),
            new MigratedRegistryFileSource(defaultLocation),
            new NewRegistryFileSource(defaultLocation),
            new TempFileRegistryFileSource()
        };
    }

    /**
     * Gets the default registry file location.
     * @return the default registry file
     */
    private File getIniFile() {
        File cacheDir = FileUtils.getCacheDir();
        // On Windows and Mac the file sits in the parent of the cache directory. On other systems
        // it sits inside the cache directory itself.
        if (VersionUtils.IS_WINDOWS || VersionUtils.IS_MAC) {
            cacheDir = cacheDir.getParentFile();
        }
        return new File(cacheDir, "EditLiveForJava.ini");
    }

    /*
    * Writes the properties to the registry file.
    */
    protected void storeRegistry() throws RegistryException {
        // The file is looked up again on every store, so it can differ from the one the
        // constructor read if the sources now resolve differently.
        File iniFile = getRegistryFile();

        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(iniFile));
            try {
                props.store(out, "EditLive!");
            } finally {
                out.close();
            }
        }
        catch (IOException e) {
            throw new UnableToWriteRegistryException("Failed to write registry.", e);
        }
    }

    /*
    * Returns the properties loaded when the registry was created.
    */
    protected Properties loadRegistry() throws UnableToCreateRegistryException {
        log.trace("enter loadRegistry()");
        
        if (props == null) {
            throw new UnableToCreateRegistryException("Properties were not loaded when creating registry." +
                    "  We are in an illegal state.");
        }
        return props;
    }
}
