package com.lorvoria.apache.webdav.lib;

import org.apache.commons.httpclient.HttpClient;

/**
 * The HTTP client every WebDAV resource of the editor works through (the editor's own addition to
 * the library): the dialogs set it to the editor's client, so cookies, proxy and credentials are
 * shared with the rest of the editor.
 */
public final class WebdavSession {

    public static HttpClient client;

    private WebdavSession() {
    }
}
