/*
 * Drives a real editor window started with the image editor and table toolbar plug-ins and a copy
 * of the sample configuration extended with two inline toolbars. The body holds a 40 by 20 image
 * and a table. Selecting the image must show a rotate button that swaps its width and height.
 * Putting the caret in a cell must show the table sizing buttons, whose results are read back
 * through the host's getBody call. Helpers touch Swing on the event thread with invokeAndWait,
 * then sleep so toolbars can appear and edits can settle.
 */
package com.lorvoria.editlive.plugins;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.imageEditor.ImageEditor;
import com.lorvoria.editlive.plugins.tableToolbar.TableToolbarPlugin;
import com.lorvoria.editlive.windows.EditLiveJava;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The image editor and table toolbar plug-ins, named by the applet's PluginText, with the inline toolbars
 * of the configuration: their buttons carry their texts, the image editor's toolbar rotates the selected
 * image, and the table buttons size the table at the cursor.
 */
public class InlineToolbarPluginsTest {

    @Test
    public void inlineToolbarsWorkOnTheSelectedImageAndTable() throws Exception {
        File image = File.createTempFile("picture", ".png");
        image.deleteOnExit();
        // A blank image 40 wide by 20 high, so a quarter turn shows as the shape flipping to
        // taller than wide.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        // The inline toolbars are spliced in just before the closing editLive tag; the rest of the
        // sample configuration is unchanged.
        String config = new String(Files.readAllBytes(new File("samples/config.xml").toPath()), StandardCharsets.UTF_8)
                .replace("</editLive>", "<inlineToolbars><inlineToolbar name=\"img\"><toolbarButton name=\"rotateCW\"/>"
                        + "</inlineToolbar><inlineToolbar name=\"table\"><toolbarButton name=\"pixelTableSizing\"/>"
                        + "<toolbarButton name=\"percentageTableSizing\"/></inlineToolbar></inlineToolbars></editLive>");
        File configFile = File.createTempFile("inline", ".xml");
        configFile.deleteOnExit();
        Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));

        EditLiveJava applet = new EditLiveJava();
        // Parameters are name and value pairs; the body and plug-in text are URL-encoded, and the
        // two plug-in definitions are joined with a bar.
        PluginHost host = EditorWindow.startApplet(applet, new ByteArrayOutputStream(), "NAME", "ELJ1", "pageLoaded", "true",
                "setXMLURL", configFile.getPath(),
                "Body", URLEncoder.encode("<p>x <img src=\"" + image.toURI() + "\" width=\"40\" height=\"20\"></p>"
                        + "<table border=\"1\" width=\"300\"><tr><td>cell</td><td>b</td></tr></table>", "UTF-8"),
                "PluginText", plugin(ImageEditor.class) + "|" + plugin(TableToolbarPlugin.class));
        EditorWindow window = new EditorWindow();
        // The helper is given the frame that holds the applet before any of its lookups are used.
        window.frame = (JFrame) SwingUtilities.getWindowAncestor(applet);

        // Length 1 selects the single-character image element, which should bring up the img
        // inline toolbar.
        select(window, HTML.Tag.IMG, 1);
        assertTrue(imageIsWide(window));
        click(window, "Rotate Clockwise");
        assertTrue("the image is turned on its side", !imageIsWide(window));

        // Length 0 puts the caret at the start of the first cell with no selection.
        select(window, HTML.Tag.TD, 0);
        click(window, "Size Table in Percentages");
        String body = String.valueOf(host.call("getBody"));
        // After percentage sizing the body must contain a % sign; after pixel sizing, px.
        assertTrue(body, body.contains("%"));
        click(window, "Size Table in Pixels");
        body = String.valueOf(host.call("getBody"));
        assertTrue(body, body.contains("px"));
    }

    private static String plugin(Class<?> type) throws Exception {
        // Wraps the class name in a plugin element under advancedapis, URL-encoded like the other
        // parameters.
        return URLEncoder.encode("<plugin><advancedapis class=\"" + type.getName() + "\"/></plugin>", "UTF-8");
    }

    /** Selects the first element with the tag, over the length given (0 puts the caret in it). */
    private static void select(final EditorWindow window, final HTML.Tag tag, final int length) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.pane();
                Element e = find(pane.getDocument().getDefaultRootElement(), tag);
                pane.requestFocus();
                // The caret is placed at start plus length and then moved back to start, selecting
                // the range between; with length 0 only the caret moves.
                pane.setCaretPosition(e.getStartOffset() + length);
                pane.moveCaretPosition(e.getStartOffset());
            }
        });
        // Gives the editor time to react to the new selection and show the matching inline
        // toolbar.
        Thread.sleep(1500);
    }

    /**
     * Depth-first search in document order, so the earliest matching element wins; returns null
     * when none matches.
     */
    private static Element find(Element e, HTML.Tag tag) {
        // Tags are compared by identity because HTML.Tag values are shared constants.
        if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag) {
            return e;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element found = find(e.getElement(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the image is shown wider than high. */
    private static boolean imageIsWide(final EditorWindow window) throws Exception {
        // A one-slot array carries the result out of the anonymous Runnable, which can only see
        // final locals.
        final boolean[] wide = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The view tree is searched instead of the document, so the size read is the
                // laid-out one on screen.
                View view = imageView(window.pane().getUI().getRootView(window.pane()));
                // Before rotation the spans are 40 by 20, so this is true; after a quarter turn
                // they swap and it becomes false.
                wide[0] = view.getPreferredSpan(View.X_AXIS) > view.getPreferredSpan(View.Y_AXIS);
            }
        });
        return wide[0];
    }

    /**
     * The same depth-first walk as find, over views; it returns the first view whose element is an
     * img.
     */
    private static View imageView(View v) {
        if (v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
            return v;
        }
        for (int i = 0; i < v.getViewCount(); i++) {
            View found = imageView(v.getView(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the showing toolbar button whose action has the text, as a user does. */
    private static void click(final EditorWindow window, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (AbstractButton b : EditorWindow.all(window.pane(), AbstractButton.class)) {
                    // Only showing buttons count, so one in a hidden toolbar is skipped; buttons
                    // without an action are passed over.
                    if (b.isShowing() && b.getAction() != null && text.equals(b.getAction().getValue(Action.NAME))) {
                        // doClick(0) presses the button with no hold time and fires its action on
                        // this event thread.
                        b.doClick(0);
                        return;
                    }
                }
                // Thrown inside the event task; invokeAndWait rethrows it wrapped in an
                // InvocationTargetException, which fails the test.
                throw new AssertionError("no button " + text);
            }
        });
        Thread.sleep(1000);
    }
}
