/*
 * Holds the three names parsed from a setBackgroundMode request: a callback function, an instance
 * identifier and a user callback. The fields are final. Equality and the hash code use all three
 * fields and accept null in any of them, so two events with the same names are interchangeable as
 * map keys.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.event;

public class SetBackgroundModeEvent {

  private final String eljInstance;
  private final String eljCallback;
  private final String userCallback;

  /**
   * The parameters run callback, instance, user, which differs from the field order; swapping the
   * first two arguments silently mismatches them.
   */
  public SetBackgroundModeEvent(String eljCallback, String eljInstance, String userCallback) {
    this.eljInstance = eljInstance;
    this.eljCallback = eljCallback;
    this.userCallback = userCallback;
  }

  public String getEljInstance() {
    return eljInstance;
  }

  public String getEljCallback() {
    return eljCallback;
  }

  public String getUserCallback() {
    return userCallback;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SetBackgroundModeEvent event = (SetBackgroundModeEvent) o;

    if (eljCallback != null ? !eljCallback.equals(event.eljCallback) : event.eljCallback != null) return false;
    if (eljInstance != null ? !eljInstance.equals(event.eljInstance) : event.eljInstance != null) return false;
    if (userCallback != null ? !userCallback.equals(event.userCallback) : event.userCallback != null) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (eljInstance != null ? eljInstance.hashCode() : 0);
    result = 31 * result + (eljCallback != null ? eljCallback.hashCode() : 0);
    result = 31 * result + (userCallback != null ? userCallback.hashCode() : 0);
    return result;
  }
}
