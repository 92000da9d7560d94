/*
 * Builds the JSON object for one autosave from the content, the source-retrieved flag and the
 * current time.
 */
package com.lorvoria.editlive.plugins.autoSave;


import java.util.Date;

import org.json.simple.JSONObject;

public class AutoSaveJSONBuilder {

  static final String TIMESTAMP = "timestamp";
  static final String CONTENT = "content";
  static final String SOURCE_RETRIEVED = "sourceRetrieved";

  public JSONObject buildJSON(String content, boolean sourceRetrieved) {
    JSONObject json = new JSONObject();
    json.put(CONTENT, content);
    json.put(SOURCE_RETRIEVED, sourceRetrieved);
    // Milliseconds since the epoch as a Long, the type that AutoSaveDocument casts the parsed
    // timestamp to.
    json.put(TIMESTAMP, Long.valueOf(new Date().getTime()));

    return json;
  }
}
