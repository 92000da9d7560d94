/*
 * Converts comment lists to and from the JSON kept in an element's data attribute. Each comment
 * becomes an object holding its URL-encoded author and text, plus the timestamp in the XML date
 * format. Reading reverses this. getAttributesFromComments wraps the serialized array in an
 * attribute set, and getCommentDataFromString parses that string back into CommentData objects.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Translates <code>CommentData</code> to and from JSON. <br><br>
 */
public class CommentingJSONManipulator {

  static final String AUTHOR_KEY = "author";
  static final String TIMESTAMP_KEY = "time";
  static final String COMMENT_KEY = "text";

  /**
   * The same encoding is used for URL-encoding on write and decoding on read, so the two must
   * match for text to round-trip.
   */
  String encoding = "UTF-8";

  private static final Log log = LogFactory.getLog(CommentingJSONManipulator.class);

  private final Translator translator;

  public CommentingJSONManipulator() {
    translator = new Translator(CommentingPlugin.class);
  }

  List<CommentData> getCommentDataFromJSON(JSONArray jsonArray) {
    List<CommentData> allComments = new ArrayList<CommentData>();

    for (Iterator iterator= jsonArray.iterator(); iterator.hasNext();) {
      JSONObject commentJson = (JSONObject) iterator.next();
      // Author starts empty so that, if decoding throws before it is set, the comment still gets
      // an author; its text is then replaced by a translated message.
      String author = "";
      String comment;
      try {
        author = URLUtils.decode((String)commentJson.get(AUTHOR_KEY), encoding);
        comment = URLUtils.decode((String)commentJson.get(COMMENT_KEY), encoding);
      } catch (UnsupportedEncodingException e) {
        log.debug("Unable to URL-decode comment data from "+encoding+'.');
        comment = translator.getString(6);
      }

      String timeString = (String)commentJson.get(TIMESTAMP_KEY);

      // The string was written by getDate; a null result is replaced by the current time in
      // CommentData's constructor.
      Date time = DateUtils.parseXMLDate(timeString);

      allComments.add(new CommentData(author, time, comment));
    }
    return allComments;
  }

  public List<CommentData> getCommentDataFromString(String comments) {
    JSONArray jsonArray = getJSONFromString(comments);
    return getCommentDataFromJSON(jsonArray);
  }

  JSONArray getJSONFromString(String comments) {
    JSONParser parser = new JSONParser();
    // Starting with an empty array means input that fails to parse yields an empty comment list
    // rather than an exception.
    JSONArray jsonComments = new JSONArray();
    try {
      jsonComments = (JSONArray) parser.parse(comments);
    } catch (ParseException e) {
      log.debug("Unable to parse comments attribute into JSON. No comments will be displayed.");
    }
    return jsonComments;
  }

  JSONArray getJSONFromComments(List<CommentData> comments) {
    JSONArray jsonStrings = new JSONArray();

    for (CommentData commentData : comments) {
      JSONObject commentJSON = new JSONObject();

      // Author and text are URL-encoded with the same encoding that getCommentDataFromJSON decodes
      // with. The timestamp uses the round-trip format that DateUtils.parseXMLDate reads.
      commentJSON.put(AUTHOR_KEY, URLUtils.encode(commentData.getAuthor(), encoding));
      commentJSON.put(TIMESTAMP_KEY, commentData.getDate());
      commentJSON.put(COMMENT_KEY, URLUtils.encode(commentData.getComment(), encoding));

      jsonStrings.add(commentJSON);
    }

    return jsonStrings;
  }

  public AttributeSet getAttributesFromComments(List<CommentData> comments) {
    MutableAttributeSet commentAttrs = new SimpleAttributeSet();
    // The whole list is stored as one JSON string in the DATA attribute, which
    // getCommentDataFromString can read back.
    commentAttrs.addAttribute(HTML.Attribute.DATA, toJSONString(comments));
    return commentAttrs;
  }

  String toJSONString(List<CommentData> comments) {
    // The regex "\\\\/" matches a literal backslash followed by a slash; for example, "a\/b"
    // becomes "a/b".
    String jsonString = getJSONFromComments(comments).toJSONString();
    // undo the escaping of '/' as "\/" in the serialized JSON
    jsonString = jsonString.replaceAll("\\\\/", "/");
    return jsonString;
  }
}
