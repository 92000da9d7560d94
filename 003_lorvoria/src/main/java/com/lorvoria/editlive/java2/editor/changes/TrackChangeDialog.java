/*
 * Builds a non-resizable dialog whose six buttons come from the actions of a
 * TrackChangesDialogModel and whose author, date and type labels show the model's current
 * operation. The dialog makes itself the model's property change listener, and each change
 * re-reads all three values, so the labels follow whatever operation the model moves to. Layout
 * uses one GridBagConstraints object that is changed between adds. Captions go in column 0 with
 * their values beside them, the accept and reject buttons form a column on the right, and the
 * navigation buttons sit along the bottom.
 */
package com.lorvoria.editlive.java2.editor.changes;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.java2.editor.trackchanges.TrackChangesDialogModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.SwingUtil;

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
 * A dialog for moving between tracked changes, accepting or rejecting them
 * and reviewing the details of the current change.
 */
public final class TrackChangeDialog extends JDialog implements PropertyChangeListener {

  /**
   * Source of the button actions and of the label text; it is read here at construction and again
   * on each property change.
   */
  private final TrackChangesDialogModel model;

  /**
   * The value labels are fields because propertyChange rewrites their text; the caption labels
   * stay local since their text never changes.
   */
  private JLabel typeLabel;

  private JLabel authorLabel;

  private JLabel dateLabel;

  /**
   * Kept as fields so the constructor can size and lay them out; what each button does comes from
   * the model action handed to ComponentFactory.createButton.
   */
  private JButton acceptButton, acceptAllButton, rejectButton, rejectAllButton;

  private JButton nextButton, prevButton;


  public TrackChangeDialog(final Frame frame, final TrackChangesDialogModel model) {
    super(frame);
    this.model = model;

    setResizable(false);
    setTitle(Languages.getString(1486));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Create the buttons.
    this.acceptButton = ComponentFactory.createButton(model.getAcceptAction());
    this.acceptButton.setName("accept");
    this.acceptAllButton = ComponentFactory.createButton(model.getAcceptAllAction());
    this.acceptAllButton.setName("acceptAll");
    this.rejectButton = ComponentFactory.createButton(model.getRejectAction());
    this.rejectButton.setName("reject");
    this.rejectAllButton = ComponentFactory.createButton(model.getRejectAllAction());
    this.rejectAllButton.setName("rejectAll");
    this.nextButton = ComponentFactory.createButton(model.getNextChangeAction());
    this.nextButton.setName("nextChange");
    this.prevButton = ComponentFactory.createButton(model.getPrevChangeAction());
    this.prevButton.setName("prevChange");
    // All six buttons get one common size, so the vertical accept/reject box and the horizontal
    // navigation box line up.
    ComponentFactory.equaliseSizes(new JComponent[] { nextButton, prevButton, acceptButton, rejectButton, acceptAllButton, rejectAllButton }, ComponentFactory.buttonSize);

    // Create the labels whose values will change as the operations change.
    this.typeLabel = ComponentFactory.createLabel(model.getOperationType());
    typeLabel.setName("Type");
    JLabel typeLabelCaption = ComponentFactory.createLabel(Languages.getString(1481));
    typeLabelCaption.setLabelFor(typeLabel);

    this.dateLabel = ComponentFactory.createLabel(model.getOperationDate());
    dateLabel.setName("Date");
    JLabel dateLabelCaption = ComponentFactory.createLabel(Languages.getString(1515));
    dateLabelCaption.setLabelFor(dateLabel);

    // Lay out the accept and reject buttons.
    final Box acceptAndReqButtonsbox = Box.createVerticalBox();
    acceptAndReqButtonsbox.add(acceptButton);
    acceptAndReqButtonsbox.add(Box.createVerticalStrut(4));
    acceptAndReqButtonsbox.add(acceptAllButton);
    acceptAndReqButtonsbox.add(Box.createVerticalStrut(4));
    acceptAndReqButtonsbox.add(rejectButton);
    acceptAndReqButtonsbox.add(Box.createVerticalStrut(4));
    acceptAndReqButtonsbox.add(rejectAllButton);

    // Put together the labels for the author.
    JLabel authorCaption = ComponentFactory.createLabel(Languages.getString(1488));
    this.authorLabel = ComponentFactory.createLabel(model.getOperationAuthor());
    authorLabel.setName("Author");
    authorCaption.setLabelFor(authorLabel);

    // Create the navigation panel.
    final Box navigationBox = Box.createHorizontalBox();
    navigationBox.add(prevButton);
    navigationBox.add(Box.createHorizontalStrut(4));
    navigationBox.add(nextButton);

    // Lay out the dialog and add the components.
    final Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // This single constraints object is reused for every add, so any field not reset before an add
    // keeps its earlier value; the date row, for example, inherits gridwidth 1 and weightx 0.0
    // from the button column.
    final GridBagConstraints gbc = new GridBagConstraints();

    // Add the author first.
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    // Only this first row gets a top inset of 20; the date block sets insets.top to 0, and every
    // later row keeps that value.
    gbc.insets.top = 20;
    gbc.insets.left = 20;
    gbc.insets.bottom = 12;
    gbc.insets.right = 4;
    contentPane.add(authorCaption, gbc);
    author:
    {
      DialogLayout.addRow(gbc, authorLabel, contentPane);
    }

    // Now add the accept/reject buttons.
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 4;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.insets.left = 24;
    gbc.insets.bottom = 20;
    gbc.insets.right = 20;
    gbc.weightx = 0.0;
    contentPane.add(acceptAndReqButtonsbox, gbc);

    // Add the date.
    gbc.gridx = 0;
    // With gridx 0 and gridy RELATIVE, this caption and the later ones go into column 0 below the
    // cells already filled there.
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 20;
    gbc.insets.bottom = 12;
    gbc.insets.right = 4;
    contentPane.add(dateLabelCaption, gbc);
    date:
    {
      DialogLayout.addRow(gbc, dateLabel, contentPane);
    }

    // Add the type of edit.
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 20;
    gbc.insets.bottom = 4;
    gbc.insets.right = 4;
    gbc.weightx = 0.0;
    contentPane.add(typeLabelCaption, gbc);
    typeCaption:
    {
      // The type value spans columns 1 and 2 with weightx 1.0 and horizontal fill, so any extra
      // width goes to it.
      gbc.gridx = 1;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets.left = 0;
      gbc.insets.bottom = 4;
      gbc.insets.right = 8;
      gbc.weightx = 1.0;

      contentPane.add(typeLabel, gbc);
    }
    // Add the navigation panel.
    gbc.gridx = 0;
    gbc.gridwidth = 3;
    // The navigation box is the last cell in its column, spanning three columns.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    // SOUTH keeps the navigation buttons at the bottom of whatever height their cell receives.
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 20;
    gbc.insets.bottom = 20;
    gbc.weightx = 0.0;
    contentPane.add(navigationBox, gbc);

    // Lastly add ourselves as a listener and pack.
    this.model.setPropertyChangeListener(this);
    // With no date shown, pack with a sample date so the dialog leaves room for one,
    // then clear it again.
    if (dateLabel.getText().isEmpty()) {
      // Because setResizable(false) fixes the packed size, packing with an empty label would leave
      // no width for the dates that arrive later through propertyChange.
      dateLabel.setText(DateUtils.getReadableDate(new Date()));
      this.pack();
      dateLabel.setText("");
    } else {
      this.pack();
    }
    ComponentFactory.centreDialog(this);

    // Initialise the dialog with an action listener that closes it.
    ComponentFactory.initDialog(this, new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent ignored) {
        // The listener closes the dialog by hiding it first and then disposing of it.
        TrackChangeDialog.this.setVisible(false);
        TrackChangeDialog.this.dispose();
      }
    });
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    // The event's name and values are ignored; all three labels are re-read from the model, so any
    // property change refreshes the whole display.
    typeLabel.setText(model.getOperationType());
    authorLabel.setText(model.getOperationAuthor());
    dateLabel.setText(model.getOperationDate());
  }

  @Override
  public void setVisible(boolean visible) {
    // Only showing brings the dialog to the front, and that happens before super.setVisible
    // displays it; hiding goes straight to the superclass.
    if (visible) SwingUtil.bringToFront(this);
    super.setVisible(visible);
  }


}
