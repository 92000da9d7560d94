/*
 * Supplies HTTP managers for the command handler. The basic, text and image getters all return an
 * HttpManagerImpl, and each call builds a new instance, so no two callers share one.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;

public class DefaultHttpManagerFactory implements HttpManagerFactory {

    private final EditorCommandHandler edCommand;

    public DefaultHttpManagerFactory(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
    }

    public HttpManager getBasicManager() {
        return instance();
    }

    public HttpTextManager getTextManager() {
        return instance();
    }

    public HttpImageManager getImageManager() {
        return instance();
    }

    /**
     * HttpManagerImpl must implement all three manager interfaces for the getters to compile.
     */
    private HttpManagerImpl instance() {
        return new HttpManagerImpl(edCommand);
    }
}
