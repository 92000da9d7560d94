package com.lorvoria.editlive.custom;

import java.net.URL;

/**
 * The host's hook into every HTTP request: it may give another URL for the one the editor asks
 * for.
 */
public interface HTTPUrlCallback {
    URL transformUrl(URL url);
}
