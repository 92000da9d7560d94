package com.lorvoria.editlive.custom;

/**
 * The host's hook into image uploads: it names the headers to send with each upload and is
 * handed the server's response.
 */
public interface HTTPRequestCallback {
    /**
     * The headers to send with the upload of the file at the path.
     */
    HTTPHeaders getRequestHeaders(String path);

    /**
     * The response headers and body of an upload.
     */
    void setResponse(HTTPHeaders headers, String response);
}
