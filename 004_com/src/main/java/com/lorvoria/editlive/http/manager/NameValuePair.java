/*
 * Holds one fixed name and value for a form post.
 */
package com.lorvoria.editlive.http.manager;

/**
 * One request parameter of a form post.
 */
public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        // The name and value are joined as they are, with no encoding, and null shows as "null".
        return name + "=" + value;
    }
}
