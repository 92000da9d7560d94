/*
 * Operating system families detected from os.name; unmatched names become UNKNOWN.
 */
package com.lorvoria.version.platform;

public enum OperatingSystem {
  WINDOWS, LINUX, MAC, UNKNOWN
}
