/*
 * Extends HttpResponse with status code and header lookups wrapped in optional-style results, plus
 * raw body bytes that may throw IOException.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;

import java.io.IOException;

public interface AsyncHttpResponse extends HttpResponse {

  LoggedOptional<Integer> getResponseCodeAsync();

  Option2<String> getHeaderAsync(String name);

  byte[] getBody() throws IOException;
}
