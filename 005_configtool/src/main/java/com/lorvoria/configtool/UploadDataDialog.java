/*
 * Lists the upload data entries held by an ImageList in a table and lets the user add, edit or
 * remove them. Add and Edit both go through the one DataDialog made in the constructor, passing
 * false with a new UploadData and true with an existing one. After every change, and each time the
 * dialog is shown, updateDataTable clears the table model and refills it from
 * imageList.getDataList, so the table mirrors the list rather than being edited in place. OK only
 * hides the dialog, since changes already live in imageList.
 */
package com.lorvoria.configtool;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class UploadDataDialog extends JDialog {
    JButton editBtn = new JButton();
    JButton removeBtn = new JButton();
    JButton addBtn = new JButton();
    JTable tblData = new JTable();
    JButton okayBtn = new JButton();
    JScrollPane jScroll1 = new JScrollPane(tblData);
    DataDialog dlgData;
    ImageList imageList;
    JLabel jLabel1 = new JLabel();
    JFrame parent;

    /**
     * super(parent, title) makes this dialog non-modal.
     */
    public UploadDataDialog(JFrame parent, ImageList imageList) {
        super(parent, "Upload Data");
        this.parent = parent;
        dlgData = new DataDialog(parent, "Upload Data Properties", "OK");
        this.imageList = imageList;
        try {
            jbInit();
        }
        catch(Exception ex) {
        }
    }
    private void jbInit() throws Exception {
        this.setSize(518,220);
        this.setResizable(false);
        // Edit and Remove start disabled because they act on the selected row; the mouse listener
        // below enables them once a row is picked.
        editBtn.setEnabled(false);
        editBtn.setText("Edit");
        editBtn.setBounds(new Rectangle(364, 67, 145, 27));
        editBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editBtn_actionPerformed(e);
            }
        });
        this.getContentPane().setLayout(null);
        // Single selection keeps getSelectedRow naming the one row Edit or Remove acts on.
        tblData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        removeBtn.setEnabled(false);
        removeBtn.setText("Remove");
        removeBtn.setBounds(new Rectangle(364, 107, 145, 27));
        removeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeBtn_actionPerformed(e);
            }
        });
        addBtn.setToolTipText("");
        addBtn.setText("Add...");
        addBtn.setBounds(new Rectangle(364, 29, 145, 27));
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addBtn_actionPerformed(e);
            }
        });
        tblData.setBorder(BorderFactory.createLoweredBevelBorder());
        tblData.setOpaque(false);
        tblData.setModel(new UploadDataModel());
        // Button state follows the selection only on mouse release, by whether any row is selected
        // at that moment.
        tblData.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if(tblData.getSelectedRow() == -1){
                    editBtn.setEnabled(false);
                    removeBtn.setEnabled(false);
                }else{
                    editBtn.setEnabled(true);
                    removeBtn.setEnabled(true);
                }
            }
        });
        jScroll1.setBounds(new Rectangle(9, 28, 352, 105));
        okayBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okayBtn_actionPerformed(e);
            }
        });
        okayBtn.setBounds(new Rectangle(364, 143, 145, 27));
        okayBtn.setText("OK");
        okayBtn.setToolTipText("");
        jLabel1.setText("HTTP Upload Data:");
        jLabel1.setBounds(new Rectangle(10, 3, 252, 21));
        this.getContentPane().add(addBtn, null);
        this.getContentPane().add(editBtn, null);
        this.getContentPane().add(removeBtn, null);
        this.getContentPane().add(jScroll1, null);
        this.getContentPane().add(okayBtn, null);
        this.getContentPane().add(jLabel1, null);
    }

    /**
     * Opens the shared DataDialog on a fresh UploadData, then rebuilds the table from imageList so
     * an entry it added appears.
     */
    void addBtn_actionPerformed(ActionEvent e) {
        dlgData.showDialog(this, new UploadData(), imageList, false);
        updateDataTable();
    }

    /**
     * Column 0 holds the name used as the key into imageList; an empty name removes nothing. Both
     * buttons are then disabled so the next action needs a fresh row selection.
     */
    void removeBtn_actionPerformed(ActionEvent e) {
        int row = tblData.getSelectedRow();
        UploadDataModel mod = (UploadDataModel)tblData.getModel();
        String content = mod.getValueAt(row,0).toString();
        if(!content.equals("")){
            UploadData m = imageList.getData(content);
            imageList.removeData(m);
            updateDataTable();
        }
        removeBtn.setEnabled(false);
        editBtn.setEnabled(false);
    }

    /**
     * Looks up the selected entry by its column 0 name, reopens DataDialog on it with true, then
     * refreshes the table; an empty name skips the edit.
     */
    void editBtn_actionPerformed(ActionEvent e) {
        int row = tblData.getSelectedRow();
        UploadDataModel mod = (UploadDataModel)tblData.getModel();
        String name = mod.getValueAt(row,0).toString();
        if(!name.equals("")){
            UploadData d = imageList.getData(name);
            dlgData.showDialog(this, d, imageList, true);
            updateDataTable();
        }
        removeBtn.setEnabled(false);
        editBtn.setEnabled(false);
    }

    /**
     * Clearing first makes removed entries vanish; entries are then added in imageList order.
     */
    private void updateDataTable(){
        UploadDataModel mod = (UploadDataModel)tblData.getModel();
        mod.clear();
        UploadData[] temp = imageList.getDataList();
        for(int i = 0; i<temp.length; i++){
            mod.updateData(temp[i]);
        }
    }
    void okayBtn_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }
    /**
     * Refreshes the table before showing, so changes made to imageList while the dialog was hidden
     * are visible; the window is placed relative to the parent frame.
     */
    public void show(){
        this.setLocationRelativeTo(parent);
        updateDataTable();
        super.show();
    }
}
