package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;

/**
 * Changes attributes over the range from start to start plus _affectedLength. It never inserts or
 * removes text.
 */
public abstract class SetPropertiesOperation
    extends AbstractOperation
{
    protected int _affectedLength;

    /**
     * What to remove from the document.
     */
    protected final Collection _remove;

    /**
     * What this is changing existing attributes to or adding.
     */
    protected MutableAttributeSet _add;

    public static final String PROPERTYCHANGE = "propertychange";
    public static final String ELEMENT_NAME_CHANGE = "elementchange";

    protected final XMLConfig _config;

    public SetPropertiesOperation(final AttributeSet newAttributes, final Collection removeThese, XMLConfig config)
    {
        _config = config;
        // do not let internal attributes leak out onto the operation
        this._add = AttributeUtils.getAttributeSetWithoutInternalAttributes(newAttributes);
        this._remove = removeThese;
    }

    protected Collection mergeWithSetPropertiesOperation(final LorvoriaHTMLDocument document, final InternalOperation
        internalOperation, final Collection extraOperations) throws BadLocationException {
        return mergeOperation(document, internalOperation, extraOperations);
    }

    protected Collection mergeOperation(final LorvoriaHTMLDocument document, final InternalOperation internalOperation, final Collection extraOperations)
        throws BadLocationException {
        // Only an operation that starts before our end shifts our length. With this as [10,20),
        // inserting 3 characters at 15 makes it [10,23). An edit at 20 or later leaves it alone. A
        // deletion gives a negative delta and shrinks it.
        if (internalOperation.getStartAffectedRange() < this.getEndAffectedRange()) {
            _affectedLength += internalOperation.getLengthDelta();
        }

        return combineThisWithOperation(internalOperation);
    }

    /**
     * Strategy for when an operation is included into the middle of this one. Updates the length
     * of this operation and combines it with the given one.
     *
     * @param document The latest document version.
     * @param internalOperation The operation to merge with this one.
     * @param extraOperations multiple operations can be generated during transformation.
     * @return Collection of operations
     * @throws BadLocationException
     */
    protected Collection transformIncludeInMiddleWithoutMerging(LorvoriaHTMLDocument document, InternalOperation
        internalOperation, final Collection extraOperations)
        throws BadLocationException
    {
        // The delta is applied without a position check, because the included operation is known
        // to lie inside this one.
        _affectedLength += internalOperation.getLengthDelta();
        return combineThisWithOperation(internalOperation);
    }

    public String getDescription()
    {
        return Languages.getString(1501);
    }

    public boolean isDottedUnderlinePainted()
    {
        return true;
    }

    public String toString()
    {
        return  new  StringBuffer().append("Set properties [")
            .append(getStartAffectedRange())
            .append(',')
            .append(getEndAffectedRange())
            .append(']')
            .append(" add: ")
            .append(getAttributesString(_add))
            .append(" remove: ")
            .append(_remove)
            .toString();
    }

    /**
     * Checks the Attribute set for Attribute Set attributes. If it has any, use the nested get attributes string method. If not, use
     * the standard AttributeSet toString method. This is because the nested attributes won't show using the AttributeSet
     * toString method. However, using the nested method, if no nested attributes are passed in, it strips the braces from the toString
     * representation and if these braces have been removed, we lose the distinction between a null attribute set and an empty one.
     */
    String getAttributesString(final AttributeSet attributes)
    {
        if (attributes==null) return "{}";  //we don't want nulls getting through here.

        final Enumeration keys = attributes.getAttributeNames();
        while (keys.hasMoreElements())
        {
            final Object key = keys.nextElement();
            // A single nested set is enough to switch the whole output to the nested format.
            if (attributes.getAttribute(key) instanceof AttributeSet) return getNestedAttributes(attributes);
        }
        return attributes.toString();
    }

    String getNestedAttributes(final AttributeSet attributes)
    {
        final StringBuffer attributesString = new StringBuffer();
        final Enumeration keys = attributes.getAttributeNames();
        while(keys.hasMoreElements())
        {
            final Object key = keys.nextElement();
            final Object value = attributes.getAttribute(key);
            if (value instanceof AttributeSet)
            {
                // Nested sets recurse and print as key=[inner=value ] with a trailing space after
                // each entry.
                attributesString.append(new StringBuffer().append(key).append("=[").append(getNestedAttributes((AttributeSet)value)).append("] ").toString());
            }
            else
            {
                attributesString.append(new StringBuffer().append(key).append("=").append(value).append(' ').toString());
            }
        }
        return attributesString.toString();
    }

    public int getLengthDelta()
    {
        // Attribute changes leave the document length unchanged, so other operations' offsets need
        // no shifting.
        return 0;  //no length delta
    }

    public int getEndAffectedRange()
    {
        // The end is derived, so changing the start moves the end with it.
        return getStartAffectedRange() + _affectedLength;
    }

    protected void setAffectedLength(final int length)
    {
        _affectedLength = length;
    }

    public int getAffectedLength() {
        return _affectedLength;
    }
}
