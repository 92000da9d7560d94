/*
 * Carries one comment's author, text and timestamp, and puts in the current time when no timestamp
 * is given. It formats that timestamp either for display or as an XML date through DateUtils.
 * Instances sort by timestamp alone, but equality compares author, text and timestamp together.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.ELJBean;

import java.text.DateFormat;
import java.util.Date;

/**
 * Holds the author, text and time of a single comment.
 *
 */
public final class CommentData implements Comparable {

  private final String author;
  /**
   * Not final because the constructor may replace a null argument with the current time, so after
   * construction it always holds a date.
   */
  private Date timestamp;
  private final String comment;

  public CommentData(final String username,
                     final Date timestamp,
                     final String comment) {
    this.author = username;
    this.timestamp = timestamp;
    this.comment = comment;
    if (this.timestamp == null) {
      this.timestamp = new Date();
    }
  }

  public final String getAuthor() {
    return author;
  }

  /**
   * An English global locale gives a short time, the word "on", then a long date, all formatted
   * for that locale; any other language falls back to DateUtils' readable form.
   */
  public final String getDisplayTime() {
    if ("en".equals(ELJBean.getGlobalLocale().getLanguage())) {
      return DateFormat.getTimeInstance(DateFormat.SHORT, ELJBean.getGlobalLocale()).format(timestamp) + " on " + DateFormat.getDateInstance(DateFormat.LONG, ELJBean.getGlobalLocale()).format(timestamp);
    } else {
      return DateUtils.getReadableDate(timestamp);
    }
  }

  public final String getXmlTime() {
    return DateUtils.getXMLDate(timestamp);
  }

  public final String getComment() {
    return comment;
  }

  /**
   * Uses the timestamp alone, which keeps it consistent with equals: two objects that are equal
   * share a timestamp and so hash alike.
   */
  @Override
  public final int hashCode() {
    return timestamp.hashCode();
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public final boolean equals(final Object o) {
    // Fields are compared null-aware in the order author, comment, timestamp, and the first
    // mismatch returns false.
    if (this == o) return true;
    if (o == null) return false;
    if (getClass() != o.getClass()) return false;

    final CommentData that = (CommentData) o;

    if (this.author == null) {
      if (that.author != null) return false;
    } else if (!this.author.equals(that.author)) return false;
    if (this.comment == null) {
      if (that.comment != null) return false;
    } else if (!this.comment.equals(that.comment)) return false;
    if (this.timestamp == null) {
      if (that.timestamp != null) return false;
    } else if (!this.timestamp.equals(that.timestamp)) return false;
    return true;
  }

  @Override
  public final String toString() {
    return "CommentData [_author=" + author + ", _comment=" + comment + ", _timestamp=" + timestamp + ']';
  }

  /**
   * Orders comments by time, so sorting a list puts them in chronological order; a null argument
   * makes this comment sort after it, returning 1.
   */
  @Override
  public final int compareTo(Object o) {
    final CommentData that = (CommentData) o;
    if (that == null) {
      return 1;
    }
    return this.timestamp.compareTo(that.timestamp);
  }
}
