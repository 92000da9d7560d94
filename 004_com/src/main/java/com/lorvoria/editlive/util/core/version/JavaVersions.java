/*
 * Source of JavaVersion objects; DefaultJavaVersions.nu() describes the running JVM.
 */
package com.lorvoria.editlive.util.core.version;

public interface JavaVersions {
  public JavaVersion nu();
}
