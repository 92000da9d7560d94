/*
 * Wraps a WebDAV getlastmodified element from a response and parses its text into a Date with a
 * fixed US-locale pattern.
 */
package com.lorvoria.apache.webdav.lib.properties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.util.DOMUtils;
import org.w3c.dom.Element;

public class GetLastModifiedProperty extends BaseProperty {
	public static final String TAG_NAME = "getlastmodified";

	public static final String DATE_FORMAT = "EEE, d MMM yyyy kk:mm:ss z";

	protected final DateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	public GetLastModifiedProperty(ResponseEntity response, Element element) {
		super(response, element);
	}

	public Date getDate() {
		try {
			// SimpleDateFormat is not thread-safe, so calls sharing this formatter are serialized
			// on it.
			synchronized (format) {
				return format.parse(DOMUtils.getTextValue(element));
			}
		}
		catch (ParseException e) {
			// Text that does not match the pattern yields null, so callers must check.
			return null;
		}
	}
}
