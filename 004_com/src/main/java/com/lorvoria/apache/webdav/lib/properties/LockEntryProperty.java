/*
 * WebDAV lock entry property giving its lock type and scope as the short codes below.
 */
package com.lorvoria.apache.webdav.lib.properties;

import org.apache.webdav.lib.Property;

public interface LockEntryProperty extends Property {
	public static final short TYPE_WRITE = 0;

	public static final short SCOPE_EXCLUSIVE = 0;
	public static final short SCOPE_SHARED = 1;

	public short getType();

	public short getScope();
}
