/*
 * Routes the editor's HTTP work through one connection layer and a content cache. Each GET, POST,
 * HEAD or upload resolves its URL, opens a response and stores it in the instance's response
 * field. The status, charset and header accessors read that field, so they describe only the last
 * request made on the instance. Typed reads (text, image, stream, jar) go through fetchCached. It
 * serves an unexpired cached item, or else sends a GET made conditional on the cached
 * last-modified date, follows up to ten redirects and stores the converted body under the URL that
 * was asked for.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.cache.ContentConverter;
import com.lorvoria.cache.IdentityContentConverter;
import com.lorvoria.cache.ImageConverter;
import com.lorvoria.cache.JarFileConverter;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeader;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.http.manager.NameValuePairImpl;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.http.client.connection.ConnectionProperties;
import com.lorvoria.editlive.java2.http.client.connection.Connections;
import com.lorvoria.editlive.java2.http.client.connection.GetResponse;
import com.lorvoria.editlive.java2.http.client.connection.HeadResponse;
import com.lorvoria.editlive.java2.http.client.connection.PostResponse;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.h.j.ListMerger;
import com.lorvoria.threading.background.BackgroundTasks;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.types.TypeKeys;
import com.lorvoria.net.UrlLoader;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.jar.JarFile;

/**
 * This class acts as an HTTP interface & helper functions to all of the
 * various EditLive classes needing to perform HTTP operations.
 */
public class CachingHttpManager implements
                                   HttpImageManager,
                                   HttpInputStreamManager,
                                   HttpJarManager,
                                   HttpTextManager, ResponseInfo
{
	static final Log LOG = LogFactory.getLog(CachingHttpManager.class);
	/**
	 * Adapts downloadAsync to a Function so it can be passed where a URL-to-Validation mapping is
	 * expected; each call builds a fresh manager with the shared cache and no command handler.
	 */
	public static final Function<URL,Validation<ManagedResponse>> URL_FETCHER = new Function<URL,Validation<ManagedResponse>>() {
		@Override
		public Validation<ManagedResponse> apply(URL url) {
			return downloadAsync(url);
		}
	};

	/**
	 * Download HTTP resource as a managed response. Errors are not thrown but returned
	 * inside the {@link Validation}.
	 *
	 * @param url Location of resource.
	 * @return Validation either bearing a {@link ManagedResponse} or else errors.
	 */
	public static Validation<ManagedResponse> downloadAsync(URL url) {
		// Any exception thrown while opening the response becomes a failed Validation through
		// fromThrowable instead of propagating to the caller.
		try {
			ManagedResponse r;
			// r is assigned inside the expression so the inner Function can reach it. The value
			// flatMap hands over is ignored, and a successful response validation is replaced by
			// the response's concreteValidation.
			return (r = new CachingHttpManager().fetch(url)).getValidation().flatMap(new Function<Object,Validation<ManagedResponse>>() {
				@Override
				public Validation<ManagedResponse> apply(Object o) {
					return r.concreteValidation();
				}
			});
		} catch (Exception e) {
			return Validation.fromThrowable(e);
		}
	}

	/**
	 * Used only by the typed getters; the public constructors take the shared instance from
	 * ContentCache.getInstance().
	 */
	private ContentCache cache;
	/**
	 * Last response opened on this instance; every request method overwrites it, and
	 * getResponseStatus, getCharset and getResponseHeader read it.
	 */
	private ManagedResponse response;

	/** the <code>EditorCommandHandler</code> instance */
	private EditorCommandHandler commandHandler;

    /**
     * Static, so one callback is shared by every instance and replaced by each setUrlCallback
     * call.
     */
    private static HTTPUrlCallback urlCallback;

    /** Creates a new instance of <code>CachingHTTPManager</code> */
    public CachingHttpManager() {
        // Leaves commandHandler null, and both postFile overloads read it, so uploads need the
        // constructor that takes a handler.
        this(ContentCache.getInstance());
    }

	/**
	 * Creates a new instance of <code>CachingHTTPManager</code>.
	 *
	 * @param commandHandler The command handler.
	 */
	public CachingHttpManager(EditorCommandHandler commandHandler) {
		// this() sets the cache first; the handler is stored afterwards.
		this();
		this.commandHandler = commandHandler;
	}

	/**
	 * Specify behavior to intercept and/or modify HTTP requests for all HTTP operations.
	 *
	 * @param callback An HTTPUrlCallback instance.
	 */
	public static void setUrlCallback(HTTPUrlCallback callback) {
		urlCallback = callback;
	}

	/**
	 * Identify behavior to intercept and/or modify HTTP requests for all HTTP operations.
	 *
	 * @return An HTTPUrlCallback instance.
	 */
	public static HTTPUrlCallback getUrlCallback() {
		return urlCallback;
	}

	/**
	 * Passes a property on to the connection layer.
	 */
	public static synchronized void setProperty(String key, String value) {
		// Synchronized on the class, so concurrent setProperty calls reach ConnectionProperties
		// one at a time.
		ConnectionProperties.set(key, value);
	}

	/** Creates a new instance of <code>CachingHttpManager</code>. */
	private CachingHttpManager(final ContentCache cache) {
		this.cache = cache;
	}

	/**
	 * Asynchronously notifies a given ImageCallback that an image has been successfully loaded. The
	 * <code>imageLoaded</code> callback is called from inside an event thread.
	 *
	 * @param imageCb An object that will be notified upon successful image retrieval
	 * @param data the original image data
	 * @param taggedResults flag passed on to the callback
	 */
	public static void notifyImageLoaded(final ImageCallback imageCb, final Image data,
	                                        final boolean taggedResults) {

		// Queues the notification on the event thread and returns at once, so imageLoaded runs
		// after this method has returned.
		EventQueue.invokeLater(new Action2() {
			@Override
			public void perform() {
				imageCb.imageLoaded(data, taggedResults);
			}
		});

	}

	/**
	 * Plain GET with no extra headers; returns the ManagedResponse that requestGet just stored.
	 */
	private ManagedResponse fetch(URL url) {
		List<NameValuePair> none = Collections.emptyList();
		requestGet(url, none);
		return response;
	}

	public HttpResponse get(URL url, List<NameValuePair> requestHeaders) {
		requestGet(url, requestHeaders);
		return response;
	}

	public HttpResponse post(URL url, String requestBodyText, NameValuePair... requestHeaders) {
		// The varargs headers become a list, and the form parameter list is empty.
		return post(url, requestBodyText, Arrays.asList(requestHeaders), Collections.<NameValuePair>emptyList());
	}

	public HttpResponse post(URL url, String requestBodyText, List<NameValuePair> requestHeaders,
	                         List<NameValuePair> parameters) {
		// Connections.init is called before every request path, as in openResponse,
		// requestPostFile and headRequest.
		Connections.init();
		response = new PostResponse(this.commandHandler, resolveUrl(url), requestHeaders, parameters);
		return response;
	}

	public HttpResponse postFile(URL url, File postBody) {
		// Field name comes from the handler's configuration; empty lists are passed for both the
		// parameters and the headers.
		String fieldName = HttpUtils.getUploadFieldName(commandHandler);
		List<NameValuePair> none = Collections.emptyList();
		requestPostFile(this.commandHandler, url, postBody, fieldName, none, none);
		return response;
	}

	public HttpResponse postFile(URL url, File postBody, String fieldName, List<NameValuePair> headerParameters,
	                             List<NameValuePair> otherParameters) {

		// Check for http request callback
		HTTPRequestCallback imageUploadHttpRequestCallback;
		// When an image-upload callback is configured, its headers are added to those the caller
		// supplied before the upload is sent.
		if((imageUploadHttpRequestCallback = commandHandler.getImageUploadHttpRequestCallback()) != null) {

			// The file's path is what the callback receives as the file name.
			String fileName = postBody.getPath();

			// Call the callback
			HTTPHeaders callbackHeaders = imageUploadHttpRequestCallback.getRequestHeaders(fileName);

			// Add the callback's headers to the request headers
			List<HTTPHeader> callbackHeaderParameters = callbackHeaders.getHeaders();
			// Each HTTPHeader is converted to a NameValuePairImpl with the same name and value,
			// then merged with the caller's headers by ListMerger.
			headerParameters = ListMerger.merge(headerParameters,
				CollectionUtil.map(new Function<HTTPHeader,NameValuePair>() {
					@Override
					public NameValuePair apply(HTTPHeader o) {
						return new NameValuePairImpl(o.getName(), o.getValue());
					}
				}, callbackHeaderParameters)
			);
		}

		// requestPostFile takes other parameters before headers, hence this argument order.
		requestPostFile(this.commandHandler, url, postBody, fieldName, otherParameters, headerParameters);
		return response;
	}

	public HttpResponse putFile(URL url, File putBody) {
		// PUT is rejected on every call.
		throw new UnsupportedOperationException("PUT not supported");
	}

	/**
	 * Shared GET entry point. modifyDate, when non-null, makes the request conditional.
	 * urlCallbackApplies is true for requestGet and false for cache downloads.
	 */
	public static GetResponse openResponse(URL url, Date modifyDate, List<NameValuePair> headerParameters,
	                             boolean ifNoneMatch, boolean urlCallbackApplies) {

		Connections.init();
		url = resolveUrl(url);
		return GetResponse.open(url, modifyDate, ifNoneMatch, headerParameters, urlCallbackApplies);
	}

	public String getXMLString(URL url) {
		// The XML and plain-text reads differ only in the flag given to StringConverter; both go
		// through the cache.
		return fetchCached(url, String.class, new StringConverter(true), cache);
	}

	public String getString(URL url) {
		return fetchCached(url, String.class, new StringConverter(false), cache);
	}

	public Image getImage(URL url) {
		return fetchCached(url, Image.class, new ImageConverter(), cache);
	}

	public InputStream getInputStream(URL url) {
		// IdentityContentConverter stores and returns the content without conversion.
		return fetchCached(url, InputStream.class, new IdentityContentConverter(), cache);
	}

	public JarFile getJarFile(URL url) {
		return fetchCached(url, JarFile.class, new JarFileConverter(), cache);
	}

	public void getImageAsync(final URL imageUrl, final ImageCallback imageCb) {

		// Runs the blocking getImage off the calling thread. A failed download reaches the
		// callback as a null image, because fetchCached returns null on failure; taggedResults is
		// always false here.
		BackgroundTasks.submit(SwingTasks.create(new Action2() {
			@Override
			public void perform() {
				Image image = getImage(imageUrl);
				notifyImageLoaded(imageCb, image, false);
			}
		}));
	}

	@Override
	public final String getResponseStatus() {
		// Empty string before any request; otherwise code and message joined by a space, for
		// example "404 Not Found".
		return response == null ? "" : (response.getResponseCode() +
			" " +
			response.getResponseMessage());
	}

	@Override
	public final String getCharset() {
		// Falls back to the platform file encoding until a request has been made.
		return response == null ? SystemProperties.fileEncoding() : response.getCharset();
	}

	@Override
	public final String getResponseHeader(String key) {
		// Must follow a request, because response is dereferenced without a null check.
		return response.getResponseHeader(key);
	}

	private void requestGet(URL url, List<NameValuePair> requestHeaders) {
		// A null date and a false ifNoneMatch make this an unconditional GET; the URL callback
		// applies.
		response = openResponse(url, null, requestHeaders, false, true);
	}

	private void requestPostFile(EditorCommandHandler commandHandler,
	                             URL url,
	                             File postBody,
	                             String fieldName,
	                             List<NameValuePair> otherParameters,
	                             List<NameValuePair> headers) {
		Connections.init();
		response = new PostResponse(commandHandler, resolveUrl(url), postBody, fieldName, headers, otherParameters);
	}

	private static URL resolveUrl(URL url) {
		// The URL is first rewritten by UrlResolver using the editor version info, then prepared
		// by the connection layer.
		return Connections.prepare(UrlResolver.resolve(url, VersionInfoHolder.versionInfo));
	}

	private static <T> T fetchCached(final URL url,
	                                 final Class<T> expected,
	                                 final ContentConverter<T> converter,
	                                 ContentCache cache) {

		// Check for a cached copy
		CachedItem<?> ci = cache.getFromCache(url);
		Date expiry = null;

		try {
			// Four cases: no item or data missing downloads in full; valid and unexpired is served
			// locally; expired is revalidated.
			if (ci == null) {
				// just carry on to the end of the method for downloading and caching and returning the item
			} else if(!ci.isDataValid()) {
				if (LOG.isDebugEnabled())
					LOG.debug("Cached data is missing, redownloading. URL: " +
						url +
						" cache file: " +
						ci.getCacheFile());
			} else if (!ci.isExpired()) {
				// A fresh hit returns without any network request.
				return readCachedObject(url, ci, expected);
			} else {
				// An expired item with a positive last-modified time gets a conditional GET;
				// otherwise expiry stays null and the GET is unconditional.
				if (ci.getLastModified() > 0) {
					expiry = new Date(ci.getLastModified());
					if (LOG.isDebugEnabled()) LOG.debug("Cached object has expired, sending conditional get with date " + expiry);
				} else
					LOG.debug("Cached object with invalid date has expired, redownloading " + url);
			}
		} catch (Throwable t) {
			// A failure here, such as a failed cast in readCachedObject, falls through to the
			// download with ci still set, so a 304 answer tries the cached item again.
			LOG.error("Unable to read cached data, redownloading " + url);
			LOG.debug("Unable to read cached data: ", t);
		}

		// Download the item and store it if necessary
		return downloadAndCache(url, url, expected, converter, expiry, ci, cache, 0);
	}

	/**
	 * downloadUrl changes as redirects are followed while cacheUrl keeps the original, so the
	 * result is stored under the URL first requested. depth counts redirects followed so far.
	 */
	static <T> T downloadAndCache(final URL downloadUrl,
	                              final URL cacheUrl,
	                              final Class<T> expected,
	                              final ContentConverter<T> converter,
	                              final Date expiry,
	                              final CachedItem<?> ci,
	                              final ContentCache cache,
	                              final int depth) {

		try {
			// assign the response to an object
			final ManagedResponse response;
			// No extra headers, and the URL callback is not applied to cache downloads.
			response = CachingHttpManager.openResponse(downloadUrl, expiry, Collections.<NameValuePair>emptyList(), false, false);

			// Return the cached object if it hasn't changed
			if (ci != null && (response.isNotModified() || isEmptyContent(response))) {
				// With a cached item, a 304 or a declared empty body means the stored copy is
				// reused; its expiry is refreshed from the new response's headers.
				LOG.debug("Cached object has not changed on the server, updating expiry date");
				ContentCache.updateExpiryDate(ci, HttpUtils.getExpiryDate(response));
				try {
					return readCachedObject(downloadUrl, ci, expected);
				} catch (NullPointerException t) {
					// If the cached object cannot be read, it is removed and the download repeats
					// with no expiry and no item. The retry is unconditional and cannot take this
					// branch again; depth is unchanged.
					LOG.debug("Unable to read cache data, redownloading", t);
					cache.remove(downloadUrl);
					return downloadAndCache(downloadUrl, cacheUrl, expected, converter, null, null, cache, depth);
				}
			}

			// handle redirect
			final int responseCode = response.getResponseCode();
			// Every status except 301 and 302, error statuses included, is converted and stored.
			if (responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
				// everything handled, store the response
				LOG.debug("Adding to cache. Download URL: " + downloadUrl.toExternalForm() + " Cache URL: " + cacheUrl.toExternalForm());
				// The converter gets the response charset before addToCache converts the stream.
				converter.setCharset(response.getCharset());
				Date expires = HttpUtils.getExpiryDate(response);
				// Unchecked cast of whatever the converter produced.
				return (T) cache.addToCache(cacheUrl, response.getInputStream(), converter, expires);
			} else if(depth >= 10) {
				// Reached on a redirect at depth 10: ten redirects have already been followed, so
				// the eleventh gives null.
				LOG.debug("Too many redirects. URL: " + downloadUrl);
				// stop here, too much redirection
				return null;
			} else {
				// follow the redirect location
				final String location = response.getResponseHeader("Location");
				// A valid Location recurses with depth + 1, keeping cacheUrl, expiry and ci, so a
				// redirected revalidation stays conditional. A bad or missing one is logged and
				// yields null.
				return UrlLoader.parse(location).onError(CollectionLogActions.debugEach(LOG)).fold(new Function<URL,T>() {
					@Override
					public T apply(URL url) {
						return downloadAndCache(url, cacheUrl, expected, converter, expiry, ci, cache, depth + 1);
					}
				}, new Supplier<T>() {
					@Override
					public T get() {
						LOG.error("Failed to read Location header in redirect response from: " + downloadUrl);
						return null;
					}
				});
			}
		} catch (Throwable t) {
			// Anything rethrowIfUnsafe does not rethrow is logged and turned into null, so the
			// typed getters report failure as null rather than an exception.
			ExceptionUtils.rethrowIfUnsafe(t);
			LOG.error("Failed to read data when downloading from: " + downloadUrl, t);
			return null;
		}
	}

	/**
	 * Checks whether the response declares a content length of zero.
	 *
	 * @param response HTTP response.
	 * @return true if the Content-Length header is present and equal to 0.
	 */
	private static boolean isEmptyContent(final ManagedResponse response) {
		// A missing header gives false. A non-numeric one is logged and also gives false; "0"
		// gives true and "12" false.
		try {
			final String lengthHeader = response.getResponseHeader("Content-Length");
			if(lengthHeader != null && (Integer.parseInt(lengthHeader) == 0))
				return true;
		} catch(NumberFormatException t) {
			LOG.debug("Unable to parse content length response header");
		}
		return false;
	}

	private static <T> T readCachedObject(final URL url,
	                                      final CachedItem<?> ci,
	                                      final Class<T> expected) throws Exception {
		// getObject may throw; callers treat that as unreadable cache data.
		final Object data = ci.getObject();
		// Cache hits for local-protocol URLs are not logged.
		if (LOG.isDebugEnabled() && !UrlUtil.isLocalProtocol(url.getProtocol()))
			LOG.debug("Using cached response for: " + url);
		return TypeKeys.cast(data, expected);
	}

	public HttpResponse headRequest(URL url) {
		Connections.init();
		url = resolveUrl(url);
		// HEAD also replaces the stored response, so later accessor calls describe it.
		response = new HeadResponse(url);
		return response;
	}

	public HttpResponse get(URL url) {
		// Same as the header-less GET used by downloadAsync.
		return fetch(url);
	}
}
