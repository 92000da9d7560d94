/*
 * Each test opens a dialog through a menu item (via choose) or an editor event, fills in its
 * fields on the event thread, presses its buttons with the rule's press helper and then checks the
 * body the editor writes out. The starting paragraph holds the misspellings "teh" and "documnet",
 * which the find, spelling, paste and thesaurus tests act on or check against. Clicks that open a
 * dialog go through clickLater, and waitForDialog then hands the test that dialog.
 * pasteWithCleanedFormatting is shared by both paste tests, so they both pick the same option.
 */
package com.lorvoria.editlive.java2.editor.find;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.randelshofer.quaqua.JBrowser;

import com.lorvoria.editlive.EditorWindow;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * Editing features that work through their dialogs, driven from the editor's menus: Find and
 * Replace, Spelling, Paste Special with Word markup, the editor's own copy pasted back with cleaned
 * formatting, and the Thesaurus with the thesaurus shipped with the editor.
 */
public class EditorDialogsTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>This is teh documnet.</p></body></html>");

    @Test
    public void findAndReplaceAll() throws Exception {
        Window dialog = choose("Find and Replace");
        // The fields are used in the order all returns them: the first as the text to find and the
        // second as its replacement.
        final List<JTextComponent> fields = EditorWindow.all(dialog, JTextComponent.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fields.get(0).setText("teh");
                fields.get(1).setText("the");
            }
        });
        EditorWindow.press(dialog, "Replace All");
        String body = window.body();
        // Only "teh" is replaced, so "documnet" must still be there as it was.
        assertTrue(body, body.contains("This is the documnet."));
    }

    @Test
    public void spellingDialogOffersTheIntendedWord() throws Exception {
        Window dialog = choose("Spelling");
        List<JTextComponent> fields = EditorWindow.all(dialog, JTextComponent.class);
        // The first field holds the word the spelling check stopped at and the second its first
        // suggestion.
        assertTrue("misspelt word shown", fields.get(0).getText().equals("teh"));
        assertTrue("suggestion offered", fields.get(1).getText().equals("the"));
    }

    @Test
    public void pasteSpecialCleansWordMarkup() throws Exception {
        final String word = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><body>"
                + "<p class=MsoNormal style=\"margin:0cm\"><b><span style=\"font-family:Arial;mso-bidi-font-family:Arial\">Pasted</span></b>"
                + " <o:p></o:p>words</p></body></html>";
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The transferable offers only this HTML flavour, carrying the markup as a
                    // String, so the paste has to go through the HTML and not through plain text.
                    final DataFlavor html = new DataFlavor("text/html;class=java.lang.String");
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
                        public DataFlavor[] getTransferDataFlavors() {
                            return new DataFlavor[] {html};
                        }

                        public boolean isDataFlavorSupported(DataFlavor f) {
                            return html.equals(f);
                        }

                        public Object getTransferData(DataFlavor f) {
                            return word;
                        }
                    }, null);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // After cleaning, the bold span is expected as a strong element, and the space and text
        // that followed the empty o:p element remain.
        pasteWithCleanedFormatting(choose("Paste Special"));
        String body = window.body();
        assertTrue(body, body.replaceAll("\\s+", " ").contains("<strong>Pasted</strong> words"));
        // No trace of the office class name, its mso- style properties or the o:p namespace tag
        // may be left.
        assertTrue(body, !body.contains("mso-") && !body.contains("MsoNormal") && !body.contains("o:p"));
    }

    @Test
    public void copiedTextWithItsClosingSpacePastesBackWithOneSpace() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    String text = window.pane().getDocument().getText(0, window.pane().getDocument().getLength());
                    // The selection is "This " with its trailing space, the space the test name
                    // refers to.
                    window.pane().select(text.indexOf("This"), text.indexOf("This") + "This ".length());
                } catch (BadLocationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        window.click(window.menuItem("Copy"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The caret goes to the start of "documnet". Pasting "This " there must give
                    // "teh This documnet.", with the space before it taken from the document and
                    // the one after it from the copy, and none added.
                    window.pane().setCaretPosition(window.pane().getDocument().getText(0,
                            window.pane().getDocument().getLength()).indexOf("documnet"));
                } catch (BadLocationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Pasting the editor's own copy brings up the paste options dialog, which waitForDialog
        // then returns.
        window.clickLater(window.menuItem("Paste"));
        pasteWithCleanedFormatting(EditorWindow.waitForDialog("no paste prompt"));
        String body = window.body();
        assertTrue(body, body.contains("teh This documnet."));
    }

    @Test
    public void thesaurusBrowsesTheShippedMeaningsAndReplacesTheWord() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Offset 1 is inside "This", the word that Select later replaces with the chosen
                // synonym.
                window.pane().setCaretPosition(1);
            }
        });
        // What Tools > Thesaurus fires; the sample configuration has no "thesaurus" menu item.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Posted with invokeLater so that this thread stays free to wait for the dialog
                // the event opens.
                window.bean.getEventBroadcaster().broadcastSimpleEvent(293);
            }
        });
        final Window dialog = EditorWindow.waitForDialog("no thesaurus dialog");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                EditorWindow.all(dialog, JTextComponent.class).get(0).setText("big");
            }
        });
        EditorWindow.press(dialog, "Search");
        final JBrowser browser = EditorWindow.all(dialog, JBrowser.class).get(0);
        final List<String> rows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                browser.setSelectionRow(1); // the meaning "big (adj.)", filled in when selected
                for (int r = 0; r < browser.getRowCount(); r++) {
                    rows.add(browser.getPathForRow(r).getLastPathComponent().toString());
                }
                // The rows are read only after row 1 has been selected, because the synonyms under
                // it are filled in only then; "huge" is then selected by its index in that list.
                browser.setSelectionRow(rows.indexOf("huge"));
            }
        });
        assertTrue(rows.toString(), rows.contains("big (adj.)") && rows.contains("huge"));
        // Select replaces the word at the caret with the selected synonym, which turns "This" into
        // "huge".
        EditorWindow.press(dialog, "Select");
        String body = window.body();
        assertTrue(body, body.contains("huge is teh documnet."));
    }

    /** Picks cleaned formatting in the paste options dialog and pastes. */
    private static void pasteWithCleanedFormatting(Window dialog) throws Exception {
        // Index 0 of the first list in the dialog is taken to be the cleaned-formatting choice.
        final JList options = EditorWindow.all(dialog, JList.class).get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                options.setSelectedIndex(0);
            }
        });
        EditorWindow.press(dialog, "OK");
    }

    /** Chooses the menu item and waits for the dialog it opens. */
    private Window choose(final String text) throws Exception {
        // The caret is set to offset 1, inside "This", before the item is clicked.
        final JMenuItem item = window.menuItem(text);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.pane();
                assertNotNull(pane);
                pane.setCaretPosition(1);
            }
        });
        // clickLater leaves the click to the event thread, so this thread can go on to wait for
        // the dialog the click opens.
        window.clickLater(item);
        return EditorWindow.waitForDialog("no dialog from " + text);
    }
}
