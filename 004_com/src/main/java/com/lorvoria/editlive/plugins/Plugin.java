package com.lorvoria.editlive.plugins;

/**
 * Generic interface for describing standard plugin behaviour
 */
public interface Plugin {

  /**
   * Is this plugin enabled?
   */
  boolean isEnabled();
}
