package com.lorvoria.editlive.http.manager.inputstream;

import java.io.InputStream;
import java.net.URL;

import com.lorvoria.editlive.http.manager.HttpManager;

/**
 * Opens streams on resources through the editor's HTTP layer.
 */
public interface HttpInputStreamManager extends HttpManager {

    /**
     * A stream on the resource at the URL, or null when it cannot be had.
     */
    InputStream getInputStream(URL url);
}
