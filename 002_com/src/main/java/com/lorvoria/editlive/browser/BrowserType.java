package com.lorvoria.editlive.browser;

/**
 * The browser that hosts the applet, where its behaviour needs telling apart.
 */
public enum BrowserType {
    SAFARI,
    OTHER
}
