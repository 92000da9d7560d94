package com.lorvoria.enums;

/**
 * <p>Labeled enums are enums that carry a label, matched case-insensitively on lookup.</p>
 */
public interface Labeled {
  /**
   * Matched case-insensitively by EnumLookup, so labels differing only by case resolve to the
   * first declared.
   */
  public String getLabel();
}
