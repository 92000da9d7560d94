/*
 * Reads an expiry date from the last eight characters of a timed-license domain and compares it
 * with the moment the parser was constructed. hasExpired and getDaysLeft both use that single
 * _now, so results do not drift during the object's life.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.registry.RegistryUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

//THIS CLASS TAKES A DOMAIN STRING AND TELLS YOU IF THE TIMED LICENCE HAS EXPIRED
public class TimedDomainParser {
    /**
     * Both calendars are taken at construction. set(year, month, day) keeps the time of day, and
     * _now is created first, so an expiry date equal to today is not yet expired.
     */
    private final Calendar _now = Calendar.getInstance();
    private final Calendar _expire = Calendar.getInstance();

    private final static Log log = LogFactory.getLog(TimedDomainParser.class);

    public TimedDomainParser(String domain) {
        try {
            // The domain ends with the expiry date as YYYYmmDD
            int year = Integer.parseInt(domain.substring(domain.length()
                    - 8, domain.length() - 4));
            int month = Integer.parseInt(domain.substring(domain.length() - 4,
                    domain.length() - 2));
            int day = Integer.parseInt(domain.substring(domain.length() - 2,
                    domain.length()));
            // Calendar months are zero-based, so "20301231" becomes year 2030, month index 11, day
            // 31.
            _expire.set(year, month - 1, day);
        } catch (Exception e) {
            log.warn("Unable to parse expiry date from timed license domain "
                    + domain, e);
            // Any parse failure, including a domain shorter than 8 characters, moves expiry to the
            // epoch, so hasExpired reports true.
            _expire.setTimeInMillis(0L);
        }
    }

    public boolean hasExpired() {
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG,
                Locale.US);

        log.debug("Now: " + dateFormatter.format(_now.getTime()));
        log.debug("Expire: " + dateFormatter.format(_expire.getTime()));
        return _now.after(_expire);
    }

    public int getDaysLeft() {
        final int today = RegistryUtils.calcDay(_now);
        final int expires = RegistryUtils.calcDay(_expire);
        // Becomes negative once the expiry day is past.
        return expires - today;
    }

}
