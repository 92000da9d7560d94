package com.lorvoria.editlive.imageEditor.util;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.EditorWindow;

import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.junit.Rule;
import org.junit.Test;

/**
 * The image editor's buttons on the selected image.
 */
public class ImageEditorEffectsTest {

    private static final String MISSING = new File("target/no-such-folder/missing.png").toURI().toString();

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>x <img src=\"" + MISSING
            + "\" width=\"40\" height=\"20\"></p></body></html>");

    @Test
    public void anImageThatCannotBeLoadedIsLeftAsItIs() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ELJBean bean = window.bean;
                JEditorPane pane = bean.getEditorPane();
                Element image = image(pane.getDocument().getDefaultRootElement());
                pane.setCaretPosition(image.getStartOffset() + 1);
                pane.moveCaretPosition(image.getStartOffset());
                new ImageEditorEffects(bean.getEditorPane(), bean.getDocumentModifier(), bean.getDocumentManager(),
                        bean.getImageManager(), bean.getCacheManager(), bean.getVersionManager()).rotate(0);
            }
        });
        String body = window.body();
        assertTrue(body, body.contains("missing.png"));
    }

    private static Element image(Element e) {
        if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
            return e;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element found = image(e.getElement(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
