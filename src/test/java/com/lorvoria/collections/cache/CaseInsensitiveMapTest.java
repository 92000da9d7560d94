package com.lorvoria.collections.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The plug-in loader keeps the plug-ins it has read in this map, so a plug-in named "InsertHTML" by
 * one page call is found when a menu names it "inserthtml".
 */
public class CaseInsensitiveMapTest {

    @Test
    public void keysAddedInAnyWayAreFoundAndRemovedInAnyCase() {
        CaseInsensitiveMap<String> map = new CaseInsensitiveMap<String>();
        Map<String, String> downloaded = new HashMap<String, String>();
        downloaded.put("InsertHTML", "<plugin/>");
        map.putAll(downloaded);
        map.put("AutoSave", "<autosave/>");

        assertTrue(map.containsKey("INSERTHTML"));
        assertEquals("<plugin/>", map.get("insertHtml"));
        assertEquals("<autosave/>", map.get("autosave"));
        assertNull(map.get("Commenting"));
        assertTrue("keys are kept in lower case", map.keySet().contains("inserthtml"));

        assertEquals("<autosave/>", map.remove("AUTOSAVE"));
        assertFalse(map.containsKey("autosave"));
        assertEquals(1, map.size());
    }
}
