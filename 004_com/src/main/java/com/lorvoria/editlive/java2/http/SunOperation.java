/*
 * Sends a request to a URL through java.net's URLConnection and reports its status, body and
 * charset. The constructor first passes the URL through the HttpManager callback, if one is set.
 * It then installs a process-wide default Authenticator that gets credentials from AuthManager.
 * Subclasses must open `connection` and set `_inputStream` before the accessors are used.
 * getByteArray reads the whole stream into memory and puts a byte-array stream in its place, so
 * the body can still be read afterwards. The cookie and its domain are static, so every instance
 * shares them.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

public abstract class SunOperation implements HttpOperation {

   static Log log = LogFactory.getLog(SunOperation.class);

   protected URL _url;
   protected InputStream _inputStream;
   /**
    * Static, written only by setCookie, so a cookie set once is sent by every later operation
    * whose host matches `_domain`.
    */
   protected static String _cookieString = null;
   protected static String _domain = null;
   /**
    * Stays null until a subclass opens it; the accessors below dereference it.
    */
   protected URLConnection connection;

   /**
    * Authenticator.setDefault is JVM-wide, so the most recently constructed operation's
    * authenticator answers every authentication challenge in the process.
    */
   public SunOperation(URL url) {
      if (HttpManager.getHttpUrlCallback() != null) {
         _url = HttpManager.getHttpUrlCallback().transformUrl(url);
      } else {
         _url = url;
      }

      // register class as our authenticator
      Authenticator.setDefault(new BasicAuthenticator(this));
   }

   /*
    *  Returns an general stream for carrying the content stream.
    *  If this method is called more than once then it returns the same stream each time.
    */
   public InputStream getInputStream() {
      return _inputStream;
   }

   /*
    * Returns the cached byte[] array for the HTTP operation.
    */
   public byte[] getByteArray() throws IOException {
      if (_inputStream == null) {
         return null;
      }
      // Each call drains the current stream and copies it into a new ByteArrayInputStream, so
      // later getByteArray or getInputStream calls see the same bytes again.
      byte[] returnBytes = HttpUtils.getBytesFromInputStream(_inputStream);
      _inputStream = new ByteArrayInputStream(returnBytes);
      return returnBytes;
   }

   /*
    * Returns the response code.
    */
   public int getResponseCode() {
      // Starts at 404. A non-http URL with an open connection reports 200. An http or https URL
      // whose status read throws stays at 404.
      int code = HttpURLConnection.HTTP_NOT_FOUND;
      if(this._url.getProtocol().startsWith("http"))
      {
         try
         {
            code = ((HttpURLConnection)connection).getResponseCode();
         }
         catch(IOException ioe)
         {
            log.error("Failed to obtain valid response code, assuming 404.");
         }
      }
      else if (connection != null)
      {
         code = HttpURLConnection.HTTP_OK;
      }
      return code;
   }

   /*
    * Returns the response message.
    */
   public String getResponseMessage() {
      // Same rule as getResponseCode: "Not Found" by default and "OK" for an open non-http
      // connection.
      String message = "Not Found";
      if(this._url.getProtocol().startsWith("http"))
      {
         try
         {
            message = ((HttpURLConnection)connection).getResponseMessage();
         }
         catch(IOException ioe)
         {
            log.error("Failed to obtain valid response message, assuming 'Not Found'.");
         }
      }
      else if (connection != null)
      {
         message = "OK";
      }
      return message;
   }

   /*
    * Returns the content encoding character set.
    */
   public String getCharset() {
      String contentEncoding = null;
      String contentType = connection.getContentType();
      if (contentType != null) {
         // The search is case-insensitive, but the substring is cut from the original. Example:
         // `text/html; Charset="UTF-8"; x=y` gives `"UTF-8"; x=y`, then `"UTF-8"` after the split,
         // then `UTF-8` once the quotes become spaces and are trimmed.
         int idx = contentType.toLowerCase().indexOf("charset=");
         if (idx >= 0) {
            contentEncoding = contentType.substring(idx + 8).split(";")[0].replace('"', ' ').trim();
         }
      }
      // ISO-8859-1 is used when the content type names no charset.
      if (contentEncoding == null || contentEncoding.length() == 0) {
         contentEncoding = "ISO-8859-1";
      }
      return contentEncoding;
   }

   /*
    * Returns if the object has not been modified.
    */
   public boolean isNotModified() {
      // True when the server answers 304 Not Modified.
      return (getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED);
   }

   public static void setCookie(String domain, String cookieString) {
      _cookieString = cookieString;
      _domain = domain;
   }

   private static class BasicAuthenticator extends Authenticator {
      private final SunOperation owner;

      public BasicAuthenticator(SunOperation owner) {
         this.owner = owner;
      }

      protected PasswordAuthentication getPasswordAuthentication() {
         AuthManager authManager = AuthManager.getAuthManager();
         // The requesting prompt is both the lookup key passed to AuthManager and the text
         // inserted into the localized message.
         String promptMessage = Languages.getString(304, getRequestingPrompt());
         UsernamePasswordCredentials upc = (UsernamePasswordCredentials)authManager.getCredentials(getRequestingPrompt(), promptMessage, false);
         if (upc != null) {
            return new PasswordAuthentication(upc.getUserName(), upc.getPassword().toCharArray());
         }
         // When no credentials are returned, an empty user name and password are supplied instead
         // of null.
         return new PasswordAuthentication("", "".toCharArray());
      }
   }
}
