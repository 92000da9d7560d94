package com.lorvoria.editlive.java2.editor.trackchanges;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog allows you to:
 *  - Accept change
 *  - Reject change
 *  - Accept all changes
 *  - Close
 *  - view change
 *  - view user
 *  - Move previous change
 *  - Move next change
 */
public class TrackChangesDialog extends JDialog implements PropertyChangeListener{

  private final JLabel _opType;
  private final TrackChangesDialogModel _model;
  private final JLabel _user;
  private final JLabel _dateChanged;

  private static final int BUTTON_GAP = 4;

  /**
   * Reading any label text from the model can make it fetch the first operation, which updates the
   * actions' enabled state and broadcasts a selection event.
   */
  public TrackChangesDialog(Frame owner, TrackChangesDialogModel model) {
    super(owner);
    _model = model;
    setResizable(false);
    setModal(false);
    setTitle(Languages.getString(1486));
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    JButton accept = new JButton(model.getAcceptAction());
    accept.setName("accept");

    JButton acceptAll = new JButton(model.getAcceptAllAction());
    acceptAll.setName("acceptAll");

    JButton reject = new JButton(model.getRejectAction());
    reject.setName("reject");

    JButton rejectAll = new JButton(model.getRejectAllAction());
    rejectAll.setName("rejectAll");

    JButton nextChange = new JButton(model.getNextChangeAction());
    nextChange.setName("nextChange");

    JButton prevChange = new JButton(model.getPrevChangeAction());
    prevChange.setName("prevChange");

    // All six buttons get the same preferred size, so the grid lines them up evenly.
    JComponent[] buttons = new JComponent[]{nextChange, prevChange, accept, reject, acceptAll, rejectAll};
    JComponentFactory.setPrefSize(buttons, UIUtils.BUTTON_SIZE);

    _opType = new JLabel(model.getOperationType());
    _opType.setName("Type");

    JLabel opTypeLabel = new JLabel(Languages.getString(1481));
    opTypeLabel.setLabelFor(_opType);

    _dateChanged = new JLabel(model.getOperationDate());
    _dateChanged.setName("Date");

    JLabel dateLabel = new JLabel(Languages.getString(1515));
    dateLabel.setLabelFor(_dateChanged);

    Box verticalButtons = Box.createVerticalBox();
    verticalButtons.add(accept);
    verticalButtons.add(Box.createVerticalStrut(BUTTON_GAP));
    verticalButtons.add(acceptAll);
    verticalButtons.add(Box.createVerticalStrut(BUTTON_GAP));
    verticalButtons.add(reject);
    verticalButtons.add(Box.createVerticalStrut(BUTTON_GAP));
    verticalButtons.add(rejectAll);


    JLabel userLabel = new JLabel(Languages.getString(1488));
    _user = new JLabel(_model.getOperationAuthor());
    _user.setName("Author");
    userLabel.setLabelFor(_user);

    doLayout(opTypeLabel, verticalButtons, nextChange, prevChange, _opType, userLabel, _user, dateLabel, _dateChanged);

    // Registered only after every label exists. The getters above call back through the model, and
    // an earlier registration would reach propertyChange while _user or _dateChanged is still
    // null. The model holds a single listener, so this dialog takes over updates from any earlier
    // dialog on the same model.
    _model.setPropertyChangeListener(this);


    // With no date shown, pack with a sample date in place so the dialog is wide enough for one,
    // then clear it again.
    if (_dateChanged.getText().length() == 0) {
      _dateChanged.setText(DateUtils.getReadableDate(new Date()));
      pack();
      _dateChanged.setText("");
    } else {
      pack();
    }

    // Positioned after pack so the final size is known.
    JComponentFactory.positionDialog(this);
    // Escape hides and disposes, matching the window close operation.
    JComponentFactory.registerEscape(this, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
      }
    });
  }

  /**
   * Updates the labels from the model.
   *
   * @param evt the property change.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // The event's values are ignored and the labels are reread from the model, which gives empty
    // text when there is no operation. The dialog is not repacked, so its width stays as first
    // sized.
    _opType.setText(_model.getOperationType());
    _user.setText(_model.getOperationAuthor());
    _dateChanged.setText(_model.getOperationDate());
  }

  /**
   * Lays out the dialog components in a grid bag.
   *
   * @param opTypeLabel     the label of the operation type label.
   * @param verticalButtons the vertical buttons (i.e., accept, accept all, reject, reject all).
   * @param nextChange      button for next change.
   * @param prevChange      button for previous change.
   * @param opType          the updatable operation type label.
   * @param userLabel       the label of the user label..
   * @param user            the updatable user label.
   * @param dateLabel       the label of the date label.
   * @param date            the updatable date label.
   */
  private void doLayout(JLabel opTypeLabel,
                        JComponent verticalButtons,
                        JButton nextChange,
                        JButton prevChange, JLabel opType,
                        JLabel userLabel, JLabel user,
                        JLabel dateLabel, JLabel date) {

    Box bottomButtons = Box.createHorizontalBox();
    bottomButtons.add(prevChange);
    bottomButtons.add(Box.createHorizontalStrut(BUTTON_GAP));
    bottomButtons.add(nextChange);

    final Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // One constraints object is reused for every add. Each block resets only the fields it needs,
    // so the rest carry over from earlier blocks.
    final GridBagConstraints gbc = new GridBagConstraints();

    //line 1
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.top = 20;
    gbc.insets.left = 20;
    gbc.insets.bottom = 12;
    gbc.insets.right = 4;
    contentPane.add(userLabel, gbc);
    DialogLayoutUtils.layoutLabel(gbc, user, contentPane);

    //line 2
    gbc.gridx = GridBagConstraints.RELATIVE;
    // Column just after the last component added, at row 0, spanning four rows, so the action
    // buttons stand to the right of the label rows. The top inset of 20 carries over from line 1.
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 4;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.insets.left = 24;
    gbc.insets.bottom = 20;
    gbc.insets.right = 20;
    gbc.weightx = 0;
    contentPane.add(verticalButtons, gbc);

    //line 3
    gbc.gridx = 0;
    // Next free row. The top inset goes back to 0 so only the first row keeps the 20-pixel margin.
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 20;
    gbc.insets.bottom = 12;
    gbc.insets.right = 4;
    contentPane.add(dateLabel, gbc);
    DialogLayoutUtils.layoutLabel(gbc, date, contentPane);

    //line 4
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 20;
    gbc.insets.bottom = 4;
    gbc.insets.right = 4;
    gbc.weightx = 0;
    contentPane.add(opTypeLabel, gbc);

    // The type text spans two columns and takes all extra width.
    gbc.gridx = 1;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.bottom = 4;
    gbc.insets.right = 8;
    gbc.weightx = 1;
    contentPane.add(opType, gbc);

    //line 5
    gbc.gridx = 0;
    gbc.gridwidth = 3;
    // The last row, across three columns. The right inset of 8 carries over from the type label.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 20;
    gbc.insets.bottom = 20;
    gbc.weightx = 0;
    contentPane.add(bottomButtons, gbc);
  }
}
