/*
 * Saves a `FilterSet` to a `Registry` as string properties and reads it back. Two static tables
 * pair each issue kind and standard with a prefixed property key. Saving looks keys up through
 * `BiMap`s built from those tables; loading walks the tables directly, reading and parsing each
 * key as a boolean. Registry failures are rethrown unchecked in both directions.
 */
package com.lorvoria.editlive.plugins.accessibility.filters;

import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.editlive.util.BooleanParsers;
import com.lorvoria.either.BiMap;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Lists;
import com.lorvoria.fn.OptionLists;
import com.lorvoria.text2.ToStringFunction;
import com.lorvoria.registry.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterSetStore {

  /**
   * `prefixKeys` turns `(ERROR, "error")` into `(ERROR, "AccessibilityDialog-ErrorType-error")`.
   */
  private static final List<Pair<IssueKind, String>> errorTypeProperties =
            prefixKeys("AccessibilityDialog-ErrorType-",
                       Pair.of(IssueKind.ERROR, "error"),
                       Pair.of(IssueKind.WARNING, "warning"),
                       Pair.of(IssueKind.MANUAL, "manual"));

  private static final List<Pair<Standard, String>> standardProperties =
            prefixKeys("AccessibilityDialog-Standard-",
                       Pair.of(Standard.SECTION_508, "Section508"),
                       Pair.of(Standard.WCAG_2_A, "WCAG2A"),
                       Pair.of(Standard.WCAG_2_AA, "WCAG2AA"));

  /**
   * Static fields initialize in source order, so both property lists must stay declared above
   * these `BiMap`s, or `BiMap.of` would receive null.
   */
  private static final BiMap<IssueKind, String> errorTypeLookup = BiMap.of(errorTypeProperties);

  private static final BiMap<Standard, String> standardLookup = BiMap.of(standardProperties);

  /**
   * Writes the error rules first and then the standard rules. If a write fails, the
   * `RuntimeException` stops the loop, and the properties already written stay in the registry.
   */
  public static void saveFilterSet(Registry registry, FilterSet fs) {
    for (Pair<String, String> pair : Concatenation.concat(toPropertyEntries(fs.getErrorRules(), errorTypeLookup),
                                                          toPropertyEntries(fs.getStandardRules(), standardLookup))) {
      try {
        registry.addProperty(pair.first, pair.second);
      } catch (RegistryException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private static <A> List<Pair<String, String>> toPropertyEntries(List<Pair<A, Boolean>> xs,
                                                            BiMap<A, String> keyLookup) {
    // Maps each rule's key through the lookup and its Boolean through `toString`. For example,
    // `(WARNING, true)` becomes `(some("AccessibilityDialog-ErrorType-warning"), "true")`.
    List<Pair<Option2<String>, String>> vs = Lists.mapPairs(xs, keyLookup.lookup, ToStringFunction.getFunction());
    List<Pair<String, String>> ys = new ArrayList<Pair<String, String>>();
    for (Pair<Option2<String>, String> pair : vs) {
      // Iterating the `Option2` yields zero or one key, so a rule whose kind has no key writes
      // nothing.
      for (String key : pair.first) {
        ys.add(Pair.of(key, pair.second));
      }
    }
    return ys;
  }

  /**
   * Reads both tables; the resulting lists follow table order, not the order in which the rules
   * were saved.
   */
  public static FilterSet loadFilterSet(Registry registry) {
    return FilterSet.of(loadFilters(registry, errorTypeProperties),
                         loadFilters(registry, standardProperties));
  }

  private static <A> List<Pair<A, Boolean>> loadFilters(final Registry registry,
                                                       List<Pair<A, String>> fs) {
    return OptionLists.distributePairs(Lists.mapSecond(fs, new Function<String, Option2<Boolean>>() {
      @Override
      public Option2<Boolean> apply(String key) {
        try {
          // `ofNullable` turns a missing property into an empty option, and `bind` with the
          // boolean parser leaves it empty when the stored text does not parse.
          return Option2.ofNullable(registry.getProperty(key)).bind(BooleanParsers.booleanParser);
        } catch (RegistryException e) {
          throw new RuntimeException(e);
        }
      }
    }));
  }

  /**
   * Prepends the prefix to the second element of each pair and keeps the first, for example
   * `"AccessibilityDialog-Standard-" + "WCAG2A"`.
   */
  private static <A> List<Pair<A, String>> prefixKeys(final String prefix,
                                                      Pair<A, String>... pairs) {
    return Lists.mapSecond(Arrays.asList(pairs), new Function<String, String>() {
      @Override
      public String apply(String val) {
        return prefix + val;
      }
    });
  }

}
