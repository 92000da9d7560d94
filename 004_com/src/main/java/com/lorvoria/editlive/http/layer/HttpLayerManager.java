/*
 * Holds the process-wide current HTTP layer in a static field, starting at the httpclient layer,
 * and notifies the HTTP manager implementation on each change.
 */
package com.lorvoria.editlive.http.layer;

import com.lorvoria.editlive.java2.http.HttpManagerImpl;

/**
 * Manages the current HttpLayer.
 */
public class HttpLayerManager {
    static HttpLayer current = HttpLayer.HTTPCLIENT;

    private HttpLayerManager() {
        // left blank to prevent instantiation.
    }

    public static void setManager(HttpLayer layer) {
        current = layer;

        // Runs after the assignment, so getManager already returns the new layer while the update
        // runs.
        HttpManagerImpl.updateForNewLayerManager();
    }

    public static HttpLayer getManager() {
        return current;
    }
}
