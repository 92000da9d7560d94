/*
 * Builds Section 508 checkpoints, each call creating new instances and a new translator. Every
 * public factory ends in the private `checkpoint`, which translates the two codes and fixes the
 * standard, requirement, id and reference URL. It also lowercases the mnemonic. Most factories go
 * through `manualCheckpoint` and report `IssueKind.MANUAL`; `checkpoint(IssueKind)` takes its kind
 * from the caller, and `colorContrast` and `errorMessages` fix WARNING and ERROR.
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
 * Factory for creating Section508 checkpoints.
 */
public final class Section508Checkpoints {

  /**
   * The caller chooses the issue kind; the mnemonic `'A'` is stored as `'a'`.
   */
  public static Checkpoint checkpoint(IssueKind kind) {
    return checkpoint(kind, 'A', 1363, 1363);
  }

  public static Checkpoint formLabels() {
    return manualCheckpoint('n', 1370, 1370);
  }

  public static Checkpoint colorContrast() {
    return checkpoint(IssueKind.WARNING, 'f', 1382, 1394);
  }

  public static Checkpoint tableHeaders() {
    return manualCheckpoint('e', 1393, 1393);
  }

  public static Checkpoint frameTitles() {
    return manualCheckpoint('B', 1365, 1365);
  }

  public static Checkpoint linkText() {
    return manualCheckpoint('M', 1369, 1369);
  }

  public static Checkpoint languageAttribute() {
    return manualCheckpoint('l', 1369, 1369);
  }

  public static Checkpoint blinkingContent() {
    return manualCheckpoint('d', 1251, 1252);
  }

  /**
   * Returns four manual checkpoints in a fixed-size list, built fresh on each call, so the list
   * cannot grow or shrink.
   */
  public static List<Checkpoint> sec508Checkpoints() {
    return Arrays.asList(manualCheckpoint('k', 1395, 1395),
        manualCheckpoint('O', 1361, 1361),
        manualCheckpoint('P', 1362, 1362),
        manualCheckpoint('C', 1364, 1364));
  }

  public static Checkpoint scriptAccessibility() {
    return manualCheckpoint('H', 1367, 1399);
  }

  public static Checkpoint styleSheetIndependence() {
    return manualCheckpoint('G', 1366, 1400);
  }

  public static Checkpoint errorMessages() {
    return checkpoint(IssueKind.ERROR, 'J', 1368, 1368);
  }

  public static Checkpoint skipNavigation() {
    return manualCheckpoint('J', 1368, 1368);
  }

  /**
   * Pins the issue kind to MANUAL; the other arguments pass through unchanged.
   */
  private static Checkpoint manualCheckpoint(char mnemonic, int titleCode, int descriptionCode) {
    return checkpoint(IssueKind.MANUAL, mnemonic, titleCode, descriptionCode);
  }

  /**
   * Lowercases the mnemonic, so `'B'` from `frameTitles` is stored as `Option2.some('b')`. The
   * title and description come from a translator created on every call.
   */
  private static Checkpoint checkpoint(IssueKind issueKind, char mnemonic, int titleCode, int descriptionCode) {
    Translator t = AccessibilityTranslatorFactory.create();
    String title = t.getString(titleCode);
    String description = t.getString(descriptionCode);
    return Checkpoint.of(issueKind, Standard.SECTION_508, Requirement.MANDATORY, "",
        Option2.some(Character.toLowerCase(mnemonic)),
        title, description,
        "http://www.section508.gov/index.cfm?fuseAction=stdsdoc#Web");
  }
}
