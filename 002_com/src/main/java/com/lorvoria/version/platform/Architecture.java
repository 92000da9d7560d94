/*
 * Processor families recognised from os.arch; UNKNOWN covers every other value.
 */
package com.lorvoria.version.platform;

public enum Architecture {
  x86, x86_64, UNKNOWN
}
