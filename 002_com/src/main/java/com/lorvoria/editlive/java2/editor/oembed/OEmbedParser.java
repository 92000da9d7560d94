/*
 * Turns a parsed oEmbed body, either an XML element or a JSON object, into an EmbedResult. Both
 * forms are flattened into a string map and then pass the same three steps in order. The version
 * must parse as the number 1, the type must be one OEmbedTypeParsers supports, and the parser for
 * that type builds the result from the same map. A step that fails stops the chain and leaves a
 * logged failure instead of a result.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import org.json.simple.JSONObject;

import com.lorvoria.editlive.dom.util.NodeUtils;
import com.lorvoria.editlive.json.JsonParsing;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.either.Either;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.functional.function.Function;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Parses oEmbed Responses based on spec version 1
 */
public final class OEmbedParser {
  /**
   * Parses an oEmbed XML element or JSON object into an embed result.
   */
  public static final Function<Either<Element, JSONObject>, LoggedOptional<EmbedResult>> PARSE_RESPONSE =
      new Function<Either<Element, JSONObject>, LoggedOptional<EmbedResult>>() {
        public LoggedOptional<EmbedResult> apply(final Either<Element, JSONObject> arg) {
          // Left holds XML and right holds JSON, matching how OEmbedResponseParser builds the
          // Either.
          return arg.fold(PARSE_ELEMENT, PARSE_JSON);
        }
      };

  private static final Function<Element, LoggedOptional<EmbedResult>> PARSE_ELEMENT =
      new Function<Element, LoggedOptional<EmbedResult>>() {
        public LoggedOptional<EmbedResult> apply(final Element arg) {
          final Map map = NodeUtils.toMap(arg.getChildNodes(), NodeUtils.nodeNameMapper, NodeUtils.nodeTextMapper);
          // The type check must come before parserFor's function, which looks the type up in its
          // table without checking it first.
          return LoggedOptional.<Map<String, String>>of(map).filterLogged(VERSION_FIELD).flatMap(TYPE_CHECK).flatMap(OEmbedTypeParsers.parserFor(map));
        }
      };

  private static final Function<JSONObject, LoggedOptional<EmbedResult>> PARSE_JSON =
      new Function<JSONObject, LoggedOptional<EmbedResult>>() {
        public LoggedOptional<EmbedResult> apply(final JSONObject arg) {
          final Map map = JsonParsing.toStringMap(arg);
          //noinspection unchecked
          return LoggedOptional.<Map<String, String>>of(map).filterLogged(VERSION_FIELD).flatMap(TYPE_CHECK).flatMap(OEmbedTypeParsers.parserFor(map));
        }
      };

  private static Function<Map<String, String>, LoggedValue<Boolean>> VERSION_FIELD =
      new Function<Map<String, String>, LoggedValue<Boolean>>() {
        public LoggedValue<Boolean> apply(final Map<String, String> arg) {
          // Parses the version as a float and checks it; BooleanOrFalse turns an empty outcome
          // into false, so filterLogged then drops the map.
          return NumberParsing.parseFloatResult(arg.get("version")).prefixErrors("Invalid oEmbed version:")
              .flatMap(VERSION_CHECK).valueLogged().map(new BooleanOrFalse());
        }
      };

  private static final Function<Float, LoggedOptional<Boolean>> VERSION_CHECK =
      new Function<Float, LoggedOptional<Boolean>>() {
        public LoggedOptional<Boolean> apply(final Float version) {
          // A version of "1.0" parses to 1.0 and passes; "2.0" fails with "Unknown oEmbed version:
          // 2.0".
          if ( version == 1f ) {
            return LoggedOptional.of(true);
          } else {
            return LoggedOptional.failure("Unknown oEmbed version: " + version);
          }
        }
      };

  private static Function<Map<String, String>, LoggedOptional<String>> TYPE_CHECK =
      new Function<Map<String, String>, LoggedOptional<String>>() {
        public LoggedOptional<String> apply(final Map<String, String> arg) {
          final String theType = arg.get("type");
          // For example, type "video" passes through as the string later handed to parserFor,
          // while "audio" fails with "Unknown oEmbed type: audio".
          if ( OEmbedTypeParsers.isSupportedType(theType) ) {
            return LoggedOptional.of(theType);
          } else {
            return LoggedOptional.failure("Unknown oEmbed type: " + theType);
          }
        }
      };
}
