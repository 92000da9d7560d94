/*
 * Unchecked exception whose message is the detail prefixed with `Invalid HTML: `.
 */
package com.lorvoria.editlive.htmlfilter;

public final class InvalidHtmlException extends RuntimeException {
    public InvalidHtmlException(String s) {
        super("Invalid HTML: " + s);
    }
}
