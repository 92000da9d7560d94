package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.trial.TrialPeriod;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Determines whether a timed license is still valid.
 *
 */
public class TimedLicense {

	/**
	 * Both are fixed at construction; isExpired and getDaysRemaining compare these two values.
	 */
	private final Calendar now;
    private final Calendar expiry;

	private static final Log log = LogFactory.getLog(TimedLicense.class);
	
	/**
	 * Instantiates an object able to decide whether the
	 * given license has or hasn't expired.
	 * 
	 * @param domain The timed domain license being tested. 
	 */
	public TimedLicense(String domain) {
		now = Calendar.getInstance();
        expiry = Calendar.getInstance();
		
		String sTimex = domain;
		try {
			// The last eight characters are read as yyyyMMdd, and Calendar months are zero-based,
			// hence mm - 1. On a parse failure expiry stays at construction time, so isExpired
			// returns false.
			int yyyy = Integer.parseInt(sTimex.substring(sTimex.length() - 8, sTimex.length() - 4));
			int mm =   Integer.parseInt(sTimex.substring(sTimex.length() - 4, sTimex.length() - 2));
			int dd =   Integer.parseInt(sTimex.substring(sTimex.length() - 2, sTimex.length()  ));
            expiry.set(yyyy, mm - 1, dd);
		} catch (Exception e) {
			log.warn("Unable to parse expiry date from timed license domain "+ domain, e);
		}
	}

    /**
     * States if the instantiated license has expired.
     * @return A boolean for the last test, if the license has expired. 
     */
    public final boolean isExpired() {
        final DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);

		log.debug("Now: "+ df.format(now.getTime()));
		log.debug("Expire: "+ df.format(expiry.getTime()));
        // Strictly after: expiry keeps the construction time of day, so the license is still valid
        // on its expiry date.
        return now.after(expiry);

	}

    /**
     * Difference in Julian days between the expiry and the current day; it goes negative once
     * expired.
     */
    public final int getDaysRemaining() {
        final int today = TrialPeriod.toJulianDay(now);
        return TrialPeriod.toJulianDay(expiry) - today;
    }
}
