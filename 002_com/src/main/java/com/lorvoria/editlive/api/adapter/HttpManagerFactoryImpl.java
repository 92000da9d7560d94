/*
 * Hands out HTTP managers for basic, text, image, input-stream and jar use, all backed by the
 * single CachingHttpManager type, which implements every requested interface. Each getter builds a
 * new manager from the shared command handler, so no instance is reused between calls and state
 * kept inside one manager is not seen by another.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.http.CachingHttpManager;

/**
 *  Implementation of the HttpManagerFactory. This delegates to the CachingHttpManager.
 * 
 *
 */
public final class HttpManagerFactoryImpl implements HttpManagerFactory {
    private final EditorCommandHandler commandHandler;

    public HttpManagerFactoryImpl(EditorCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public final HttpManager getBasicManager() {
        return newManager();
    }

    public final HttpTextManager getTextManager() {
        return newManager();
    }

    public final HttpImageManager getImageManager() {
        return newManager();
    }

    public final HttpInputStreamManager getInputStreamManager() {
        return newManager();
    }

    /**
     * Single construction point for every getter, so its return type has to stay assignable to all
     * five manager interfaces.
     */
    private CachingHttpManager newManager() {
        return new CachingHttpManager(commandHandler);
    }

    public final HttpJarManager getJarManager() {
        return newManager();
    }
}
