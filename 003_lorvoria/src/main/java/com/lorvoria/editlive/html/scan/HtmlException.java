package com.lorvoria.editlive.html.scan;

/**
 * HTML that cannot be read or changed as asked.
 */
public class HtmlException extends RuntimeException {
    public HtmlException(String message) {
        super(message);
    }
}
