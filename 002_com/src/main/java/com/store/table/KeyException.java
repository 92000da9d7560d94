/*
 * A checked exception with no message or fields of its own.
 */
package com.store.table;

public final class KeyException extends Exception {
}
