/*
 * Holds one autosave read from parsed JSON: its timestamp, the source-retrieved flag and the file
 * path used as its id. Instances sort by timestamp, oldest first.
 */
package com.lorvoria.editlive.plugins.autoSave;

import java.util.Date;

import org.json.simple.JSONObject;

public class AutoSaveDocument implements Comparable {

  protected Date timestamp;
  private final String filename;
  private final boolean sourceRetrieved;

  public AutoSaveDocument(JSONObject parsedJSON, String filename) {
    Long timeLong = (Long) parsedJSON.get(AutoSaveJSONBuilder.TIMESTAMP);
    // A missing timestamp key leaves timestamp null.
    if (timeLong != null) {
      timestamp = new Date(timeLong.longValue());
    }
    this.filename = filename;
    Boolean sourceRetrieved = (Boolean) parsedJSON.get(AutoSaveJSONBuilder.SOURCE_RETRIEVED);
    // A missing flag counts as false.
    if (sourceRetrieved == null) {
      sourceRetrieved = false;
    }
    this.sourceRetrieved = sourceRetrieved;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public String getId() {
    return filename;
  }

  public boolean isSourceRetrieved() {
    return sourceRetrieved;
  }

  public int compareTo(Object other) {
    AutoSaveDocument that = (AutoSaveDocument) other;
    return this.timestamp.compareTo(that.getTimestamp());
  }
}
