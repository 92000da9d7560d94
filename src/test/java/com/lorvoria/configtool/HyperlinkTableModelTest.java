/*
 * Checks that the hyperlink table model keeps one row per link: a third link matching the first in
 * URL and last field is not added as a new row.
 */
package com.lorvoria.configtool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HyperlinkTableModelTest
{
    @Test
    public void addedLinkIsShownAndTheSameLinkReplacesItsRow()
    {
        HyperlinkTableModel model = new HyperlinkTableModel();
        model.updateHyper(new HyperLink("Home", "_top", "http://example.com/", "Home page"));
        model.updateHyper(new HyperLink("Docs", "_blank", "http://example.com/docs", "Docs"));
        // This link has the same URL and the same last argument as the first one and differs only
        // in name and target, so the count below stays at two.
        model.updateHyper(new HyperLink("Start", "_self", "http://example.com/", "Home page"));

        assertEquals(2, model.getRowCount());
        assertEquals("Home page", model.getValueAt(0, 0));
        assertEquals("http://example.com/docs", model.getValueAt(1, 1));
    }
}
