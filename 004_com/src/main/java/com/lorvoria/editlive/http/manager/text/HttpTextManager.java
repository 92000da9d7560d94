package com.lorvoria.editlive.http.manager.text;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.net.URL;

/**
 * Downloads text, read in the character set the server gives.
 */
public interface HttpTextManager extends HttpManager {

    String getString(URL url);

    /**
     * Downloads an XML file, read in the encoding its declaration names.
     */
    String getXMLString(URL url);
}
