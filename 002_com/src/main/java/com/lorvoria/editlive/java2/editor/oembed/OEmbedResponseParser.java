/*
 * Reads an HTTP response body as JSON or XML, depending on its content-type header, and produces
 * the Either that OEmbedParser consumes. A missing header or an unrecognized type yields a logged
 * failure. Every error gets the prefix "Invalid oEmbed response:".
 */
package com.lorvoria.editlive.java2.editor.oembed;

import org.json.simple.JSONObject;

import com.lorvoria.editlive.java2.http.AsyncHttpResponse;
import com.lorvoria.editlive.json.JsonParsing;
import com.lorvoria.editlive.util.core.XmlUtils;
import com.lorvoria.either.Either;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.text.TextFunctions;

import org.w3c.dom.Element;

public final class OEmbedResponseParser {
  /**
   * Reads an HTTP response as an XML element or a JSON object, depending on its content type.
   */
  public static final Function<AsyncHttpResponse, LoggedOptional<Either<Element, JSONObject>>> PARSE_RESPONSE =
      new Function<AsyncHttpResponse, LoggedOptional<Either<Element, JSONObject>>>() {
        public LoggedOptional<Either<Element, JSONObject>> apply(final AsyncHttpResponse response) {
          // Lowercasing first lets a header such as "Application/JSON" match the substring tests
          // below.
          return LoggedOptional.fromOption(response.getHeaderAsync("content-type"), "No content-type header found")
              .mapOptional(NonBlankString.PARSER).map(TextFunctions.LOWER_CASE_FUNCTION).flatMap(new Function<String, LoggedOptional<Either<Element, JSONObject>>>() {
                public LoggedOptional<Either<Element, JSONObject>> apply(final String contentType) {
                  // The substring tests accept variants such as "application/json+oembed" or
                  // "text/xml+oembed"; JSON is checked first, so a type containing both counts as
                  // JSON.
                  if ( contentType.contains("/json")) {
                    return JsonParsing.parseObject(response.getResponseBody()).map(Either.<Element, JSONObject>rightFunction());
                  } else if ( contentType.contains("/xml")) {
                    return XmlUtils.parseXmlElement(response.getResponseBody()).map(Either.<Element, JSONObject>leftFunction());
                  } else {
                    return LoggedOptional.failure("Unknown content-type header '" + contentType + '\'');
                  }
                }
              }).prefixErrors("Invalid oEmbed response:");
        }
      };
}
