/*
 * Wraps a SimpleDateFormat fixed to English names and the GMT time zone. SimpleDateFormat keeps
 * mutable state, so format and parse synchronize on the instance, letting one formatter be shared
 * across threads.
 */
package com.lorvoria.editlive.util.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    public static DateFormatter forPattern(final String pattern) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateFormat.setTimeZone(GMT);
        return new DateFormatter(dateFormat);
    }

    private final DateFormat dateFormat;

    private DateFormatter(final DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public synchronized String format(final Date time) {
        return dateFormat.format(time);
    }
    
    public synchronized Date parse(final String date) throws ParseException {
        return dateFormat.parse(date);
    }}
