package com.lorvoria.editlive.http.manager.jar;

import java.net.URL;
import java.util.jar.JarFile;

import com.lorvoria.editlive.http.manager.HttpManager;

/**
 * Fetches jar files (dictionaries, plugins) through the editor's HTTP layer.
 */
public interface HttpJarManager extends HttpManager {

    /**
     * The jar at the URL, or null when it cannot be had.
     */
    JarFile getJarFile(URL url);
}
