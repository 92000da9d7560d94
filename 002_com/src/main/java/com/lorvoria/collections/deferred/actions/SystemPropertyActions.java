package com.lorvoria.collections.deferred.actions;

import com.lorvoria.collections.deferred.Deferred;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

/**
 * Library of actions over System properties.
 */
public final class SystemPropertyActions {
  /**
   * Get a property from System.
   *
   * @param propName the name of the property to retrieve from System
   * @return deferred System.getProperty(propName)
   */
  public static Deferred<String> getProperty(final String propName) {
    return Deferred.of(new Supplier<String>() {
      public final String get() {
        // Returns null when the property is not set.
        return System.getProperty(propName);
      }
    });
  }

  /**
   * Set a property on System.
   *
   * @param propName the name of the property to set on System
   * @param value    the value to set the property to
   * @return deferred System.setProperty(propName, value)
   */
  public static Deferred<Unit> setProperty(final String propName, final String value) {
    return Deferred.of(new Task() {
      public final void perform() {
        // A null name or value throws NullPointerException when run.
        System.setProperty(propName, value);
      }
    });
  }

  /**
   * Retrieve whether the Lorvoria.useLorvoriaAuthentication property is anything other than "false".
   *
   * @return whether authentication is enabled
   */
  public static Deferred<Boolean> isAuthenticationEnabled() {
    return getProperty("Lorvoria.useLorvoriaAuthentication").map(new Function<String, Boolean>() {
      public final Boolean apply(String value) {
        // Only "false", in any case, disables it. An unset property gives null and counts as
        // enabled.
        return !"false".equalsIgnoreCase(value);
      }
    });
  }
}
