/*
 * Shows a modal dialog for naming an anchor and applies that name to the pane's document. The
 * constructor scans the pane's HTML text for existing anchor names to list them, then builds the
 * layout and fills in the name field. On OK, an empty selection gets an empty named anchor spliced
 * into the caret's paragraph by rewriting that paragraph's HTML. A non-empty selection instead
 * gets its anchor character attributes replaced through the document. OK and Cancel both end by
 * disposing the dialog, and the Escape key is routed to the Cancel handler.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * The InsertBookMarkAction inserts a named anchor at the selection or current cursor if no selection.
 *
 */
public class InsertBookmarkAction extends JDialog {

   JLabel jLabel1 = new JLabel();
   JTextField jTextField1 = new JTextField();
   /**
    * The list is left out of focus traversal, and jbInit paints its selection in the normal
    * colors, so it reads as a plain display of the names found.
    */
   JList jList1 = new JList() {
      public boolean isFocusTraversable() {
         return false;
      }
   };
   JButton jbtnOk = new JButton();
   JButton jbtnCancel = new JButton();
   JLabel jLabel2 = new JLabel();
   JTextPane htmlPane;
   LorvoriaHTMLDocument htmlDoc;
   /**
    * The constructor fills this before jbInit copies it into the list, and each name is added only
    * once.
    */
   Collection anchorsInDocumentList = new ArrayList();
   /**
    * Both the Cancel button and the Escape key registration use this listener.
    */
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         jbtnCancel_actionPerformed(e);
      }
   };

   /**
    * Creates a new dialog used for inserting named anchors.
    *
    * @param hPane    The HTMLPane
    * @param htmlDoc  The HTMLDocument of the HTMLPane
    * @param initName The initial anchor name shown in the text field
    */
   public InsertBookmarkAction(JTextPane hPane, LorvoriaHTMLDocument htmlDoc, String initName) {
      super(JOptionPane.getFrameForComponent(hPane));
      htmlPane = hPane;
      this.htmlDoc = htmlDoc;

      String searchString = htmlPane.getText();

      int index = 0;
      int indexTemp = -1;
      int startLink = 0;
      int endLink = 0;

      // collect the names of all anchors already in the document
      while (index >= 0) {
         if (searchString.toLowerCase().indexOf("<a", index) == -1) {
            break;
         }

         index = searchString.toLowerCase().indexOf("<a", index) + 1;

         if (index == -1) {
            break;
         }

         indexTemp = searchString.toLowerCase().indexOf("name=\"", index);
         // A name=" past the next '>' belongs to a later tag, and a missing '>' gives -1, so the
         // tag is skipped in both cases. index already sits one past its '<', so the next search
         // moves on.
         if ((indexTemp < 0) || (indexTemp >= searchString.indexOf(">", index))) {
            continue;
         }

         index = indexTemp;

         startLink = index + "name=\"".length();

         index = searchString.indexOf("\"", startLink);
         endLink = index;

         String linkString = searchString.substring(startLink, endLink);
         if (!anchorsInDocumentList.contains(linkString)) {
            anchorsInDocumentList.add(linkString);
         }
      }

      // A failure in jbInit is only printed, and the constructor goes on.
      try {
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // This must come after jbInit, which clears the field.
      jTextField1.setText(initName);
   }

   private void jbInit() throws Exception {

      UIUtils.registerEscape(this, cancelListener);
      
      jLabel1.setText(Languages.getString(22));
      this.setModal(true);
      this.setResizable(false);
      this.setTitle(Languages.getString(88));
      jTextField1.setText("");
      jbtnOk.setText(Languages.getString(200));
      jbtnOk.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jbtnOk_actionPerformed(e);
         }
      });
      jbtnCancel.setText(Languages.getString(29));
      jbtnCancel.addActionListener(cancelListener);
      UIUtils.setButtonPrefSize(jbtnOk, jbtnCancel);
      
      jLabel2.setText(Languages.getString(202));
      // toArray copies the names at this moment, so names added to the collection afterwards would
      // not appear in the list.
      jList1.setListData(anchorsInDocumentList.toArray());
      jList1.setSelectionBackground(jList1.getBackground());
      jList1.setSelectionForeground(jList1.getForeground());
      jList1.setMinimumSize(new Dimension(0,100));
      jList1.setVisibleRowCount(8);

      JScrollPane scrollPane = new JScrollPane(jList1);

      GridBagConstraints gbc;
      this.getContentPane().setLayout(new GridBagLayout());

      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets.top = 10;
      gbc.insets.left = 20;
      gbc.insets.right = 20;
      getContentPane().add(jLabel1, gbc);
      gbc.insets.top = 0;
      getContentPane().add(jTextField1, gbc);
      gbc.insets.top = 12;
      getContentPane().add(jLabel2, gbc);
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets.top = 0;
      getContentPane().add(scrollPane, gbc);
      gbc.gridwidth = 1;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets.top = 18;
      gbc.insets.bottom = 15;
      gbc.insets.right = 0;
      // Apple VMs place Cancel before OK and other VMs place OK first. The first button keeps
      // weightx 1 and anchors east, which pushes the pair to the right edge.
      if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
         getContentPane().add(jbtnCancel, gbc);
      } else {
         getContentPane().add(jbtnOk, gbc);
      }
      gbc.weightx = 0.0;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets.left = 12;
      gbc.insets.right = 20;
      if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
         getContentPane().add(jbtnOk, gbc);
      } else {
         getContentPane().add(jbtnCancel, gbc);
      }
      pack();
      jbtnOk.setDefaultCapable(true);
      getRootPane().setDefaultButton(jbtnOk);
      // The packed size is clamped to the screen before the dialog is centered.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = this.getSize();
      if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height;
      if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
      this.setLocation(
         (screenSize.width - dialogSize.width) / 2,
         (screenSize.height - dialogSize.height) / 2);

       setNames();
   }
    
    private void setNames() {
        jTextField1.setName("insertbookmark_jTextField1");
        
        jList1.setName("insertbookmark_jList1");
        
        jbtnOk.setName("insertbookmark_jbtnOk");
        
        jbtnCancel.setName("insertbookmark_jbtnCancel");
    }

   void jbtnOk_actionPerformed(ActionEvent e) {
      // An empty selection means a point insert; if the name field is also empty, OK just closes
      // the dialog.
      if (htmlPane.getSelectionStart() == htmlPane.getSelectionEnd()) {
         if (!jTextField1.getText().equals("")) {
            try {
               StringWriter wString = new StringWriter();

               // The caret's paragraph is written out in two halves, from its start to the caret
               // and from the caret to its end, and the anchor goes between them. For a paragraph
               // from 10 to 30 with the caret at 18, the head covers 8 characters and the tail 12.
               Element el = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
               LorvoriaHTMLWriter wHTML =
                  new LorvoriaHTMLWriter(
                     wString,
                     htmlDoc,
                     el.getStartOffset(),
                     htmlPane.getCaretPosition() - el.getStartOffset());
               wHTML.write();

               String sStart = wString.toString();
               sStart = LorvoriaHTMLWriter.stripParentTags(sStart, LorvoriaHTMLWriter.getParentTags(el));
               // A closing tag the writer emits at the very end of the head is dropped, so the run
               // at the caret stays open across the anchor.
               int closeAt = sStart.lastIndexOf("</");
               if (closeAt >= 0 && sStart.substring(sStart.indexOf(">", closeAt) + 1).trim().length() == 0) {
                  sStart = sStart.substring(0, closeAt);
               }

               wString = new StringWriter();
               wHTML =
                  new LorvoriaHTMLWriter(
                     wString,
                     htmlDoc,
                     htmlPane.getCaretPosition(),
                     el.getEndOffset() - htmlPane.getCaretPosition());
               wHTML.write();

               String sEnd = wString.toString();
               sEnd = LorvoriaHTMLWriter.stripParentTags(sEnd, LorvoriaHTMLWriter.getParentTags(el));
               // Everything up to and including the tail's first '>' is dropped; a tail with no
               // '>' is kept whole.
               if (sEnd.indexOf(">") >= 0) sEnd = sEnd.substring(sEnd.indexOf(">") + 1);

               // & is escaped first so the entities added after it are not escaped twice. For
               // example, a"b becomes a&quot;b.
               String anchorName = jTextField1.getText().replace("&", "&amp;").replace("\"", "&quot;")
                     .replace("<", "&lt;").replace(">", "&gt;");
               String sNew = sStart + "<a name=\"" + anchorName + "\"></a>" + sEnd;
               // The rebuilt markup replaces the whole paragraph element. Any exception is
               // printed, and the dialog still closes.
               htmlDoc.setOuterHTML(el, sNew);
            } catch (Exception ex) {
               System.err.println("Caught exception while inserting bookmark.");
               ex.printStackTrace();
            }
         }
      } else {
         // With a selection, the anchor is set as character attributes instead: finalSet holds an
         // A entry whose nested set carries the name. The name is not escaped here because no HTML
         // text is built.
         SimpleAttributeSet valueSet = new SimpleAttributeSet();
         SimpleAttributeSet finalSet = new SimpleAttributeSet();
         if (!jTextField1.getText().equals("")) {
            valueSet.addAttribute(HTML.Attribute.NAME, jTextField1.getText());
            finalSet.addAttribute(HTML.Tag.A, valueSet);
         }
         // Existing anchor attributes are listed for removal under both the HTML.Tag.A key and the
         // plain string a. With an empty name, finalSet stays empty and only this removal list
         // carries anything.
         Vector removeSet = new Vector();
         removeSet.add(HTML.Tag.A);
         removeSet.add("a");
         htmlDoc.adjustCharacterAttributes(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd(), finalSet, removeSet);
      }
      // Every path reaches this line, including after a caught exception.
      dispose();
   }

   void jbtnCancel_actionPerformed(ActionEvent e) {
      dispose();
   }
}
