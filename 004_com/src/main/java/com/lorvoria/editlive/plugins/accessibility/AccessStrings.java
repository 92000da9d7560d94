package com.lorvoria.editlive.plugins.accessibility;

/**
 * Shim class to own accessibility strings and indirect lookups from a common location.
 */
public final class AccessStrings {
}
