/*
 * Uploads a file with an HTTP PUT, doing all of the work from the constructor. The connection is
 * opened and configured by the Utils helpers, the file's entity is written, the response stream is
 * opened and the response headers go to the image upload callback. Each failure is logged or
 * swallowed and ends the upload early instead of throwing.
 */
package com.lorvoria.editlive.java2.http.client.sun;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wrapper implementation for HTTP PUT using Sun's urlConnection
 */
public class SunPutImpl extends SunOperation {
    private static final Log log = LogFactory.getLog(SunPutImpl.class);

    private final Entity entity;
    private final EditorCommandHandler edCommand;

    private final File file;

    /**
     * Sends the PUT from the constructor, as the POST wrapper does, once the fields are set.
     */
    public SunPutImpl(URL url, File file, EditorCommandHandler edCommand) {
        super(url);
        entity = new Entity(file);
        this.edCommand = edCommand;
        this.file = file;
        connect();
    }

    private void connect() {
        try {
            connection = url.openConnection();
        } catch (IOException ioException) {
            log.error("Faild to open connection stream to '" + url + "'.", ioException );
            // The failure is only logged, so the constructor still returns normally and no request
            // is sent.
            return;
        }
        Utils.setupHttpConnection(connection);
        Utils.setupEntity(connection, this);
        // This runs after setupEntity, so a callback header named Content-Type or Accept replaces
        // the value set there.
        Utils.setupImageCallback(connection, edCommand, file);
        Utils.ifProperDomainSetCookies(this);

        OutputStream outputStream;
        try {
            // The method and the request headers must be set before getOutputStream, because that
            // call connects.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("PUT");
            }
            outputStream = connection.getOutputStream();
        } catch (IOException ioException) {
            log.error("Failed to obtain output stream to write data to " + url, ioException);
            return;
        }

        try {
            entity.send(outputStream, edCommand, url);
        } catch (ProcessException e) {
            // A failure while sending ends the upload without logging at this level, and no
            // response is read or passed to the callback.
            return;
        }

        try {
            // For an HttpURLConnection this reads the response, and an error status makes it
            // throw. In that case inputStream is not assigned, but the callbacks below still run.
            inputStream = connection.getInputStream();
        } catch (IOException ioException) {
            log.error("Failed to open a stream to receive the PUT response body.", ioException);
        }
        Utils.handleCallbacks(connection, edCommand, url, this);
    }
}
