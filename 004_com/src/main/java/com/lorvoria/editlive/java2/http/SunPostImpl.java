/*
 * Sends a POST while the object is being constructed. The body is either one URL-encoded
 * name=value pair or a multipart/form-data upload of a file in a part named "image". connect opens
 * the connection, then executePost writes the body and opens the response stream. executePost then
 * calls handleCallbacks, which hands the response headers and decoded body to the editor's
 * image-upload callback when one exists. The response stream stays available through
 * getInputStream and getByteArray; handleCallbacks buffers it first, so callers can still read it.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.HttpConstants;
import org.apache.commons.httpclient.NameValuePair;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.java2.URLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SunPostImpl extends SunOperation {

   private static Log log = LogFactory.getLog(SunPostImpl.class);

   /**
    * Only one of `_file` and `_nameValuePair` is set, depending on the constructor. executePost
    * picks its branch by testing `_file` for null.
    */
   private File         _file;
   private NameValuePair _nameValuePair;
   protected EditorCommandHandler _edCommand;

   /**
    * Must match the boundary text in the Content-Type header set in executePost. Each part starts
    * with "--" plus these bytes.
    */
   protected static final byte[] BOUNDARY_BYTES = HttpConstants.getAsciiBytes("----------------314159265358979323846");
   protected static final byte[] CRLF_BYTES = HttpConstants.getAsciiBytes("\r\n");
   protected static final byte[] QUOTE_BYTES = HttpConstants.getAsciiBytes("\"");
   protected static final byte[] EXTRA_BYTES = HttpConstants.getAsciiBytes("--");
   protected static final byte[] CONTENT_DISPOSITION_BYTES =
      HttpConstants.getAsciiBytes("Content-Disposition: form-data; name=");
   protected static final byte[] CONTENT_TYPE_BYTES  = HttpConstants.getAsciiBytes("Content-Type: ");
   protected static final byte[] CHARSET_BYTES = HttpConstants.getAsciiBytes("; charset=");
   protected static final byte[] CONTENT_TRANSFER_ENCODING_BYTES =
      HttpConstants.getAsciiBytes("Content-Transfer-Encoding: ");
   protected static final byte[] FILE_NAME_BYTES  =
      HttpConstants.getAsciiBytes("; filename=");

   /**
    * The request is fully sent and its response opened before the constructor returns.
    */
   public SunPostImpl(EditorCommandHandler edCommand, URL url, File file) {
      super(url);
      this._file = file;
      this._edCommand = edCommand;
      connect();
   }

   public SunPostImpl(EditorCommandHandler edCommand, URL url, String name, String value) {
      super(url);
      this._nameValuePair = new NameValuePair(name, value);
      this._edCommand = edCommand;
      connect();
   }

   /**
    * For http and https, doOutput enables a request body and caching is off. setFollowRedirects is
    * static and changes redirect handling for every HttpURLConnection in the JVM.
    */
   protected void connect() {
      try {
         if(this._url.getProtocol().startsWith("http"))
         {
            connection = this._url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(true);
            connection.setUseCaches(false);
            HttpURLConnection.setFollowRedirects(true);
         }
         else
         {
            connection = this._url.openConnection();
         }
      } catch (IOException e) {
         // If opening fails, nothing is posted, `connection` stays null and `_inputStream` stays
         // null.
         log.error("Failed to open connection stream to '" + this._url + "'.", e);
         return;
      }

      executePost();
      // The code is discarded; the call only makes the status read happen, and any failure is
      // logged.
      getResponseCode();
   }

   private void executePost() {
      if(this._file == null)
      {
         OutputStream out = null;
         try {
            out = connection.getOutputStream();
         } catch (IOException e) {
            log.error("Failed to obtain output stream to write data to " + this._url, e);
            return;
         }
         // Only the value is URL-encoded. getBytes uses the platform default charset, and this
         // branch sets no Content-Type header.
         String data = _nameValuePair.getName() + "=" + URLUtils.encode(_nameValuePair.getValue());
         try {
            out.write(data.getBytes());
         } catch (IOException e) {
            log.error("Could not write name/value pair data to " + this._url, e);
            return;
         } finally {
            try {
               out.flush();
               out.close();
            } catch (IOException e) {
               log.warn("Failed to close output stream to '" + this._url + "'.", e);
            }
         }
      }
      else
      {
         OutputStream out = null;

         // Callback headers are set first, so a callback header named Content-Type or Accept is
         // overwritten by the fixed values below.
         if(this._edCommand.getImageUploadHttpRequestCallback() != null)
         {
            // Each header entry is a two-element String array holding the name and then the value.
            List headers = _edCommand.getImageUploadHttpRequestCallback().getRequestHeaders(this._file.getPath()).getHeaders();
            Iterator iterator = headers.iterator();
            while(iterator.hasNext())
            {
               String[] header = (String[])iterator.next();
               connection.setRequestProperty(header[0], header[1]);
            }
         }

         connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "----------------314159265358979323846");
         connection.setRequestProperty("Accept", "application/octet-stream");

         // Example: domain ".site.org" matches host "img.site.org", while domain "site.org"
         // matches only the host "site.org" exactly.
         if ((_domain != null) && (_url.getHost().equals(_domain) || (_domain.startsWith(".") && _url.getHost().endsWith(_domain)))) {
            connection.setRequestProperty("Cookie", _cookieString);
         }

         try {
            out = connection.getOutputStream();
         } catch (IOException e) {
            log.error("Failed to obtain output stream to write data to " + this._url, e);
            return;
         }

         FileInputStream fin = null;
         try {
            // A missing file closes the output stream and returns before the response is read, so
            // `_inputStream` stays null and no callback runs.
            fin = new FileInputStream(_file);
         } catch(FileNotFoundException e) {
            log.error("Could not find file '" + _file.getAbsolutePath() + "' for POST.", e);
            try {
               out.close();
            } catch (IOException ioe) {
               log.warn("Failed to close output stream to '" + this._url + "'.", ioe);
            }
            return;
         }
         byte[] tmp = new byte[2048];
         int i = 0;
         try {
            // Layout: "--" boundary CRLF, the disposition header with name "image" and the file's
            // name, the Content-Type header, a blank line, the raw file bytes, CRLF, and finally
            // "--" boundary "--" CRLF to close the body.
            out.write(EXTRA_BYTES);
            out.write(BOUNDARY_BYTES);
            out.write(CRLF_BYTES);
            out.write(CONTENT_DISPOSITION_BYTES);
            out.write(QUOTE_BYTES);
            out.write(HttpConstants.getAsciiBytes("image"));
            out.write(QUOTE_BYTES);
            out.write(FILE_NAME_BYTES);
            out.write(QUOTE_BYTES);
            out.write(HttpConstants.getAsciiBytes(this._file.getName()));
            out.write(QUOTE_BYTES);
            out.write(CRLF_BYTES);
            out.write(CONTENT_TYPE_BYTES);
            out.write(HttpConstants.getAsciiBytes("application/octet-stream"));
            out.write(CRLF_BYTES);
            out.write(CRLF_BYTES);

            // Copies in 2048-byte chunks until read returns -1 at end of file.
            while((i = fin.read(tmp)) >= 0)
               out.write(tmp, 0, i);

            out.write(CRLF_BYTES);
            out.write(EXTRA_BYTES);
            out.write(BOUNDARY_BYTES);
            out.write(EXTRA_BYTES);
            out.write(CRLF_BYTES);
         } catch (IOException e) {
            log.error("Failed to write to stream when posting data from '" + this._file.getAbsolutePath() + "'.", e);
            // Returning here skips reading the response and calling the callbacks.
            return;
         } finally {
            try {
               fin.close();
               out.flush();
               out.close();
            } catch (IOException e) {
               log.warn("Failed to close input and output streams from '" + _file.getAbsolutePath() + "' to '" + this._url + "'.", e);
            }
         }
      }

      //Retrieve the response stream, but don't actually read it
      try {
         // For HttpURLConnection this finishes the request and throws on an error status.
         // `_inputStream` then stays null, so handleCallbacks finds no body and never calls
         // setResponse.
         this._inputStream = connection.getInputStream();
      } catch (IOException e) {
         log.error("Failed to open a stream to receive the post response body.", e);
      }

      handleCallbacks();
   }

   public void handleCallbacks()
   {
      // This check needs an HTTP or HTTPS connection, so that its response header fields can be
      // read.
      if(this._edCommand.getImageUploadHttpRequestCallback() != null && this.connection instanceof HttpURLConnection)
      {
         HTTPHeaders headers = new HTTPHeaders();
         // For HttpURLConnection the map can contain a null key mapped to the status line, and it
         // is copied like any other header.
         Map headersMap = ((HttpURLConnection)this.connection).getHeaderFields();

         Iterator iterator = headersMap.keySet().iterator();
         while(iterator.hasNext())
         {
            String name = (String)iterator.next();
            List values = (List)headersMap.get(name);
            for(int x = 0; x < values.size(); x++)
            {
               headers.addRequestHeader(name, (String)values.get(x));
            }
         }

         try
         {
            String responseString = null;
            // Buffering the body replaces `_inputStream`, so callers can still read the response
            // after the callback has seen it.
            byte[] response = this.getByteArray();
            if(response != null)
            {
               // getCharset falls back to ISO-8859-1. A charset the JVM does not support falls
               // back to the platform default decoding.
               String charset = this.getCharset();

               try
               {
                  responseString = new String(response, charset);
               }
               catch(UnsupportedEncodingException uee)
               {
                  responseString = new String(response);
               }
               // Called only when a response body was obtained.
               this._edCommand.getImageUploadHttpRequestCallback().setResponse(headers, responseString);
            }
         }
         catch(IOException ioe)
         {
            log.error("Failed to retrieve body content.", ioe);
         }
      }
   }

}
