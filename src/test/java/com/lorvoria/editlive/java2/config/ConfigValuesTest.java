package com.lorvoria.editlive.java2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The configuration's numbers, flags, choices and upload data, read by the shared parsers
 * (NumberParsing, BooleanParsers, EnumLookup, NodeSelector) as the editor reads them.
 */
public class ConfigValuesTest {

    private static XMLConfig config(String body) {
        return new XMLConfig("<editLive>" + body + "</editLive>");
    }

    @Test
    public void numbersOutOfRangeOrMalformedGiveNothingOrTheDefault() {
        XMLConfig c = config("<htmlFilter wrapLength='0'/><mediaSettings><images><imageDialog width='300' height='0' split='12a'/></images>"
            + "<mathml dpi='-3' pointSize='14'/></mediaSettings>");
        assertEquals(Option2.some(0), c.wrapLength());
        assertEquals(Option2.some(300), c.imageDialogWidth().getValue());
        assertFalse("zero is no width", c.imageDialogHeight().getValue().isSome());
        assertFalse(c.imageDialog_split().getValue().isSome());
        assertEquals(14, c.mathml_pointSize());
        assertEquals(config("").mathml_dpi(), c.mathml_dpi());
        assertFalse(config("<htmlFilter wrapLength='-1'/>").wrapLength().isSome());
        assertFalse(config("").wrapLength().isSome());
    }

    @Test
    public void flagsAndChoicesIgnoreCaseAndFallBack() {
        assertTrue(config("<htmlFilter numericEntities='TRUE'/>").htmlFilter_numericEntities());
        assertFalse(config("<htmlFilter outputXHTML='true' numericEntities='false'/>").htmlFilter_numericEntities());
        assertTrue("an unknown word follows the XHTML output",
            config("<htmlFilter outputXHTML='true' numericEntities='yes'/>").htmlFilter_numericEntities());
        assertEquals(ToolbarPosition.floating, config("<toolbars display='Floating'/>").toolbarPosition());
        assertEquals(ToolbarPosition.DEFAULT, config("<toolbars display='top'/>").toolbarPosition());
        assertEquals(ToolbarPosition.DEFAULT, config("").toolbarPosition());
    }

    @Test
    public void uploadDataNeedsANameAndDataAndIsReadFromBothPlaces() {
        XMLConfig c = config("<mediaSettings><httpUpload><httpPostData name='a' data='1'/><httpPostData name='b'/></httpUpload>"
            + "<images><httpImageUpload><httpPostData name='c' data='3'/><httpUploadData name='h' data='v'/></httpImageUpload></images></mediaSettings>");
        assertEquals(Arrays.asList(Pair.of("a", "1"), Pair.of("c", "3")), c.httpPostFormArgs());
        assertEquals(Arrays.asList(Pair.of("h", "v")), c.httpPostHeaderArgs());
        assertEquals(Collections.emptyList(), config("<toolbars/>").httpPostFormArgs());
    }
}
