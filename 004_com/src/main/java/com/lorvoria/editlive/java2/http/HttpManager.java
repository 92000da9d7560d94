/*
 * Fetches XML, text and images over HTTP through a per-URL cache that all instances share, uploads
 * files or form values, and downloads the spell checker jar on a worker thread. Each request goes
 * through createGet or createPost, which choose the java.net or HttpClient implementation by the
 * static layer name and store the new operation in _get, so getResponse and getCharset describe
 * the latest request. Lookups check CACHE first and store whatever they fetch, including null. The
 * spelling download is coordinated across threads by a static state string guarded by a lock. The
 * layer name and the cookie are static, so changing them affects every instance.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Cookie;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.java2.editor.filter.Filter;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Downloads and uploads content over HTTP using the configured HTTP layer,
 * caching downloaded content.
 */
public class HttpManager implements EventListener {
   private static final Log log = LogFactory.getLog(HttpManager.class);
   /**
    * Shared by every instance and keyed only by URL, so one URL holds one item of any type,
    * whether image, string or bytes.
    */
   static final ContentCache CACHE = new ContentCache();
   private static final Object SPELLING_DOWNLOAD_LOCK = new Object();
   /**
    * Null until a download has published a state; afterwards one of "initing",
    * "spellingJarModified", "spellingJarReady" or "spellingJarNotModified". Read and written only
    * while holding SPELLING_DOWNLOAD_LOCK.
    */
   private static String _spellingDownloadState = null;
   /**
    * The most recent request, other than those of getImageAsync and the spelling download.
    * getResponse and getCharset report on it.
    */
   private HttpOperation _get;
   /**
    * Set on any cache hit and never set back to false in this class, so once true it stays true
    * for this instance.
    */
   private boolean _cachedResponse = false;
   /**
    * The file published with the latest spelling state; null when the download failed or no file
    * exists.
    */
   private static File _spellingDownloadFile = null;
   private static String httpLayerManager = "default";
   private static HTTPUrlCallback _HTTPUrlCallback = null;
   /**
    * Kept together with _domain so that setHttpLayerManager can apply the last cookie again to a
    * newly chosen layer.
    */
   private static String _cookieData;
   private static String _domain;

   public static void clearCachedImages() {
      CACHE.clearCachedImages();
   }

   private void createGet(URL url) {
      createGet(url, null);
   }

   /**
    * lastModified is passed through so the request can be conditional; a name other than "sun" or
    * "default" logs a warning and falls back to HttpClient.
    */
   private void createGet(URL url, Date lastModified) {
      if (httpLayerManager.equals("sun")) {
         _get = new SunGetImpl(url, lastModified);
      } else if (httpLayerManager.equals("default")) {
         _get = new HttpClientGetImpl(url, EditorCommandHandler.getHttpClient(), lastModified);
      } else {
         log.warn("Invalid HTTP layer manager specified.  Using default.");
         _get = new HttpClientGetImpl(url, EditorCommandHandler.getHttpClient(), lastModified);
      }
   }

   /**
    * Replaces _get with the upload operation, so getResponse and getCharset then describe the
    * upload rather than the last download.
    */
   private void createPost(EditorCommandHandler edCommand, URL url, File file) {
      if (httpLayerManager.equals("sun")) {
         _get = new SunPostImpl(edCommand, url, file);
      } else if (httpLayerManager.equals("default")) {
         _get = new HttpClientPutImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
      } else {
         log.warn("Invalid HTTP layer manager specified.  Using default.");
         _get = new HttpClientPutImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
      }
   }

   private void createPost(EditorCommandHandler edCommand, URL url, String name, String value, String charset) {
      if (httpLayerManager.equals("sun")) {
         _get = new SunPostImpl(edCommand, url, name, value);
      } else if (httpLayerManager.equals("default")) {
         _get = new HttpClientPutImpl(edCommand, url, EditorCommandHandler.getHttpClient(), name, value, charset);
      } else {
         log.warn("Invalid HTTP layer manager specified.  Using default.");
         _get = new HttpClientPutImpl(edCommand, url, EditorCommandHandler.getHttpClient(), name, value, charset);
      }
   }

   /**
    * A cache hit returns a stored string directly; stored bytes are decoded again below; anything
    * else, including a stored null, returns null without a new request.
    */
   public String getXMLAsString(URL url) {
      byte[] content = null;
      if (CACHE.isCached(url)) {
         _cachedResponse = true;
         CachedItem item = CACHE.getItem(url);
         if (item.getData() instanceof String) {
            return (String) item.getData();
         } else {
            if (item.getData() instanceof byte[]) {
               content = (byte[]) item.getData();
            } else {
               return null;
            }
         }
      } else {
         createGet(url);
         try {
            content = _get.getByteArray();
         } catch (IOException e) {
            log.error("Failed to read from input stream when downloading from: " + url, e);
         }
      }

      // A failed download is cached as a null item, so later calls for this URL return null until
      // the cache is cleared.
      if (content == null) {
         CACHE.addItem(new CachedItem(content, url));
         return null;
      }
      String response;
      try {
         // First decoding uses the charset reported by the HTTP layer; an unknown name falls back
         // to the platform default.
         response = new String(content, _get.getCharset());
      } catch (UnsupportedEncodingException e) {
         log.error("Unsupported character set: " + _get.getCharset(), e);
         response = new String(content);
      }

      // Check for any charset encoding specified in the XML
      // itself and decode it again if it is not the same as what
      // was in the HTTP response.
      String enc = EditorCommandHandler.detectXMLCharset(response);
      // When the XML has no encoding declaration, the charset found by Filter.extractCharset is
      // tried instead.
      if (enc == null) {
         enc = Filter.extractCharset(response, null);
      }
      // Decodes the original bytes again, for example with UTF-8 when the header reported
      // ISO-8859-1 but the document declares UTF-8; if that charset is unknown, the first decoding
      // is kept.
      if (enc != null && !enc.equals(_get.getCharset())) {
         try {
            response = new String(content, enc);
         } catch (UnsupportedEncodingException e) {
            log.error("Failed to decode XML with charset: " + enc, e);
         }
      }

      // The decoded string is cached in place of the bytes, so later hits return it without
      // decoding.
      CACHE.addItem(new CachedItem(response, url));
      return response;
   }

   /**
    * Gets the image from <code>url</code>. If it's an image, this
    * method returns it. It looks in the cache for the image first.
    */
   public Image getImage(URL url) {
      // A URL cached as text or as a failed load yields null here rather than a fresh image
      // request.
      if (CACHE.isCached(url)) {
         _cachedResponse = true;
         CachedItem item = CACHE.getItem(url);
         if (item.getData() instanceof Image) {
            return (Image) item.getData();
         } else {
            return null;
         }
      }

      createGet(url);
      InputStream in = _get.getInputStream();
      Image img = null;
      if (in != null) {
         try {
            img = createImage(in);
         } catch (Exception e) {
            log.error("Failed to create image from stream.", e);
         }
      }
      // A null image is cached too, so a failed load is not retried.
      CACHE.addItem(new CachedItem(img, url));
      return img;
   }

   private Image createImage(InputStream data) throws IOException {
      // Reads the whole stream into memory first; Toolkit then builds the image from that byte
      // array.
      byte[] bytes = HttpUtils.getBytesFromInputStream(data);
      return Toolkit.getDefaultToolkit().createImage(bytes);
   }

   /**
    * Returns the cached image for <code>url</code> if there is one. Otherwise
    * loads the image on a worker thread, passes it to <code>callback</code> on
    * the Swing event thread and returns null.
    */
   public Image getImageAsync(final URL url,
                              final ThreadPool threadPool,
                              final ImageCallback callback) {
      // A cached non-image returns null and the callback is never invoked for this call.
      if (CACHE.isCached(url)) {
         _cachedResponse = true;
         CachedItem item = CACHE.getItem(url);
         if (item.getData() instanceof Image) {
            return (Image) item.getData();
         } else {
            return null;
         }
      }


      WorkerThread thread;
      // Without a pool, a single WorkerThread is started just for this load.
      if (threadPool != null) {
         thread = threadPool.borrowObject();
      } else {
         thread = new WorkerThread(null);
         thread.start();
      }
      thread.setTask(new Runnable() {
         public void run() {
            // The load runs off the event thread. Only the callback is moved onto it, so the
            // callback may touch Swing. A manager of its own keeps loads running at once on this
            // instance from sharing _get.
            final Image img = new HttpManager().getImage(url);
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  callback.imageLoaded(img);
               }
            });
         }
      });
      return null;
   }

   public String getText(URL url) {
      if (CACHE.isCached(url)) {
         _cachedResponse = true;
         CachedItem item = CACHE.getItem(url);
         if (item.getData() instanceof String) {
            return (String) item.getData();
         } else {
            return null;
         }
      }

      // As with the other getters, a null result is cached and returned on later calls.
      createGet(url);
      String str = getResponseBodyAsString();
      CACHE.addItem(new CachedItem(str, url));
      return str;
   }

   /**
    * Reads the body of whatever operation _get currently holds, so createGet or createPost must
    * run first.
    */
   private String getResponseBodyAsString() {
      byte[] content = null;
      // A read failure returns null and an empty body also yields null.
      try {
         content = _get.getByteArray();
      } catch (IOException e) {
         log.error("Failed to read from text stream.", e);
         return null;
      }
      String str = null;
      if (content != null) {
         try {
            str = new String(content, _get.getCharset());
         } catch (UnsupportedEncodingException e) {
            log.error("Unsupported character set when downloading text.", e);
            str = new String(content);
         }
      }
      return str;
   }

   /**
    * Asynchronously loads the spell checker. It is possible that the spell checker jar
    * could already have been loaded.
    *
    * @param threadPool Pool supplying the worker thread for the download
    * @param url        URL for downloading the spell checker
    * @param outputFile File to download to
    * @param callback   Callback handler
    */
   public void downloadSpellingJarAsync(final ThreadPool threadPool,
                                        final URL url,
                                        final File outputFile,
                                        final SpellCheckerCallback callback,
                                        boolean checkForUpdates) {
      // With no update check and an existing file, the callback runs at once on the caller's
      // thread, not the Swing thread.
      if (!checkForUpdates && outputFile.exists()) {
         callback.spellingJarReady(outputFile);
         return;
      }

      boolean alreadyDownloaded;
      synchronized (SPELLING_DOWNLOAD_LOCK) {
         if (_spellingDownloadState == null) {
            alreadyDownloaded = false;
         } else {
            if (_spellingDownloadState.equals("spellingJarReady") ||
                  _spellingDownloadState.equals("spellingJarNotModified")) {
               alreadyDownloaded = true;
            } else {
               alreadyDownloaded = false;
            }
         }
      }
      // A finished earlier download plus an existing file answers "not modified" directly;
      // otherwise a worker checks the server.
      if (alreadyDownloaded && outputFile.exists()) {
         callback.spellingJarNotModified(outputFile);
      } else {

         // The pool is used here without a null check, so callers must supply one.
         final WorkerThread thread = threadPool.borrowObject();

         thread.setTask(new SpellCheckerDownload(outputFile, callback, url));
      }
   }

   /**
    * Runs on a pooled worker; either performs the download or waits for another thread's download
    * and relays its states.
    */
   private final class SpellCheckerDownload implements Runnable {
      private final File outputFile;
      private final SpellCheckerCallback callback;
      private final URL url;

      private SpellCheckerDownload(File outputFile, SpellCheckerCallback callback, URL url) {
         this.outputFile = outputFile;
         this.callback = callback;
         this.url = url;
      }

      /**
       * The state is claimed under the lock so only one thread downloads at a time. A previous
       * "spellingJarReady" or "spellingJarNotModified" allows a new download so updates can be
       * checked.
       */
      public void run() {
         boolean doDownload = false;
         synchronized (SPELLING_DOWNLOAD_LOCK) {
            log.debug("Running thread: " + _spellingDownloadState);
            // Claiming "initing" here makes any later runner enter waitForDownload until this
            // download publishes a finished state.
            if (_spellingDownloadState == null ||
                  _spellingDownloadState.equals("spellingJarReady") ||
                  _spellingDownloadState.equals("spellingJarNotModified")) {
               _spellingDownloadState = "initing";
               doDownload = true;
            } else {
               doDownload = false;
               // Called while still holding the lock; the lock is reentrant and wait() inside
               // releases it.
               waitForDownload();
            }
         }
         if (doDownload) {
            doDownload();
         }
      }

      /**
       * Each new state is forwarded once to this waiter's callback. "spellingJarReady" or
       * "spellingJarNotModified" ends the wait.
       */
      private void waitForDownload() {
         // Starts as an empty string so the first state seen differs and is forwarded; "initing"
         // is forwarded too but produces no callback.
         String lastState = "";
         log.debug("Waiting for existing download.");
         synchronized (SPELLING_DOWNLOAD_LOCK) {
            while (_spellingDownloadState == null ||
                  !(_spellingDownloadState.equals("spellingJarReady") ||
                  _spellingDownloadState.equals("spellingJarNotModified"))) {
               if (!lastState.equals(_spellingDownloadState)) {
                  log.debug("Received update: " + _spellingDownloadState);
                  swingCallback(_spellingDownloadState, _spellingDownloadFile, false);
                  lastState = _spellingDownloadState;
               }

               try {
                  SPELLING_DOWNLOAD_LOCK.wait();
               } catch (InterruptedException e) {
                  log.debug("Notified of change in spelling download state.");
               }
            }
            // Reports the finished state and file to this waiter, since the loop exits before
            // forwarding it.
            swingCallback(_spellingDownloadState, _spellingDownloadFile, false);
         }
      }

      private void doDownload() {
         log.debug("DoDownload");
         Date lastModified = null;
         // An existing file's timestamp makes the request conditional, so an unchanged jar is not
         // downloaded again.
         if (outputFile.exists()) {
            lastModified = new Date(outputFile.lastModified());
         }
         // A manager of its own keeps the download on the worker from sharing _get with this
         // instance's other requests.
         final HttpManager manager = new HttpManager();
         manager.createGet(url, lastModified);
         if (manager._get.isNotModified()) {
            swingCallback("spellingJarNotModified", outputFile, true);
         } else {

            InputStream in = manager._get.getInputStream();
            // No stream means nothing new to write; the existing file, or null if none, is
            // reported as ready.
            if (in == null) {
               if (outputFile.exists()) {
                  swingCallback("spellingJarReady", outputFile, true);
               } else {
                  swingCallback("spellingJarReady", null, true);
               }
               return;
            }
            // Published before writing, so waiters learn that a new jar is arriving before the
            // file is replaced.
            swingCallback("spellingJarModified", outputFile, true);

            try {
               HttpUtils.writeStreamToFile(in, outputFile);
               swingCallback("spellingJarReady", outputFile, true);
            } catch (IOException e) {
               log.error("Failed to write spelling jar file.", e);
               // Reported as ready with no file, which also publishes the shared state.
               swingCallback("spellingJarReady", null, true);
            }
         }
      }

      /**
       * With updateState true, the state and file are published and every waiter is woken; the
       * callback is always posted to the Swing event thread, and names other than the three
       * checked are ignored.
       */
      private void swingCallback(final String method, final File file, boolean updateState) {
         if (updateState) {
            synchronized (SPELLING_DOWNLOAD_LOCK) {
               _spellingDownloadState = method;
               _spellingDownloadFile = file;
               SPELLING_DOWNLOAD_LOCK.notifyAll();
            }
         }
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               if (method.equals("spellingJarReady")) {
                  callback.spellingJarReady(file);
               } else if (method.equals("spellingJarModified")) {
                  callback.spellingJarModified();
               } else if (method.equals("spellingJarNotModified")) {
                  callback.spellingJarNotModified(file);
               }
            }
         });
      }
   }

   public String uploadFile(final EditorCommandHandler edCommand, URL url, File file) {

      createPost(edCommand, url, file);
      return getResponseBodyAsString();
   }

   /**
    * Returns the raw response stream, which the caller reads; getResponse can then report its
    * status.
    */
   public InputStream uploadFile(final EditorCommandHandler edCommand,
                                 URL url,
                                 String name,
                                 String value,
                                 String charset) {
      createPost(edCommand, url, name, value, charset);
      return _get.getInputStream();

   }

   /**
    * Returns the status code and message, for example "200 OK", or an empty string before any
    * request on this instance.
    */
   public String getResponse() {
      if (_get != null) {
         return _get.getResponseCode() + " " + _get.getResponseMessage();
      }
      return "";
   }

   public String getCharset() {
      if (_get != null) {
         return _get.getCharset();
      }
      // Before any request, the platform's default file encoding is reported.
      return System.getProperty("file.encoding");
   }

   public boolean wasCached() {
      return _cachedResponse;
   }

   public static void setHttpLayerManager(String name) {
      // Lowercased, so "Sun" and "SUN" select the java.net layer; the last cookie is set again so
      // the new layer also sends it.
      httpLayerManager = name.toLowerCase();
      if (_cookieData != null) {
         setCookie(_domain, _cookieData);
      }
      log.debug("Using '" + httpLayerManager + "' HTTP layer manager.");
   }

   public static void setHTTPUrlCallback(HTTPUrlCallback req) {
      _HTTPUrlCallback = req;
   }

   public static HTTPUrlCallback getHttpUrlCallback() {
      return _HTTPUrlCallback;
   }

   /**
    * Sets a cookie for the current HTTP layer. The data is split at the first
    * '=' into the cookie name and value.
    *
    * @param domain     Domain for the cookie to use
    * @param cookieData The cookie data in name=value form
    */
   public static void setCookie(String domain, String cookieData) {
      _cookieData = cookieData;
      _domain = domain;
      // The java.net layer gets the raw name=value string; the HttpClient layer gets a parsed
      // Cookie object.
      if (httpLayerManager.equals("sun")) {
         SunOperation.setCookie(domain, _cookieData);
      } else {
         try {
            if (_cookieData.indexOf("=") >= 0) {
               // Splits at the first '=': for "sid=a=b" the name is "sid" and the value "a=b",
               // with path "/".
               Cookie cookie = new Cookie(domain,
                     _cookieData.substring(0, _cookieData.indexOf("=")),
                     _cookieData.substring(_cookieData.indexOf("=") + 1),
                     "/",
                     null,
                     false);
               EditorCommandHandler.getHttpClient().getState().addCookie(cookie);
            } else {
               log.error("Invalid cookie: " + _cookieData);
            }
         } catch (Exception e) {
            log.warn("Failed to set cookie.", e);
         }
      }
   }

   public void raiseEvent(TextEvent event) {
      // Events whose extra int is 20 carry a layer name in their extra string.
      if (event.getExtraInt() == 20) {
         setHttpLayerManager(event.getExtraString());
      }
   }

}
