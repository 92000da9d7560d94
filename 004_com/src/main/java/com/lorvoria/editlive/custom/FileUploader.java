package com.lorvoria.editlive.custom;

import java.io.File;

/**
 * Uploads the editor's local images in a way of the host's own (set on the bean), in place of the
 * HTTP POST or WebDAV upload.
 */
public interface FileUploader {

    /**
     * Uploads the file and returns the URL it can now be reached at, or null when the upload
     * failed.
     */
    String uploadFile(File file);
}
