/*
 * Drives the MathML export of EditorFrame in a real window: copying the loaded equation to the
 * system clipboard, saving it through a file chooser, and cancelling a later save. Each test
 * writes an equation file to a temporary folder and opens the frame on it. answerChooser answers
 * choosers from its own thread and must start before the call that shows one, because that call
 * returns only once it is answered. Output is compared after removing whitespace between tags, so
 * pretty-printed output still matches.
 */
package welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The standalone editor's window, which Editor.main opens once the licence key has passed; the
 * test starts it directly with an equation file, as main does. Needs a display (xvfb-run).
 */
public class EditorFrameTest
{
    /**
     * The equation body without its math element; tests wrap it for input and look for it in
     * output.
     */
    private static final String FRACTION = "<mi>x</mi><mo>=</mo><mfrac><mrow><mo>-</mo><mi>b</mi></mrow>"
            + "<mrow><mn>2</mn><mi>a</mi></mrow></mfrac>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A file chooser nobody answers blocks the test; it then fails. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Depth-first search of the component tree for the first component of the type whose button
     * text equals text, with null text matching any; the cast means a non-null text suits button
     * types only.
     */
    private static Component find(Container c, Class type, String text)
    {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
                return child;
            Component found = child instanceof Container ? find((Container)child, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void exportDialogsCopyAndSaveTheEquationAsMathML() throws Exception
    {
        File eq = tmp.newFile("eq.mml");
        Files.write(eq.toPath(), ("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + FRACTION + "</math>")
                .getBytes(StandardCharsets.UTF_8));
        EditorFrame frame = new EditorFrame(new String[] {eq.getPath()});

        // The test expects command 146 to leave a Copy button inside frame.saveAsMathML, and reads
        // the clipboard after clicking it.
        frame.processCommandID(146);
        ((AbstractButton)find(frame.saveAsMathML, AbstractButton.class, "Copy")).doClick();
        String copied = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The copied text is the failure message, and the regex drops whitespace between tags so
        // line breaks or indentation do not hide the fraction.
        assertTrue(copied, copied.replaceAll(">\\s+<", "><").contains(FRACTION));

        final File out = new File(tmp.getRoot(), "saved.mml");
        // Started before the click, because a chooser nobody answers keeps the click from
        // returning.
        Thread chooser = answerChooser(out);
        frame.processCommandID(151);
        ((AbstractButton)find(frame.saveAsMathML, AbstractButton.class, "Save...")).doClick();
        // Waits for the answering thread, which ends once it has queued its answer or given up.
        chooser.join();
        String saved = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.replaceAll(">\\s+<", "><").contains(FRACTION));
        frame.dispose();
    }

    /** Answers the next file chooser with the file, or cancels it when the file is null. */
    private static Thread answerChooser(final File selected)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try {
                    // Polls every 50 ms, up to 200 times or about ten seconds, for a showing
                    // dialog holding a JFileChooser; if none appears, the thread ends and the test
                    // fails on the file.
                    for (int i = 0; i < 200; i++) {
                        Thread.sleep(50);
                        for (Window w : Window.getWindows()) {
                            final JFileChooser c = w instanceof Dialog && w.isShowing()
                                    ? (JFileChooser)find((Dialog)w, JFileChooser.class, null) : null;
                            if (c != null) {
                                // The answer is posted to the event thread, where Swing components
                                // are meant to be touched, and the loop returns after the first
                                // chooser it finds.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        if (selected == null) {
                                            c.cancelSelection();
                                        } else {
                                            c.setSelectedFile(selected);
                                            c.approveSelection();
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // the test fails on the missing file or its content
                }
            }
        };
        t.start();
        return t;
    }

    @Test
    public void cancellingSaveAsMathMLLeavesTheEarlierFile() throws Exception
    {
        File eq = tmp.newFile("eq.mml");
        Files.write(eq.toPath(), ("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + FRACTION + "</math>")
                .getBytes(StandardCharsets.UTF_8));
        EditorFrame frame = new EditorFrame(new String[] {eq.getPath()});
        File out = new File(tmp.getRoot(), "saved.mml");
        Thread chooser = answerChooser(out);
        // The first save approves out, so the file exists before the marker text replaces its
        // content.
        frame.eqSaveAsMathML();
        chooser.join();
        Files.write(out.toPath(), "earlier".getBytes(StandardCharsets.UTF_8));

        // A null file makes the helper cancel the chooser; the file must still read earlier
        // afterwards.
        chooser = answerChooser(null);
        frame.eqSaveAsMathML();
        chooser.join();
        assertEquals("earlier", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        frame.dispose();
    }
}
