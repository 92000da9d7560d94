/*
 * Parses JSON text with json-simple and reports problems through LoggedOptional rather than
 * exceptions. parseArray and parseObject each produce one of three outcomes: the parsed value, an
 * error message quoting the body when the JSON has the wrong top-level type, or a failure wrapping
 * the exception. getArrayField builds on parseArray, logs the collected messages at debug level
 * and falls back to a new empty array. parseObject hands its result to the caller, and toStringMap
 * turns a parsed object into a flat map of strings.
 */
package com.lorvoria.editlive.json;

import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.either.LoggedOptional;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Utility for parsing JSON responses.
 */
public final class JsonParsing {

    /**
     * Used only by getArrayField to debug-log each collected message.
     */
    private static final Log LOG = LogFactory.getLog(JsonParsing.class);

    private JsonParsing() {}

    public static JSONArray getArrayField(final String body, final String key) {
        // The key is attached only as context for the logged messages; no field is looked up in
        // the parsed array.
        return parseArray(body)
        .withContext(key)
        .logWith(CollectionLogActions.debugEach(LOG))
        .getOrElse(new JSONArray());
    }

    private static LoggedOptional<JSONArray> parseArray(final String body) {
        final JSONParser parser = new JSONParser();
        try {
            final Object json = parser.parse(body);
            if (json instanceof JSONArray) {
                return LoggedOptional.of((JSONArray)json);
            }
            // Valid JSON of another shape, such as `{}`, lands here as an error rather than a
            // failure.
            return LoggedOptional.error("Response was not a JSON array: " + body);
        } catch (ParseException f) {
            return LoggedOptional.failure(f);
        } catch (ClassCastException c) {
            return LoggedOptional.failure(c);
        }
    }

    public static LoggedOptional<JSONObject> parseObject(final String body) {
        final JSONParser parser = new JSONParser();
        try {
            final Object json = parser.parse(body);
            if (json instanceof JSONObject) {
                return LoggedOptional.of((JSONObject)json);
            }
            // For example, `[1]` is valid JSON but gives this error because it is not an object.
            return LoggedOptional.error("Response was not a JSON object: " + body);
        } catch (ParseException f) {
            return LoggedOptional.failure(f);
        } catch (ClassCastException c) {
            return LoggedOptional.failure(c);
        }
    }

    public static HashMap<String, String> toStringMap(final JSONObject obj) {
        final HashMap<String, String> map = new HashMap<String, String>();
        // Values that are null are skipped and the rest are stored as their toString text, so
        // `{"a":1,"b":null}` gives `{a="1"}`; each key must be a String or the cast throws.
        final Set<?> keys = obj.entrySet();
        for (final Iterator<?> iterator = keys.iterator(); iterator.hasNext();) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            final Object value = entry.getValue();
            if (value != null) {
                map.put((String)entry.getKey(), value.toString());
            }
        }

        return map;
    }
}
