/*
 * Splits the string on "|" and keeps pieces 1 to 3, ignoring piece 0. For example,
 * "setBackgroundMode|cb|inst|user" yields callback "cb", instance "inst" and user "user". Fewer
 * than four pieces throws ArrayIndexOutOfBoundsException.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.event;

public final class SetBackgroundModeEventParser {
  public SetBackgroundModeEvent parse(String extraString) {
    String[] args = extraString.split("\\|");
    String eljCallback = args[1];
    String eljInstance = args[2];
    String userCallback = args[3];
    return new SetBackgroundModeEvent(eljCallback, eljInstance,  userCallback);
  }
}
