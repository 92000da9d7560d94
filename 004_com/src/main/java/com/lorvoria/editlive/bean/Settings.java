/*
 * Mutable bag of public editor settings that callers fill in directly. The constructor gives the
 * text fields empty strings, leaves the file, DOM and plugin URL null, embeds the menu and
 * toolbar, and starts not read-only.
 */
package com.lorvoria.editlive.bean;

import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

public final class Settings {
    public String body;

    public String styles;

    public String configurationURL;

    public File configurationFile;

    public String configurationText;

    public String document;

    public Document configurationDOM;

    public boolean menuEmbedded;

    public boolean toolbarEmbedded;

    public boolean readOnly;

    public URL pluginBaseURL;

    public Settings() {
        body = "";
        styles = "";
        configurationURL = "";
        document = "";
        configurationFile = null;
        configurationText = "";
        configurationDOM = null;

        menuEmbedded = true;
        toolbarEmbedded = true;
        readOnly = false;
    }
}
