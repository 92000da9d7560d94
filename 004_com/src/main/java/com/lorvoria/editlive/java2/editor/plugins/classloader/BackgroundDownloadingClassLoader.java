package com.lorvoria.editlive.java2.editor.plugins.classloader;

/**
 * A class loader whose classes come from a download that may still be running.
 */
public interface BackgroundDownloadingClassLoader {

    /**
     * Blocks calling thread until the classloader is ready.
     * Returns whether the download has completed.
     */
    public boolean ensureDownloadComplete();
}
