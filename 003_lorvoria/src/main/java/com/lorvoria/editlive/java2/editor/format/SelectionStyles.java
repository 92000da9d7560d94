/*
 * Finds the value of one CSS attribute that all of the selected text shares, for the font family
 * and font size formatters. When the selection counts as one element, the question goes to the
 * ValueFormatter: its isApplicable call fills the value that getValue then returns. Otherwise the
 * style sheet attributes of qualifying character runs are compared. The class adds no instance
 * members; its static method is all it supplies.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

public abstract class SelectionStyles extends CharacterFormatter
{
    public static String getCommonValue(EditorPane e, CSS.Attribute cssAttribute, ValueFormatter valueFormatter) {
        EditorCaret caret = (EditorCaret)e.getCaret();
        Collection<Element> elements = caret.getSelectedElements();
        boolean oneElementSelected = true;

        // Two selected elements still count as one when the first is a leaf whose start or end
        // equals the larger of dot and mark. Example: dot 4, mark 10 and a first leaf spanning 2
        // to 10 give a match at 10, so the one-element path is taken.
        if (elements.size() == 2) {
            int mark = Math.max(caret.getDot(), caret.getMark());
            Element first = elements.iterator().next();
            oneElementSelected = first.isLeaf() && (first.getEndOffset() == mark || first.getStartOffset() == mark);
        } else {
            oneElementSelected = elements.size() == 1;
        }

        // If the whole text selected is one word or one character, just use
        // the current attribute
        if (oneElementSelected) {
            // The boolean is ignored; the call is made so that matches records the value.
            valueFormatter.isApplicable(e);
            return valueFormatter.getValue();

        }

        List<AttributeSet> runElementsAttributeSets = new ArrayList<AttributeSet>(elements.size());
        final EditorDocument editorDocument = e.getEditorDocument();
        final OperationStyleSheet styleSheet = (OperationStyleSheet)(editorDocument.getStyleSheet());
        for (Element element : elements) {
            final int startOffset = element.getStartOffset();
            Element characterElement = editorDocument.getCharacterElement(startOffset);
            Element parentElement = element.getParentElement();
            boolean isInTable = TableOperations.isInTable(editorDocument, startOffset);
            // Runs inside a table always count. Elsewhere an element counts only if it has a
            // parent and its character element does not end where that parent ends.
            if (isInTable || parentElement != null && characterElement.getEndOffset() != parentElement.getEndOffset()) {
                runElementsAttributeSets.add(styleSheet.getElementAttributes(characterElement));
            }
        }

        return commonValue(runElementsAttributeSets, cssAttribute);
    }


    /**
     * Folds the values: the first set gives the starting value, and a differing value turns it
     * into the empty string, which then stays. Example: "small", "small", "large" give "". An
     * empty list gives null, and a missing attribute other than size counts as "".
     */
    private static String commonValue(final List<AttributeSet> attributeSets, final CSS.Attribute cssAttribute) {
        String currentCommonValue = null;
        for (AttributeSet set : attributeSets) {
            String computedFontSize;
            if (cssAttribute == CSS.Attribute.FONT_SIZE) {
                computedFontSize = FontSizeFormatter.getFontSizeValue(set).toString();
            } else {
                computedFontSize = set.getAttribute(cssAttribute) == null ? "" : set.getAttribute(cssAttribute).toString();
            }
            // If common font-family is set to empty stop search as no common font-family exists
            currentCommonValue = currentCommonValue == null ? computedFontSize : ((currentCommonValue.isEmpty() || currentCommonValue.equals(computedFontSize)) ? currentCommonValue : "");
        }
        return currentCommonValue;
    }
}
