package com.lorvoria.editlive.java2.http.client.formatter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpOperation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Wraps one operation and turns its response body into a String. It reads the body through
 * getByteArray, which leaves the operation's stream re-readable.
 */
public class ResponseBodyAsStringFormatter {
	private static final Log log = LogFactory.getLog(ResponseBodyAsStringFormatter.class);
	
	private final HttpOperation operation;
	
	public ResponseBodyAsStringFormatter(HttpOperation operation) {
		this.operation = operation;
	}
	
	/**
	 * Gets the response body as a string. If the result can not be retrieved, or a string formed,
	 * null is returned.
	 * @return String containing the response body, "" for an empty body with a 2xx status code or null 
	 * if there is still no response body.
	 */
	public String get() {
		byte[] responseBodyArray = null;
		try {
			responseBodyArray = operation.getByteArray();
		} catch (IOException e) {
			log.error("Failed to read from text stream.", e);
			return null;
		}
		
		if (responseBodyArray != null) {
			try {
				return new String(responseBodyArray, operation.getCharset());
			} catch (UnsupportedEncodingException e) {
				log.error("Unsupported character set when downloading text.", e);
				// This falls back to the platform default charset, so an unknown charset name
				// still yields text instead of null.
				return new String(responseBodyArray);
			}
		} else if (operation.getResponseCode() >= 200 && operation.getResponseCode() < 300) {
			return "";
		} else { // not 2xx response code and no response body, default to null
			return null;
		}
	}
}
