/*
 * Shows a non-modal dialog that lists autosaves from an AutoSaveListModel and previews the last
 * selected one in the editor through AutoSave.preview. In the model, Integer entries are headings
 * and other entries are autosaves. OK is accepted only when exactly one non-heading row is
 * selected; Discard Selected deletes the chosen autosaves through AutoSave.discard and drops them
 * from the model. Closing without OK puts originalDocument back into the bean and re-runs
 * initAutoSaves. When the model is or becomes empty, the list is swapped for a message label and
 * only Cancel stays usable.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.util.PluginUtils;
import com.lorvoria.uitoolkit.GridbagHelper;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.DialogValidator;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AutoSaveDialog extends JDialog {
  private static final Log log = LogFactory.getLog(AutoSaveDialog.class);
  /**
   * Loaded from a resource stored beside this class, and shared with AutoSaveListCellRenderer for
   * every autosave row.
   */
  public static final ImageIcon DOCUMENT_ICON = new ImageIcon(
          AutoSaveDialog.class.getResource("NewDocument16.gif")
  );
  private static final int DIALOG_WIDTH = 275;
  private static final int DIALOG_HEIGHT = 500;
  private static final int TABLE_HEIGHT = 400;
  private static final int SCROLLPANE_PADDING = 5;
  AutoSaveListModel model;
  JList list;
  Container mainPanel;
  JScrollPane scroller;
  JPanel okCancelPanel;
  JLabel nothingToDisplayLabel;
  JButton discardSelectedButton;
  AutoSave autoSave;
  /**
   * Editor content from before the dialog opened; the preview falls back to it, and cancelling or
   * emptying the list restores it.
   */
  String originalDocument;
  ActionListener discardSelectedListener;
  private final Translator translator = new Translator(AutoSave.class);
  /**
   * Owns the OK and Cancel buttons, the validator and the close listener; inside
   * initialiseComponents, a local GridbagHelper with the same name hides this field.
   */
  private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);


  public AutoSaveDialog(Frame parent, AutoSave autoSave, AutoSaveListModel listModel, String originalDocument) {
    super(parent);
    log.debug("Initializing AutoSave Dialog");
    setModal(false);
    setTitle(translator.getString(4));
    mainPanel = getContentPane();
    this.autoSave = autoSave;
    this.model = listModel;
    this.originalDocument = originalDocument;
    initialiseComponents();
    JComponentFactory.positionDialog(this);
  }

  /**
   * Focuses the list and selects the entry at index 1, never index 0, and only when the model
   * holds at least two entries; otherwise nothing is selected.
   */
  public void focusAtStartOfList() {
    // Deferred to the event dispatch thread, so it runs after events that are already queued, such
    // as those from showing the dialog.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        list.requestFocus();
        if (model.getSize() >= 2) {
          list.setSelectedIndex(1);
        }
      }
    });
  }

  /**
   * Adds gui components to <code>mainPanel</code>.
   */
  protected void initialiseComponents() {
    mainPanel.setLayout(new GridBagLayout());
    // Written as this.helper because the local GridbagHelper declared below shadows the field from
    // that point on.
    this.helper.setReturnFocusTo(autoSave.getEditorPane());
    final GridBagConstraints gbc = new GridBagConstraints();
    GridbagHelper helper = new GridbagHelper(gbc);
    // Creates list and scroller, which the constraint call and add just after it need.
    initialiseListPanel();
    helper.setGridBagConstraints(0, 0, GridBagConstraints.BOTH, GridBagConstraints.PAGE_START, 3, 1, 1.0, 0.9, new Insets(SCROLLPANE_PADDING, SCROLLPANE_PADDING, SCROLLPANE_PADDING, SCROLLPANE_PADDING));
    mainPanel.add(scroller, gbc);
    nothingToDisplayLabel = new JLabel("<html><center>" + translator.getString(3), JLabel.CENTER);
    JComponentFactory.setComponentOrientation(nothingToDisplayLabel);
    nothingToDisplayLabel.setPreferredSize(new Dimension(DIALOG_WIDTH, TABLE_HEIGHT));
    nothingToDisplayLabel.setBorder(BorderFactory.createEtchedBorder());
    // Uses the same constraints as the scroller, so the label shares its cell and size with the
    // list; only one of the two is visible at a time.
    mainPanel.add(nothingToDisplayLabel, gbc);
    nothingToDisplayLabel.setVisible(false);
    // Runs after the label exists because it may call noDocumentsToDisplay, which uses scroller,
    // the label and the buttons.
    initialiseButtonPanel();
    helper.setGridBagConstraints(1, 2, GridBagConstraints.HORIZONTAL, GridBagConstraints.LAST_LINE_END, 1, -1, 0.4, 0.0, new Insets(0, 0, 0, 0));
    mainPanel.add(okCancelPanel, gbc);
    setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
    pack();
  }

  /**
   * Initialises <code>okCancelPanel</code>.
   */
  protected void initialiseButtonPanel() {
    okCancelPanel = new JPanel();
    JComponentFactory.setComponentOrientation(okCancelPanel);
    okCancelPanel.setLayout(new BoxLayout(okCancelPanel, BoxLayout.LINE_AXIS));
    JComponentFactory.createEmptyBorder(okCancelPanel);
    // Must come before createButton, because discardSelectedListener stays null until this runs.
    initialiseListeners();
    discardSelectedButton = JComponentFactory.createButton("discardSelectedButton", translator.getString(1), discardSelectedListener);

    helper.createButtonPanel();
    JButton okButton = helper.getOkButton();
    okButton.setText(translator.getString(2));
    JButton cancelButton = helper.getCancelButton();
    JComponentFactory.setButtonPrefSize(okButton, discardSelectedButton);
    JComponentFactory.setButtonPrefSize(okButton, cancelButton);

    // Checked only after the OK and Cancel buttons exist, because the empty state disables OK and
    // focuses Cancel.
    if (model.getSize() == 0) {
      noDocumentsToDisplay();
    }

    okCancelPanel.add(discardSelectedButton);
    okCancelPanel.add(Box.createHorizontalGlue());
    final int spacerWidth = 12;
    // At this point the panel holds the discard button and the glue, so index 2 puts the 12-pixel
    // gap after the glue and before the OK and Cancel buttons added next.
    okCancelPanel.add(Box.createHorizontalStrut(spacerWidth), 2);
    JComponentFactory.addOkCancelButtonsInCorrectOrderForPlatform(okButton, cancelButton, okCancelPanel);

    JButton[] buttons = {okButton, cancelButton, discardSelectedButton};
    // Keeps the panel from shrinking below the width that the three buttons and the gap need.
    int minimumDialogWidth = PluginUtils.calculateMinimumWidthOfDialog(buttons, spacerWidth);
    okCancelPanel.setMinimumSize(new Dimension(minimumDialogWidth, okCancelPanel.getPreferredSize().height));
  }

  private void initialiseListeners() {
    helper.addDialogValidator(new DialogValidator() {
      public boolean validate(JDialog d) {
        // Passes only for a single selected row that is not an Integer heading; two selected
        // autosaves fail, and so does one selected heading.
        return list.getSelectedIndices().length == 1 && !(list.getSelectedValue() instanceof Integer);
      }
    });
    helper.setCloseListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Runs on every close; only a close without OK puts the original document back and reloads
        // the autosaves.
        if (!helper.isOk()) {
          autoSave.getBean().setDocument(originalDocument);
          autoSave.initAutoSaves();
        }
      }
    });
    discardSelectedListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeSelectedFromModel();
        // After a discard, an empty model switches the dialog to the empty state; otherwise focus
        // returns to the list for further selection.
        if (model.getSize() == 0) {
          noDocumentsToDisplay();
        }
        else {
          list.requestFocus();
        }
      }
    };
  }

  private void noDocumentsToDisplay() {
    scroller.setVisible(false);
    discardSelectedButton.setEnabled(false);
    helper.getOkButton().setEnabled(false);
    helper.getCancelButton().requestFocus();
    nothingToDisplayLabel.setVisible(true);
    // The preview may have replaced the editor content, so it is reset to the document from before
    // the dialog opened.
    autoSave.getBean().setDocument(originalDocument);
  }

  /**
   * Initialises <code>scroller</code>, adds <code>model</code> to <code>list</code>, adds a ListSelectionListener to
   * <code>list</code>.
   */
  protected void initialiseListPanel() {
    list = new JList(model);
    list.addListSelectionListener(new AutoSaveListSelector());
    list.setFixedCellHeight(35);
    list.setCellRenderer(new AutoSaveListCellRenderer());
    list.setAlignmentX(Component.LEFT_ALIGNMENT);
    // Multiple selection lets Discard Selected remove several autosaves at once, while the
    // validator still requires a single row for OK.
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    scroller = new JScrollPane(list);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scroller.setPreferredSize(new Dimension(DIALOG_WIDTH, TABLE_HEIGHT));
  }

  /**
   * Returns <code>model</code>
   *
   * @return <code>model</code>
   */
  public AutoSaveListModel getModel() {
    return model;
  }

  /**
   * Removes all files that are selected in the list from the model
   */
  protected void removeSelectedFromModel() {
    int[] selected = list.getSelectedIndices();
    // Walks from the highest selected index down, so each removal leaves the indices still to
    // visit unchanged; for the selection {2, 5}, row 5 goes first, whereas removing 2 first would
    // shift row 5 to index 4.
    for (int i = selected.length - 1; i >= 0; i--) {
      if (!(model.getElementAt(selected[i]) instanceof Integer)) {
        // Heading entries are skipped, and a row leaves the model only if AutoSave.discard reports
        // success, so a failed delete keeps it listed.
        if (autoSave.discard(model.getID(selected[i]))) {
          model.remove(selected[i]);
        }
      }
    }
  }

  /**
   * class that listens to changes in the Autosave tables list selection and updates the editor document to display a preview of the selected
   * autosave.
   */
  class AutoSaveListSelector implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      // The preview follows the highest selected index: with rows 3 and 7 selected, row 7 is
      // shown; with nothing selected, or with a heading at that index, the original document is
      // shown.
      int row = getLastSelectedIndex();
      String documentToPreview = originalDocument;
      if (row != -1) {
          final Object element = model.getElementAt(row);
          if (elementIsAnAutoSaveDocument(element)) {
              documentToPreview = model.getContent(row);
          }
      }
      autoSave.preview(documentToPreview);
    }

      private boolean elementIsAnAutoSaveDocument(Object element) {
          return !(element instanceof Integer);
      }

      private int getLastSelectedIndex() {
          int lastSelectedIndex = -1;
          if (list.getSelectedIndices().length > 0) {
              // getSelectedIndices returns indices in ascending order, so the final element is the
              // largest index, not necessarily the row clicked last.
              lastSelectedIndex = list.getSelectedIndices()[list.getSelectedIndices().length - 1];
          }
          return lastSelectedIndex;
      }
  }

  boolean isOk() {
    return helper.isOk();
  }

  void clickOkButton() {
    JButton button = helper.getOkButton();
    // Enabled first because doClick on a disabled button fires no action event.
    button.setEnabled(true);
    button.doClick();
  }

  void clickCancelButton() {
    helper.getCancelButton().doClick();
  }

}
