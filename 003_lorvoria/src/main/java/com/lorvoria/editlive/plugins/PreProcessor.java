package com.lorvoria.editlive.plugins;

import java.io.File;

/**
 * Prepares a local image before it is inserted or uploaded, for example by resizing it.
 */
public interface PreProcessor {
    /**
     * The file to use in place of the chosen one; it may be the same file.
     */
    File processLocalImage(File localFile);
}
