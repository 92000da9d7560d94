/*
 * Builds WCAG 2 AA checkpoints through one private helper. The helper translates the title and
 * description codes and stamps each checkpoint with `Standard.WCAG_2_AA`, `Requirement.MANDATORY`
 * and an empty mnemonic. The caller's id, issue kind and URL pass through unchanged. Each call
 * returns new instances.
 */
package com.lorvoria.editlive.plugins.accessibility.checkpoints;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslatorFactory;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Requirement;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.either.Option2;

import java.util.Arrays;
import java.util.List;

/**
 * Factory for creating checkpoints that correspond to WCAG 2 AA requirements.
 */
public final class WcagAaCheckpoints {

  public static Checkpoint captionsRealTime() {
    return checkpoint(IssueKind.WARNING, "1.2.4",
        1710,
        1711,
        "http://www.w3.org/WAI/WCAG20/quickref/#qr-media-equiv-real-time-captions");
  }

  public static Checkpoint mediaAlternatives() {
    return checkpoint(IssueKind.MANUAL, "1.2.5",
        1702,
        1703,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G78");
  }

  public static Checkpoint focusOrder() {
    return checkpoint(IssueKind.WARNING, "2.4.6",
        1334,
        1333,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G130");
  }

  /**
   * Returns two MANUAL checkpoints in a fixed-size list. The second uses the same code for both
   * title and description, so both strings are the same.
   */
  public static List<Checkpoint> wcagAaCheckpoints() {
    return Arrays.asList(checkpoint(IssueKind.MANUAL, "1.4.3",
        1324,
        1325,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G18"),
        checkpoint(IssueKind.MANUAL, "1.4.5",
            1714,
            1714,
            "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/C22"));
  }

  /**
   * Does the translation itself and calls the string-based `Checkpoint.of`, passing an explicit
   * `Option2.<Character>none()` because this overload takes the mnemonic as an argument.
   */
  private static Checkpoint checkpoint(IssueKind issueKind, String id, int titleCode, int descriptionCode,
                                       String url) {
    Translator t = AccessibilityTranslatorFactory.create();
    String title = t.getString(titleCode);
    String description = t.getString(descriptionCode);
    return Checkpoint.of(issueKind, Standard.WCAG_2_AA, Requirement.MANDATORY, id, Option2.<Character>none(),
        title, description, url);
  }
}
