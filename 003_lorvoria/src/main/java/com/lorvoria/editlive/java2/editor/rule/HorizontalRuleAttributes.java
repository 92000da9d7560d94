/*
 * Reads and writes a fixed set of seven alignment, size and colour attributes on the horizontal
 * rule that `ElementUtils.getChildrenWithTag` finds for the editor pane. `getRuleAttributes`
 * copies whichever of those attributes the rule has into a map. `applyRuleAttributes` builds a new
 * attribute set from such a map and hands it, with the full name list, to
 * `DocumentModifier.setElementAttributes`. `isHorizontalRule` is the check both methods depend on.
 */
package com.lorvoria.editlive.java2.editor.rule;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public final class HorizontalRuleAttributes {

    public static boolean isHorizontalRule(EditorPane editorPane) {
        Element element = ElementUtils.getChildrenWithTag(editorPane, HTML.Tag.HR);
        return element != null;
    }

    public static Map<Object, Object> getRuleAttributes(EditorPane editorPane) {
        // Callers should test `isHorizontalRule` first; without a rule this throws
        // `IllegalStateException`, while `applyRuleAttributes` throws `IllegalArgumentException`
        // for the same case.
        if (!isHorizontalRule(editorPane)) throw new IllegalStateException("Current selection is not a HR.");

        Collection<Object> attributes = ruleAttributeNames();

        Map<Object, Object> ruleAttributes = new HashMap<Object, Object>();
        Element nearestHrElement = ElementUtils.getChildrenWithTag(editorPane, HTML.Tag.HR);
        AttributeSet hrAttributes = nearestHrElement.getAttributes();

        // Only attributes the rule actually carries are copied, so a rule with none of the seven
        // yields an empty map rather than null values.
        for (Object a : attributes) {
            Object val = hrAttributes.getAttribute(a);
            if (val != null) ruleAttributes.put(a, val);
        }

        return ruleAttributes;
    }

    public static void applyRuleAttributes(DocumentModifier documentModifier,
                                           EditorPane editorPane, Map<Object, Object> ruleAttributes)
    {
        EditorDocument doc = (EditorDocument)editorPane.getDocument();

        Element nearestHrElement = ElementUtils.getChildrenWithTag(editorPane, HTML.Tag.HR);
        if (nearestHrElement == null) throw new IllegalArgumentException("Current selection is not a HR.");

        MutableAttributeSet newAttributes = new AttributeSetImpl();

        Collection<Object> attributes = ruleAttributeNames();
        StyleSheet styleSheet = doc.getStyleSheet();

        // Map entries for names outside `ruleAttributeNames` are ignored, and null values are
        // skipped.
        for (Object a : attributes) {
            Object val = ruleAttributes.get(a);
            if (val != null) {
                newAttributes.addAttribute(a, val);
                styleSheet.addAttribute(newAttributes, a, val);
            }
        }

        // The whole name list goes along with the new values, not only the names that had values
        // in the map.
        documentModifier.setElementAttributes(nearestHrElement, newAttributes, attributes);
    }

    /**
     * Both methods use this one list, so the keys read and the keys written always match;
     * `Arrays.asList` gives a fixed-size list.
     */
    private static Collection<Object> ruleAttributeNames() {
        return Arrays.<Object>asList(
                CSS.Attribute.TEXT_ALIGN,
                HTML.Attribute.ALIGN,
                CSS.Attribute.HEIGHT,
                HTML.Attribute.WIDTH,
                CSS.Attribute.COLOR,
                CSS.Attribute.BORDER_COLOR,
                CSS.Attribute.BACKGROUND_COLOR
        );
    }
}
