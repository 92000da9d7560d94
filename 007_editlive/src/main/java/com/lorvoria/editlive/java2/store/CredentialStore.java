/*
 * Declares an abstract store of string values keyed by host, with lookup, membership test, key
 * enumeration, a per-host count and insertion.
 */
package com.lorvoria.editlive.java2.store;

import java.util.Enumeration;

public abstract class CredentialStore {

	public abstract String getValue( String host ) throws StoreReadException;
	public abstract boolean contains( String  host ) throws StoreReadException;
	public abstract Enumeration keys() throws StoreReadException;
	public abstract int count(String host);
	public abstract void putValue(String host, String value)  throws StoreException;
}
