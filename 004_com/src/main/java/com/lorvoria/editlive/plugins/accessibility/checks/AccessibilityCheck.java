package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/** AccessibilityCheck is the interface from which any Accessibility checks must be implemented.
  *
  */
public interface AccessibilityCheck
//===================================================================================================================
{
    /**
     * Checks the given element.
     * @param el the element to check
     * @param documentManager the manager to be using
     * @return  Collection   of AccessibilityError objects representing the errors on this element.
     * @throws javax.swing.text.BadLocationException
     */
    Collection<AccessibilityError> checkElement(Element el, DocumentManager documentManager, String encoding,
            boolean bodyhack) throws BadLocationException;

    /**   To be called when indexing has finished, for features that require the entire document to be
     * parsed before any results can be returned.
     * @throws javax.swing.text.BadLocationException
     */
    Collection<AccessibilityError> endDocument(DocumentManager documentManager, String encoding, boolean bodyhack) throws BadLocationException;

    /** Read in any settings from the Accessibility config item. */
    void updateSettingsFromConfig(ConfigItem configItem);
}
