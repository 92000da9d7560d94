package com.lorvoria.editlive.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Represents a list of HTTP request headers. */
public final class HTTPHeaders {
    /**
     * Each entry is a two-element {key, value} array. Repeated keys stay as separate entries in
     * insertion order.
     */
    private final ArrayList<String[]> headers;

    /** Creates an empty list of headers. */
    public HTTPHeaders() {
        headers = new ArrayList<String[]>();
    }

    /** Adds a request header to the list. */
    public void addRequestHeader(String key, String value) {
        headers.add(new String[]{key, value});
    }

    /** Returns the list as a List of String[2] (key-value pairs) */
    public List<String[]> getHeaders() {
        // Read-only view: callers cannot change it, but later addRequestHeader calls show through.
        return Collections.unmodifiableList(headers);
    }
}
