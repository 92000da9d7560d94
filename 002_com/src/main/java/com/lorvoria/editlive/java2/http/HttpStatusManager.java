package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.http.manager.HttpManager;

/**
 * Reports the status line, charset and headers of an HTTP transaction made through the manager.
 */
public interface HttpStatusManager extends HttpManager {
    /**
    * @return The status line for the http transaction.
    */
   String getStatusLine();

   /**
    * @return The character encoding that was read from the response headers.
    */
   String getCharset();

    /**
    * Returns the header value from the supplied header name.
    *
    * @param headerName The name of the header.
    * @return the header value.
    */
   String getResponseHeader(String headerName);
}
