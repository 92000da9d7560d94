package com.lorvoria.cache;

import java.io.File;

/**
 * lorvoriaDir is the chosen base location; cacheDir is its "cache" subfolder.
 */
public class CacheDirs {

    public final File lorvoriaDir;
    public final File cacheDir;

    public CacheDirs(File lorvoriaDir, File cacheDir) {
        this.lorvoriaDir = lorvoriaDir;
        this.cacheDir = cacheDir;
    }
}
