/*
 * Issues reminders that need a person's judgement. Per element, it covers applets, objects and
 * scripts, UL, OL and DL lists, and blockquotes; when the scan ends, it adds a fixed batch of
 * document-wide items. Element reminders are anchored by a Position at the element's start, while
 * the end-of-document batch has neither a position nor an element. No field changes after
 * construction, so each result depends only on the call's arguments.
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

public class ManualChecks implements AccessibilityCheck {
    /**
     * Created once and used by every factory; each string is looked up by its numeric key when the
     * error is built.
     */
    private final Translator translator;
    public ManualChecks() {
        translator = new Translator(AccessStrings.class);
    }

    public Collection checkElement(Element el, DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        ElementInfo elInfo = docManager.getElementInfo(el);
        HTML.Tag tag = elInfo.getTag();

        // Branches are tried in order and only the first match returns, so each element yields at
        // most one reminder; scripts are recognised through ElementInfo.isScriptTag rather than by
        // a tag comparison.
        if (tag == HTML.Tag.APPLET || tag == HTML.Tag.OBJECT || elInfo.isScriptTag()) {
            return createObjectErrors(el);
        } else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.DL) {
            // One reminder is issued per list element, not per item, since only the list tags
            // themselves are matched.
            return createListErrors(el);
        } else if (tag == HTML.Tag.BLOCKQUOTE) {
            return createBlockquoteErrors(el);
        }
        return Collections.EMPTY_LIST;
    }

    Collection createBlockquoteErrors(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 3, 
                7,
                translator.getString(1337), translator.getString(1338), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-quotes", start, el));
    }

    Collection createListErrors(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 3, 
                6,
                translator.getString(1335), translator.getString(1336), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-list-structure", start, el));
    }

    Collection createObjectErrors(Element el) throws BadLocationException {
        Position start = el.getDocument().createPosition(el.getStartOffset());
        // The object reminder uses the same translated text for its title and its description.
        return Collections.singleton(new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, 6, 
                5,
                translator.getString(1263), translator.getString(1263), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-fallback-page", start, el));
    }

    public Collection endDocument(DocumentManager docManager, String docType, boolean isTableToBeChecked) throws BadLocationException {
        // A new mutable list is returned each time. It holds 18 reminders, or 19 when
        // isTableToBeChecked is true, in which case the extra one is placed first.
        List errors = new ArrayList();
        if (isTableToBeChecked) {
            // Guarded by the flag, this is the only entry in the batch that depends on the
            // arguments; docManager and docType are not read.
            errors.add(createErrorWCAGPriority2(3, 3, translator.getString(1375), translator.getString(1375), "http://www.w3.org/TR/WCAG10-TECHS/#tech-style-sheets"));
        }
        // The next four use priority 1 and the ten after them use priority 2. The two int
        // arguments go to the helpers' guideline and checkpoint parameters, so 4, 1 here passes
        // guideline 4 and checkpoint 1.
        errors.add(createErrorWCAGPriority1(4, 1, translator.getString(1259), translator.getString(1260), "http://www.w3.org/TR/WCAG10-TECHS/#tech-identify-changes"));
        errors.add(createErrorWCAGPriority1(14, 1, translator.getString(1261), translator.getString(1262), "http://www.w3.org/TR/WCAG10-TECHS/#tech-simple-and-straightforward"));
        errors.add(createErrorWCAGPriority1(6, 2, translator.getString(1377), translator.getString(1378), "http://www.w3.org/TR/WCAG10-TECHS/#tech-dynamic-source"));
        errors.add(createErrorWCAGPriority1(11, 4, translator.getString(1386), translator.getString(1387), "http://www.w3.org/TR/WCAG10-TECHS/#tech-alt-pages"));
            
        errors.add(createErrorWCAGPriority2(6, 4, translator.getString(1355), translator.getString(1355), "http://www.w3.org/TR/WCAG10-TECHS/#tech-dynamic-source"));
        errors.add(createErrorWCAGPriority2(2, 2, translator.getString(1324), translator.getString(1325), "http://www.w3.org/TR/WCAG10-TECHS/#tech-color-contrast"));
        errors.add(createErrorWCAGPriority2(3, 1, translator.getString(1326), translator.getString(1327), "http://www.w3.org/TR/WCAG10-TECHS/#tech-use-markup"));
        errors.add(createErrorWCAGPriority2(12, 3, translator.getString(1346), translator.getString(1346), "http://www.w3.org/TR/WCAG10-TECHS/#tech-group-information"));

        errors.add(createErrorWCAGPriority2(8, 1, translator.getString(1356), translator.getString(1357), "http://www.w3.org/TR/WCAG10-TECHS/#tech-directly-accessible"));
        errors.add(createErrorWCAGPriority2(9, 2, translator.getString(1358), translator.getString(1358), "http://www.w3.org/TR/WCAG10-TECHS/#tech-keyboard-operable"));
        errors.add(createErrorWCAGPriority2(9, 3, translator.getString(1360), translator.getString(1360), "http://www.w3.org/TR/WCAG10-TECHS/#tech-device-independent-events"));
        errors.add(createErrorWCAGPriority2(11, 1, translator.getString(1384), translator.getString(1385), "http://www.w3.org/TR/WCAG10-TECHS/#tech-latest-w3c-specs"));
        errors.add(createErrorWCAGPriority2(13, 3, translator.getString(1390), translator.getString(1391), "http://www.w3.org/TR/WCAG10-TECHS/#tech-site-description"));
        errors.add(createErrorWCAGPriority2(13, 4, translator.getString(1392), translator.getString(1392), "http://www.w3.org/TR/WCAG10-TECHS/#tech-clear-nav-mechanism"));

        // The last four pass one char each as the section and use the same translated text for
        // title and description.
        errors.add(createError508('k', translator.getString(1395)));
        errors.add(createError508('O', translator.getString(1361)));
        errors.add(createError508('P', translator.getString(1362)));
        errors.add(createError508('C', translator.getString(1364)));
        return errors;
    }
    
    /** Creates a document-wide error for a WCAG priority 1 checkpoint, not tied to any element */
    private AccessibilityError createErrorWCAGPriority1(int wcag1Guideline, int wcag1Checkpoint, String title, String description, String link) {
        // A null position and a null element mark the error as applying to the whole document;
        // MANUAL_CHECK and MANDATORY are fixed, so callers choose only the numbers, the texts and
        // the link.
        return new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_1, AccessibilityError.MANDATORY, wcag1Guideline, wcag1Checkpoint, 
                title, description, link, null, null);
    }

    /** Creates a document-wide error for a WCAG priority 2 checkpoint, not tied to any element */
    private AccessibilityError createErrorWCAGPriority2(int wcag1Guideline, int wcag1Checkpoint, String title, String description, String link) {
        // Identical to the priority-1 helper except that it passes WCAG_PRIORITY_2.
        return new AccessibilityError(AccessibilityError.MANUAL_CHECK, AccessibilityError.WCAG_PRIORITY_2, AccessibilityError.MANDATORY, wcag1Guideline, wcag1Checkpoint, 
                title, description, link, null, null);
    }
    
    /** Creates a document-wide Section 508 error whose summary and description are the same text */
    private AccessibilityError createError508(char w508Section, String text) {
        // Uses the char-keyed constructor, which takes no priority, guideline, checkpoint or link.
        return new AccessibilityError(AccessibilityError.MANUAL_CHECK, w508Section, text, text, null, null);
    }

    /** Nothing to do here! */
    public void updateSettingsFromConfig(ConfigItem cfg) { }
}
