package com.lorvoria.editlive.common;

import com.lorvoria.editlive.custom.CustomTagController;

import java.net.URL;

/**
 * What the editing code needs to know of the document being edited: its custom tags, the base
 * URL that relative links resolve against, and the character set it is written out in.
 */
public interface DocumentInfo {

    CustomTagController getCustomTagController();

    URL getDocumentBaseURL();

    String getOutputCharset();
}
