/*
 * Fetches, posts and uploads over HTTP for the editor, and keeps a content cache for GETs of text,
 * images, streams and JAR files. The request paths install the authenticator and resolve the URL
 * against the editor's default base, then build a FileOrHttpResponse, FormPoster or HeadRequest.
 * Instance request methods store their result in the response field, which the status line,
 * charset and header getters read, so those getters describe the most recent call. Cached fetches
 * go through fetchWithCache, which serves a fresh entry, sends a conditional GET for an expired
 * one, or downloads anew through downloadAndCache. downloadAndCache follows up to ten 301/302
 * redirects itself and stores the body under the original URL.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.cache.ContentConverter;
import com.lorvoria.cache.IdentityContentConverter;
import com.lorvoria.cache.ImageConverter;
import com.lorvoria.cache.JarFileConverter;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.http.form.AbstractHttpResponse;
import com.lorvoria.editlive.java2.http.form.HttpConnections;
import com.lorvoria.editlive.java2.http.form.FileOrHttpResponse;
import com.lorvoria.editlive.java2.http.form.FormPoster;
import com.lorvoria.editlive.java2.http.form.HeadRequest;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.reflect.TypeCasts;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.o.deferred.ops.BackgroundRunner;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.optional.Optionals;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.jar.JarFile;

public class CachingHttpManager implements HttpImageManager, HttpInputStreamManager, HttpJarManager, HttpTextManager, HttpStatusManager {

  static final Log log = LogFactory.getLog(CachingHttpManager.class);
  /**
   * Each call to get, post, postFile or headRequest replaces this, so interleaved calls on one
   * instance report on whichever ran last.
   */
  private AsyncHttpResponse response;
  private ContentCache contentCache;
  private static HTTPUrlCallback urlCallback;
  /**
   * Stays null after the no-argument constructor, and both postFile overloads use it, so uploads
   * need an instance built with a handler.
   */
  private EditorCommandHandler editorCommandHandler;

  public CachingHttpManager() {
    this(ContentCache.getInstance());
  }

  public CachingHttpManager(EditorCommandHandler editorCommandHandler) {
    // Chains through the no-argument constructor so the shared ContentCache is set before the
    // handler is stored.
    this();
    this.editorCommandHandler = editorCommandHandler;
  }

  private CachingHttpManager(ContentCache contentCache) {
    this.contentCache = contentCache;
  }

  /**
   * Sets the globally registered URL callback.
   *
   * @param callback the callback
   */
  public static void setUrlCallback(HTTPUrlCallback callback) {
    urlCallback = callback;
  }

  /** @return The registered URL callback. */
  public static HTTPUrlCallback getUrlCallback() {
    return urlCallback;
  }

  /**
   * Sets the cookies sent to a domain, through {@link AbstractHttpResponse#setCookies}; no system
   * property is set.
   *
   * @param key   The domain; a leading dot also matches its subdomains.
   * @param value The cookies, in the form "s1=value1;s2=value2".
   */
  public static synchronized void setSystemProperty(String key, String value) {
    AbstractHttpResponse.setCookies(key, value);
  }

  public static void notifyImageLoaded(final ImageCallback callback, final Image image, final boolean error) {
    // Posted through EditorDispatch.postDeferred, so the callback runs later on that dispatcher
    // rather than on the calling thread, which for getImageAsync is a background thread.
    EditorDispatch.postDeferred(new Task() {
      @Override
      public void perform() {
        callback.imageLoaded(image, error);
      }
    });
  }

  private AsyncHttpResponse requestResponse(URL url) {
    sendRequest(url, Collections.<NameValuePair>emptyList());
    return response;
  }

  @Override
  public HttpResponse get(URL url, List<NameValuePair> headers) {
    sendRequest(url, headers);
    return response;
  }

  @Override
  public HttpResponse post(URL url, String formName, NameValuePair... params) {
    // The varargs parameters are wrapped as a list and sent with no extra headers.
    return post(url, formName, Arrays.asList(params), Collections.<NameValuePair>emptyList());
  }

  @Override
  public HttpResponse post(URL url, String formName, List<NameValuePair> params, List<NameValuePair> headers) {
    // Installs the authenticator, then resolves the URL and applies the URL transform before
    // building the FormPoster.
    Connections.installAuthenticator();
    url = resolveUrl(url);
    response = new FormPoster(editorCommandHandler, url, params, headers);
    return response;
  }

  @Override
  public HttpResponse postFile(URL url, File file) {
    // Uses the handler's configured upload field name, with no params and no headers.
    sendFile(editorCommandHandler, url, file, HttpUtils.getUploadFieldName(editorCommandHandler), Collections.<NameValuePair>emptyList(), Collections.<NameValuePair>emptyList());
    return response;
  }

  @Override
  public HttpResponse postFile(URL url, File file, String fieldName, List<NameValuePair> headers, List<NameValuePair> params) {
    // Include header map.
    List<NameValuePair> finalHeaders = headers;
    HTTPRequestCallback imageUploadCallback = editorCommandHandler.getImageUploadHttpRequestCallback();
    // When an image-upload callback is registered, its headers for this file path are appended to
    // the caller's headers.
    if (imageUploadCallback != null) {

      // Pull the custom headers out of the callback and convert them into name value pairs.
      HTTPHeaders imageUploadHeaders = imageUploadCallback.getRequestHeaders(file.getPath());
      final List<String[]> addtlHeaders = imageUploadHeaders.getHeaders();

      // Now build our name => value pairs.
      List<NameValuePair> customHeaders = Lists.mapCollection(new Function<String[], NameValuePair>() {
        @Override
        public NameValuePair apply(String[] strings) {
          // Each entry is read as name at index 0 and value at index 1; later elements are
          // ignored, and an entry with fewer than two elements throws
          // ArrayIndexOutOfBoundsException.
          return new NameValuePair(strings[0], strings[1]);
        }
      }, addtlHeaders);

      finalHeaders = Concatenation.concat(headers, customHeaders);
    }

    // sendFile takes params before headers, matching this call, and passes them to FormPoster in
    // the opposite order.
    sendFile(editorCommandHandler, url, file, fieldName, params, finalHeaders);
    return response;
  }

  @Override
  public HttpResponse putFile(URL url, File file) {
    throw new UnsupportedOperationException("PUT not supported");
  }

  public static FileOrHttpResponse createRequest(
          URL url,
          Date optionalLastModified,
          List<NameValuePair> params,
          boolean warnIfDownloadFails,
          boolean followRedirects) {
    // Static so downloadAndCache can use it without an instance; it does not touch the response
    // field, so callers store the result themselves.
    Connections.installAuthenticator();
    final URL newUrl = resolveUrl(url);
    return FileOrHttpResponse.create(newUrl, optionalLastModified, warnIfDownloadFails, params, followRedirects);
  }

  /**
   * Retrieve the text at url as XML. Caching will occur if possible.
   *
   * @return The cached data.
   * @see #getString
   */
  @Override
  public String getXMLString(final URL url) {
    // The five cached getters share fetchWithCache and differ only in the target class and in the
    // converter that turns the downloaded stream into it.
    return fetchWithCache(url, String.class, new StringConverter(true), contentCache);
  }

  /**
   * Retrieve the text at url. Caching will occur if possible.
   *
   * @return The cached data.
   * @see #getXMLString
   */
  @Override
  public String getString(final URL url) {
    return fetchWithCache(url, String.class, new StringConverter(false), contentCache);
  }

  /**
   * Retrieve the image at url. Caching will occur if possible.
   *
   * @return The cached data.
   */
  @Override
  public Image getImage(final URL url) {
    return fetchWithCache(url, Image.class, new ImageConverter(), contentCache);
  }

  @Override
  public InputStream getInputStream(final URL url) {
    return fetchWithCache(url, InputStream.class, new IdentityContentConverter(), contentCache);
  }

  @Override
  public JarFile getJarFile(final URL url) {
    return fetchWithCache(url, JarFile.class, new JarFileConverter(), contentCache);
  }

  @Override
  public void getImageAsync(final URL url, final ImageCallback callback) {
    // The work runs on a background thread started by BackgroundRunner and wrapped by
    // OomSafe.guardTask, so this method returns at once.
    BackgroundRunner.start(OomSafe.guardTask(new Task(){@Override public void perform() {
      Image image = null;

      // Gate the acquisition of the image on the URL so that only one download of it happens at a time.
      boolean error = false;
      if (url != null) {
        // Locks on the interned external-form string, so threads asking for the same URL share one
        // monitor. A second caller waits while the first downloads, and can then be served from
        // the cache.
        synchronized (url.toExternalForm().intern()) {
          try {
            // Use getImage to download and/or retrieve from cache.
            image = getImage(url);

            // Wait for the image to get its error state.
            MediaTracker mediaTracker = ImageUtils.waitForImageToLoad(image);
            // A null tracker leaves error false, so the image is passed on as loaded.
            if (mediaTracker != null) {
              error = mediaTracker.isErrorAny();
            }

            // If the image failed to load, report no image.
            if (error) {
              image = null;
            }
          } catch (Throwable e) {
            ExceptionUtils.rethrowIfUnsafe(e);
            // A disposed thread group ends the task without calling the callback. Any other
            // failure is logged and falls through to the callback with image and error as they
            // stood.
            if (e instanceof IllegalStateException && e.getMessage().contains("forbid thread creation in disposed TG")) {
              log.debug("Image downloaded successfully, but ThreadGroup has been disposed. Applet is likely shutting down.");
              return;
            }
            log.debug("Unable to download image", e);
          }
        }
      }

      // Also reached for a null URL, in which case the callback gets a null image with error
      // false.
      notifyImageLoaded(callback, image, error);
    }}));
  }

  /**
   * @return The status line for the http transaction.
   */
  @Override
  public final String getStatusLine() {
    if (response == null) {
      return "";
    }

    // Joins code and message with one space, so 200 and OK give "200 OK".
    return response.getResponseCode() + " " + response.getResponseMessage();
  }

  /**
   * @return The character encoding that was read from the response headers.
   */
  @Override
  public final String getCharset() {
    if (response == null) {
      return SystemProperties.fileEncoding();
    }

    return response.getCharset();
  }

  /**
   * Returns the header value of the last response.
   *
   * @param headerName The name of the header value in question.
   * @return The assoicated header value, if any.
   */
  @Override
  public final String getResponseHeader(final String headerName) {
    // Unlike the two getters above, this has no null check, so a request must already have been
    // made on this instance.
    return response.getResponseHeader(headerName);
  }

  private void sendRequest(URL url, List<NameValuePair> params) {
    // No last-modified date, no download warning, and redirects left to the response, unlike
    // downloadAndCache.
    response = createRequest(url, null, params, false, true);
  }

  private void sendFile(EditorCommandHandler commandHandler, URL url, File file, String fieldName, List<NameValuePair> params, List<NameValuePair> headers) {
    Connections.installAuthenticator();
    url = resolveUrl(url);
    response = new FormPoster(commandHandler, url, file, fieldName, headers, params);
  }

  private static URL resolveUrl(URL url) {
    // Relative URLs resolve against EditorConstants.DEFAULT_BASE before
    // Connections.applyUrlTransform.
    final URL newUrl = HttpUrls.resolve(url, EditorConstants.DEFAULT_BASE);
    return Connections.applyUrlTransform(newUrl);
  }

  /**
   * With no entry or invalid data, the resource is downloaded in full. Fresh data is returned from
   * the cache. Expired data with a positive last-modified time triggers a conditional GET, and
   * expired data without one is downloaded in full. Any throwable while checking is logged and
   * falls back to downloading.
   */
  private static <T> T fetchWithCache(URL url, Class<T> clazz, ContentConverter<T> contentConverted, ContentCache contentCache) {
    final CachedItem cache = contentCache.getFromCache(url);
    Date lastModified = null;
    try {
      if (cache != null) {
        if (!cache.isDataValid()) {
          if (log.isDebugEnabled()) {
            log.debug("Cached data is missing, redownloading. URL: " + url + " cache file: " + cache.getCacheFile());
          }
        } else if (!cache.isExpired()) {
          return readFromCache(url, cache, clazz);
        } else {
          if (cache.getLastModified() > 0L) {
            // For example, a stored time of 1000 ms becomes Date(1000) and is sent as the
            // conditional date; zero or negative times count as unknown.
            lastModified = new Date(cache.getLastModified());
            if (log.isDebugEnabled()) {
              log.debug("Cached object has expired, sending conditional get with date " + lastModified);
            }
          } else {
            log.debug("Cached object with invalid date has expired, redownloading " + url);
          }
        }
      }
    } catch (Throwable e) {
      log.error("Unable to read cached data, redownloading " + url);
      log.debug("Unable to read cached data: ", e);
    }

    // The entry is passed on even when its data is invalid, and the URL is both the download
    // address and the cache key.
    return downloadAndCache(url, url, clazz, contentConverted, lastModified, cache, contentCache, 0);
  }
  
  /**
   * Returns null on failure, after too many redirects, or when the Location header is missing.
   * cacheURL stays the original URL through redirects so later lookups hit.
   */
  static <T> T downloadAndCache(URL url, URL cacheURL, Class<T> clazz, ContentConverter<T> contentConverter, Date lastModified, CachedItem<?> cache, ContentCache contentCache, int redirectCount) {
    try {
      // Redirects are not followed by the response, so they can be counted here and the body
      // cached under cacheURL.
      AsyncHttpResponse response = createRequest(url, lastModified, Collections.<NameValuePair>emptyList(), false, false);
      // New content is stored when there is no entry, or when the response is neither reported as
      // not modified nor empty. Otherwise the existing entry is kept.
      if (cache == null || !response.isNotModified() && !isEmptyResponse(response)) {
        final int statusCode = response.getResponseCode();
        if (statusCode == 301 || statusCode == 302) {
          // redirect
          if (redirectCount >= 10) {
            log.debug("Too many redirects. URL: " + url);
            return null;
          }
          return Optionals.ofNullable(response.getResponseHeader("Location")).lift(CollectionLogActions.<URL>debugEach(log)).foldOrElse(new Function<URL, T>() {
            @Override
            public T apply(URL redirectUrl) {
              log.debug("Redirecting from " + url.toExternalForm() + " to: " + cacheURL.toExternalForm());
              // Only the redirect count changes in the recursive call; cacheURL, lastModified and
              // cache are passed unchanged.
              return downloadAndCache(redirectUrl, cacheURL, clazz, contentConverter, lastModified, cache, contentCache, redirectCount + 1);
            }
          }, new Supplier<T>() {
            @Override
            public T get() {
              log.error("Failed to read Location header in redirect response from: " + url);
              return null;
            }
          });
        } else {
          // add to cache
          log.debug("Adding to cache. Download URL: " + url.toExternalForm() + " Cache URL: " + cacheURL.toExternalForm());
          // The converter receives the response charset before decoding. The expiry comes from
          // Cache-Control max-age or Expires, and is null for file URLs or a past Expires.
          contentConverter.setCharset(response.getCharset());
          return contentCache.addToCache(cacheURL, response.getInputStream(), contentConverter, HttpUtils.getExpiryDate(response));
        }
      } else {
        log.debug("Cached object has not changed on the server, updating expiry date");
        ContentCache.updateExpiryDate(cache, HttpUtils.getExpiryDate(response));
        try {
          return readFromCache(url, cache, clazz);
        } catch (NullPointerException e) {
          log.debug("Unable to read cache data, redownloading", e );
          // The unreadable entry is dropped and the download retried unconditionally. With
          // lastModified and cache both null, the retry takes the store path instead of returning
          // here.
          contentCache.remove(url);
          return downloadAndCache(url, cacheURL, clazz, contentConverter, null, null, contentCache, redirectCount);
        }
      }
    } catch (Throwable e) {
      // ExceptionUtils.rethrowIfUnsafe decides which throwables propagate; any other failure is
      // logged and returns null.
      ExceptionUtils.rethrowIfUnsafe(e);
      log.error("Failed to read data when downloading from: " + url, e);
      return null;
    }
  }

  private static boolean isEmptyResponse(AsyncHttpResponse response) {
    try {
      // A header of "0" gives true. A missing header gives false, and an unparseable one such as
      // "abc" is logged and gives false.
      String contentLengthH = response.getResponseHeader("Content-Length");
      if (contentLengthH != null) {
        int contentLength = Integer.parseInt(contentLengthH);
        if (contentLength == 0) {
          return true;
        }
      }
    }
    catch (NumberFormatException e) {
      log.debug("Unable to parse content length response header");
    }
    return false;
  }

  private static <T> T readFromCache(URL url, CachedItem<?> cache, Class<T> clazz) throws Exception {
    final Object object = cache.getObject();

    if (log.isDebugEnabled() && !UrlUtils.isFileProtocol(url.getProtocol())) {
      log.debug("Using cached response for: " + url);
    }

    // The stored object is handed to TypeCasts.castOrNull with the requested class, not cast
    // directly.
    return TypeCasts.castOrNull(object, clazz);
  }

  @Override
  public HttpResponse headRequest(final URL url) {
    Connections.installAuthenticator();
    URL resolvedUrl = resolveUrl(url);
    // HEAD responses also replace the stored response, so the status getters then report on this
    // request.
    response = new HeadRequest(resolvedUrl);
    return response;
  }

  @Override
  public HttpResponse get(URL url) {
    return requestResponse(url);
  }

  public static final Function<URL, LoggedOptional<AsyncHttpResponse>> urlFetcher = new Function<URL, LoggedOptional<AsyncHttpResponse>>() {
    @Override
    public LoggedOptional<AsyncHttpResponse> apply(URL url) {
      return fetchResponse(url);
    }
  };

  public static LoggedOptional<AsyncHttpResponse> fetchResponse(final URL url) {
    try {
      // A fresh instance is used, so no other instance's response field changes; this is a plain
      // GET, not a cached fetch.
      final AsyncHttpResponse p = new CachingHttpManager().requestResponse(url);
      return p.getResponseCodeAsync().flatMap(new Function<Integer, LoggedOptional<AsyncHttpResponse>>() {
        @Override
        public LoggedOptional<AsyncHttpResponse> apply(Integer code) {
          // Codes 200 through 299 keep the response. Any other code becomes an error carrying the
          // code as text, for example "404". Exceptions become a failure.
          return code >= 200 && code < 300
              ? LoggedOptional.of(p)
              : LoggedOptional.<AsyncHttpResponse>error("" + code);
        }});
    } catch (Exception e) {
      return LoggedOptional.failure(e);
    }
  }
}
