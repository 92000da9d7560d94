/*
 * Represents one open element on the parser's stack: the element, its content-model matcher and
 * the inclusion and exclusion sets in force inside it. The constructor inherits those sets and the
 * preformatted flag from the enclosing state and adds the element's own. accepts decides whether a
 * child may appear and advances the matcher. isComplete tells whether the element may close now.
 */
package com.lorvoria.editlive.java2.editor.htmlparse;

import java.util.BitSet;

import javax.swing.text.html.parser.DTDConstants;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

final class ParseState {
  final TagElement tagElement;
  final Element element;
  /**
   * Null when the element has no content model. It is replaced each time accepts matches a child.
   */
  ContentModelMatcher matcher;
  final ParseState parent;
  private BitSet inclusions;
  BitSet exclusions;
  boolean complete;
  boolean preformatted;

  ParseState(final TagElement tagElement, final ParseState sibling) {
    this.tagElement = tagElement;
    this.element = tagElement.getElement();
    this.parent = sibling;

    Element el;
    if ((el = tagElement.getElement()).getContent() != null) {
      matcher = new ContentModelMatcher(el.getContent());
    }

    // The enclosing state's sets are shared by reference. The clones below are made before or-ing,
    // so neither the enclosing state's sets nor the DTD's sets are ever changed.
    if (sibling != null) {
      inclusions = sibling.inclusions;
      exclusions = sibling.exclusions;
      preformatted = sibling.preformatted;
    }

    if (tagElement.isPreformatted()) {
      preformatted = true;
    }


    if (el.inclusions != null) {
      if (inclusions == null) {
        inclusions = el.inclusions;
      } else {
        inclusions = (BitSet) (inclusions.clone());
        inclusions.or(el.inclusions);
      }
    }

    if (el.exclusions != null) {
      if (exclusions == null) {
        exclusions = el.exclusions;
      } else {
        exclusions = (BitSet) (exclusions.clone());
        exclusions.or(el.exclusions);
      }
    }
  }

  /**
   * Exclusion wins over everything: an element that is both excluded and included is refused. The
   * content model comes next, then the ANY type, then inclusions.
   */
  final boolean accepts(final Element elem) {
    if (exclusions != null && exclusions.get(elem.getIndex())) {
      return false;
    }

    if (matcher != null) {
      final ContentModelMatcher nestedMatcher;
      if ((nestedMatcher = matcher.matchElement(elem)) != null) {
        // The matcher changes only on success, so a child accepted through inclusions leaves the
        // content-model position unchanged.
        matcher = nestedMatcher;
        return true;
      }
    } else if (element.getType() == DTDConstants.ANY) {
      return true;
    }

    if (inclusions != null && inclusions.get(elem.getIndex())) {
      return true;
    }
    return false;
  }

  /**
   * A state without a matcher is always complete.
   */
  final boolean isComplete() {
    return !(matcher != null && !matcher.isSatisfied());
  }

  @Override
  public final String toString() {
    // Prints the path from the root, for example "<html> <body> <p>".
    return parent == null
            ? ("<" + tagElement.getElement().getName() + '>')
            : (parent + " <" + tagElement.getElement().getName() + '>');
  }
}
