package com.lorvoria.editlive.http.manager;

import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;

/**
 * Produces HttpManager instances for the ImageManager service.  Different
 * http layers may require different methods of ordering requests to be fulfilled
 * or otherwise managing image requests.
 */
public interface HttpManagerFactory {
    /**
     * Basic HttpManager for use with plugins that don't use the ImageManager
     * service.
     *
     * @return a new HttpManager instance, which may or may not be a singleton.
     */
    HttpManager getBasicManager();

    /**
     * Each layer's factory decides whether this shares an instance with the basic manager.
     */
    HttpTextManager getTextManager();

    /**
     * ImageEditor uses this manager for the ConstrainPreProcessor and for the asynchronous
     * downloads in ValidImageUpdateEnabledFilter.
     */
    HttpImageManager getImageManager();
}
