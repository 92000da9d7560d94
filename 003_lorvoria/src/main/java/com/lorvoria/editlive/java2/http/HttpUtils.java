/*
 * Static helpers for the HTTP layer: working out a cache expiry from response headers, passing a
 * response body to a request callback as text, reading the configured upload field name, sniffing
 * HTML in a stream, and classifying status codes. getExpiryDate is what CachingHttpManager uses to
 * date and refresh cached items.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.http.client.connection.GetResponse;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.text.DateFormatter;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.data.types.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

/**
 * Helper functions, et al, common to various EditLive classes needing to perform HTTP operations.
 */
public final class HttpUtils {

	private static final Log LOG = LogFactory.getLog(HttpUtils.class);
	/**
	 * Pattern for HTTP date headers such as Expires; header values are lowercased before parsing.
	 */
	public static final DateFormatter HTTP_DATE_FORMAT = DateFormatter.create("EEE, dd MMM yyyy HH:mm:ss z");

	public static final Function<MimeType,Boolean> IS_IMAGE_TYPE = new Function<MimeType,Boolean>() {
		@Override
		public Boolean apply(MimeType type) {
			// Prefix match, so "image/png" and "image/svg+xml" both count.
			return type.toString().startsWith("image/");
		}
	};

	public static final Function<MimeType,Boolean> IS_JAR_TYPE = new Function<MimeType,Boolean>() {
		@Override
		public Boolean apply(MimeType type) {
			// Exact string match, so any appended parameter makes this false.
			return type.toString().equals("application/java-archive");
		}
	};

	/* Class should not be instantiated -- all methods are static */
	private HttpUtils() {
	}

	public static Date getExpiryDate(ManagedResponse mr) {
		// Responses from local-protocol URLs get no expiry date.
		if (mr instanceof GetResponse &&
			UrlUtil.isLocalProtocol(((GetResponse) mr).getUrl().getProtocol())) {

			return null;
		}

		final List<String> cacheControlHeaders = mr.getResponseHeaders("Cache-Control");
		Date date = null;
		final String expiresHeaderValue = mr.getResponseHeader("Expires");

		for (final Object cacheControlHeader : cacheControlHeaders) {
			final String header = ((String) cacheControlHeader).toLowerCase();
			String maxAgeValue = null;
			// indexOf gives -1 when absent, which becomes 7, so pos >= 8 means the directive
			// exists. For "public, max-age=3600" the value runs to the next comma or the end,
			// giving "3600", which yields now plus 3,600,000 ms.
			int pos = header.indexOf("max-age=") + 8;
			if (pos >= 8) {
				int end = header.indexOf(',', pos);
				if (end < 0) end = header.length();
				maxAgeValue = header.substring(pos, end);
			}
			if (maxAgeValue != null) {
				try {
					int maxAge = Integer.parseInt(maxAgeValue);
					// The long multiplier keeps large max-age values from overflowing int. The
					// first parsable max-age wins over Expires.
					return new Date(System.currentTimeMillis() + (maxAge * 1000L));
				} catch (Exception e) {
					// An unparsable value such as "max-age=abc" is skipped, and the next
					// Cache-Control header is tried.
					LOG.debug("Exception encountered attempting to parse Cache-Control date from HTTP headers", e);
				}
			}
		}

		try {
			if (expiresHeaderValue != null) {
				// Expires is used only without a usable max-age. A past date or a parse failure
				// gives null.
				date = HTTP_DATE_FORMAT.parse(expiresHeaderValue.toLowerCase());
				if (date.before(new Date()))
					return null;
			}
		} catch (Exception e) {
			return null;
		}

		if (date != null) {
			return date;
		}

		return null;
	}

	public static void setResponseBody(ManagedResponse response, HTTPHeaders headers, HTTPRequestCallback callback) {
		try {
			// With a null body the callback is not called; read failures are only logged.
			byte[] bytes = response.getBody();
			if (bytes != null) {
				String character = response.getCharset();
				String body;
				try {
					body = new String(bytes, character);
				} catch (UnsupportedEncodingException uee) {
					// An unsupported charset name falls back to the platform default decoding.
					body = new String(bytes);
				}
				callback.setResponse(headers, body);
			}
		} catch (IOException e) {
			LOG.error("Failed to retrieve body content.", e);
		}
	}

	/**
	 * Gets the upload field name from the configuration of the supplied editor command handler
	 *
	 * @param commandHandler The command handler instance.
	 * @return The name of the upload field name defined in the configuration.
	 */
	public static String getUploadFieldName(EditorCommandHandler commandHandler) {
		// Fails fast on a null handler before the configuration is read.
		Assertions.notNull(commandHandler);
		return commandHandler.getConfig().uploadFieldName();
	}

	public static boolean looksLikeHtml(final InputStream inputStream) throws IOException {
		// Only checked when bytes are ready and mark is supported. One byte is read and the stream
		// reset, so the caller still sees that byte; a leading '<' counts as HTML.
		if (inputStream.available() > 0 && inputStream.markSupported()) {
			inputStream.mark(1);
			int init = inputStream.read();
			inputStream.reset();

			if (init == '<') {
				LOG.error("Detected an image that looks suspiciously like HTML. The server is probably returning 200 OK instead of 404 NOT FOUND.");
				return true;
			}
		}
		return false;
	}

	public static boolean isSuccessCode(final int statusCode) {
		// True for 200 through 299 inclusive.
		return statusCode >= 200 &&
			statusCode < 300;
	}

	public static boolean isRequestEntityTooLarge(final int statusCode) {
		// True only for 413.
		return statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE;
	}

}
