package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.stream.ExtendedLabelPair;
import com.lorvoria.apache.commons.stream.LabelPair;
import com.lorvoria.apache.commons.stream.Labelled;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.http.form.FileOrHttpResponse;
import com.lorvoria.editlive.java2.http.request.FormRequest;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.date.DateFormatter;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.NonBlankString;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public final class HttpUtils {
  private static final Log log = LogFactory.getLog(HttpUtils.class);
  public static final DateFormatter HTTP_DATE_FORMAT = DateFormatter.forPattern("EEE, dd MMM yyyy HH:mm:ss z");
  public static final Function<NonBlankString, Boolean> IS_IMAGE_TYPE = new Function<NonBlankString, Boolean>() {
    @Override
    public Boolean apply(NonBlankString mimeType) {
      // Prefix match, so "image/png" and "image/svg+xml" are both true.
      return mimeType.toString().startsWith("image/");
    }
  };

  public static final Function<NonBlankString, Boolean> IS_JAR_TYPE = new Function<NonBlankString, Boolean>() {
    @Override
    public Boolean apply(NonBlankString mimeType) {
      return mimeType.toString().equals("application/java-archive");
    }
  };

  private HttpUtils() {
  }

  /**
   * Only a LabelPair adds a field, so any other Labelled yields an empty request. The suffix stays
   * empty unless the pair is an ExtendedLabelPair.
   */
  public static FormRequest createFormRequest(Labelled labelled, String method, final String url) {
    FormRequest formRequest = new FormRequest(method, url);
    if (labelled instanceof LabelPair) {
      LabelPair labelPair = (LabelPair)labelled;
      String suffix = "";
      if (labelled instanceof ExtendedLabelPair) {
        ExtendedLabelPair elp = (ExtendedLabelPair)labelled;
        suffix = elp.suffix;
      }

      formRequest.add(labelPair.first, labelPair.second, suffix);
    }
    return formRequest;
  }

  /**
   * This method will return an expiry date for the HTTP response if one is found in the headers. It will return
   * a specific date if the 'expires' header has an appropriate format. It will also attempt to parse the cache-control
   * header for max-age tags.
   */
  public static Date getExpiryDate(AsyncHttpResponse response) {
    // Don't expire if local file.
    if (response instanceof FileOrHttpResponse && UrlUtils.isFileProtocol(((FileOrHttpResponse)response).getUrl().getProtocol())) {
      return null;
    }

    Date expiryDate = null;

    // Check the max-age field for many of them.
    List<String> names = response.getResponseHeaders("Cache-Control");

    // Get the expires field from the headers, if it exists.
    String expires = response.getResponseHeader("Expires");

    // Bump through them and see if we can find a Cache-Control field.
    for (String name : names) {
      // Lowercased so "Max-Age=" matches as well.
      name = name.toLowerCase();

      String maxAge = null;
      int index = name.indexOf("max-age=");
      if (index >= 0) {

        // 8 is the length of "max-age=". For "public, max-age=3600", index 8 becomes 16, no comma
        // follows, and "3600" is extracted.
        index += 8;

        int next = name.indexOf(',', index);

        if (next < 0) {
          next = name.length();
        }

        maxAge = name.substring(index, next);
      }

      if (maxAge != null) {
        try {
          int seconds = Integer.parseInt(maxAge);
          // Multiplying by 1000L avoids int overflow. With 3600 seconds the expiry is now plus
          // 3,600,000 ms. A value that fails to parse is logged and the next header is tried.
          expiryDate = new Date(System.currentTimeMillis() + (seconds * 1000L));
          // Max-age has higher priority, so stop processing
          return expiryDate;
        } catch (Exception e) {
          log.debug("Exception encountered attempting to parse Cache-Control date from HTTP headers", e);
        }
      }
    }

    // The expires field.
    if (expires != null) {
      try {
        // Used only when no max-age parsed. An unparsable or past date gives null, meaning no
        // expiry date.
        expiryDate = HTTP_DATE_FORMAT.parse(expires.toLowerCase());

        // Determine if the Expires field is before the current date, in which case no expiry date should be set
        Date now = new Date();
        if (expiryDate.before(now)) {
          return null;
        }
      } catch (Exception e) {
        return null;
      }
    }

    if (expiryDate != null) {
      return expiryDate;
    }
    return null;
  }

  public static void setResponseBody(final AsyncHttpResponse httpResponse, final HTTPHeaders headers, HTTPRequestCallback callback) {
    try {
      byte[] bytes;
      // A null body means the callback is not called. An IOException is logged and the callback is
      // also skipped.
      if ((bytes = httpResponse.getBody()) != null) {
        String charset = httpResponse.getCharset();
        String result;
        try {
          result = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
          // An unknown charset falls back to the platform default encoding.
          result = new String(bytes);
        }
        callback.setResponse(headers, result);
      }
    } catch (IOException e) {
      log.error("Failed to retrieve body content.", e);
    }
  }

  public static String getUploadFieldName(EditorCommandHandler handler) {
    NullChecks.checkNotNull(handler);
    return handler.getConfig().uploadFieldName();
  }

  /**
   * Slightly lazy check for whether or not the given stream is HTML.
   */
  public static boolean looksLikeHtml(InputStream is) throws IOException {
    // Only checked when bytes are ready and mark is supported; otherwise the result is false.
    // Reset puts the byte back, so the caller still reads from the start.
    if (is.available() > 0 && is.markSupported()) {
      is.mark(1);
      int firstByte = is.read();
      is.reset();
      if (firstByte == '<') {
        // Assume if the first character is < it's HTML.
        // This assumption may be wrong in certain cirumstances so log it just in case.
        log.error("Detected an image that looks suspiciously like HTML. " +
            "The server is probably returning 200 OK instead of 404 NOT FOUND.");

        return true;
      }
    }

    return false;
  }

  public static boolean isSuccessCode(int status) {
    // Any 2xx status, 200 through 299.
    return status >= 200 && status < 300;
  }

  public static boolean isRequestTooLarge(int status) {
    // 413 is Payload Too Large.
    return status == 413;
  }
}
