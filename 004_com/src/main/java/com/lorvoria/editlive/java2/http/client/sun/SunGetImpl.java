package com.lorvoria.editlive.java2.http.client.sun;

import com.lorvoria.apache.commons.httpclient.WireLogInputStream;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Performs a GET over URLConnection. The request is made in the constructor, so once construction
 * returns _inputStream is either ready or null.
 */
public class SunGetImpl extends SunOperation {
	final static Log log = LogFactory.getLog(SunGetImpl.class);
	/**
	 * Construct sun get operation implementation for the specified url.
	 * @param url URL to get data from.
	 */
	public SunGetImpl(URL url) {
		super(url);
		connect();
	}

	/**
	 * Retrieve the input stream for _url.
	 */
	private void connect() {
		// On any open failure _inputStream stays null, and getByteArray then returns null.
		try	{
			// we may be dealing with a file URL... deal with it accordingly...
			if(processIfLocalFileProtocol())
				return;
				
			// Obtain a connection to the absolute url.
			if (log.isDebugEnabled()) log.debug("Connecting with SunGetImpl to: "+ _url);
			// startsWith also matches "https", and processHTTP casts the connection to
			// HttpURLConnection.
			if(_url.getProtocol().startsWith("http")){
				processHTTP();
			}else{
				// Protocols other than local files and http(s) are opened as-is, with no request
				// method or cookie set.
				connection = _url.openConnection();
			}
		}catch (IOException e){
			log.error("Failed to open connection stream to '" + _url + "'.", e);
			return;
		}
		
		try{
			if (log.isDebugEnabled()) {
				log.debug("Input stream retrieved from sun connection. Status code: " + 
						"HTTP request headers were: " + connection.getRequestProperties());
				String contentType = connection.getHeaderField("Content-Type");
				int contentLength = getContentLength();
				// && binds tighter than ||, so a URL ending in ".jar" skips wire logging whatever
				// its content type.
				if (contentType != null && contentType.equals("application/java-archive") || 
						_url.toExternalForm().toLowerCase().endsWith(".jar")) {
					log.debug("Content downloading, body not written to console as file is a jar.");
					_inputStream = connection.getInputStream();
				} else if (contentLength > (1024 * 100 /*100 kb*/)) {
					log.debug("Content downloading, body not written to console as file is larger than 100kb...");
					_inputStream = connection.getInputStream();
				} else {				
					_inputStream = new WireLogInputStream(connection.getInputStream());
				}	
				log.debug("HTTP response headers were: " + connection.getHeaderFields());
			} else {
				// Outside debug logging the raw stream is used, so the wire log only applies when
				// debug is on.
				_inputStream = connection.getInputStream();
			}
		}catch (IOException e){
			log.error("Failed to obtain input stream from '" + _url + "'.", e);
		}
	}

	private int getContentLength() {
		// Returns -1 when the header is absent or not a number.
		return connection.getHeaderFieldInt("Content-Length", -1);
	}
	
	/** 
	 * Pulls out code that deals the special case of the HTTP protocol.
	 * Opens the connection, sets the GET method and adds the cookie if the host matches.
	 * @throws IOException IO Error
	 */
	private void processHTTP() throws IOException{
		connection = _url.openConnection();
		HttpURLConnection httpConnection = (HttpURLConnection)connection;
		httpConnection.setRequestMethod("GET");
	
		// The cookie is sent only when the host equals _domain exactly, or when _domain starts
		// with "." and the host ends with it.
		if(_domain != null && (_url.getHost().equals(_domain) || (_domain.startsWith(".") && _url.getHost().endsWith(_domain)))) { //client matches cookie request domain
			connection.setRequestProperty("Cookie", _cookieString);
		}	
	}

	private boolean processIfLocalFileProtocol() {
		boolean localFileProtocol = isLocalFileProtocol();
		if(localFileProtocol){
			try
			{
				// On failure _inputStream stays null, but true is still returned, so no network
				// connection is tried and connection stays null.
				_inputStream = _url.openStream();
			}catch (Exception e){
				log.debug("Failed to load from a file, returning null.", e);
			}
		}
		return localFileProtocol;
	}
	
	/**
	 * Returns true if the protocol is a local file protocol, false otherwise.
	 * @return boolean.
	 */
	boolean isLocalFileProtocol() {
		// The protocol is lower-cased so the check ignores case.
		String protocol = _url.getProtocol().toLowerCase();
		return URLUtils.isLocalFileProtocol(protocol);
	}

	/**
	 * Returns the URL this operation was made against.
	 */
	public URL getURL() {
		return _url;
	}

}
