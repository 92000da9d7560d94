package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.AttributeSetFilterFu;
import com.lorvoria.editlive.java2.editor.attributes.filter.engine.DefaultAttributeSetFilterFu;

import java.awt.font.TextAttribute;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class AttributeUtils {

    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();
	private static final AttributeSetFilterFu filter = new DefaultAttributeSetFilterFu();

	private AttributeUtils() {}

    /**
     * Is the passed value a document-editing construct like
     * <code>StyleConstants.NameAttribute</code>. This is not some monstrous JVC
     * invention but what you normally get when you call
     * <code>AttributeSet.getAttributeNames()</code>
     *
     * @param name The name
     * @return <code>true</code> if it is internal, <code>false</code>
     * otherwise.
     */
    public static boolean isInternalDocumentAttributeType(Object name) {
        // StyleConstants instances cover keys such as NameAttribute. ENDTAG is compared by
        // identity because HTML.Attribute constants are shared instances.
        return name instanceof StyleConstants ||
            name == HTML.Attribute.ENDTAG ||
            name instanceof TextAttribute;
    }

    /**
     * Get external attributes
     */
    public static MutableAttributeSet getAttributeSetWithoutInternalAttributes(AttributeSet elementAttributes) {
        // Keeps only the entries accepted by IsExternalAttributeOrName. The factory clone then
        // turns the filtered set into a MutableAttributeSet.
        AttributeSet set = filter.filter(elementAttributes, new IsExternalAttributeOrName());
        return asf.clone(set);
    }

    /**
     * Check to see if two attribute sets are equal - the equals() method would also
     * compare internal document constants, so these are removed from both sets
     * before the remaining attributes are compared.
     *
     * @param first The first set
     * @param second The second set
     * @return true if the visible attributes match
     */
    public static boolean areAttributeSetsEqual(AttributeSet first, AttributeSet second) {
        AttributeSet firstAttributes = getAttributeSetWithoutInternalAttributes(first);
        AttributeSet secondAttributes = getAttributeSetWithoutInternalAttributes(second);

        // Both sides go through the same filtering before equals runs. Keys rejected by that
        // filter therefore never affect the result.
        return firstAttributes.equals(secondAttributes);
    }

}
