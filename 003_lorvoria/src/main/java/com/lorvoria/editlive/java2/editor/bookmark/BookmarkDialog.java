/*
 * Builds a non-resizable dialog where the user types a bookmark name, shown above a list of the
 * bookmark names already in the editor and an OK/Cancel button row, all stacked in one
 * GridBagLayout column. The constructor collects the existing names, fills the list, lays out,
 * packs and centres the dialog, then puts a BookmarkNameDocument in the text field and seeds it
 * with the start text. Validators and OK listeners are handed to an OkCancelDialog helper, which
 * also supplies the buttons. Callers read the result through getBookmarkName.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.uitoolkit.dialog.DialogValidator;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.SwingUtil;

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

/**
 * Dialog that asks for a bookmark name and lists the bookmarks of an editor.
 */
public class BookmarkDialog extends JDialog {

    /**
     * Used only to log a failure while the constructor builds the layout.
     */
    private static final Log log = LogFactory.getLog(BookmarkDialog.class);

    private JLabel promptLabel = ComponentFactory.createLabel();
    private JTextField nameField = ComponentFactory.createTextField();
    private JList bookmarkList;
    private JLabel statusLabel = ComponentFactory.createLabel();
    private EditorPane editor;
    /**
     * The constructor replaces this with the names collected from the editor, so the empty list
     * only exists until then.
     */
    private Collection<String> existingNames = new ArrayList<String>();

    /**
     * Supplies the OK/Cancel button panel and stores the validators and OK listeners registered
     * through addListener and addActionListener.
     */
    private OkCancelDialog listenerSupport = new OkCancelDialog(this);

    /**
     * Reads the field live, so it returns startText, or whatever the user changed it to.
     */
    public final String getBookmarkName() {
        return nameField.getText();
    }

    public BookmarkDialog(EditorPane editor, String startText) {
        // The owner frame is found by walking up from the editor, so the dialog belongs to the
        // editor's window.
        super(JOptionPane.getFrameForComponent(editor));
        this.bookmarkList = ComponentFactory.createList();

        // The list should never get focus
        this.bookmarkList.setFocusable(false);

        this.editor = editor;
        // The names are collected once, so bookmarks added later are not shown in the list.
        this.existingNames = BookmarkNames.collect(this.editor);
        // Any exception while building the layout is logged and swallowed, and the name field
        // setup after this block still runs.
        try {
            promptLabel.setText(Languages.getString(22));
            this.setResizable(false);
            this.setTitle(Languages.getString(88));
            this.nameField.setText("");
            this.statusLabel.setText(Languages.getString(202));
            // The list shows the names in the collection's iteration order.
            this.bookmarkList.setListData(this.existingNames.toArray());
            // Maintain the look and feel whether focus is present or not
            this.bookmarkList.setSelectionBackground(bookmarkList.getBackground());
            this.bookmarkList.setSelectionForeground(bookmarkList.getForeground());

            // Eight visible rows set the list's preferred height, which pack uses; the minimum
            // keeps it at least 100 pixels tall.
            this.bookmarkList.setMinimumSize(new Dimension(0, 100));
            this.bookmarkList.setVisibleRowCount(8);

            final JScrollPane bookmarkListScrollPane = new JScrollPane(bookmarkList);
            getContentPane().setLayout(new GridBagLayout());

            // Add stuff in
            GridBagConstraints gbc = new GridBagConstraints();
            // REMAINDER puts each component on its own row, and weightx with HORIZONTAL fill
            // stretches it across the dialog between 20-pixel side margins.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = 10;
            gbc.insets.left = 20;
            gbc.insets.right = 20;
            getContentPane().add(promptLabel, gbc);
            // A top inset of zero places the field directly under its label.
            gbc.insets.top = 0;
            getContentPane().add(nameField, gbc);

            gbc.insets.top = 12;
            getContentPane().add(statusLabel, gbc);
            // The list gets weighty 1 and BOTH fill, so it is the only row that grows vertically.
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets.top = 0;
            getContentPane().add(bookmarkListScrollPane, gbc);
            // The button panel is right-aligned and not stretched, with 18 pixels above it, 15
            // below and 12 on the left; of the two right-inset assignments, the later value of 20
            // is the one used.
            gbc.gridwidth = 1;
            gbc.weighty = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = 18;
            gbc.insets.bottom = 15;
            gbc.insets.right = 0;
            gbc.insets.left = 12;
            gbc.insets.right = 20;

            DialogLayout.addWithConstraints(getContentPane(), listenerSupport.createPanel(), gbc);

            // Pack must come after every component is added, and centring uses the packed size.
            this.pack();

            ComponentFactory.centreDialog(this);
        } catch (Exception e) {
            log.error("Unable to initialise Bookmark dialog", e);
        }

        // The document is installed before startText is set, so the starting text goes through the
        // new document's insertion, and selectAll lets the first keystroke replace it.
        nameField.setDocument(new BookmarkNameDocument());
        nameField.setText(startText);
        // The component name allows the field to be looked up by name.
        nameField.setName("bookmarkText");
        nameField.selectAll();
    }

    public final void addListener(DialogValidator l) {
        listenerSupport.addValidator(l);
    }

    public final void addActionListener(ActionListener l) {
        listenerSupport.addOkListener(l);
    }

    @Override
    public void setVisible(boolean b) {
        // Bringing the dialog to the front only happens when it is being shown.
        if(b) {
            SwingUtil.bringToFront(this);
        }
        super.setVisible(b);
    }
}
