package com.lorvoria.editlive.util.core.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.registry.Registry;

import java.util.Calendar;

/**
 * Miscellaneous registry methods that are not specific
 * to a client application.
 *
 */
public class RegistryUtils
{

    private static final Log log = LogFactory.getLog(RegistryUtils.class);

    /**
     * When non-null, this registry is used in place of the one from EditorCommandHandler. It is
     * protected and static so that code in this package or a subclass can set it.
     */
    protected static Registry registry = null;

    private RegistryUtils()
    {
    }

    protected static Registry getRegistry() throws UnableToCreateRegistryException, UnableToReadRegistryException
    {
        if (registry == null) return EditorCommandHandler.getRegistry();
        else return registry;
    }

    /**
     * Starts a trial if none is recorded yet.
     * @param sPageDomain the domain of the page contining the editor
     * @return true if a previous trial was started within 30 days
     * of the current date.
     * @throws RegistryException
     */
    public static boolean isEditor30DayTrialAvailable(String sPageDomain) throws RegistryException
    {
        // The trial is recorded per page domain, so each domain gets its own 30-day window.
        String trialType = getEditorTrialType();
        return is30DayTrialAvailable(trialType, sPageDomain, true);
    }

    /**
     * @param sPageDomain the domain of the page contining the editor
     * @return days remaining in the trial, 0 may mean inactive trial
     * @throws RegistryException
     */
    public static int getEditorTrialDaysRemaining(String sPageDomain) throws RegistryException
    {
        String trialType = getEditorTrialType();
        // Passing true records today as the start day if there is no record yet, so asking for the
        // days remaining also starts the trial.
        int daysUsed = getTrialDaysUsed(trialType, sPageDomain, true);
        // getTrialDaysUsed returns the start day minus today, which is zero or negative once a
        // trial has begun. Taking the absolute value gives the days elapsed. For example, -12
        // means 18 days remain, and -45 is capped at 30, which leaves 0.
        daysUsed = Math.abs(daysUsed);
        if (daysUsed > 30)
        {
            daysUsed = 30;
        }
        return 30 - daysUsed;
    }

    /**
     * Returns the registry key prefix used for the editor trial.
     */
    public static String getEditorTrialType()
    {
        return "Data6.0";
    }
    
    /**
     * May modify the registry.
     * @param startTrial starts the 30 days now if no record of previous startage exists.
     */
    public static boolean is30DayTrialAvailable(String trialType, String sPageDomain, boolean startTrial)
    throws RegistryException
    {
        int daysUsed = getTrialDaysUsed(trialType, sPageDomain, startTrial);
        // Elapsed days 0 through 30 count as available. Integer.MAX_VALUE, returned for a trial
        // that was never started, always fails this test.
        return Math.abs(daysUsed) < 31;
    }

    /**
     *
     * @param trialType a unique trial identifier
     * @param sPageDomain the domain of the page contining the editor
     * @param startTrial starts the 30 days now if no record of previous startage exists.
     * @return int days used, or Integer.MAX_VALUE if not started yet and startTrial is false.
     * @throws RegistryException
     */
    public static int getTrialDaysUsed(String trialType, String sPageDomain, boolean startTrial)
    throws RegistryException
    {
        Calendar cNow = Calendar.getInstance();
        // The registry key is the trial type, a hyphen and the domain, for example "Data6.0-"
        // followed by the domain.
        trialType = trialType + '-' + sPageDomain;
        int iNow = RegistryUtils.calcDay(cNow);

        Registry registry = RegistryUtils.getRegistry();
        int daysUsed;
        if (!registry.contains(trialType))
        {
            // The registry is left untouched when no trial may be started.
            if (!startTrial)
            {
                return Integer.MAX_VALUE;
            }
            // set registry
            registry.addProperty(trialType, Integer.toString(iNow));
        }
        // read registry
        try
        {
            int iInstalled = Integer.parseInt(registry.getProperty(trialType));
            // The start day minus today is 0 on the start day, -1 on the next day, and so on.
            // Callers take the absolute value.
            daysUsed =  iInstalled - iNow;
        }
        catch (NumberFormatException e)
        {
            // An unparsable stored value is overwritten with today, so the trial restarts with
            // zero days used.
            log.debug("Found invalid value for '" + trialType + "' in the registry.", e);
            // reset registry
            registry.addProperty(trialType, String.valueOf(iNow));
            daysUsed = 0;
        }

        return daysUsed;
    }

    /**
     * Converts Gregorian calendar to Julian day
     * @param  cDate Calendar gregorian
     * @return int   julian daynumber
     */
    public static int calcDay(Calendar cDate)
    {
        // Calendar.MONTH is zero-based, and this formula expects months 1 to 12.
        int mon   = cDate.get(Calendar.MONTH) + 1;
        int day   = cDate.get(Calendar.DATE);
        int year  = cDate.get(Calendar.YEAR);

        int hour  = cDate.get(Calendar.HOUR);
        int min   = cDate.get(Calendar.MINUTE);
        float sec = cDate.get(Calendar.SECOND);

        // The time of day adds only a fraction of a day. The result is floored to a whole day
        // number at the end.
        double  timeFrac   = (double) hour +
                        ((double) min)/60 + ((double) sec)/3600;

        double  A = 367 * (double) year;
        double  B = Math.floor( (mon + 9.0) / 12.0 );
        double  C = Math.floor( ( 7.0/4.0 ) * (year + B) );
        double  D = Math.floor( (275.0 * mon)/9.0 );
        double  E = day + 1721013.5  + timeFrac/24;
        double  F = 100 * year + mon - 190002.5 >= 0 ?
                        1.0 : -1.0;

        double jd  = A - C + D + E - ( 0.5 * F ) + 0.5;

        return (int) Math.floor(jd);
    }

}
