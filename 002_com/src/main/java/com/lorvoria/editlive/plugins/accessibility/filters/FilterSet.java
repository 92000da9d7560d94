/*
 * Pairs issue kinds and standards with boolean flags as the value that `FilterSetStore` saves to
 * and loads from a registry. The constructor keeps the caller's lists as given. The getters return
 * unmodifiable views over them, so later changes to those lists show through the views.
 */
package com.lorvoria.editlive.plugins.accessibility.filters;

import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.either.Pair;

import java.util.Collections;
import java.util.List;

public final class FilterSet {

  /**
   * Order and duplicate pairs are kept exactly as supplied; nothing here checks that each kind
   * appears once.
   */
  private final List<Pair<IssueKind, Boolean>> errorRules;
  private final List<Pair<Standard, Boolean>> standardRules;

  /**
   * Stores the caller's references without copying; `of` adds no validation.
   */
  private FilterSet(List<Pair<IssueKind, Boolean>> errorRules, List<Pair<Standard, Boolean>> standardRules) {
    this.errorRules = errorRules;
    this.standardRules = standardRules;
  }

  public static FilterSet of(List<Pair<IssueKind, Boolean>> errorRules,
                             List<Pair<Standard, Boolean>> standardRules) {
    return new FilterSet(errorRules, standardRules);
  }

  public List<Pair<IssueKind, Boolean>> getErrorRules() {
    return Collections.unmodifiableList(errorRules);
  }

  public List<Pair<Standard, Boolean>> getStandardRules() {
    return Collections.unmodifiableList(standardRules);
  }

}
