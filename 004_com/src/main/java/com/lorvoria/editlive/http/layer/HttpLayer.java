/*
 * Type-safe enumeration of two HTTP layers, each a singleton compared by identity and printed by
 * its name.
 */
package com.lorvoria.editlive.http.layer;

public final class HttpLayer {
    public static final HttpLayer HTTPCLIENT = new HttpLayer("httpclient");
    public static final HttpLayer SUN = new HttpLayer("sun");

    private final String name;

    /**
     * Private, so the two constants are the only instances.
     */
    private HttpLayer(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
