/*
 * Immutable pair of an opened file and the text read from it.
 */
package com.lorvoria.editlive.java2.editor;

import java.io.File;

public class OpenedFile {

    public final File filename;
    /**
     * Decoded using any charset named in an HTML meta tag.
     */
    public final String content;

    public OpenedFile(File filename, String content) {
        this.filename = filename;
        this.content = content;
    }

}
