/*
 * Holds the metadata for one accessibility check as an immutable value. Both factory methods
 * funnel into a single null-checking `of`. The code-based variant first resolves the title and
 * description through a translator. The execution helpers pair checkpoints with a Swing document
 * `Position` and `Element` to build `CheckResult` objects. Equality compares all eight fields, so
 * two checkpoints built from the same arguments compare equal.
 */
package com.lorvoria.editlive.plugins.accessibility.checkpoints;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslatorFactory;
import com.lorvoria.editlive.plugins.accessibility.types.IssueKind;
import com.lorvoria.editlive.plugins.accessibility.types.Requirement;
import com.lorvoria.editlive.plugins.accessibility.types.Standard;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;
import com.lorvoria.editlive.util.core.NullChecks;
import com.lorvoria.functional.combinators.CollectionMapping;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Describes an accessibility checkpoint: its issue type, standard, requirement, identifier, mnemonic,
 * title, description and reference URL.
 */
public final class Checkpoint {

  public final IssueKind issueType;

  public final Standard standard;

  public final Requirement requirement;

  public final String id;

  /**
   * Kept as an `Option2` so checkpoints without a keyboard shortcut carry an empty option; `of`
   * rejects a null option itself.
   */
  public final Option2<Character> mnemonic;

  public final String title;

  public final String description;

  public final String url;

  /**
   * Private so that every instance passes through `of` and its null checks.
   */
  private Checkpoint(IssueKind issueType, Standard standard, Requirement requirement, String id,
                     Option2<Character> mnemonic, String title, String description, String url) {
    this.issueType = issueType;
    this.standard = standard;
    this.requirement = requirement;
    this.id = id;
    this.mnemonic = mnemonic;
    this.title = title;
    this.description = description;
    this.url = url;
  }

  /**
   * Checks issueType, standard, requirement, mnemonic, title and url for null before construction;
   * id and description are passed through without a check.
   */
  public static Checkpoint of(IssueKind issueType, Standard standard, Requirement requirement, String id,
                              Option2<Character> mnemonic, String title, String description, String url) {
    NullChecks.checkNotNull(issueType);
    NullChecks.checkNotNull(standard);
    NullChecks.checkNotNull(requirement);
    NullChecks.checkNotNull(mnemonic);
    NullChecks.checkNotNull(title);
    NullChecks.checkNotNull(url);
    return new Checkpoint(issueType, standard, requirement, id, mnemonic, title, description, url);
  }

  /**
   * Always gives the checkpoint an empty mnemonic and creates a fresh translator to turn both
   * codes into strings. It then delegates to the other `of`, so a null translated title fails the
   * same null check.
   */
  public static Checkpoint of(IssueKind issueType, Standard standard, Requirement requirement, String id,
                              int titleCode, int descriptionCode, String url) {
    Option2<Character> mnemonic = Option2.none();
    Translator t = AccessibilityTranslatorFactory.create();
    String title = t.getString(titleCode);
    String description = t.getString(descriptionCode);
    return of(issueType, standard, requirement, id, mnemonic, title, description, url);
  }

  //// EXECUTIONS ////

  public static List<CheckResult> collectIssues(final Element rootElement, final Position position,
                                                List<Checkpoint> filter) {
    // Wraps every checkpoint in `filter` in a `CheckResult` that shares the single given position
    // and root element, so all results point at the same place.
    return CollectionMapping.mapCollection(new Function<Checkpoint, CheckResult>() {

      @Override
      public CheckResult apply(Checkpoint checkpoint) {
        return CheckResult.create(position, rootElement, checkpoint);
      }
    }, filter);
  }

  /**
   * Creates one {@link CheckResult} per checkpoint, all positioned at the start of the element.
   *
   * @param element The element the results refer to
   * @param checkpoints The checkpoints to report
   * @return One CheckResult for each checkpoint.
   */
  public static List<CheckResult> findIssues(Element element, Checkpoint... checkpoints)
          throws BadLocationException {
    // `Arrays.asList` wraps the varargs array directly; calling with no checkpoints gives an empty
    // list.
    final List<Checkpoint> filter = Arrays.asList(checkpoints);
    // Anchors the results at the element's start offset; `createPosition` throws
    // `BadLocationException` for an invalid offset, and a Swing `Position` follows that spot as
    // the document is edited.
    return collectIssues(element, element.getDocument().createPosition(element.getStartOffset()), filter);
  }

  /**
   * Returns a single result for this checkpoint at the start of the specified element.
   */
  public List<CheckResult> issuesFor(Element element) throws BadLocationException {
    // Returns an immutable one-element list so callers that expect a list of results can use a
    // single checkpoint.
    return Collections.singletonList(issueFor(element));
  }

  public CheckResult issueFor(Element element) throws BadLocationException {
    // Uses the same start-of-element anchoring as `findIssues`, but builds a result for this
    // checkpoint only.
    return CheckResult.create(element.getDocument().createPosition(element.getStartOffset()), element, this);
  }

  //// OBJECT METHODS ////
  @Override
  public boolean equals(Object obj) {
    // A null argument also fails `instanceof`, so `equals(null)` returns false.
    if (!(obj instanceof Checkpoint)) return false;
    Checkpoint rhs = (Checkpoint) obj;
    Checkpoint lhs = this;
    // The enum fields are compared by identity and the rest with `equals`; the mnemonic comparison
    // relies on `Option2.equals`.
    return lhs.id.equals(rhs.id)
        && lhs.description.equals(rhs.description)
        && lhs.issueType == rhs.issueType
        && lhs.url.equals(rhs.url)
        && lhs.requirement == rhs.requirement
        && lhs.mnemonic.equals(rhs.mnemonic)
        && lhs.standard == rhs.standard
        && lhs.title.equals(rhs.title);
  }

  @Override
  public int hashCode() {
    throw new NotImplementedException();
  }
}
