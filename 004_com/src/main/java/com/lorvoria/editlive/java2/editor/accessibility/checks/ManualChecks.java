/*
 * Produces reminders for matters the editor cannot judge automatically. checkElement adds one
 * located reminder for each applet, object or script, each list, and each block quote. endDocument
 * adds a fixed set of document-wide reminders built through three small helpers. The check keeps
 * no state, so that set is the same for every document, and the element reminders depend only on
 * each element's tag.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ManualChecks implements AccessibilityCheck {

    public Collection checkElement(Element el, String encoding) throws BadLocationException {
        HTML.Tag tag = ElementUtils.getTag(el);
        // APPLET and OBJECT are also reported by AltTagsCheck, and APPLET by DeprecatedTagsCheck,
        // so a single applet can yield findings from all three checks.
        if (tag == HTML.Tag.APPLET || tag == HTML.Tag.OBJECT || ElementUtils.isScriptTag(el)) {
            Position position = el.getDocument().createPosition(el.getStartOffset());
            // The same text is passed as summary and description.
            return Collections.singleton(new AccessibilityError(
                                            4,
                                            16,
                                            64,
                                            6,
                                            5,
                                            Languages.getString(1263),
                                            Languages.getString(1263),
                                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-fallback-page",
                                            position));
        }
        else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.DL) {
            // Each UL, OL or DL gets its own reminder, so a nested list produces one per level.
            Position position = el.getDocument().createPosition(el.getStartOffset());
            return Collections.singleton(new AccessibilityError(
                                            4,
                                            16,
                                            64,
                                            3,
                                            6,
                                            Languages.getString(1335),
                                            Languages.getString(1336),
                                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-list-structure",
                                            position));
        }
        else if (tag == HTML.Tag.BLOCKQUOTE) {
            // Only BLOCKQUOTE elements get this reminder; inline quotation markup is not examined
            // here.
            Position position = el.getDocument().createPosition(el.getStartOffset());
            return Collections.singleton(new AccessibilityError(
                                            4,
                                            16,
                                            64,
                                            3,
                                            7,
                                            Languages.getString(1337),
                                            Languages.getString(1338),
                                            "http://www.w3.org/TR/WCAG10-TECHS/#tech-quotes",
                                            position));
        }
        // Every other tag, including list items, yields an empty list.
        return Collections.emptyList();
    }

    /**
     * Always returns the same nineteen reminders for every document, whatever its content: four
     * from createError, eleven from createWcag2Error and four Section 508 entries. All have a null
     * position, so none is tied to a location.
     */
    public Collection endDocument(Document doc, String encoding) throws BadLocationException {
        // Insertion order fixes the order of the returned list: the createError entries first,
        // then the createWcag2Error entries, then the 508 entries.
        List errors = new ArrayList();
        // Guideline 4, checkpoint 1. The helper supplies the fixed leading arguments and the null
        // position.
        errors.add(createError(
                                4,
                                1,
                                Languages.getString(1259),
                                Languages.getString(1260),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-identify-changes"));
        errors.add(createError(
                                14,
                                1,
                                Languages.getString(1261),
                                Languages.getString(1262),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-simple-and-straightforward"));
        // This entry and the createWcag2Error entry for guideline 6, checkpoint 4, point to the
        // same technique reference but carry different texts.
        errors.add(createError(
                                6,
                                2,
                                Languages.getString(1377),
                                Languages.getString(1378),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-dynamic-source"));
        // This is the last createError entry; the remaining WCAG entries go through
        // createWcag2Error.
        errors.add(createError(
                                11,
                                4,
                                Languages.getString(1386),
                                Languages.getString(1387),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-alt-pages"));
        // Shares its technique reference with the LogicalEmphasisCheck finding, but has no
        // location and uses one text for both summary and description.
        errors.add(createWcag2Error(
                                3,
                                3,
                                Languages.getString(1375),
                                Languages.getString(1375),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-style-sheets"));
        errors.add(createWcag2Error(
                                6,
                                4,
                                Languages.getString(1355),
                                Languages.getString(1355),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-dynamic-source"));
        errors.add(createWcag2Error(
                                2,
                                2,
                                Languages.getString(1324),
                                Languages.getString(1325),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-color-contrast"));
        errors.add(createWcag2Error(
                                3,
                                1,
                                Languages.getString(1326),
                                Languages.getString(1327),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-use-markup"));
        errors.add(createWcag2Error(
                                12,
                                3,
                                Languages.getString(1346),
                                Languages.getString(1346),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-group-information"));
        errors.add(createWcag2Error(
                                8,
                                1,
                                Languages.getString(1356),
                                Languages.getString(1357),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-directly-accessible"));
        errors.add(createWcag2Error(
                                9,
                                2,
                                Languages.getString(1358),
                                Languages.getString(1358),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-keyboard-operable"));
        // The two guideline 9 entries differ only in checkpoint, text and reference.
        errors.add(createWcag2Error(
                                9,
                                3,
                                Languages.getString(1360),
                                Languages.getString(1360),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-device-independent-events"));
        errors.add(createWcag2Error(
                                11,
                                1,
                                Languages.getString(1384),
                                Languages.getString(1385),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-latest-w3c-specs"));
        // MetaDataCheck covers checkpoint 2 of this guideline, and only when a title is missing.
        // This entry and the next cover checkpoints 3 and 4 for every document.
        errors.add(createWcag2Error(
                                13,
                                3,
                                Languages.getString(1390),
                                Languages.getString(1391),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-site-description"));
        errors.add(createWcag2Error(
                                13,
                                4,
                                Languages.getString(1392),
                                Languages.getString(1392),
                                "http://www.w3.org/TR/WCAG10-TECHS/#tech-clear-nav-mechanism"));
        // The 508 reminders pass their section letter exactly as given, mixing lower and upper
        // case.
        errors.add(createError508(
                                'k',
                                Languages.getString(1395)));
        errors.add(createError508(
                                'O',
                                Languages.getString(1361)));
        errors.add(createError508(
                                'P',
                                Languages.getString(1362)));
        errors.add(createError508(
                                'C',
                                Languages.getString(1364)));
        // A fresh list is built on each call, so a caller may change it without affecting later
        // calls.
        return errors;
    }


    /**
     * guideline and checkpoint fill the fourth and fifth constructor arguments. This helper and
     * createWcag2Error differ only in the second argument, 8 versus 16.
     */
    private AccessibilityError createError(int guideline, int checkpoint, String summary, String description, String link) {
        // Only guideline, checkpoint and the three texts vary; the position is always null, so
        // these entries point to no place in the text.
        return new AccessibilityError(
                    4,
                    8,
                    64,
                    guideline,
                    checkpoint,
                    summary,
                    description,
                    link,
                    null);
    }

    /**
     * Used for eleven of the reminders, with its arguments placed as in createError.
     */
    private AccessibilityError createWcag2Error(int guideline, int checkpoint, String summary, String description, String link) {
        return new AccessibilityError(
                    4,
                    16,
                    64,
                    guideline,
                    checkpoint,
                    summary,
                    description,
                    link,
                    null);
    }

    /**
     * The section character takes the second argument of the five-argument constructor. text
     * serves as both summary and description, so the two always match.
     */
    private AccessibilityError createError508(char section, String text) {
        return new AccessibilityError(
                    4,
                    section,
                    text,
                    text,
                    null);
    }

}
