/*
 * Formats dates in a locale-dependent readable form and in a fixed XML pattern, and parses that
 * pattern back. The XML formatter is one shared SimpleDateFormat, which is not thread-safe, so
 * each format and parse holds its lock for the duration of the call.
 */
package com.lorvoria.date;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
  /**
   * The Z letter writes and expects a numeric offset such as +0100, with no colon.
   */
  private static SimpleDateFormat xmlFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
  private static final Log LOG = LogFactory.getLog(DateUtils.class);

  private DateUtils() {
  }

  public static String getReadableDate(final Date date) {
    // A fresh DateFormat per call avoids sharing it between threads and picks up the locale from
    // Languages each time.
    final DateFormat dateTime = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Languages.getLocale());
    return dateTime.format(date);
  }

  public static String getXMLDate(final Date date) {
    String dateString;
    synchronized (xmlFormatter) {
      dateString = xmlFormatter.format(date);
    }
    return dateString;
  }

  public static Date parseXMLDate(final String xmlDate) {
    if (xmlDate != null) {
      try {
        Date date;
        synchronized (xmlFormatter) {
          date = xmlFormatter.parse(xmlDate);
        }
        return date;
      } catch (final ParseException ex) {
        if (LOG.isDebugEnabled())
          LOG.debug("Unable to parse date " + xmlDate + ", current time will be used", ex);
        return null;
      }
    } else {
      return null;
    }
  }
}
