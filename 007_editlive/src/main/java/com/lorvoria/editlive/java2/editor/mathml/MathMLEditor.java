package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaTextPane;
import com.lorvoria.editlive.java2.editor.HtmlFragmentWriter;
import com.lorvoria.editlive.languages.Languages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.shared.terminal.TerminalIds;

import welmefen.app.EditorPanel;
import welmefen.editor.EditorPopupMenu;

/**
 * A class used to handle creating/editing of MathML.
 */
public class MathMLEditor
{
  // commons logging
  private static final Log LOG
    = LogFactory.getLog("com.lorvoria.editlive.java2.editor.mathml.MathMLEditor");

  /**
   * One panel per instance, reused by every editMathML call on it.
   */
  EditorPanel editorPanel;
  
  /**
   * Written by the dialog listeners and read after the modal show returns; it stays null if the
   * dialog closes any other way.
   */
  String result = null;
  
  /**
   * Returns true if the mathml editor API is available
   * 
   * @return True if the mathml editor API is available
   */
  public static boolean isAvailable()
  {
    try
    {
      // Class.forName throws rather than returning null when welmefen is absent, which the catch
      // below turns into false.
      Class c = Class.forName("welmefen.app.EditorPanel");
      
      if(c == null)
      {
        return false;
      }
      
      return true;
    }
    catch(Exception e)
    {
      LOG.debug("MathML not available.", e);
      return false;
    }
  }
  
  /**
   * Default constructor.
   * 
   * @throws IllegalStateException if the mathml editor is not available
   */
  public MathMLEditor() throws IllegalStateException
  {
    if(!isAvailable())
    {
      throw new IllegalStateException("No MathML Editors available.");
    }
    
    editorPanel = new EditorPanel();
  }  
  
  /**
   * Brings up a modal MathML editor dialog for the supplied component
   * and allows the user to edit an existing expression of MathML.
   * 
   * @param component The Swing component to use as the parent for the dialog..
   * @param mathml The mathml tag to edit, or null for a new expression.
   * @return The new MathML tag, or the original one if the edit was cancelled.
   */
  public String editMathML(final Component component, final String mathml)
  {
    // Modal, so show() below blocks until one of the listeners disposes the dialog.
    final Dialog dialog =
      new Dialog(JOptionPane.getFrameForComponent(component), Languages.getString(320), true);
  
    dialog.add(editorPanel.getContentPane(dialog), BorderLayout.CENTER);
  
    dialog.addWindowListener(
      new WindowAdapter()
      {        
        public void windowOpened(WindowEvent e)
        {
          // The expression is loaded only once the window is open.
          if(mathml != null)
          {
            editorPanel.setMathML(mathml);
          }
        }
        
        public void windowClosing(WindowEvent e)
        {
          // With unsaved edits, Cancel returns without disposing, which keeps the dialog open.
          if (editorPanel.isTainted()) 
          {
            final int state =
              JOptionPane.showConfirmDialog(
                component, 
                Languages.getString(315),
                Languages.getString(320),
                JOptionPane.YES_NO_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE);
            
            if (state == JOptionPane.YES_OPTION)
            {
              // then save out the new input
              result = editorPanel.getPackedMathML();
            }
            else if(state == JOptionPane.NO_OPTION)
            {
              // Use the original
              result = mathml;
            }
            else
            {
              // Do nothing, it looks like the user canceled out of the operation.
              return;
            }
          }
          else
          {
            // Closing without edits behaves like Cancel and keeps the original.
            result = mathml;
          }
  
          editorPanel.notifyComponentHidden();
          dialog.dispose();
        }
      }
    );          
    
    final Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
    final Button ok = new Button(Languages.getString(200));
    final Button cancel = new Button(Languages.getString(29));
  
    ok.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          result = editorPanel.getPackedMathML();
          editorPanel.notifyComponentHidden();
          dialog.dispose();
        }
      }
    );
  
    cancel.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          result = mathml;
          editorPanel.notifyComponentHidden();
          dialog.dispose();        
        }
      }
    );
  
    // This property is present on Mac OS Java runtimes, where Cancel is placed before OK.
    if (System.getProperty("mrj.version") != null)
    {
      buttons.add(cancel);
      buttons.add(ok);
    }
    else
    {
      buttons.add(ok);
      buttons.add(cancel);
    }
  
    dialog.add(buttons, BorderLayout.SOUTH);
    dialog.setSize(new Dimension(700, 480));
  
    EditorPopupMenu popupMenu = new EditorPopupMenu(this.editorPanel);
    editorPanel.notifyComponentShown();
    editorPanel.setPopupMenu(popupMenu);
    dialog.setSize(new Dimension(700, 480));
    // Blocks here; result has been assigned by the time this returns.
    dialog.show();
    
    return result;
  }

  /**
   * Opens the MathML editor on the equation at the caret and, if it was
   * changed, stores the new expression under a new id.
   */
  public static void editExistingEquation(EditorCommandHandler handler, LorvoriaTextPane textPane)
  {
    SimpleAttributeSet sas = new SimpleAttributeSet(textPane.getCharacterAttributes());
    Object id = sas.getAttribute(HTML.Attribute.ID);
  
    // if we have a equation inserted, then ID will be custom text.
    String values = (String)handler.getDataMap().get(id);
        
    MathMLEditor mmle = new MathMLEditor();
    
    String tag = null;
    if (values != null)
    {
      // The data map holds the tag without its outer angle brackets, so they are added back for
      // the editor.
      tag = "<" + values + ">";
    }
    
    String newValue = mmle.editMathML(textPane, tag);
    
    // strip off the outer tags.
    if(newValue != null && !newValue.equals(""))
    {
      // Drops the first and last characters, e.g. "<math>x</math>" becomes "math>x</math>",
      // matching the stored form.
      newValue = newValue.substring(1, newValue.length() - 1);
    }

    // An empty result, a cancel of a new expression, or an unchanged expression leaves the
    // document alone.
    if (newValue != null && !newValue.equals("") && !newValue.equals(values))
    {
      // Every change takes a fresh id from the shared counter, and the old data map entry is kept.
      id = "elCustomTag" + TerminalIds.nextId;
      TerminalIds.nextId++;
      handler.getDataMap().put(id, newValue);

      sas.removeAttribute(HTML.Attribute.ID);
      sas.addAttribute(HTML.Attribute.ID, id);

      int start = textPane.getSelectionStart();
      // The equation occupies one character at the caret. Selecting it lets its attributes be
      // replaced outright with the new id.
      textPane.setSelectionEnd(start + 1);
      textPane.setCharacterAttributes(sas, true); //replace

      textPane.setCaretPosition(textPane.getSelectionStart());
    }
  }

  /**
   * Creates a MathMLEditor dialog which when saved out with a resulting MathML
   * expression, inserts the expression into the document at the current caret position.
   */
  public static void insertEquation(EditorCommandHandler handler, LorvoriaTextPane textPane)
  {
    MathMLEditor mmle = new MathMLEditor();
    // Cancel on a new expression returns null, so nothing is inserted.
    String value = mmle.editMathML(textPane, null);
    EditorDocument doc = (EditorDocument)textPane.getDocument();
    
    // strip off the outer tags.
    if(value != null && !value.equals(""))
    {
      value = value.substring(1, value.length() - 1);
    }

    if (value != null && !value.equals(""))
    {
      // add to the data map
      String id = "elCustomTag" + TerminalIds.nextId;
      TerminalIds.nextId++;
      handler.getDataMap().put(id, value);

      // split the paragraph at the cursor position, and insert the equation in between.
      try
      {
        // The paragraph is rewritten as HTML before the caret, then the equation, then the HTML
        // after it.
        Element para = doc.getParagraphElement(textPane.getCaretPosition());

        StringWriter startWriter = new StringWriter();
        HtmlFragmentWriter htmlWriter =
          new HtmlFragmentWriter(startWriter, doc, para.getStartOffset(),
            (textPane.getCaretPosition() - para.getStartOffset()));
        htmlWriter.write();
        String start = startWriter.toString();

        String parents = HtmlFragmentWriter.getParentNames(para);

        start = HtmlFragmentWriter.stripEnclosingTags(start, parents);

        if (start.indexOf("</") >= 0)
        {
          // Cuts from the last closing tag onward, e.g. "ab</span>" becomes "ab".
          start = start.substring(0, start.lastIndexOf("</"));
        }

        StringWriter endWriter = new StringWriter();
        htmlWriter =
          new HtmlFragmentWriter(endWriter, doc, textPane.getCaretPosition(),
            (para.getEndOffset() - textPane.getCaretPosition()));
        htmlWriter.write();

        String end = endWriter.toString();
        end = HtmlFragmentWriter.stripEnclosingTags(end, parents);

        if (end.startsWith("<"))
        {
          // Drops one leading tag, e.g. "<span>cd" becomes "cd".
          end = end.substring(end.indexOf(">") + 1);
        }

        String newParagraph = start + "<elmath id=\"" + id + "\">" +
          end;

        doc.setOuterHTML(para, newParagraph);
      }
      catch (Exception e)
      {
        // On failure the data map entry has already been added and the id consumed.
        LOG.error("Failed to insert equation.", e);
      }
    }
  }
}
