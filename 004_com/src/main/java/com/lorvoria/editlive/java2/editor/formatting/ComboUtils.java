/*
 * Works out the single value a combo control should show for one CSS attribute across the caret's
 * current selection. get_value first decides whether the selection counts as one element. If it
 * does, it hands the work to the ComboFormatting object, calling delegate_isStyleApplied before
 * get_attribute_value. If it does not, it reads each element's stylesheet attributes and folds
 * them into one value, or an empty string when they disagree.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

public abstract class ComboUtils extends BasicFormattingUtils {
    public static String get_value(HTMLPane htmlPane, CSS.Attribute key, String default_value, ComboFormatting combo_formatting) {
        ECaret eCaret = (ECaret)htmlPane.getCaret();
        Collection<Element> selection = eCaret.getSelection();

        return is_single_element_selection(selection, eCaret) ?
                single_element_selection(htmlPane, default_value, combo_formatting) :
                multiple_element_selection(htmlPane, key, default_value, selection);
    }

    private static boolean is_single_element_selection(Collection<Element> selection, ECaret eCaret) {
        // A two-element selection still counts as single when the first element starts or ends
        // exactly at the selection's far end. For example, with dot 10 and mark 4, caret_end is
        // 10, and a first element ending at offset 10 means the other element is only touched at
        // that boundary.
        if (selection.size() == 2) {
            int caret_end = Math.max(eCaret.getDot(), eCaret.getMark());
            Element e = selection.iterator().next();
            if (e.getEndOffset() == caret_end || e.getStartOffset() == caret_end)
              return true;
        }
        return selection.size() == 1;
    }

    private static String single_element_selection(HTMLPane htmlPane, String default_value, ComboFormatting combo_formatting) {
        // The boolean result is ignored; the call is made so that get_attribute_value on the next
        // line has a value to return.
        combo_formatting.delegate_isStyleApplied(htmlPane);
        String value = combo_formatting.get_attribute_value();
        if (value == null) {
            value = default_value;
        }
        return value;
    }

    private static String multiple_element_selection(HTMLPane htmlPane, CSS.Attribute key, String default_value, Collection<Element> selection) {
        ArrayList<AttributeSet> attributesCollection = new ArrayList<AttributeSet>();
        LorvoriaHTMLDocument doc = htmlPane.getLorvoriaDocument();
        LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet)doc.getStyleSheet();

        for (Element element : selection) {
            Element parent = element.getParentElement();
            AttributeSet attributes = styleSheet.getStyleAttributesFor(element);
            // Elements with no parent, or that end at their parent's end offset, add nothing to
            // the result, although their attributes are still looked up.
            if (element_does_not_end_where_parent_ends(element, parent))
                attributesCollection.add(attributes);
        }

        // If every element was skipped, the list is empty and the result is null rather than
        // default_value.
        return get_value_from_attributes(attributesCollection, key, default_value);
    }

    private static boolean element_does_not_end_where_parent_ends(Element element, Element parent) {
        return parent != null && element.getEndOffset() != parent.getEndOffset();
    }

    private static String get_value_from_attributes(ArrayList<AttributeSet> attributesCollection, CSS.Attribute key, String default_value) {
        String unique_value = null;
        for (AttributeSet set : attributesCollection) {
             String value = get_value_string(set, key, default_value);
            unique_value = determine_value(unique_value, value);
        }
        return unique_value;
    }

    private static String get_value_string(AttributeSet set, CSS.Attribute key, String default_value) {
        // Font size is read through FontSizeUtils.crazyFontSizeRetrieval instead of a direct
        // attribute lookup; a missing value of either kind falls back to default_value.
        Object value = key == CSS.Attribute.FONT_SIZE ? FontSizeUtils.crazyFontSizeRetrieval(set) : set.getAttribute(key);
        if (value == null) {
            value = default_value;
        }
        return value.toString();
    }

    private static String determine_value(String unique_value, String value) {
        if (unique_value == null)
            return value;
        // Once values differ, the empty string acts as a sticky "mixed" marker: "12px" then "12px"
        // stays "12px", a later "14px" gives "", and "" never changes back.
        return unique_value.isEmpty() || unique_value.equals(value) ? unique_value : "";
    }
}
