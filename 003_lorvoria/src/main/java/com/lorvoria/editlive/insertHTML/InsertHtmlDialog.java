/*
 * Shows a small syntax-highlighting editor, prefilled from the clipboard when it holds markup, and
 * inserts its text at the cursor of the stored editor when the OK button's validator runs.
 * createWithClipboard is the only way to build one: it records the broadcaster in a static field,
 * reads the clipboard and then calls the private constructor. insertHtmlFromEditor measures the
 * target document before and after the insert to decide whether anything went in, and reports an
 * error and broadcasts an event when nothing did.
 */
package com.lorvoria.editlive.insertHTML;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.java2.editor.clipboard.ClipboardHelper;
import com.lorvoria.editlive.java2.editor.syntax.SyntaxEditorKit;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.io.TextReaders;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.ConstraintsWrapper;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.uitoolkit.dialog.DialogValidator;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class InsertHtmlDialog extends JDialog {

    private JPanel buttonPanel;
    private Container contentPane;

    private final OkCancelDialog buttonBar;
    private final JTextComponent editorPane;
    private EditorCommandHandler commandHandler;

    private static final Log LOG = LogFactory.getLog(InsertHtmlDialog.class);

    /**
     * Static and overwritten on every createWithClipboard call, so all dialogs share whichever
     * broadcaster was passed last; insertHtmlFromEditor reads it on failure.
     */
    private static Broadcaster broadcaster;

    private InsertHtmlDialog(Frame parent, EditorCommandHandler cmdHandler, String clipboardHtml) {
        super(parent);
        this.commandHandler = cmdHandler;
        // The pane and the button bar must exist before initialise runs, because it wraps the pane
        // in a scroll pane and asks the button bar for its panel.
        this.editorPane = createPane(clipboardHtml);

        buttonBar = new OkCancelDialog(this);
        initialise();
        // Pressing OK runs the insertion as the validation step; its result, whether the target
        // document grew, is what the button bar gets back.
        buttonBar.addValidator(new DialogValidator() {
            @Override
            public final boolean validate(JDialog dialog) {
                return insertHtmlFromEditor();
            }
        });
    }

    private static JEditorPane createPane(String clipboardHtml) {
        JEditorPane editor = new JEditorPane();
        editor.setEditorKit(new SyntaxEditorKit());
        editor.setText(clipboardHtml);
        // Starting with everything selected means the first keystroke or paste replaces the
        // clipboard text instead of adding to it.
        editor.selectAll();
        return editor;
    }

    public static InsertHtmlDialog createWithClipboard(Frame parent, EditorCommandHandler cmdHandler, Broadcaster b) {
        broadcaster = b;
        // valueOrNull gives null when the clipboard held no markup or could not be read, so the
        // pane may start from null.
        final String clipboardHtml = ClipboardHelper.getInstance().readContents(new Function<Object, Maybe<String>>() {
            @Override
            public Maybe<String> apply(Object contents) {
                Transferable t = (Transferable) contents;
                String clipBoard = null;
                try {
                    // Reads the whole plain-text flavour; a clipboard with no text flavour ends in
                    // the UnsupportedFlavorException branch and yields an empty result.
                    clipBoard = TextReaders.readAll(new BufferedReader(DataFlavor.stringFlavor.getReaderForText(t)));
                    // only text that looks like markup is offered as the initial content
                    if (clipBoard.startsWith("<")) {
                        return Maybe.of(clipBoard);
                    }
                } catch (UnsupportedFlavorException e) {
                    LOG.debug("unsupported flavour", e);
                } catch (IOException e) {
                    LOG.debug("unable to read from clipboard");
                }
                return Maybe.empty();
            }
        }).orNull();
        return new InsertHtmlDialog(parent, cmdHandler, clipboardHtml);
    }

    /**
     * Raises the window before the show call; hiding skips this step.
     */
    @Override public final void setVisible(boolean b) {
        if (b) {
            SwingUtil.bringToFront(this);
        }
        super.setVisible(b);
    }

    private void initialise() {
        LOG.debug("Initializing Insert HTML Dialog");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(Languages.getString(1901));
        setSize(new Dimension(500, 300));
        ComponentFactory.centreDialog(this);

        contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        ConstraintsWrapper c = new ConstraintsWrapper(gridBagConstraints);

        buttonPanel = buttonBar.createPanel();

        /* add the editor to the screen: */
        c.setAll(-1, -1, 1, 23, 0, 1, 1.0, 1.0, new Insets(5, 5, 0, 5));

        JScrollPane contentPanel = new JScrollPane(editorPane);
        contentPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        contentPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        contentPane.add(contentPanel, gridBagConstraints);

        /* add the command buttons below the editor */
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The constraints object from the editor row is reused, so the insets and every setting
        // not changed here carry over; zero weights stop the button row from claiming extra space
        // while it still stretches horizontally.
        gridBagConstraints.weighty = 0;
        gridBagConstraints.weightx = 0;
        contentPane.add(buttonPanel, gridBagConstraints);
    }

    final boolean insertHtmlFromEditor() {
        LorvoriaEditorPane ep = commandHandler.getStoredEditor().getHTMLPane();
        Document doc = ep.getDocument();
        // Lengths are taken around the insert to tell whether it changed the document at all.
        int initialLength = doc.getLength();
        String selectedText = ep.getSelectedText();
        int selectedTextLength = selectedText == null ? 0 : selectedText.length();

        commandHandler.insertHTMLAtCursor(editorPane.getText());
        int finalLength = doc.getLength();
        // The selection's length is subtracted first so that text replaced by the insert is
        // allowed for: a 100-character document with 10 selected that ends at 91 gives 91 > 90 and
        // counts as added, while ending at 90 or less does not.
        boolean added = finalLength > initialLength - selectedTextLength;

        if (!added) {
            // On failure an error is shown over this dialog and a simple event goes out through
            // the shared static broadcaster, which createWithClipboard must have set beforehand.
            new ErrorReporter().showError(this, Languages.getString(1902));
            broadcaster.broadcastSimpleEvent(3);
        }

        return added;
    }

}
