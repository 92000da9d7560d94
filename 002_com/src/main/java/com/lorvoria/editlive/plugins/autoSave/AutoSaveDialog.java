/*
 * Dialog for choosing an autosave to restore. Selecting a row loads that save into the editor
 * through AutoSave.setContent, so the editor previews the choice. Accepting keeps the preview and
 * marks the document dirty. Cancelling puts back the content and dirty flag captured when the
 * dialog was built, then prunes old saves again. Discard deletes the selected saves through
 * AutoSave, and when the model becomes empty the list is replaced by a label and the original
 * content is restored. Integer elements of the model are never deleted, never previewed and never
 * accepted.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.dialog.CloseCheck;
import com.lorvoria.dialog.DialogButtons;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.buttons.ButtonWidths;
import com.lorvoria.editlive.util.ui.DialogUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.ConstraintsWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to restore an autosave.
 */
public class AutoSaveDialog extends JDialog {

    private static final Log log = LogFactory.getLog(AutoSaveDialog.class);

    /**
     * A little editor page icon.
     */
    public static final ImageIcon newDocumentIcon = new ImageIcon(AutoSaveDialog.class.getResource("NewDocument16.gif"));

    SaveListModel saveModel;

    JList saveList;

    private Container contentPane;

    private JScrollPane listScroll;

    private JPanel buttonPanel;

    private JLabel emptyLabel;

    private JButton discardButton;

    final AutoSave autoSave;

    /**
     * Editor content when the dialog was created; it is restored on cancel, in the empty state,
     * and when nothing or an Integer row is selected.
     */
    final String originalContent;

    private ActionListener discardAction;

    private final Translator translator = new Translator(AutoSave.class);

    private final DialogButtons buttonBar = new DialogButtons(this);

    public AutoSaveDialog(Frame frame, final AutoSave autoSave, SaveListModel listModel, String originalContent) {
        super(frame);
        log.debug("Initializing AutoSave Dialog");
        DialogUtils.centerDialog(this);
        setTitle(translator.getString(4));
        contentPane = getContentPane();


        this.autoSave = autoSave;
        this.saveModel = listModel;
        this.originalContent = originalContent;

        final AutoSaveDialog self = this;
        contentPane.setLayout(new GridBagLayout());
        buttonBar.setFocusTarget(autoSave.getEditorPane());

        GridBagConstraints con = new GridBagConstraints();
        ConstraintsWrapper cw = new ConstraintsWrapper(con);

        self.saveList = ComponentFactory.createList(self.saveModel);
        self.saveList.addListSelectionListener(new SelectionHandler());
        self.saveList.setFixedCellHeight(35);
        self.saveList.setCellRenderer(new SaveCellRenderer());
        self.saveList.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Multiple selection lets discard remove several saves at once; the preview uses the last
        // selected index.
        self.saveList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        self.listScroll = new JScrollPane(self.saveList);
        self.listScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        self.listScroll.setPreferredSize(new Dimension(275, 400));
        cw.setAll(0, 0, 1, 19, 3, 1, 1.0, 0.9, new Insets(5, 5, 5, 5));
        contentPane.add(self.listScroll, con);

        // static label in its place.
        self.emptyLabel = ComponentFactory.createAlignedLabel("<html><center>" + translator.getString(3), 0);
        ComponentFactory.styleComponent(self.emptyLabel);
        self.emptyLabel.setPreferredSize(new Dimension(275, 400));
        self.emptyLabel.setBorder(BorderFactory.createEtchedBorder());
        // Added with the same constraints as the list so it fills the same cell; it starts hidden,
        // and showEmptyState swaps the two.
        contentPane.add(self.emptyLabel, con);
        self.emptyLabel.setVisible(false);

        self.buttonPanel = new JPanel();
        ComponentFactory.styleComponent(self.buttonPanel);
        self.buttonPanel.setLayout(new BoxLayout(self.buttonPanel, BoxLayout.LINE_AXIS));

        ComponentFactory.stylePanel(self.buttonPanel);

        // Read before any preview replaces the document, so cancel can restore the flag the user
        // had.
        final boolean dirty = autoSave.getBean().isDirty();
        buttonBar.addCloseCheck(new CloseCheck() {

            @Override
            public boolean canClose(JDialog dialog) {
                // Closing is allowed only with exactly one selected row that is not an Integer
                // element.
                return self.saveList.getSelectedIndices().length == 1 &&
                        !(self.saveList.getSelectedValue() instanceof Integer);
            }
        });

        buttonBar.setCloseListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (buttonBar.isAccepted()) {
                    // Accepting leaves the previewed save in the editor and marks it dirty so it
                    // is treated as changed.
                    autoSave.getBean().setDirty(true);
                } else {
                    autoSave.getBean().setDocument(originalContent);
                    autoSave.getBean().setDirty(dirty);
                    // If the user has cancelled the restore, then we get rid of the
                    // old saves.
                    autoSave.pruneOldSaves();
                }
            }
        });

        self.discardAction = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Once the last entry is deleted the dialog switches to the empty state; otherwise
                // focus goes back to the list.
                self.discardSelected();
                // if there are no elements left in the model 'discard' is
                // redundant and should be removed.
                if (self.saveModel.getSize() == 0) {
                    self.showEmptyState();
                } else {
                    self.saveList.requestFocus();
                }
            }
        };
        self.discardButton = ComponentFactory.createNamedButton(
            "discardSelectedButton",
            self.translator.getString(1),
            self.discardAction);

        buttonBar.buildPanel(Option2.some(translator.getString(2)), Option2.NONE);
        JButton restoreButton = buttonBar.getOkButton();
        JButton cancelButton = buttonBar.getCancelButton();

        ComponentFactory.sameSize(restoreButton, discardButton);
        ComponentFactory.sameSize(restoreButton, cancelButton);

        // An empty model starts in the empty state, which also writes the original content back to
        // the editor.
        if (listModel.getSize() == 0) {
            self.showEmptyState();
        }

        self.buttonPanel.add(discardButton);
        self.buttonPanel.add(Box.createHorizontalGlue());
        // Index 2 places the strut after the discard button and the glue.
        self.buttonPanel.add(Box.createHorizontalStrut(12), 2);
        ComponentFactory.layoutButtonRow(restoreButton, cancelButton, self.buttonPanel, EditorConstants.BUTTON_ALIGN);

        // The minimum panel width is the widest of the three buttons, and its height is the
        // panel's preferred height.
        final int fixedButtWidth = ButtonWidths.maxWidth(new JButton[]{restoreButton, cancelButton, discardButton});

        final Dimension minButtonPanelSize = new Dimension(
            fixedButtWidth,
            self.buttonPanel.getPreferredSize().height);

        self.buttonPanel.setMinimumSize(minButtonPanelSize);

        cw.setAll(1, 2, 2, 26, 1, -1, 0.4, 0.0, new Insets(0, 0, 0, 0));
        contentPane.add(self.buttonPanel, con);

        setSize(275, 500);
        pack();
        ComponentFactory.styleComponent(this);
    }

    /**
     * Requests focus for the list and selects the second entry
     * when there are at least two.
     */
    public final void focusList() {
        // Deferred with runLater so it runs after the current event, after showRestoreDialog has
        // called setVisible. Selecting index 1 fires SelectionHandler, which previews that save.
        EditorDispatch.runLater(new Task() {
            @Override
            public void perform() {
                saveList.requestFocus();
                if (saveModel.getSize() >= 2) {
                    saveList.setSelectedIndex(1);
                }
            }
        });
    }

    private void showEmptyState() {
        listScroll.setVisible(false);
        discardButton.setEnabled(false);
        buttonBar.getOkButton().setEnabled(false);
        // Focus moves to cancel because discard and OK are disabled once no save is left to
        // preview.
        buttonBar.getCancelButton().requestFocus();
        emptyLabel.setVisible(true);
        autoSave.getBean().setDocument(originalContent);
    }

    /**
     * Removes the selected saves from the save model and deletes
     * the saves form the repository.
     */
    protected final void discardSelected() {
        int[] idxs = saveList.getSelectedIndices();
        // Runs from the last selected index to the first, so removing a row never shifts one still
        // to be handled; with rows 1 and 3 selected, row 3 goes first and row 1 stays valid. A row
        // is kept if the store's delete returns false.
        for (int i = idxs.length - 1; i >= 0; i--) {
            if (saveModel.getElementAt(idxs[i]) instanceof Integer) {
                continue;
            }
            if (autoSave.deleteSave(saveModel.nameAt(idxs[i]))) {
                saveModel.removeAt(idxs[i]);
            }
        }
    }

    /**
     * Loads a save depending on the selection in the entry list.
     */
    final class SelectionHandler implements ListSelectionListener {

        private AutoSaveDialog outer;

        SelectionHandler() {
            this.outer = AutoSaveDialog.this;
        }

        @Override
        public final void valueChanged(final ListSelectionEvent e) {
            int idx = -1;
            if (outer.saveList.getSelectedIndices().length > 0) {
                idx = outer.saveList.getSelectedIndices()[outer.saveList.getSelectedIndices().length - 1];
            }
            log.debug("AutoSave selection is row " + idx);
            String content = outer.originalContent;
            if (idx != -1) {
                // A non-Integer element is a save, so its content is loaded; an Integer row falls
                // back to the original content.
                boolean selectedOriginal = !(outer.saveModel.getElementAt(idx) instanceof Integer);
                if (selectedOriginal) {
                    content = outer.saveModel.contentAt(idx);
                }
            }
            outer.autoSave.setContent(content);
        }
    }
}
