/*
 * Two command ids allowed by the minimal set; unlike the other sets the list is an instance field,
 * so each instance holds its own.
 */
package com.lorvoria.editlive.events2;

import java.util.Arrays;
import java.util.Collection;

public final class MinimalCommandSet implements CommandSet {

  // command ids allowed by this set
  private final Collection<Integer> ids = Arrays.asList(
      0,
      12
  );

  @Override
  public final Collection<Integer> commandIds() {
    return ids;
  }
}
