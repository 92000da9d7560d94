/*
 * Performs a request with java.net URL connections, sending it in the constructor. For http and
 * https URLs it sets GET and adds the stored cookie when the host matches the cookie domain; with
 * a lastModified date it asks for content only if it has changed. Opening the input stream sends
 * the request, and failures are logged, leaving the stream unset.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * GET operation for HttpManager using java.net URL connections.
 */
public class SunGetImpl extends SunOperation {
   static Log log = LogFactory.getLog(SunGetImpl.class);
   private Date _lastModified;

   public SunGetImpl(URL url, Date lastModified) {
      super(url);
      _lastModified = lastModified;
      connect();
   }

   protected void connect() {
      try {
         // The "http" prefix covers both http and https; other protocols are opened without a
         // method or cookie.
         if (_url.getProtocol().startsWith("http")) {
            connection = _url.openConnection();
            ((HttpURLConnection) connection).setRequestMethod("GET");
            if (_domain != null
                  && (_url.getHost().equals(_domain) ||
                  (_domain.startsWith(".") && _url.getHost().endsWith(_domain)))) {
               connection.setRequestProperty("Cookie", _cookieString);
            }
         } else {
            connection = _url.openConnection();
         }
         if (_lastModified != null) {
            connection.setIfModifiedSince(_lastModified.getTime());
         }
      } catch (IOException ioException) {
         log.error("Failed to open connection stream to '" + _url + "'.", ioException);
         return;
      }
      try {
         _inputStream = connection.getInputStream();
      } catch (IOException ioException) {
         log.error("Failed to obtain input stream from '" + _url + "'.", ioException);
      }
   }
}
