/*
 * Builds WCAG 2 A checkpoints. Every factory delegates to the private `checkpoint`, which calls
 * the code-based `Checkpoint.of`. Translation therefore happens there, and every result has no
 * mnemonic, `Standard.WCAG_2_A` and `Requirement.MANDATORY`. `nonTextContent`,
 * `semanticStructure`, `dataTables` and `fieldSummaries` take their issue kind from the caller;
 * the rest fix it. Several factories share an id, codes or URL. Because `Checkpoint.equals`
 * compares all fields, only exact matches are equal: `timingAdjustable()` and `pauseStopHide()`
 * are equal, while `threeFlashes()` differs in kind and description code.
 */
package com.lorvoria.editlive.plugins.accessibility.checkpoints;

import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Requirement;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;

import java.util.Arrays;
import java.util.List;

public final class WcagCheckpoints {

  /**
   * The caller's kind lets the same 1.1.1 check be reported as an error, warning or manual item.
   */
  public static Checkpoint nonTextContent(IssueKind issueKind) {
    return checkpoint(issueKind, "1.1.1", 1245,
        1246,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H37.html");
  }

  /**
   * Returns two MANUAL checkpoints in a fixed-size list. The second has the same kind, id, codes
   * and URL as `timingAdjustable()`, so the two compare equal.
   */
  public static List<Checkpoint> wcagACheckpoints() {
    return Arrays.asList(checkpoint(IssueKind.MANUAL, "1.1.1",
        1377,
        1378,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/F20"),
        checkpoint(IssueKind.MANUAL, "2.2.2",
            1255,
            1379,
            "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186"));
  }

  public static Checkpoint audioOnlyCheckpoint() {
    return checkpoint(IssueKind.WARNING, "1.2.1",
        1700,
        1701,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G158");
  }

  public static Checkpoint captionsCheckpoint() {
    return checkpoint(IssueKind.WARNING, "1.2.2",
        1712,
        1713,
        "http://www.w3.org/WAI/WCAG20/quickref/#qr-media-equiv-captions");
  }

  public static Checkpoint audioDescription() {
    return checkpoint(IssueKind.WARNING, "1.2.3",
        1702,
        1703,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G69");
  }

  /**
   * Issue kind comes from the caller; id 1.3.1 is shared with several other factories here, so
   * only the other fields tell them apart.
   */
  public static Checkpoint semanticStructure(IssueKind issueKind) {
    return checkpoint(issueKind, "1.3.1",
        1253,
          1254,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H43.html");
  }

  /**
   * Uses the same two codes as `WcagAaCheckpoints.focusOrder`, but the id, standard and URL
   * differ, so the two checkpoints are not equal.
   */
  public static Checkpoint relationshipsCheckpoint() {
    return checkpoint(IssueKind.WARNING, "1.3.1",
        1334,
        1333,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G141.html");
  }

  /**
   * Shares its URL with `sensoryCharacteristics`, but the issue kind and both codes differ, so the
   * results are distinct checkpoints.
   */
  public static Checkpoint errorIdentification() {
    return checkpoint(IssueKind.ERROR, "1.3.1",
        1328,
        1329,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H49");
  }

  public static Checkpoint sensoryCharacteristics() {
    return checkpoint(IssueKind.WARNING, "1.3.1",
        1337,
        1338,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H49");
  }

  public static Checkpoint useOfColor() {
    return checkpoint(IssueKind.MANUAL, "1.3.1",
        1375,
        1375,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/C22");
  }

  public static Checkpoint audioControl() {
    return checkpoint(IssueKind.WARNING, "1.3.1",
        1335,
        1336,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H48");
  }

  /**
   * Issue kind comes from the caller, like `fieldSummaries` below; only the codes and URL differ
   * between them.
   */
  public static Checkpoint dataTables(IssueKind issueKind) {
    return checkpoint(issueKind, "1.3.1",
        1704,
        1705,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H39");
  }

  public static Checkpoint fieldSummaries(IssueKind issueKind) {
    return checkpoint(issueKind, "1.3.1",
        1706,
        1707,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H73");
  }

  public static Checkpoint timingCheckpoint() {
    return checkpoint(IssueKind.MANUAL, "1.3.2", 1251,
        1252,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/C6");
  }

  public static Checkpoint flashingCheckpoint() {
    return checkpoint(IssueKind.MANUAL, "1.4.1",
        1249,
        1250,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G14");
  }

  public static Checkpoint contrastMinimum() {
    return checkpoint(IssueKind.WARNING, "1.4.2",
        1708,
        1709,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G170");
  }

  public static Checkpoint keyboardAccess() {
    return checkpoint(IssueKind.WARNING, "2.1.1",
        1359,
        1360,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/SCR20");
  }

  public static Checkpoint noKeyboardTrap() {
    return checkpoint(IssueKind.ERROR, "2.2.1",
        1341,
        1341,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/F41");
  }

  /**
   * Every field matches `pauseStopHide` and the second entry of `wcagACheckpoints`, so these
   * checkpoints compare equal.
   */
  public static Checkpoint timingAdjustable() {
    return checkpoint(IssueKind.MANUAL, "2.2.2",
        1255,
        1379,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");
  }

  public static Checkpoint pauseStopHide() {
    return checkpoint(IssueKind.MANUAL, "2.2.2",
        1255,
        1379,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");
  }

  /**
   * Shares its id, title code and URL with `timingAdjustable`, but ERROR and a different
   * description code make it unequal.
   */
  public static Checkpoint threeFlashes() {
    return checkpoint(IssueKind.ERROR, "2.2.2",
        1255,
        1340,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/G186");
  }

  public static Checkpoint bypassBlocks() {
    return checkpoint(IssueKind.MANUAL, "2.4.2",
        1388,
        1389,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H25");
  }

  public static Checkpoint pageTitled() {
    return checkpoint(IssueKind.ERROR, "2.4.4",
        1347,
        1348,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H30");
  }

  public static Checkpoint languageOfPage() {
    return checkpoint(IssueKind.MANUAL, "3.3.2",
        1351,
        1352,
        "http://www.w3.org/TR/2012/NOTE-WCAG20-TECHS-20120103/H44");
  }

  /**
   * Passes the codes through so that `Checkpoint.of` creates the translator and leaves the
   * mnemonic empty.
   */
  private static Checkpoint checkpoint(IssueKind issueKind, String id, int titleCode, int descriptionCode, String url) {
    return Checkpoint.of(issueKind, Standard.WCAG_2_A, Requirement.MANDATORY, id, titleCode, descriptionCode, url);
  }

}
