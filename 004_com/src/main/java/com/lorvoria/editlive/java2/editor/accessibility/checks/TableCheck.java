/*
 * Flags each TABLE element for manual review of table markup and use. Every table, whatever its
 * content, yields the same six errors anchored at its start, and every other element yields none.
 * There is no state, and endDocument adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * The class checks for tables and adds accessibility problems
 * for each table.
 */
public class TableCheck implements AccessibilityCheck
{
    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        HTML.Tag tag = ElementUtils.getTag(el);
        if(tag == HTML.Tag.TABLE)
        {
            Document doc = el.getDocument();
            // One Position is created per table and shared by all six errors, so they move with
            // the table when text before it is edited.
            Position pos = doc.createPosition(el.getStartOffset());
            Collection errors = new ArrayList();
            errors.add(new AccessibilityError(4, 8,
                    64, 5, 1, Languages.getString(1253),
                    Languages.getString(1254), "http://www.w3.org/TR/WCAG10-TECHS/#gl-table-markup", pos));
            
            
            errors.add(new AccessibilityError(4, 8,
                    64, 5, 2, Languages.getString(1401),
                    Languages.getString(1402), "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-structure", pos));

            errors.add(new AccessibilityError(4, 16,
                    64, 5, 3, Languages.getString(1349), Languages.getString(1350),
                    "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-table-for-layout", pos));
            
            // This error passes the same message string as both its text arguments.
            errors.add(new AccessibilityError(4, 16,
            		64, 5, 4, Languages.getString(1376), Languages.getString(1376),
            		"http://www.w3.org/TR/WCAG10-TECHS/#tech-table-layout", pos));
            
            
            // The last two errors use the short constructor form with a character code and two
            // separate message strings.
            errors.add(new AccessibilityError(4, 'G',
 	               Languages.getString(1366),Languages.getString(1400), pos));
            
            errors.add(new AccessibilityError(4, 'H',
  	               Languages.getString(1367),Languages.getString(1399), pos));
            
            
            // A fresh list is built for each table, while the no-table case returns the shared
            // immutable Collections.EMPTY_LIST.
            return errors;
        }
        return Collections.EMPTY_LIST;
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }
}
