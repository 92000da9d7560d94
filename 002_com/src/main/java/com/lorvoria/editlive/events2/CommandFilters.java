/*
 * Reports a command id as blocked when the chosen command set's id collection lacks it; each of
 * the three sets is built once, statically, and shared.
 */
package com.lorvoria.editlive.events2;

public final class CommandFilters {
  private static CommandSet fullSet = new FullCommandSet();
  private static CommandSet formatSet = new FormatCommandSet();
  private static CommandSet minimalSet = new MinimalCommandSet();

  public static boolean isBlockedByFull(final int cmd) {
    return isBlocked(fullSet, cmd);
  }

  public static boolean isBlockedByFormat(final int cmd) {
    return isBlocked(formatSet, cmd);
  }

  public static boolean isBlockedByMinimal(final int cmd) {
    return isBlocked(minimalSet, cmd);
  }

  /**
   * An id found in no set is blocked under every filter.
   */
  private static boolean isBlocked(final CommandSet set, final int cmd) {
    return !set.commandIds().contains(cmd);
  }
}
