package com.lorvoria.date;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{

	/**
	 * <p>A date formatter for dates that adhere to the XML standard for dates.</p>
	 */
	static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	private static final Log log = LogFactory.getLog(DateUtils.class);

	private DateUtils()
	{
		//This class is not designed to be instantiated.
	}

	/**
	 * <p>Utility method to create a <tt>String</tt>-format of a date that
	 * is locale-sensitive and suitable for presentation to a human-user.</p>
	 *
	 * <p>Output of this method is intended to be readable to people and is not
	 * suitable for re-parsing into a <tt>Date</tt> object.</p>
	 */
	public static String getReadableDate(Date date)
	{
		// Long date, short time, in the editor's locale
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Languages.getLocale())
		                 .format(date);
	}

	/** 
	 * <p>Given a date, will output a <tt>String</tt> formatted correctly to conform to a specified XML date format.</p>
	 */
	public static String getXMLDate(Date date)
	{
		// SimpleDateFormat is not thread-safe, so every use of the shared formatter locks on it.
		synchronized (DATE_FORMATTER)
		{
			return DATE_FORMATTER.format(date);
		}
	}


	/** 
	 * <p>Given an XML printed date, parse out the date and return it as a {@link Date}</p>
	 */
	public static Date parseXMLDate(String string)
	{
		if (string != null)
			try
			{
				// Same lock as getXMLDate, since parse also changes the formatter's state.
				synchronized (DATE_FORMATTER)
				{
					return DATE_FORMATTER.parse(string);
				}
			}
			catch (ParseException e)
			{
				if (log.isDebugEnabled())
					log.debug("Unable to parse date " + string + ", current time will be used", e);
			}

		return null;
	}


}
