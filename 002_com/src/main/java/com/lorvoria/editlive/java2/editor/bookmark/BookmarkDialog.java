/*
 * Builds a dialog that asks for a bookmark name and lists the bookmark names already in the
 * editor's document, for reference only. The constructor lays out a label, the name field, a hint,
 * the scrolling list and the default button panel in one grid column. It then swaps the name
 * field's document for one that strips disallowed characters, and fills in the initial text.
 * Callers attach close checks and OK listeners through the shared DialogButtons instance.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.dialog.FormLayout;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.CloseCheck;
import com.lorvoria.dialog.DialogButtons;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class BookmarkDialog extends JDialog {
    private static final Log log = LogFactory.getLog(BookmarkDialog.class);

    private JLabel nameLabel = ComponentFactory.createLabel();
    private JTextField nameField = ComponentFactory.createTextField();
    private JList bookmarkList;

    private JLabel hintLabel = ComponentFactory.createLabel();

    private EditorPane editorPane;
    /**
     * This empty list is replaced in the constructor by the names collected from the editor pane.
     */
    private Collection<String> existingNames = new ArrayList<String>();
    /**
     * Built with this dialog as owner; both setValidator and addOkListener forward to it.
     */
    private DialogButtons buttons = new DialogButtons(this);

    /**
     * @return The bookmark name entered for this dialog.
     */
    public final String getBookmarkName() {
        return nameField.getText();
    }

    public BookmarkDialog(final EditorPane editorPane, final String initialBookmarkText) {
        // The owner is the pane's Frame ancestor, or Swing's shared root frame when there is none.
        super(JOptionPane.getFrameForComponent(editorPane));

        bookmarkList = ComponentFactory.createList();
        // Together with the selection colours set to the normal colours below, this makes the list
        // display-only: it cannot take focus, and a selection shows no highlight.
        bookmarkList.setFocusable(false);

        this.editorPane = editorPane;
        existingNames = BookmarkUtils.generateBookmarksList(this.editorPane);

        try {
            nameLabel.setText(Languages.getString(22));

            setResizable(false);
            setTitle(Languages.getString(88));

            nameField.setText("");

            hintLabel.setText(Languages.getString(202));
            bookmarkList.setListData(existingNames.toArray());
            bookmarkList.setSelectionBackground(bookmarkList.getBackground());
            bookmarkList.setSelectionForeground(bookmarkList.getForeground());
            // The list keeps at least 100 pixels of height and asks for eight visible rows.
            bookmarkList.setMinimumSize(new Dimension(0, 100));
            bookmarkList.setVisibleRowCount(8);

            JScrollPane bookmarkScrollPane = new JScrollPane(bookmarkList);

            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            // REMAINDER puts every component on its own row, and weightx 1 with HORIZONTAL fill
            // stretches it across the dialog with 20-pixel side margins.
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets.top = 10;
            gridBagConstraints.insets.left = 20;
            gridBagConstraints.insets.right = 20;

            getContentPane().add(nameLabel, gridBagConstraints);
            gridBagConstraints.insets.top = 0;
            getContentPane().add(nameField, gridBagConstraints);

            gridBagConstraints.insets.top = 12;
            getContentPane().add(hintLabel, gridBagConstraints);

            // weighty 1 gives the list's scroll pane all extra vertical space, and BOTH fill lets
            // it grow in both directions.
            gridBagConstraints.weighty = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets.top = 0;
            getContentPane().add(bookmarkScrollPane, gridBagConstraints);

            // The button panel is right-aligned at its preferred size, with 18 pixels above and 15
            // below.
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.weighty = 0;
            gridBagConstraints.anchor = GridBagConstraints.LINE_END;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets.top = 18;
            gridBagConstraints.insets.bottom = 15;
            gridBagConstraints.insets.right = 0;
            gridBagConstraints.insets.left = 12;

            gridBagConstraints.insets.right = 20;
            FormLayout.add(getContentPane(), buttons.buildDefaultPanel(), gridBagConstraints);

            pack();
            ComponentFactory.prepareDialog(this);

        } catch (Exception ex) {
            // The error is only logged, so construction goes on with a possibly incomplete layout,
            // and the name field setup below still runs.
            log.error("Unable to initialise Bookmark dialog", ex);
        }

        // Set up the initial bookmark name in the bookmark name text field
        nameField.setDocument(new BookmarkTextDocument());
        // The text is set after the document swap, so it passes through the character stripping;
        // for example "a#b" becomes "ab".
        nameField.setText(initialBookmarkText);
        nameField.setName("bookmarkText");
        nameField.selectAll();
    }

    /**
     * A check that returns false keeps the dialog open.
     */
    public final void setValidator(CloseCheck check) {
        buttons.addCloseCheck(check);
    }

    public final void addOkListener(ActionListener listener) {
        buttons.addOkListener(listener);
    }
}
