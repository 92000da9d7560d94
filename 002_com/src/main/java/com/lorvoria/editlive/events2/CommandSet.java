/*
 * Supplies the command ids a set allows; ids outside it are treated as blocked.
 */
package com.lorvoria.editlive.events2;

import java.util.Collection;

public interface CommandSet {
  Collection<Integer> commandIds();
}
