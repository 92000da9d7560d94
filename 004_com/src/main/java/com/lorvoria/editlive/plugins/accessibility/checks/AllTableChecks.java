/*
 * Composite check for tables. The table check runs on the given element, and when the document's
 * table manager reports that element as a table, the relative-size check runs on it and on its
 * descendants, stopping at nested tables. Results are merged into one HashSet. End-of-document
 * results and config settings are forwarded to both inner checks.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * AllTableChecks aggregates the accessibility checks for a table as a
 * whole: the table check plus a relative size check of the table and
 * its contained elements.
 */
public class AllTableChecks
        implements AccessibilityCheck
//==================================
{
    private final AccessibilityCheck tableCheck;
    private final AccessibilityCheck relativeSizeCheck;

    public AllTableChecks(AccessibilityCheck tableCheck,
            AccessibilityCheck relativeSizeCheck) {
        this.tableCheck = tableCheck;
        this.relativeSizeCheck = relativeSizeCheck;
    }

    public Collection<AccessibilityError> checkElement(Element el, DocumentManager documentManager,
                                       String encoding, boolean bodyhack)
            throws BadLocationException {
        Collection<AccessibilityError> result = new HashSet<AccessibilityError>();
        // The table check runs on every element passed in, whether or not it is a table.
        result.addAll(tableCheck.checkElement(el, documentManager, encoding, bodyhack));

        if(documentManager.getTableManager().isATable(el)){
            checkElementAndChildren(el, documentManager, encoding, bodyhack, result);
        }

        return result;
    }

    /**
     * Post-order walk: children are visited before el itself is checked, and nested tables and
     * everything under them are skipped; for a table with a row that holds a cell, the cell is
     * checked first, then the row, then the table.
     */
    private void checkElementAndChildren(Element el, DocumentManager documentManager,
                                String encoding, boolean bodyhack, Collection<AccessibilityError> result)
            throws BadLocationException {
        int elementCount = el.getElementCount();
        for (int i = 0; i<elementCount; i++) {
            Element element = el.getElement(i);
            if(documentManager.getTableManager().isATable(element)){
                //current definition doesn't check contained tables.
            }else{
                checkElementAndChildren(element, documentManager, encoding, bodyhack, result);
            }
        }
        // Adds el's own relative-size results after those of its subtree.
        result.addAll(relativeSizeCheck.checkElement(el, documentManager, encoding, bodyhack));
    }

    /**
     * The end-of-document results of both checks are merged into one set.
     */
    public Collection<AccessibilityError> endDocument(DocumentManager documentManager,
                                 String encoding, boolean bodyhack)
            throws BadLocationException {
        Collection<AccessibilityError> result = new HashSet<AccessibilityError>();
        result.addAll(tableCheck.endDocument(documentManager, encoding, bodyhack));
        result.addAll(relativeSizeCheck.endDocument(documentManager, encoding, bodyhack));
        return result;
    }

    /**
     * Both inner checks read the same config item.
     */
    public void updateSettingsFromConfig(ConfigItem configItem) {
        tableCheck.updateSettingsFromConfig(configItem);
        relativeSizeCheck.updateSettingsFromConfig(configItem);
    }

    /**
      * @return TableCheck
      */
    public AccessibilityCheck getTableCheck() {
        return this.tableCheck;
    }
}
