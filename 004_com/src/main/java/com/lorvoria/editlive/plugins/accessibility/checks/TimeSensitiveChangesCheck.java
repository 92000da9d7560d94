/*
 * Flags markup that moves, blinks, refreshes or redirects on its own. checkElement tests an
 * element against an ordered chain of cases and returns the findings of the first match. The cases
 * are, in order: a blink or marquee custom tag, a script, a meta refresh, an object or applet,
 * then a GIF or PNG image. Each builder creates a Swing Position at the element's start and
 * returns a new collection of AccessibilityError entries. The class keeps no state besides its
 * translator.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class TimeSensitiveChangesCheck implements AccessibilityCheck {

  private final Translator translator;

  public TimeSensitiveChangesCheck() {
    translator = new Translator(AccessStrings.class);
  }

  /**
   * Order matters: the cases below are tried top to bottom and only the first match's findings are
   * returned; an unmatched element yields an empty list.
   */
  public Collection checkElement(Element el, DocumentManager docManager, String encoding, boolean checkOutsideBody) throws BadLocationException {
    ElementInfo elementInfo = docManager.getElementInfo(el);
    HTML.Tag tag = elementInfo.getTag();

    // Blink and marquee arrive as CONTENT elements carrying an attribute keyed by the custom tag
    // the document manager declares for that name.
    if (tag == HTML.Tag.CONTENT && el.getAttributes().getAttribute(docManager.getDeclaredCustomTag("blink")) != null) {
      return createBlinkErrors(el);
    } else if (tag == HTML.Tag.CONTENT && el.getAttributes().getAttribute(docManager.getDeclaredCustomTag("marquee")) != null) {
      return createMarqueeErrors(el);
    } else if (elementInfo.isScriptTag()) {
      // Without checkOutsideBody, scripts with no BODY ancestor, such as those in the head, are
      // skipped. With it set, every script is reported.
      if (!checkOutsideBody && docManager.getElementNavigator(el).getAncestorWithTag(HTML.Tag.BODY) == null) {
        return Collections.emptyList();
      }
      return createManualCheckErrors(el);

    //<META http-equiv="refresh" content="10" />
    } else if (checkOutsideBody && tag == HTML.Tag.META && "refresh".equalsIgnoreCase((String) el.getAttributes().getAttribute(HTML.Attribute.HTTPEQUIV))) {
      String content = (String) el.getAttributes().getAttribute(HTML.Attribute.CONTENT);
      // A semicolon means a target follows the delay, as in "5; url=next.html", so it counts as
      // forwarding. A bare delay such as "10", or a missing content attribute, counts as periodic
      // refresh.
      if (content != null && content.indexOf(';') >= 0) {
        return createNoAutoForwardErrors(el);
      }
      return createNoPeriodicRefreshErrors(el);
    } else if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET) {
      return createAvoidMovementErrors(el);
    } else if (tag == HTML.Tag.IMG) {
      // String.valueOf turns a missing src into "null", which matches neither suffix. The
      // comparison is case-sensitive, so ".GIF" is not matched.
      String src = String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.SRC));
      if (src.endsWith(".gif") || src.endsWith(".png")) {
        return createGLMovementManualCheckErrors(el);
      }
    }
    return Collections.emptyList();

  }

  /**
   * Images that may be animated get two manual checks sharing one position: the movement check and
   * an entry built with the 'J' form of the constructor.
   */
  Collection createGLMovementManualCheckErrors(Element el) throws BadLocationException {
    // createPosition throws BadLocationException for an offset outside the document, and the
    // exception propagates to checkElement's caller.
    Position position = el.getDocument().createPosition(el.getStartOffset());
    Collection errors = new ArrayList();
    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                   AccessibilityError.WCAG_PRIORITY_1,
                   AccessibilityError.MANDATORY,
                   7,
                   1,
                   translator.getString(1255),
                   translator.getString(1256),
                   "http://www.w3.org/TR/WCAG10-TECHS/#gl-movement",
                   position, el));

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                      'J',
                      translator.getString(1368),
                      translator.getString(1368),
                      position,
                      el));
    return errors;
  }

  /**
   * Returns an immutable single-element set holding the manual movement check, so callers cannot
   * add to it.
   */
  Collection createAvoidMovementErrors(Element el) throws BadLocationException {
    Position position = el.getDocument().createPosition(el.getStartOffset());

    return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                               AccessibilityError.WCAG_PRIORITY_1,
                               AccessibilityError.MANDATORY,
                               7,
                               3,
                               translator.getString(1255),
                               translator.getString(1379),
                               "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement",
                               position,
                               el));
  }

  /**
   * Used for a meta refresh whose content names a target; reported as ERROR rather than
   * MANUAL_CHECK, in an immutable single-element set.
   */
  Collection createNoAutoForwardErrors(Element el) throws BadLocationException {
    Position position = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singleton(new AccessibilityError(AccessibilityError.ERROR,
                                     AccessibilityError.WCAG_PRIORITY_2,
                                     AccessibilityError.MANDATORY,
                                     7,
                                     5,
                                     translator.getString(1381),
                                     translator.getString(1380),
                                     "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-auto-forward",
                                     position,
                                     el));
  }

  /**
   * Used for a meta refresh with only a delay; also reported as ERROR in an immutable
   * single-element set.
   */
  Collection createNoPeriodicRefreshErrors(Element el) throws BadLocationException {
    Position position = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singleton(new AccessibilityError(AccessibilityError.ERROR,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      7,
                                      4,
                                      translator.getString(1341),
                                      translator.getString(1341),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-periodic-refresh",
                                      position,
                                      el));
  }

  /**
   * Create the errors to be reported by a manual check. Creates an error for each condition associated with a script tag.
   * @param el the element to create errors for.
   */
  Collection createManualCheckErrors(Element el) throws BadLocationException {
    // The script's effect isn't inspected here, so all three time-based conditions are listed for
    // manual review: movement, periodic refresh and auto-forward. They use the same rule data as
    // the error builders, but with the MANUAL_CHECK kind.
    Position position = el.getDocument().createPosition(el.getStartOffset());
    List errors = new ArrayList();

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      AccessibilityError.WCAG_PRIORITY_1,
                                      AccessibilityError.MANDATORY,
                                      7,
                                      3,
                                      translator.getString(1255),
                                      translator.getString(1379),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement",
                                      position,
                                      el));

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      7,
                                      4,
                                      translator.getString(1255),
                                      translator.getString(1341),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-periodic-refresh",
                                      position,
                                      el));

    errors.add(new AccessibilityError(AccessibilityError.MANUAL_CHECK,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      7,
                                      5,
                                      translator.getString(1381),
                                      translator.getString(1380),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-auto-forward",
                                      position,
                                      el));
    return errors;
  }

  /**
   * Marquee findings are errors: the movement rule from createAvoidMovementErrors with ERROR kind,
   * plus the 'J' entry.
   */
  Collection createMarqueeErrors(Element el) throws BadLocationException {
    Position position = el.getDocument().createPosition(el.getStartOffset());
    Collection errors = new ArrayList();

    errors.add(new AccessibilityError(AccessibilityError.ERROR,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      7,
                                      3,
                                      translator.getString(1255),
                                      translator.getString(1379),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement",
                                      position,
                                      el));

    errors.add(new AccessibilityError(AccessibilityError.ERROR,
                                      'J',
                                      translator.getString(1368),
                                      translator.getString(1368),
                                      position,
                                      el));
    return errors;
  }

  /**
   * Blink findings pair a blinking-content error with the same 'J' entry used for marquee and
   * animated images.
   */
  Collection createBlinkErrors(Element el) throws BadLocationException {
    Position position = el.getDocument().createPosition(el.getStartOffset());
    Collection errors = new ArrayList();

    errors.add(new AccessibilityError(AccessibilityError.ERROR,
                                      AccessibilityError.WCAG_PRIORITY_2,
                                      AccessibilityError.MANDATORY,
                                      7,
                                      2,
                                      translator.getString(1255),
                                      translator.getString(1340),
                                      "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-blinking",
                                      position,
                                      el));

    errors.add(new AccessibilityError(AccessibilityError.ERROR,
                                      'J',
                                      translator.getString(1368),
                                      translator.getString(1368),
                                      position,
                                      el));

    return errors;
  }

  /**
   * No document-level findings; every report comes from checkElement.
   */
  public Collection endDocument(DocumentManager docManager, String encoding, boolean checkOutsideBody) throws BadLocationException {
    return Collections.emptyList();
  }

  /**
   * No settings are read, so configuration has no effect on this check.
   */
  public void updateSettingsFromConfig(ConfigItem config) {
    // nothing
  }

}
