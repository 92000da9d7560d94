package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.ELJBean;

import java.text.DateFormat;
import java.util.Date;

/**
* Data object class for comments. Provides methods to expose comment metadata
* as well as making it sortable by timestamp.
 */
public class CommentData implements Comparable {

  private final String author;
  private Date timestamp;
  private final String comment;

  public CommentData(String author, Date timestamp, String comment) {
    this.author = author;
    this.timestamp = timestamp;
    this.comment = comment;

    // A null timestamp becomes the current time, so timestamp is never null after construction.
    // compareTo and hashCode depend on that.
    if (this.timestamp == null) {
      this.timestamp = new Date();
    }
  }

  public String getReadableAuthor() {
    // Spaces become non-breaking entities so the name doesn't wrap when shown as HTML. For
    // example, "Jo Smith" becomes "Jo&nbsp;Smith".
    return author.replaceAll(" ", "&nbsp;");
  }

  public String getAuthor() {
    return author;
  }

  /**
   * Returns a human readable version of the date. For English locales this is
   * the short time followed by " on " and the long date; other locales
   * use DateUtils.getReadableDate().
   */
  public String getReadableDate() {
    final String readableDate;

    // Only the language is checked, so every English locale, regional or not, takes the English
    // format.
    if (ELJBean.getGlobalLocale().getLanguage().equals("en")) {
      readableDate = getReadableEnglishDate();
    } else {
      readableDate = DateUtils.getReadableDate(timestamp);
    }

    return readableDate;
  }

  private String getReadableEnglishDate() {
    String time = DateFormat.getTimeInstance(DateFormat.SHORT, ELJBean.getGlobalLocale()).format(timestamp);

    String date = DateFormat.getDateInstance(DateFormat.LONG, ELJBean.getGlobalLocale()).format(timestamp);

    return new StringBuffer()
    .append(time)
    .append(" on ")
    .append(date)
    .toString();
  }

  /**
   * Returns a string representation of the date in a round-trip format.
   * The returned string will be able to be parsed by DateUtils.parseXMLDate().
   */
  public String getDate() {
    return DateUtils.getXMLDate(timestamp);
  }

  public String getComment() {
    return comment;
  }

  public int compareTo(Object object) throws ClassCastException {
    CommentData otherCommentData = (CommentData) object;
    // A null argument sorts before this comment. An argument that isn't a CommentData throws
    // ClassCastException in the cast above.
    if (otherCommentData == null) return 1;

    // Comments sort in ascending timestamp order, and equal timestamps compare as 0.
    return timestamp.compareTo(otherCommentData.timestamp);
  }

  public int hashCode() {
    // The hash uses the timestamp only. This stays consistent with equals, because equal comments
    // always share a timestamp.
    return timestamp.hashCode();
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final CommentData other = (CommentData) obj;
    if (author == null) {
      if (other.author != null)
        return false;
    } else if (!author.equals(other.author))
      return false;
    if (comment == null) {
      if (other.comment != null)
        return false;
    } else if (!comment.equals(other.comment))
      return false;
    if (timestamp == null) {
      if (other.timestamp != null)
        return false;
    } else if (!timestamp.equals(other.timestamp))
      return false;
    return true;
  }

  public String toString() {
    return new StringBuffer()
    .append("CommentData [_author=").append(author)
    .append(", _comment=").append(comment)
    .append(", _timestamp=").append(timestamp)
    .append("]")
    .toString();
  }

}
