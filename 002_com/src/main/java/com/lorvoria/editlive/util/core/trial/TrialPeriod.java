package com.lorvoria.editlive.util.core.trial;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.either.Option2;
import com.lorvoria.registry.Registry;

import java.util.Calendar;

/**
 * A class which determines if a user is within their trial period.
 *
 */
public final class TrialPeriod {
  private static final Log log = LogFactory.getLog(TrialPeriod.class);

  private TrialPeriod() { }

  private static final String trialKey = "Data9.0";

  /**
   * Determines whether the trial period is still running, according
   * to the registry.
   *
   * @param productName the product name to use
   * @return true if we are within the trial period, or the date hasn't been
   * recorded yet
   */
  public static boolean isWithinTrial(final String productName) throws RegistryException {
    return isWithinPeriod(trialKey, productName, true);
  }

  /**
   * Calculates the number of days left in the trial period.
   *
   * @param productName the product name to use
   * @return the number of days left for the trial
   */
  public static int daysLeft(final String productName) throws RegistryException {
    // The stored day is the first-run day, so the difference is zero or negative as time passes;
    // abs gives days elapsed. Example: 12 elapsed gives 30 - 12 = 18, anything over 30 gives 0,
    // and a first call gives 30.
    int count = Math.abs(daysSinceRegistered(trialKey, productName, true));
    if (count > 30) count = 30;
    return 30 - count;
  }

  /**
   * @return the name of the registry key used
   */
  public static String getTrialKey() {
    return trialKey;
  }

  /**
   * Computes the Julian day number of the calendar's date and time.
   *
   * @param calendar an initialized Calendar object
   * @return the Julian date
   */
  public static int toJulianDay(final Calendar calendar) {
    final int month = calendar.get(Calendar.MONTH) + 1;
    final int day = calendar.get(Calendar.DAY_OF_MONTH);
    final int year = calendar.get(Calendar.YEAR);
    // HOUR is the 12-hour field (0 to 11) and SECOND is read as a float. Both feed the day
    // fraction below.
    final int hour = calendar.get(Calendar.HOUR);
    final int minute = calendar.get(Calendar.MINUTE);
    final float second = calendar.get(Calendar.SECOND);
    final double partOfDay = hour + (minute / 60.0) + (second / 3600.0);

    final double julianDay = year * 367.0 -
             Math.floor((year + Math.floor((month + 9.0) / 12.0)) * 7.0 / 4.0) +
             Math.floor(275.0 * month / 9.0) +
             (day + 1721013.5 + partOfDay / 24.0);

    final double fraction;
    // Sets the sign of the half-day adjustment by comparing 100*year+month against 190002.5.
    if (100.0 * year + month - 190002.5 >= 0.0) {
      fraction = 1.0;
    } else {
      fraction = -1.0;
    }

    final int result = ((int) Math.floor(julianDay - fraction * 0.5 + 0.5));
    return result;
  }

  /**
   *
   * @param productName the product name to use
   * @param endKey the final part of the name to use
   * @param storeDate when true, makes an entry in the registry for the calculated value of endKey
   * @return true if the number of days between is less than 31
   */
  public static boolean isWithinPeriod(final String productName, final String endKey, final boolean storeDate) throws RegistryException {
    final int daysSince = daysSinceRegistered(productName, endKey, storeDate);
    // An unrecorded key with storeDate false yields Integer.MAX_VALUE, whose abs is itself, so the
    // result is false.
    final boolean result = Math.abs(daysSince) < 31;
    return result;
  }

  /**
   * @param added a string to add on to the product name when searching for it in the registry
   * @param storeDate when true, creates a registry key using the supplied parameters and the calculated Julian date
   * @return the difference between the date when this program was first run and today's date
   */
  private static int daysSinceRegistered(final String added, final String endKey, boolean storeDate) throws RegistryException {
    final Calendar calendar = Calendar.getInstance();
    // The key is the two arguments joined by '-'. isWithinTrial and daysLeft both pass trialKey
    // first, so they share one key.
    final String key = added + '-' + endKey;
    final int today = toJulianDay(calendar);

    final Registry registry = EditorCommandHandler.getRegistry();
    if (!registry.contains(key)) {
      if (!storeDate) return Integer.MAX_VALUE;
      // The first call records today, so a new key starts at a difference of 0.
      registry.addProperty(key, Integer.toString(today));
    }

    final int difference;
    try {
      final String date = registry.getProperty(key);
      final int julianDate = Integer.parseInt(date);
      difference = julianDate - today;
    } catch (NumberFormatException e) {
      log.debug("Found invalid value for '" + key + "' in the registry.", e);
      registry.addProperty(key, String.valueOf(today));
      return 0;
    }

    return difference;
  }

  /**
   * Used to load the user name stored for the current system user.
   * If an exception is thrown while retrieving the key, we will return nothing.
   * @return The stored user name, or nothing.
   */
  private static Option2<String> loadUserName() {
    try {
      final Registry reg = EditorCommandHandler.getRegistry();
      // The key is "user.name." followed by the current system user name.
      return Option2.some(reg.getProperty(new StringBuilder("user.name.").append(SystemProperties.userName()).toString()));
    } catch (RegistryException e) {
      log.debug("Unable to access registry to retrieve the username", e);
      return Option2.none();
    }
  }

  /**
   * @return the stored user name, or null if it could not be loaded.
   */
  public static String getUserName() {
    final Option2<String> userName = loadUserName();
    // Null when the registry could not be read.
    return userName.orValue((String)null);
  }
}
