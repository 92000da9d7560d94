package com.lorvoria.editlive.custom;

import java.io.File;

/** Implement this interface to handle file uploads. */
public interface FileUploader {
    /**
     * Uploads a file
     * @param file The file to be uploaded
     */
    FileUploadResult uploadFile(File file);
}
