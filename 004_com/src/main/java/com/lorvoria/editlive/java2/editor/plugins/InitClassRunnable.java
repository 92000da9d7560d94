package com.lorvoria.editlive.java2.editor.plugins;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.plugins.classloader.InitAdvancedAPI;

import java.net.URL;

/**
 * Loads a plugin's advanced API class through its class loader and creates it with the bean, as a
 * task the plugin loader runs now or in the background.
 */
public class InitClassRunnable implements Runnable {

    private final ELJBean _bean;
    private final URL _baseUrl;
    private final String _className;
    private final String _jarURL;
    private final ClassLoader _loader;
    private final boolean _isImmediate;

    public InitClassRunnable(ELJBean bean, URL baseUrl, String className, String jarURL, ClassLoader loader, boolean isImmediate) {
        _bean = bean;
        _baseUrl = baseUrl;
        _className = className;
        _jarURL = jarURL;
        _loader = loader;
        _isImmediate = isImmediate;
    }

    public void run() {
        InitAdvancedAPI.init(_bean, _baseUrl, _className, _jarURL, _loader, _isImmediate).perform();
    }
}
