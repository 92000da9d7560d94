/*
 * Extends HttpResponse with one method that returns bytes and may throw IOException.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.http.HttpResponse;

import java.io.IOException;

public interface HttpOperation extends HttpResponse {

  public byte[] getByteArray() throws IOException;
}
