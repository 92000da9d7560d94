/*
 * Flags every OBJECT element for manual review of its multimedia alternatives. checkElement
 * returns three errors for such an element and an empty list for anything else, and endDocument
 * never adds errors, so the class keeps no state between calls.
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

public class MultimediaCaptionCheck implements AccessibilityCheck
{
    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        if(ElementUtils.getTag(el) == HTML.Tag.OBJECT)
        {
            List list = new ArrayList(1);

            Document doc = el.getDocument();
            // One Position is created at the element's start and shared by all three errors. A
            // Swing Position moves with later edits, so the errors keep pointing at the object.
            Position pos = doc.createPosition(el.getStartOffset());
            AccessibilityError error = new AccessibilityError(4, 8,
                64, 1, 3, Languages.getString(1373), Languages.getString(1374),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-auditory-descriptions", pos);
            list.add(error);

            error = new AccessibilityError(4, 8,
                64, 1, 4, Languages.getString(1247), Languages.getString(1248),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-synchronize-equivalents", pos);
            list.add(error);

            // This error uses the shorter constructor form: a character code, two message strings
            // and the position, with no techniques reference.
            error=new AccessibilityError(4, 'B',
            		Languages.getString(1365), Languages.getString(1365), pos); 
            list.add(error);
            
            return list;
        } else
        {
            return Collections.EMPTY_LIST;
        }
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        return Collections.EMPTY_LIST;
    }
}
