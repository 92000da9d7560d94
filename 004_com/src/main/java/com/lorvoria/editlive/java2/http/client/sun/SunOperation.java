package com.lorvoria.editlive.java2.http.client.sun;

import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.HttpOperation;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.java2.http.auth.AuthManager;
import com.lorvoria.editlive.java2.http.client.formatter.ResponseBodyAsStringFormatter;
import com.lorvoria.editlive.languages.Languages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

/**
 * Base for URLConnection-based operations. Subclass constructors assign connection and
 * _inputStream; both stay null when connecting fails.
 */
public abstract class SunOperation implements HttpOperation {
	private static final Log log = LogFactory.getLog(SunOperation.class);
	
	protected final URL _url;
	
	protected InputStream _inputStream;
	
	/**
	 * These are static, so one cookie and domain apply to every instance. A later setCookie call
	 * replaces them for all subsequent requests.
	 */
	protected static String _cookieString;
	protected static String _domain;

	protected URLConnection connection;
	
	/**
	 * The formatter only stores this reference, so creating it before the subclass constructor
	 * runs is harmless.
	 */
	private final ResponseBodyAsStringFormatter bodyAsStringFormatter = new ResponseBodyAsStringFormatter(this);
	
	public SunOperation(URL url) {
		// The URL callback is applied once here. All later requests and log messages use the
		// transformed URL.
		_url = HttpManagerImpl.getHttpUrlCallback() != null ? HttpManagerImpl.getHttpUrlCallback().transformUrl(url) : url;
		
		// Any value other than "false" (ignoring case), including an unset property, installs the
		// authenticator. Authenticator.setDefault is JVM-wide, so each new operation replaces the
		// default for all connections.
		if (!"false".equalsIgnoreCase(System.getProperty("Lorvoria.useLorvoriaAuthentication"))) {
			// Install the global default authenticator unless it has been disabled.
			Authenticator.setDefault(new BasicAuthenticator());
		}
	}
	
	public InputStream getInputStream() {
		return _inputStream;
	}

	public byte[] getByteArray() throws IOException {
		if (_inputStream == null) {
			return null;
		}
		
		// The stream is read to its end, then replaced with an in-memory copy. This way
		// getByteArray and getInputStream can be called again and give the same bytes.
		byte[] responseBodyArray = HttpUtils.getBytesFromInputStream(_inputStream);
		
		_inputStream = new ByteArrayInputStream(responseBodyArray);
		return responseBodyArray;
	}

	public int getResponseCode() {
		// Defaults to 404 when the status can't be read. Non-http URLs report 200 only if a
		// connection or a stream exists; a local file is read with no connection.
		int response = 404;
		
		if (_url.getProtocol().startsWith("http")) {
			try {
				response = ((HttpURLConnection) connection).getResponseCode();
			} catch (IOException e) {
				log.error("Failed to obtain valid response code, assuming 404.");
			}
		} else {
			if (connection != null || _inputStream != null) {
				// for non http connections, the response is OK (200)
				response = 200;
			}
		}
		
		return response;
	}

	public String getResponseMessage() {
		// Mirrors getResponseCode: "Not Found" by default and "OK" for non-http URLs with a
		// connection or a stream.
		String responseMessage = "Not Found";
		
		if (_url.getProtocol().startsWith("http")) {
			try {
				responseMessage = ((HttpURLConnection) connection).getResponseMessage();
			} catch (IOException e) {
				log.error("Failed to obtain valid response message, assuming 'Not Found'.");
			}
		} else {
			if (connection != null || _inputStream != null) {
				// for non http connections, the response is OK (200)
				responseMessage = "OK";
			}
		}
		
		return responseMessage;
	}

	public String getCharset() {
		if (connection == null) {
			// ISO-8859-1 is used when there is no connection or no charset in the content type.
			return "ISO-8859-1";
		} else {
			String encoding = null;
			String contentType = connection.getContentType();
			int charsetIndex = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
			if (charsetIndex >= 0) {
				encoding = contentType.substring(charsetIndex + 8).split(";")[0].replace("\"", "").trim();
			}
			if (encoding == null || encoding.length() == 0) {
				encoding = "ISO-8859-1";
			}
			return encoding;
		}
	}

	public String getResponseHeader(String name) {
		// not implemented in this version
		return null;
	}

	public boolean isNotModified() {
		// True exactly when a connection exists and the server answered 304 Not Modified.
		return connection != null && getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
	}

	/**
	 * Sets the cookie string and domain to use for all SunOperation instances.
	 * @param domain String
	 * @param cookieString String
	 */
	public static void setCookie(String domain, String cookieString) {
		log.debug("Setting cookies for domain " + domain);
		_cookieString = cookieString;
		_domain = domain;
	}
	
	class BasicAuthenticator extends Authenticator {
		
		public BasicAuthenticator() {
			super();
		}
		
		/**
		 * Returns a PasswordAuthentication containing the user name and password
		 * as inputed by the user.  If no credentials are available it 
		 * returns an empty PasswordAuthentication.
		 *
		 * @return a PasswordAuthentication object containing the user name and password, 
		 * 				 or an empty PasswordAuthentication if no credentials are available.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			AuthManager authManager = AuthManager.getAuthManager();
			String authType = Languages.getString(304, this.getRequestingPrompt());
			UsernamePasswordCredentials details = (UsernamePasswordCredentials) authManager.getCredentials(this.getRequestingPrompt(), authType, false);
			
			if (details != null) {
				return new PasswordAuthentication(details.getUserName(), details.getPassword().toCharArray());
			} else {
				// Empty credentials are returned rather than null when the user supplied none.
				return new PasswordAuthentication("", "".toCharArray());
			}
		}
	}

	public String getResponseBody() {
		return bodyAsStringFormatter.get();
	}
}
