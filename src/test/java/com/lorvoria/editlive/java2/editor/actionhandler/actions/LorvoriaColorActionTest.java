package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The colour drop-down of a configuration with its own palette, handed to the bean as a DOM of
 * ordinary indented XML: it offers the palette's colours by name, then More colours.
 */
public class LorvoriaColorActionTest {

    @Test
    public void anIndentedPaletteGivesItsColours() throws Exception {
        EditorCommandHandler handler = new EditorCommandHandler();
        String xml = "<editLive>\n  <wysiwygEditor>\n    <colorPalette>\n"
            + "      <color name=\"#FF0000\"/>\n      <color name=\"#00FF00\"/>\n"
            + "    </colorPalette>\n  </wysiwygEditor>\n</editLive>";
        handler.initWithDOM(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))), new URL("http://localhost/"));
        List<String> names = new ArrayList<String>();
        for (LorvoriaAction item : new LorvoriaColorAction(handler.getConfig(), null, "Colour", null, 70).getSubItems()) {
            names.add(String.valueOf(item.getValue(Action.NAME)));
        }
        assertEquals(3, names.size());
        assertEquals("#FF0000", names.get(0));
        assertEquals("#00FF00", names.get(1));
    }
}
