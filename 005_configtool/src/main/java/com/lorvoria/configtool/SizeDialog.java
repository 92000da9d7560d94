/*
 * Modal dialog that edits the size drop-down, which is the combo keyed "tlbSize" in one of two
 * tbarBtnList objects. The form has seven rows, each a check box and a text field, for the sizes
 * named "1" to "7". showDialog stores the two lists, loads the combo's items into the form, writes
 * the form straight back into the combo and then shows the shared dialog; OK writes the form back
 * again and Cancel only hides. The form controls, the lists and the dialog instance are all
 * static, so a SizeDialog must be built before showDialog is called, and each new one takes over
 * the controls of earlier ones along with their state. Only checked rows end up in the combo.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Dialog to edit size drop downs
 */
public class SizeDialog extends JDialog
  {
        /**
         * The panel has a null layout, so every control is placed by setBounds in jbInit.
         */
        JPanel jPanel1 = new JPanel();
        JButton okBtn = new JButton();
        JButton cancelBtn = new JButton();
        JSeparator jSeparator1 = new JSeparator();
        /**
         * The check boxes and fields are static and shared by all instances, so their checked
         * state and text carry over from one dialog to the next until resetSize or setupFields
         * changes them.
         */
        static JCheckBox size1 = new JCheckBox();
        static JTextField size1F = new JTextField();
        static JCheckBox size2 = new JCheckBox();
        static JCheckBox size3 = new JCheckBox();
        static JCheckBox size4 = new JCheckBox();
        static JCheckBox size5 = new JCheckBox();
        static JCheckBox size6 = new JCheckBox();
        static JCheckBox size7 = new JCheckBox();
        static JTextField size2F = new JTextField();
        static JTextField size3F = new JTextField();
        static JTextField size4F = new JTextField();
        static JTextField size5F = new JTextField();
        static JTextField size6F = new JTextField();
        static JTextField size7F = new JTextField();
        /**
         * The most recently built dialog. showDialog and the OK and Cancel handlers act on this
         * one.
         */
        static SizeDialog dialog;
        /**
         * Set by showDialog or by setupFields(cList, fList) and read by setupFields and
         * updateSizeData, so one of those two setters must run first.
         */
        static tbarBtnList commandList;
        static tbarBtnList formatList;

        public SizeDialog(Frame frame, String title, String labelText)
          {
                // The dialog is modal, so setVisible(true) in showDialog blocks until OK or Cancel
                // hides it.
                super(frame, title, true);
                // Registered before jbInit so the static methods can reach it. Each new dialog
                // replaces the previous one here.
                dialog=this;
                try
                  {
                        jbInit();
                  }
                catch (Exception e)
                  {
                      // A failure in jbInit is only printed, and the constructor still returns,
                      // leaving a partly built dialog.
                      e.printStackTrace();
                  }
          }

        /**
         * Drops the listeners that earlier dialogs of the owner's class left on shared static buttons.
         */
        static void dropOldListeners(Class<?> owner, AbstractButton[] buttons)
          {
                // For each button, only listeners whose class is nested in owner are removed;
                // listeners added by other classes stay. The anonymous listeners that jbInit
                // creates have SizeDialog as their enclosing class, so they match.
                for (int b = 0; b < buttons.length; ++b)
                  {
                        // getActionListeners returns an array, so removing listeners while looping
                        // over it does not skip any.
                        ActionListener[] old = buttons[b].getActionListeners();
                        for (int i = 0; i < old.length; ++i)
                                if (old[i].getClass().getEnclosingClass() == owner)
                                        buttons[b].removeActionListener(old[i]);
                  }
          }

        private void jbInit() throws Exception
          {
                // This must run before the listeners below are added, or it would remove this
                // dialog's own listeners too. Without it, a click on a shared box would also run
                // refreshSizeCombo once for every earlier dialog.
                dropOldListeners(SizeDialog.class, new AbstractButton[] {size1, size2, size3, size4, size5, size6, size7});
                // The window is fixed at 396 by 376. Because of the null layout set below, these
                // bounds are the only placement.
                setSize(396, 376);
                setResizable(false);
                // When the VM vendor starts with "apple", OK sits at x 274 to the right of Cancel;
                // elsewhere OK is at x 184 on the left. Both buttons are 80 wide with a 10 pixel
                // gap between them (184+80=264).
                if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple")) {
                	okBtn.setBounds(new Rectangle(274, 306, 80, 27));
                	cancelBtn.setBounds(new Rectangle(184, 306, 80, 27));
                } else {
                	okBtn.setBounds(new Rectangle(184, 306, 80, 27));
                	cancelBtn.setBounds(new Rectangle(274, 306, 80, 27));
                }
                okBtn.setText("OK");
                okBtn.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                okBtn_actionPerformed(e);
                          }
                  });
                jPanel1.setLayout(null);
                cancelBtn.setText("Cancel");
                cancelBtn.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                cancelBtn_actionPerformed(e);
                          }
                  });
                jSeparator1.setBounds(new Rectangle(9, 294, 358, 13));
                size1.setText("\"1\"");
                // Rows start at y 16 and step by 39, with the box at x 22 and the field at x 76,
                // so row 7 sits at 16+6*39=250. Each box label is its digit in quotes.
                size1.setBounds(new Rectangle(22, 16, 52, 27));
                size1.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size1_actionPerformed(e);
                          }
                  });
                size1F.setBounds(new Rectangle(76, 16, 277, 27));
                size2.setText("\"2\"");
                size2.setBounds(new Rectangle(22, 55, 52, 27));
                size2.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size2_actionPerformed(e);
                          }
                  });
                size3.setText("\"3\"");
                size3.setBounds(new Rectangle(22, 94, 52, 27));
                size3.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size3_actionPerformed(e);
                          }
                  });
                size4.setText("\"4\"");
                size4.setBounds(new Rectangle(22, 133, 52, 27));
                size4.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size4_actionPerformed(e);
                          }
                  });
                size5.setText("\"5\"");
                size5.setBounds(new Rectangle(22, 172, 52, 27));
                size5.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size5_actionPerformed(e);
                          }
                  });
                size6.setText("\"6\"");
                size6.setBounds(new Rectangle(22, 211, 52, 27));
                size6.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size6_actionPerformed(e);
                          }
                  });
                size7.setText("\"7\"");
                size7.setBounds(new Rectangle(22, 250, 52, 27));
                size7.addActionListener(new java.awt.event.ActionListener()
                  {
                        public void actionPerformed(ActionEvent e)
                          {
                                size7_actionPerformed(e);
                          }
                  });
                size2F.setBounds(new Rectangle(76, 55, 277, 27));
                size3F.setBounds(new Rectangle(76, 94, 277, 27));
                size4F.setBounds(new Rectangle(76, 133, 277, 27));
                size5F.setBounds(new Rectangle(76, 172, 277, 27));
                size6F.setBounds(new Rectangle(76, 211, 277, 27));
                size7F.setBounds(new Rectangle(76, 250, 277, 27));
                getContentPane().add(jPanel1, BorderLayout.CENTER);
                jPanel1.add(okBtn, null);
                jPanel1.add(cancelBtn, null);
                jPanel1.add(jSeparator1, null);
                // Adding the static boxes and fields to this panel takes them out of any earlier
                // dialog's panel, since a Swing component has only one parent.
                jPanel1.add(size1, null);
                jPanel1.add(size1F, null);
                jPanel1.add(size2, null);
                jPanel1.add(size3, null);
                jPanel1.add(size4, null);
                jPanel1.add(size5, null);
                jPanel1.add(size6, null);
                jPanel1.add(size7, null);
                jPanel1.add(size2F, null);
                jPanel1.add(size3F, null);
                jPanel1.add(size4F, null);
                jPanel1.add(size5F, null);
                jPanel1.add(size6F, null);
                jPanel1.add(size7F, null);
          }

        /**
         * Always returns null; the result lives in the combo items of the chosen list. dialog must
         * already be set, so a SizeDialog has to be built first.
         */
        public static String showDialog(Component comp, tbarBtnList cList, tbarBtnList fList)
          {
                commandList=null;
                formatList=null;

                commandList=cList;
                formatList=fList;
		// load the current size values into the form
                setupFields();

                dialog.setLocationRelativeTo(comp);
                // Blocks here until OK or Cancel hides the modal dialog.
                dialog.setVisible(true);
                return null;
          }


	/**
	 * Loads the form from the given lists without showing the dialog. Like showDialog, it also
	 * rebuilds the combo from the form.
	 */
	public static void setupFields(tbarBtnList cList, tbarBtnList fList)
	  {
                commandList=cList;
                formatList=fList;
                setupFields();
	  }

        /**
         * Only turns rows on. A row whose name is absent keeps its earlier checked state and text,
         * so resetSize is what clears the form beforehand.
         */
        private static void setupFields()
          {
                // commandList is tried first, and formatList when commandList has no "tlbSize"
                // combo. If neither has one, temp is null and getItems throws.
                ComboBoxItem temp=commandList.getComboItem("tlbSize");
                if(temp==null) temp=formatList.getComboItem("tlbSize");
                Object[] items=temp.getItems();
		ComboItem item;
                // Items are matched by the names "1" to "7" and any other name is skipped. If two
                // items share a name, the later item's text wins.
                for(int i=0;i<items.length; ++i)
                  {
                        item=(ComboItem)items[i];
                        if(item.getName().equals("1"))
                          {
                                size1.setSelected(true);
                                size1F.setText(item.getText());
                                size1F.setEnabled(true);
                          }
                        else if(item.getName().equals("2"))
                          {
                                size2.setSelected(true);
                                size2F.setText(item.getText());
                                size2F.setEnabled(true);
                          }
                        else if(item.getName().equals("3"))
                          {
                                size3.setSelected(true);
                                size3F.setText(item.getText());
                                size3F.setEnabled(true);
                          }
                        else if(item.getName().equals("4"))
                          {
                                size4.setSelected(true);
                                size4F.setText(item.getText());
                                size4F.setEnabled(true);
                          }
                        else if(item.getName().equals("5"))
                          {
                                size5.setSelected(true);
                                size5F.setText(item.getText());
                                size5F.setEnabled(true);
                          }
                        else if(item.getName().equals("6"))
                          {
                                size6.setSelected(true);
                                size6F.setText(item.getText());
                                size6F.setEnabled(true);
                          }
                        else if(item.getName().equals("7"))
                          {
                                size7.setSelected(true);
                                size7F.setText(item.getText());
                                size7F.setEnabled(true);
                          }
                  }
                // Writes the loaded form straight back, so the combo is rebuilt in number order
                // even if the dialog is later cancelled.
                updateSizeData();
          }

	// update the data from the gui onto the btnList object
	private static void updateSizeData()
	  {
                tbarBtnList btns=null;
                LinkedList l=commandList.getList();
                // commandList is chosen when its getList contains "tlbSize"; otherwise formatList
                // is used.
                if(l.contains("tlbSize"))
                        btns=commandList;
                else
                        btns=formatList;

                ComboBoxItem items=btns.getComboItem("tlbSize");
                // The old items are dropped first, so the combo ends up holding exactly the
                // checked rows.
                items.clearList();

                // Rows go in number order, each with the field text and the row number as its
                // name, and the text is taken even when empty. For example, with only boxes 5 and
                // 2 checked, the combo gets "2" first and then "5".
                if(size1.isSelected()) items.add(size1F.getText(),"1");
                if(size2.isSelected()) items.add(size2F.getText(),"2");
                if(size3.isSelected()) items.add(size3F.getText(),"3");
                if(size4.isSelected()) items.add(size4F.getText(),"4");
                if(size5.isSelected()) items.add(size5F.getText(),"5");
                if(size6.isSelected()) items.add(size6F.getText(),"6");
                if(size7.isSelected()) items.add(size7F.getText(),"7");
	  }



        // this is called by clicking a checkbox in the dialog and updates the gui form fields
        private void refreshSizeCombo()
          {
                // Recomputes all seven rows, not just the clicked one: each box is enabled, and
                // its field's enabled state follows whether the box is checked.
                size1.setEnabled(true);
                if(size1.isSelected())
                  {
                        size1F.setEnabled(true);
                  }
                else
                        size1F.setEnabled(false);
                size2.setEnabled(true);

                if(size2.isSelected())
                  {
                        size2F.setEnabled(true);
                  }
                else
                        size2F.setEnabled(false);
                size3.setEnabled(true);
                if(size3.isSelected())
                  {
                        size3F.setEnabled(true);
                  }
                else
                        size3F.setEnabled(false);
                size4.setEnabled(true);
                if(size4.isSelected())
                  {
                        size4F.setEnabled(true);
                  }
                else
                        size4F.setEnabled(false);
                size5.setEnabled(true);
                if(size5.isSelected())
                  {
                        size5F.setEnabled(true);
                  }
                else
                        size5F.setEnabled(false);
                size6.setEnabled(true);
                if(size6.isSelected())
                  {
                        size6F.setEnabled(true);
                  }
                else
                        size6F.setEnabled(false);
                size7.setEnabled(true);
                if(size7.isSelected())
                  {
                        size7F.setEnabled(true);
                  }
                else
                        size7F.setEnabled(false);
          }


	// reset the dialog
        public static void resetSize()
          {
                // clear all boxes
                size1.setSelected(false);
                // Clears only the form. The combo is not touched until updateSizeData runs.
                size1F.setEnabled(false);
                size1F.setText("");
                size2.setSelected(false);
                size2F.setEnabled(false);
                size2F.setText("");
                size3.setSelected(false);
                size3F.setEnabled(false);
                size3F.setText("");
                size4.setSelected(false);
                size4F.setEnabled(false);
                size4F.setText("");
                size5.setSelected(false);
                size5F.setEnabled(false);
                size5F.setText("");
                size6.setSelected(false);
                size6F.setEnabled(false);
                size6F.setText("");
                size7.setSelected(false);
                size7F.setEnabled(false);
                size7F.setText("");
          }


        void okBtn_actionPerformed(ActionEvent e)
          {
		// Commits the form to the chosen combo before hiding, and hiding lets the blocked
		// showDialog call return.
		updateSizeData();
                dialog.setVisible(false);
          }

        void cancelBtn_actionPerformed(ActionEvent e)
          {
                // Hides without writing. The combo keeps what setupFields wrote when the dialog
                // opened.
                dialog.setVisible(false);
          }

        /**
         * Every box handler runs the same refresh, and which box fired is not used.
         */
        void size1_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }

        void size2_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }

        void size3_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }

        void size4_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }

        void size5_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }

        void size6_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }

        void size7_actionPerformed(ActionEvent e)
          {
                refreshSizeCombo();
          }
  }
