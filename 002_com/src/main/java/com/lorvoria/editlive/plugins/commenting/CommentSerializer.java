/*
 * Converts between lists of CommentData and the JSON array stored in a tag's DATA attribute. Each
 * array entry is an object with "author", "text" and "time" keys. Author and text are URL-encoded
 * on the way out and decoded on the way in, and time travels as an XML date string. toAttributeSet
 * is the write path and parseComments the read path.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.json.JsonParsing;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.text.StringConstants;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Converts comments to and from the JSON stored in the comment tag's data attribute.
 */
public final class CommentSerializer {

  public static final Charset CHARSET = StringConstants.DEFAULT_CHARSET;
  /**
   * Matches a backslash followed by a slash, the escaped form of "/" that JSON output can contain.
   */
  private static final Pattern ESCAPED_SLASH_PATTERN = Pattern.compile("\\\\/");

  public static List<CommentData> parseComments(String data) {
    final JSONArray array = JsonParsing.getArrayField(data, "Unable to parse comments attribute into JSON. No comments will be displayed.");
    final List<CommentData> comments = new ArrayList<CommentData>();
    // Each array element is cast to JSONObject, so an entry of any other type throws
    // ClassCastException.
    for (JSONObject obj : (Iterable<JSONObject>) array) {
      final String username = UrlUtils.decodeUrl((String) obj.get("author"), CHARSET);
      final String comment = UrlUtils.decodeUrl((String) obj.get("text"), CHARSET);
      // If parseXMLDate yields null, the CommentData constructor substitutes the current time.
      final Date timestamp = DateUtils.parseXMLDate((String) obj.get("time"));
      comments.add(new CommentData(username, timestamp, comment));
    }
    return comments;
  }

  private static JSONArray toJson(final List<CommentData> data) {
    JSONArray result = new JSONArray();
    for (CommentData comment : data) {
      final JSONObject obj = new JSONObject();
      obj.put("author", UrlUtils.encodeUri(comment.getAuthor(), CHARSET));
      obj.put("time", comment.getDate());
      obj.put("text", UrlUtils.encodeUri(comment.getComment(), CHARSET));
      result.add(obj);
    }
    return result;
  }

  public static AttributeSet toAttributeSet(final List<CommentData> data) {
    SimpleAttributeSet attrs;
    String json = toJson(data).toJSONString();
    // Unescapes slashes in the serialized text, for example "a\/b" becomes "a/b", before it is
    // stored in the attribute.
    json = ESCAPED_SLASH_PATTERN.matcher(json).replaceAll("/");
    (attrs = new SimpleAttributeSet()).addAttribute(HTML.Attribute.DATA, json);
    return attrs;
  }
}
