/*
 * Dialog in which the user types a bookmark name while seeing the bookmark names already in the
 * document. The constructor collects the existing names from the pane and lays out the label, name
 * field, list and buttons. It then installs a ValidBookmarkDocument on the field so that typed or
 * pasted text is filtered, and sets the initial name. Validation and saving go through an
 * OkCancelDialogHelper, and callers register validators and save listeners through the two add
 * methods before showing the dialog.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.DialogValidator;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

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
 * Bookmark insertion dialog
 *
 * Displays a dialog to name and insert a bookmark. Displays an informative list of the
 * bookmarks already in the document.
 */
public class InsertBookmarkDialog extends JDialog {

    final JLabel jLabel1 = new JLabel();
    final JTextField bookmarkText = JComponentFactory.createTextField();

    public String getBookmarkText() {
        return bookmarkText.getText();
    }

    /**
     * The list never takes focus, so tabbing moves between the name field and the buttons only.
     */
    final JList jList1 = new JList() {
      public boolean isFocusTraversable() {
        return false;
      }
    };
    final JLabel jLabel2 = new JLabel();

    final HTMLPane htmlPane;
    Collection anchorsInDocumentList = new ArrayList();

    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);

    /**
     * Constructor
     *
     * @param hPane HTMLPane which requires the bookmark
     * @param initName Initial bookmark name
     */
    public InsertBookmarkDialog(HTMLPane hPane, String initName) {
        super(JOptionPane.getFrameForComponent(hPane));
        htmlPane = hPane;
        // This must run before jbInit, which fills the list from this collection.
        anchorsInDocumentList = BookmarkUtils.generateBookmarksList(htmlPane);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The document is replaced after jbInit, so the initial name set next is filtered too. For
        // example, "my mark#1" is stored as "mymark1".
        bookmarkText.setDocument(new ValidBookmarkDocument());
        bookmarkText.setText(initName);
        bookmarkText.setName("bookmarkText");
        // Selecting the whole initial name lets the first keystroke replace it.
        bookmarkText.selectAll();
    }

    private void jbInit() {
        jLabel1.setText(Languages.getString(22));
        setResizable(false);
        setTitle(Languages.getString(88));
        bookmarkText.setText("");
        jLabel2.setText(Languages.getString(202));
        jList1.setListData(anchorsInDocumentList.toArray());
        // Selection colours match the normal colours, so clicked entries look unselected and the
        // list reads as information only.
        jList1.setSelectionBackground(jList1.getBackground());
        jList1.setSelectionForeground(jList1.getForeground());
        jList1.setMinimumSize(new Dimension(0, 100));
        jList1.setVisibleRowCount(8);
        JScrollPane scrollPane = new JScrollPane(jList1);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.fill    = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 10;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        getContentPane().add(jLabel1, gbc);
        gbc.insets.top = 0;
        getContentPane().add(bookmarkText, gbc);
        gbc.insets.top = 12;
        getContentPane().add(jLabel2, gbc);
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        getContentPane().add(scrollPane, gbc);
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 18;
        gbc.insets.bottom = 15;
        gbc.insets.right = 0;
        gbc.insets.left = 12;
        gbc.insets.right = 20;
        // The OK and Cancel buttons come from the helper, which also receives the validators and
        // save listeners added below.
        DialogLayoutUtils.layoutButtonPanel(getContentPane(), helper.createButtonPanel(), gbc);
        pack();
        JComponentFactory.positionDialog(this);
    }

    public void addDialogValidator(DialogValidator validator) {
      helper.addDialogValidator(validator);
    }

  public void addDialogSaveListener(ActionListener actionListener){
    helper.addDialogSaveListener(actionListener);
  }
}
