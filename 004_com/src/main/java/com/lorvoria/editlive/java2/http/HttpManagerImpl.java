/*
 * Fetches text and images through a content cache, and issues GET, HEAD, POST and PUT requests,
 * building Sun or HttpClient implementations for GET, HEAD and POST according to the current
 * HttpLayerManager setting. Each request method stores its operation in the instance field
 * _operation, so getResponse, getCharset, getResponseHeader and isNotModified describe the last
 * request made on this instance. Cached reads go from getDataOfType, which checks the cache, to
 * downloadAndCache, which either refreshes an unchanged item's expiry or stores the new body. The
 * cookie and URL-callback state is static and shared by every instance, and the last cookie is
 * replayed when the layer changes.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.cache.ContentConverter;
import com.lorvoria.cache.ImageConverter;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.layer.HttpLayer;
import com.lorvoria.editlive.http.layer.HttpLayerManager;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.http.client.apache.HttpClientGetImpl;
import com.lorvoria.editlive.java2.http.client.apache.HttpClientHeadImpl;
import com.lorvoria.editlive.java2.http.client.apache.HttpClientPostImpl;
import com.lorvoria.editlive.java2.http.client.apache.HttpClientPutImpl;
import com.lorvoria.editlive.java2.http.client.sun.SunGetImpl;
import com.lorvoria.editlive.java2.http.client.sun.SunHeadImpl;
import com.lorvoria.editlive.java2.http.client.sun.SunOperation;
import com.lorvoria.editlive.java2.http.client.sun.SunPostImpl;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class HttpManagerImpl implements InternalHttpManager, HttpImageManager, HttpTextManager {

  private static final Log log = LogFactory.getLog(HttpManagerImpl.class);

  /**
   * Overwritten by every request except those of getImageAsync. Later calls such as getResponse,
   * getCharset and getResponseHeader describe the most recent one.
   */
  private HttpOperation _operation;
  /**
   * Set false at the start of each download and true whenever getCachedData returns data from the
   * cache, even after a not-modified response, so wasCached reports where the last getString,
   * getXMLString or getImage result came from.
   */
  private boolean _cachedResponse;
  /**
   * Shared with the short-lived managers that getImageAsync creates, so asynchronous image loads
   * read and fill the same cache.
   */
  final ContentCache _contentCache;

  // the singleton HTTPUrlCallback
  private static HTTPUrlCallback _HTTPUrlCallback;

  // if the user has set cookies persist them incase the HTTP layer
  // manager changes
  private static String _cookieData;

  // if the user has set cookies persist them incase the HTTP layer
  // manager changes
  private static String _domain;

  /**
   * When non-null, getImageAsync appends its trace lines here, one per line, from its worker
   * threads.
   */
  public StringBuffer tempLog;
  /**
   * Passed to the POST and PUT operations; it stays null when the instance comes from the
   * no-argument constructor.
   */
  private EditorCommandHandler edCommand;

  /**
   * Delegates first so the default content cache is set before edCommand is stored.
   */
  public HttpManagerImpl(EditorCommandHandler edCommand){
    this();
    this.edCommand = edCommand;
  }

  public HttpManagerImpl() {
    this(ContentCache.getInstance());
  }

  /**
   * Lets a caller supply the cache; getImageAsync uses it to give each load its own manager over
   * the same cache.
   */
  HttpManagerImpl(ContentCache contentCache) {
    _contentCache = contentCache;
  }

  private void createGet(final URL url) {
    createGet(url, null);
  }

  /**
   * An unknown layer logs a warning and falls back to HttpClient. Only the HttpClient GET receives
   * lastModified, so on the Sun layer no conditional request is sent.
   */
  public void createGet(final URL u, final Date lastModified) {
    URL url = checkFileURL(u);
    
    if (usingSunLayer()) {
      _operation = new SunGetImpl(url);
    } else if (usingDefaultLayer()) {
      _operation = new HttpClientGetImpl(url, EditorCommandHandler.getHttpClient(), lastModified);
    } else {
      log.warn("Invalid HTTP layer manager specified.  Using default.");
      _operation = new HttpClientGetImpl(url, EditorCommandHandler.getHttpClient(), lastModified);
    }
  }

  /**
   * The Windows file URL fix runs before either implementation sees the URL.
   */
  private void createPost(EditorCommandHandler edCommand, final URL u, final File file) {
    URL url = checkFileURL(u);
    
    if (usingSunLayer()) {
      _operation = new SunPostImpl(edCommand, url, file);
    } else if (usingDefaultLayer()) {
      _operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
    } else {
      log.warn("Invalid HTTP layer manager specified.  Using default.");
      _operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
    }
  }

  /**
   * The charset reaches only the HttpClient implementation; the Sun POST gets the name/value pairs
   * alone.
   */
  private void createPost(EditorCommandHandler edCommand, final URL u, final String charset, final NameValuePair[] nameValuePairs) {
    URL url = checkFileURL(u);
    
    if (usingSunLayer()) {
      _operation = new SunPostImpl(edCommand, url, nameValuePairs);
    } else if (usingDefaultLayer()) {
      _operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), charset, nameValuePairs);
    } else {
      log.warn("Invalid HTTP layer manager specified.  Using default.");
      _operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), charset, nameValuePairs);
    }
  }

  public void createHeadRequest(final URL u) {
    URL url = checkFileURL(u);
    
    if (usingSunLayer()) {
      _operation = new SunHeadImpl(url);
    } else if (usingDefaultLayer()) {
      _operation = new HttpClientHeadImpl(url, EditorCommandHandler.getHttpClient());
    } else {
      log.warn("Invalid HTTP layer manager specified.  Using default.");
      _operation = new HttpClientHeadImpl(url, EditorCommandHandler.getHttpClient());
    }
  }

  private static boolean usingSunLayer() {
    // The manager is read on every call, so a layer switch takes effect from the next request
    // onward.
    return HttpLayerManager.getManager().equals(HttpLayer.SUN);
  }

  private static boolean usingDefaultLayer() {
    return HttpLayerManager.getManager().equals(HttpLayer.HTTPCLIENT);
  }

  private void createPut(EditorCommandHandler edCommand, final URL u, final File file) {
    URL url = checkFileURL(u);
    
    // NOTE: put always uses the HttpClient layer, whatever layer
    // manager is selected
    _operation = new HttpClientPutImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
  }

  /**
   * Differs from getString only in the flag given to StringConverter, which applies only when
   * downloading; the cache is looked up by URL alone, so a string already cached by either method
   * is returned by both as is.
   */
  public String getXMLString(final URL url) {
    boolean detectXmlCharset = true;
    return getTextUsingDetection(url, detectXmlCharset);
  }

  public String getString(final URL url) {
    boolean detectXmlCharset = false;
    return getTextUsingDetection(url, detectXmlCharset);
  }

  private String getTextUsingDetection(final URL url, final boolean detectXmlCharset) {
    final ContentConverter converter = new StringConverter(detectXmlCharset);
    return (String) getDataOfType(url, String.class, converter);
  }

  /**
   * Returns null when the download fails or when the cached object for this URL is not an Image.
   */
  public Image getImage(final URL url) {
    return (Image) getDataOfType(url, Image.class, new ImageConverter());
  }

  private Object getDataOfType(final URL url, final Class<?> dataClass, final ContentConverter dataConverter) {

    // Stays null unless an expired item has a positive last-modified time; null means a plain,
    // unconditional GET.
    Date lastModifiedDate = null;

    final CachedItem cachedItem = _contentCache.getFromCache(url);

    // the cached item is not null, so check if the expiry is valid and act accordingly
    // make sure we do not die if an error is thrown while getting cached data, just redownload
    try {
      // Three cases: data missing from the cache file means a full redownload, an expired item
      // means a conditional or full redownload, and a valid unexpired item is returned directly.
      if (cachedItem != null) {
        if (!cachedItem.isDataValid()) {
          if (log.isDebugEnabled()) {
            log.debug("Cached data is missing, redownloading. URL: " + url + " cache file: " + cachedItem.getCacheFile());
          }
        } else if (cachedItem.isExpired()) {
          // A last-modified time of 0 or less gives no usable date, so the request goes out
          // without one.
          if (cachedItem.getLastModified() > 0) {
            lastModifiedDate = new Date(cachedItem.getLastModified());
            if (log.isDebugEnabled()) {
              log.debug("Cached object has expired, sending conditional get with date " + lastModifiedDate);
            }
          } else {
            log.debug("Cached object with invalid date has expired, redownloading " + url);
          }
        } else {
          // Returning from inside the try means a failure while reading the cached object is
          // caught below and turns into a download.
          return getCachedData(url, cachedItem, dataClass);
        }
      }

    } catch (Throwable t) {
      // cachedItem is still passed on below, so a not-modified answer from the server leads to
      // reading that item again.
      log.error(failedToRead(url));
      log.debug("Unable to read cached data: ", t);
      // fall through to redownload
    }

    return downloadAndCache(url, dataClass, dataConverter, lastModifiedDate, cachedItem);

  }

  private static String failedToRead(URL url) {
    return "Unable to read cached data, redownloading " + url;
  }

  /**
   * Resets _cachedResponse, then sends a GET that is conditional when lastModifiedDate is set. On
   * the Sun layer the stream is always stored without checking the cached item; on HttpClient a
   * cached item with a 304 or zero Content-Length gets a new expiry and is read back, and
   * otherwise the new body is stored. Any Throwable except ThreadDeath is logged and gives null.
   */
  Object downloadAndCache(final URL url, final Class<?> dataClass, final ContentConverter dataConverter, final Date lastModifiedDate, final CachedItem cachedItem) throws ThreadDeath {
    try {
      _cachedResponse = false;
      createGet(url, lastModifiedDate);
      if (usingSunLayer()) {
        return _contentCache.addToCache(url, _operation.getInputStream(), dataConverter, null, true);
      } else if (cachedItem != null && (isNotModified() || contentIsZeroLength())) {
        log.debug("Cached object has not changed on the server, updating expiry date");
        _contentCache.updateExpiryDate(cachedItem, HttpUtils.getCacheExpiryDate(_operation));
        try {
          return getCachedData(url, cachedItem, dataClass);
        } catch (NullPointerException e) {
          // likely means we've come from the contentIsZeroLength and the file doesn't exist yet
          // so redownload and re-add to the cache
          log.debug("Unable to read cache data, redownloading", e);
          // The entry is dropped before the retry, so getDataOfType looks the URL up again instead
          // of reusing this cachedItem.
          _contentCache.remove(url);
          return getDataOfType(url, dataClass, dataConverter);
        }
      } else {
        // The converter gets the response's charset before the body is read so that text is
        // decoded with it.
        dataConverter.setCharset(_operation.getCharset());
        return readRequestAndAddToCache(url, dataConverter);
      }
    } catch (Throwable t) {
      log.error("Failed to read data when downloading from: " + url, t);
      ExceptionUtils.rethrowIfThreadDeath(t);

      // failures are logged and reported as null rather than thrown
      return null;
    }
  }

  /**
   * True only when the header is present and parses to 0. A missing header gives false, and so
   * does any value parseInt rejects, such as " 0", "abc" or "99999999999", through the
   * NumberFormatException branch.
   */
  boolean contentIsZeroLength() {
    try {
      final String contentLength = _operation.getResponseHeader("Content-Length");
      return contentLength != null && Integer.parseInt(contentLength) == 0;
    } catch (NumberFormatException e) {
      log.debug("Unable to parse content length response header");
      return false;
    }
  }

  /**
   * Needs a request to have been made first, since it reads _operation directly.
   */
  public boolean isNotModified() {
    return _operation.isNotModified();
  }

  /**
   * Returns the cached data from the specified item.
   *
   * @param url The HTTP address whose data has been cached.
   * @param cachedItem The object that holds a handle to the cached data.
   * @param dataClass The class of the cached data, for example String or Image.
   * @return the cached data, or null if the class of the data is not what was expected.
   * @throws IOException if the cached data cannot be read.
   */
  Object getCachedData(final URL url, final CachedItem cachedItem,
                       final Class<?> dataClass) throws IOException {
    // The object is read before the flag is set, so an IOException here leaves _cachedResponse
    // false as downloadAndCache set it.
    final Object data = cachedItem.getObject();
    logUsingCachedResponse(url);
    _cachedResponse = true;
    return dataClass.isInstance(data) ? data : null;
  }

  private Object readRequestAndAddToCache(final URL url, final ContentConverter converter) throws IOException {
    // The expiry date comes from the response headers before the body stream is read and stored.
    final Date expiryDate = HttpUtils.getCacheExpiryDate(_operation);
    final InputStream in = _operation.getInputStream();
    return _contentCache.addToCache(url, in, converter, expiryDate);
  }

  /**
   * Runs on TaskRunner and always ends with performCallback; the image is null when the URL is
   * null, when loading fails, or when the media tracker reports an error.
   */
  public void getImageAsync(final URL url, final ImageCallback callback) {
    TaskRunner.runAsync(new Runnable() {
      public void run() {
        getImageAndCallback(url, callback);
      }

      private void getImageAndCallback(final URL url, final ImageCallback callback) {
        boolean errorOnLoading = false;
        Image img = null;
        // A null URL skips the download entirely, and the callback gets null with errorOnLoading
        // false.
        if (url != null) {
          trace("before synchronize in getImageAsync thread");

          // Interned strings are shared across the whole JVM, so loads of the same URL run one at
          // a time, and any other code that locks the same string value waits on them too.
          Object theSynchronizedObject = unique(url);
          synchronized (theSynchronizedObject) {
            try {
              trace("About to begin getImage( " + url + ')');
              // A manager of its own, so loads running at once on this instance keep their own
              // operation instead of sharing _operation.
              img = new HttpManagerImpl(_contentCache).getImage(url);
              trace("Completed getImage(" + url + ')');

              // The tracker may be null; only a non-null tracker reporting an error marks the load
              // as failed and drops the image.
              MediaTracker tracker = ImageUtils.waitForImageToLoad(img);
              trace("waited for image using ImageUtils.waitForImageToLoad(" + url + ')');
              if (tracker != null && tracker.isErrorAny()) {
                errorOnLoading = true;
              }

              if (errorOnLoading) {
                img = null;
              }
            } catch (Throwable t) {
              // If the failure happens after getImage returned, img keeps that image and
              // errorOnLoading stays false.
              trace("unable to download image: ");
              final StackTraceElement[] stackTrace = t.getStackTrace();
              for (final StackTraceElement aStackTrace : stackTrace) {
                trace(aStackTrace.toString());
              }

              log.debug("Unable to download image", t);
              ExceptionUtils.rethrowIfThreadDeath(t);
            }
          }
        }
        trace("about to perform callback");
        // The callback runs outside the synchronized block, so it never holds the URL lock.
        performCallback(callback, img, errorOnLoading);
        trace("performed callback");
      }

      private Object unique(final URL url) {
        // create a unique, static object to synchronize on
        final String urlString = url.toString();
        return urlString.intern();
      }

      private void trace(final String string) {
        // tempLog is a StringBuffer, whose appends are synchronized, so several worker threads can
        // trace into it at once.
        if (tempLog != null) {
          tempLog.append(string).append('\n');
        }
      }
    });
  }

  /**
   * The returned operation is also kept in _operation for the response accessors.
   */
  public HttpOperation get(final URL url) {
    createGet(url);
    return _operation;
  }

  public InputStream getInputStream(final URL url, final Date lastModified) {
    createGet(url, lastModified);
    // Gives null for a not-modified response, so callers must treat null as "keep your copy"
    // rather than as an empty body.
    return isNotModified() ? null : _operation.getInputStream();
  }

  public HttpResponse post(final URL url, final String charset, final NameValuePair[] nameValuePairs) {
    createPost(edCommand, url, charset, nameValuePairs);
    return _operation;
  }

  public HttpResponse postFile(final URL url, final File file) {
    createPost(edCommand, url, file);
    return _operation;
  }

  public HttpResponse putFile(final URL url, final File file) {
    createPut(edCommand, url, file);
    return _operation;
  }

  public HttpOperation headRequest(final URL url) {
    createHeadRequest(url);
    return _operation;
  }

  public String getResponse() {
    // Gives, for example, "200 OK" after a request, and an empty string before any request.
    return _operation == null ? "" : _operation.getResponseCode() + " " + _operation.getResponseMessage();
  }

  public String getCharset() {
    // Before any request, this falls back to the platform default encoding from the file.encoding
    // system property.
    return _operation == null ? System.getProperty("file.encoding") : _operation.getCharset();
  }

  public Date getCacheExpiryDate() {
    if (_operation == null) {
      log.debug("Attempted to look up the cache expiry date when the operation was not yet initialised");
    }
    // Even with no operation, null is still passed on, so the result depends on how HttpUtils
    // handles null.
    return HttpUtils.getCacheExpiryDate(_operation);
  }

  public boolean wasCached() {
    return _cachedResponse;
  }

  /**
   * Needs calling after the layer changes, so that the latest cookie reaches the newly selected
   * layer.
   */
  public static void updateForNewLayerManager() {
    // if the user has set cookies persist them incase the HTTP layer
    // manager changes
    if (_cookieData != null) {
      setCookie(_domain, _cookieData);
    }

    log.debug("Using '" + HttpLayerManager.getManager() + "' HTTP layer manager.");
  }
  
  public static void setHTTPUrlCallback(HTTPUrlCallback req) {
    _HTTPUrlCallback = req;
  }  
  
  public static HTTPUrlCallback getHttpUrlCallback() {
    return _HTTPUrlCallback;
  }  

  /**
   * Synchronized on the class. Only the last domain and data are kept, so updateForNewLayerManager
   * replays just the latest call. On HttpClient, data without '=' is logged and no cookie is
   * added, and any exception, for example from null data, is logged as a warning.
   */
  public static synchronized void setCookie(final String domain, final String cookieData) {
    _cookieData = cookieData;
    _domain = domain;

    if (usingSunLayer()) {
      SunOperation.setCookie(domain, cookieData);
    } else {
      try {

        if (cookieData.indexOf('=') >= 0) {
          Cookie[] cookies = parseCookies(domain, cookieData);
          HttpState state = EditorCommandHandler.getHttpClient().getState();
          state.addCookies(cookies);
          log.debug("Cookie list: " + java.util.Arrays.asList(state.getCookies()));
        } else {
          log.error("Invalid cookie data for domain: " + domain);
        }
      } catch (Exception e) {
        log.warn("Failed to set cookie.", e);
      }
    }

  }

  /**
   * Splits on ';' and then on the first '=' of each piece, trimming both sides. For "a=1; b =
   * 2;c;t=x=y" this gives a/1, b/2 and t/"x=y", and "c" is skipped with a warning. Each cookie
   * gets path "/", no expiry and secure false.
   */
  static Cookie[] parseCookies(String domain, String cookieData) {
    ArrayList<Cookie> cookieList = new ArrayList<Cookie>();
    StringTokenizer cookieTokens = new StringTokenizer(cookieData, ";");
    while (cookieTokens.hasMoreTokens()) {
      String cookie = cookieTokens.nextToken();
      int split = cookie.indexOf('=');
      if (split < 0) {
        log.warn("Invalid cookie, ignoring.");
      } else {
        String name = cookie.substring(0, split).trim();
        String value = cookie.substring(split + 1).trim();
        cookieList.add(new Cookie(domain, name, value, "/", null, false));
      }
    }
    return cookieList.toArray(new Cookie[cookieList.size()]);
  }

  public String getResponseHeader(final String headerName) {
    return _operation.getResponseHeader(headerName);
  }

  /**
   * The callback is handed to SwingRunner.runOrInvokeLater rather than being called directly on
   * the worker thread.
   */
  public static void performCallback(final ImageCallback callback, final Image img, final boolean errorLoading) {
    Runnable runCallback = new Runnable() {
      public void run() {
        callback.imageLoaded(img, errorLoading);
      }
    };
    SwingRunner.runOrInvokeLater(runCallback);
  }

  URL checkFileURL(final URL u) {
    URL url = u;
    String urlAsString = url.toExternalForm();
    if (VersionUtils.IS_WINDOWS && urlAsString.startsWith("file://")) {
      String newURLString = null;
      if (urlStartsWithTwoSlasshesAndHasADriveLetter(urlAsString)) {
        newURLString = "file:/" + urlAsString.substring("file://".length());
      } else if (urlHasOnlyTwoInitialSlashes(urlAsString)) {
        newURLString = "file:////" + urlAsString.substring("file://".length());
      }
      if (newURLString != null) {
        try {
          url = new URL(newURLString);
        } catch (MalformedURLException e) {
          if (log.isDebugEnabled())
            log.debug("Failure to fix a file URL: " + urlAsString, e);
        }
      }
    }
    return url;
  }

  private boolean urlHasOnlyTwoInitialSlashes(final String urlAsString) {
    return !urlAsString.startsWith("file:///");
  }

  private boolean urlStartsWithTwoSlasshesAndHasADriveLetter(final String urlAsString) {
    return urlAsString.indexOf(':', "file://".length()) == 8;
  }

  private void logUsingCachedResponse(final URL url) {
    // Cache hits for local files are not logged, even when debug logging is on.
    if (log.isDebugEnabled() && !URLUtils.isLocalFileProtocol(url.getProtocol()))
      log.debug("Using cached response for: " + url);
  }

  public HttpOperation getOperation() {
    return _operation;
  }

}
