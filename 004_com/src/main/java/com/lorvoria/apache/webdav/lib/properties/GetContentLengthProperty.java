/*
 * WebDAV property interface giving a resource's content length as a long.
 */
package com.lorvoria.apache.webdav.lib.properties;

import org.apache.webdav.lib.Property;

public interface GetContentLengthProperty extends Property {
	public static final String TAG_NAME = "getcontentlength";

	public long getLength();
}
