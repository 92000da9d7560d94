package com.lorvoria.editlive.java2.http.request;

/**
 * The HTTP request methods the editor sends; toString gives the name on the request line.
 */
public enum HttpMethod {
    GET,
    POST,
    HEAD
}
