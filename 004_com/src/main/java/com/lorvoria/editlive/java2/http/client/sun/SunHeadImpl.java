package com.lorvoria.editlive.java2.http.client.sun;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.client.apache.HttpClientGetImpl;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes a head request using the sun.* classes.
 *
 */
public final class SunHeadImpl extends SunOperation {

	final static Log log = LogFactory.getLog(HttpClientGetImpl.class);
	
	public SunHeadImpl(URL url) {
		super(url);
		connect();
	}

	/**
	 * Retrieves the headers.
	 */
	private void connect() {
		try {
			connection = _url.openConnection();
			// Sends a HEAD request, so only headers are fetched and no body stream is kept.
			HttpURLConnection httpConnection = (HttpURLConnection)connection;
			httpConnection.setRequestMethod("HEAD");

			connection.connect();
			
		} catch (Exception e) {
			log.debug("Exception while trying to connect to URL", e);
			// The connection is released if the request failed. _inputStream is
			// never set, so getByteArray returns null.
			if(connection instanceof HttpURLConnection) {
				((HttpURLConnection)connection).disconnect();
			}
		}
	}
}
