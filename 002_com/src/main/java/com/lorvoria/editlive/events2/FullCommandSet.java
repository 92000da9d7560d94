/*
 * Thirteen command ids allowed by the full set; every call returns the same shared fixed-size
 * list, which CommandFilters only queries with contains.
 */
package com.lorvoria.editlive.events2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class FullCommandSet implements CommandSet {

  // command ids allowed by this set
  private static final List<Integer> ids = Arrays.asList(
      11,
      19,
      0,
      13,
      15,
      14,
      16,
      21,
      22,
      23,
      24,
      12,
      26
  );

  @Override
  public final Collection<Integer> commandIds() {
    return ids;
  }
}
