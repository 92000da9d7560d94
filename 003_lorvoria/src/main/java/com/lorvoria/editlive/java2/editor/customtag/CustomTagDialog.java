/*
 * Implements a dialog for editing the raw text of one custom tag, either typed in fresh or already
 * stored behind a placeholder in the editor document. The constructor normalises the starting
 * text, builds the text area, the comment check box and the OK/Cancel bar, and registers itself as
 * key listener and OK listener. keyPressed and keyTyped cooperate through suppressNextKey so the
 * user cannot edit the surrounding angle brackets. On OK, getTagText and getTagName turn the text
 * into a tag body and a short tag name. For an existing tag these are written back to the document
 * and the controller's tag map. For a new tag they are broadcast as an event instead.
 */
package com.lorvoria.editlive.java2.editor.customtag;

import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.editlive.conversion.customtag.CustomTagIds;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeCopier;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.DialogLayout;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class CustomTagDialog extends JDialog implements ActionListener, KeyListener {

  /**
   * commandHandler and editorPane are null when the dialog is opened through show();
   * actionPerformed only uses them when applyChanges is still true.
   */
  private CustomTagDialog(final Frame frame, final EditorCommandHandler commandHandler, final EditorPane editorPane,
                          String s) 
  {
    super(frame);

    setTitle(Languages.getString(60));
    this.commandHandler = commandHandler;
    this.editorPane = editorPane;

    if (s == null) {
      s = "";
    }

    // Normalises the initial text: "{%" and "{WCM" / "{/WCM" forms stay as they are, text ending
    // in "%}%" loses its first and last character, "!--x--" becomes "x" and marks a comment, and
    // anything else is wrapped, so "foo a=1" becomes "<foo a=1>".
    if (s.trim().startsWith("{%") || s.trim().startsWith("{WCM") || s.trim().startsWith("{/WCM")) {
    } else if (s.trim().endsWith("%}%")) {
      s = s.substring(1, s.length() - 1);
    } else if (s.startsWith("!--")) {
      s = s.substring(3);
      if (s.endsWith("--")) {
        s = s.substring(0, s.length() - 2);
      }
      isComment = true;
    } else {
      s = '<' + s + '>';
    }

    textArea = ComponentFactory.createTextArea(10, 40);
    textArea.setText(s);
    textArea.setName("editor");
    // For text starting with the four-character "<!--" opener, the caret is placed just after it
    // so typing begins inside the tag.
    if (s.startsWith("<!--")) {
      textArea.setCaretPosition(4);
    }

    // Add a listener to stop typing on the end tag.
    textArea.addKeyListener(this);

    final JPanel buttonPanel = buttonBar.createPanel();
    buttonBar.addOkListener(this);

    // The check box only switches word wrapping; isComment is decided once, from the initial text,
    // and is not changed by it.
    final JCheckBox commentCheckBox = ComponentFactory.createCheckBox(Languages.getString(262));
    commentCheckBox.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(final ActionEvent actionEvent) {
        final boolean b = ((JCheckBox) actionEvent.getSource()).isSelected();
        textArea.setWrapStyleWord(b);
        textArea.setLineWrap(b);
      }
    });
    if (isComment) {
      commentCheckBox.setSelected(true);
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
    }

    // Lay out the dialog
    getContentPane().setLayout(new GridBagLayout());
    // The scroll pane fills the whole first row and takes all extra space; the check box and
    // buttons share the next row at their natural size.
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.LINE_END;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets.top = 20;
    constraints.insets.left = 20;
    constraints.insets.right = 20;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    getContentPane().add(new JScrollPane(textArea), constraints);

    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.LINE_END;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets.top = 14;
    constraints.insets.bottom = 20;
    constraints.insets.right = 0;
    constraints.weighty = 0.0;
    constraints.weightx = 0.0;
    getContentPane().add(commentCheckBox, constraints);

    constraints.anchor = GridBagConstraints.LINE_END;
    constraints.insets.left = 14;
    constraints.insets.right = 20;
    DialogLayout.addButtons(getContentPane(), buttonPanel, constraints);

    pack();

    ComponentFactory.centreDialog(this);
  }


  /**
   * Pops up a custom tag dialog for entering a new tag, which is broadcast when OK is pressed.
   *
   * @param frame          the frame to use for the dialog
   * @param commandHandler the command handler
   * @param s              the initial tag text
   */
  public static CustomTagDialog show(final Frame frame, final EditorCommandHandler commandHandler, final String s) {

    // Opened without a pane or handler, so applyChanges is turned off and the dialog's own OK
    // handler does nothing but dispose; the extra listener below does the broadcast instead.
    final CustomTagDialog dialog = new CustomTagDialog(frame, null, null, s);
    dialog.applyChanges = false;
    dialog.buttonBar.addOkListener(new ActionListener() {
      @Override
      public final void actionPerformed(final ActionEvent e) {
        String tagText = dialog.getTagText();
        // getTagText has already removed a leading "<", so "<foo a=1>" arrives here as "foo a=1>"
        // and is rebuilt as "<foo a=1>" before URL-encoding with the handler's charset.
        if (!tagText.isEmpty() && tagText.charAt(tagText.length() - 1) == '>') {
          tagText = tagText.substring(0, tagText.length() - 1);
        }
        commandHandler.broadcaster.broadcastEvent(new TextEvent(frame, 82,
                                                                UrlUtil.encode('<' + tagText + '>',
                                                                               commandHandler.getCharset()),
                                                                2));
      }
    });
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * Pops up a custom tag dialog for the custom tag at the selection start of the editor pane.
   *
   * @param commandHandler the command handler
   * @param editorPane     the editor pane containing the custom tag
   */
  public static void editExisting(final EditorCommandHandler commandHandler, final EditorPane editorPane) {
    final HTMLDocument d = (HTMLDocument) editorPane.getDocument();
    final int p = editorPane.getSelectionStart();
    final Element e = d.getCharacterElement(p);
    final AttributeSet atSet = e.getAttributes();
    // The character element at the selection start carries the placeholder's ID, which is the key
    // into the custom tag controller's map of tag texts.
    String tagTitle = (String) atSet.getAttribute(HTML.Attribute.ID);

    // Without an ID no dialog opens, but the editor is still marked dirty and given focus back.
    if (tagTitle != null) {
      final String tagText = (String) commandHandler.getCustomTagController().getCustomTags().get(tagTitle);
      final Frame frame = JOptionPane.getFrameForComponent(editorPane);
      final CustomTagDialog dialog = new CustomTagDialog(frame, commandHandler, editorPane, tagText);
      dialog.setVisible(true);
    }
    commandHandler.setIsDirty(true);
    editorPane.requestFocus();
  }


  // Implementation of KeyListener interface
  //
  // Stop user from typing in any character positions which might cause the opening or closing
  // tag to be destroyed

  public final void keyPressed(final KeyEvent ke) {
    // lenStart and lenEnd widen the protected zone at each end: 0 for a plain "<...>" tag, 3 and 2
    // for "<!--" text, and -1 for a comment so that nearly every edit is allowed.
    final int lenStart;
    final int lenEnd;
    if (isComment) {
      lenStart = -1;
      lenEnd = -1;
    } else {
      if (textArea.getText().startsWith("<!--")) {
        lenStart = 3;
        lenEnd = 2;
      } else {
        lenStart = 0;
        lenEnd = 0;
      }
    }
    final int selStart = textArea.getSelectionStart();
    final int selEnd = textArea.getSelectionEnd();
    switch (ke.getKeyCode()) {
      case KeyEvent.VK_BACK_SPACE: // backspace
        if (selStart == selEnd) {
          // With no selection, backspace removes the character before the caret. For "<foo>"
          // (length 5), a caret at 1 would remove "<" and a caret at 5 would remove ">", so both
          // are blocked, while a caret at 4 removes "o".
          if (selStart <= (lenStart + 1) || selEnd >= (textArea.getText().length() - lenEnd)) {
            ke.setKeyCode(0);
            ke.consume();
            // Consuming the press alone does not stop the key-typed event that follows, so
            // keyTyped is told to swallow it too.
            suppressNextKey = true;
          }
          return;
        }

        if (selStart <= lenStart || selEnd >= (textArea.getText().length() - lenEnd)) {
          ke.setKeyCode(0);
          ke.consume();
          suppressNextKey = true;
        }
        return;

      case KeyEvent.VK_DELETE: // delete
        if (selStart == selEnd) {
          // Delete removes the character after the caret, so the limits shift by one: in "<foo>" a
          // caret at 0 (before "<") and at 4 (before ">") are blocked.
          if (selStart <= lenStart || selEnd >= (textArea.getText().length() - lenEnd - 1)) {
            ke.setKeyCode(0);
            ke.consume();
          }
          return;
        }

        if (selStart <= lenStart || selEnd >= (textArea.getText().length() - lenEnd)) {
          ke.setKeyCode(0);
          ke.consume();
        }
        return;

      default:
        // allow navigation keys (page up/down, home, end, arrows) plus Ctrl+A
        if ((ke.getKeyCode() >= KeyEvent.VK_PAGE_UP && ke.getKeyCode() <= KeyEvent.VK_DOWN)
            || (ke.getModifiers() == InputEvent.CTRL_MASK && ke.getKeyCode() == KeyEvent.VK_A)) {
          return;
        }

        // Any other key would replace the selection or insert at the caret; in "<foo>" a caret at
        // 0 or 5 would put text outside the brackets, so the key is dropped.
        if (selStart <= lenStart || selEnd >= (textArea.getText().length() - lenEnd)) {
          ke.setKeyCode(0);
          ke.consume();
          // Keys with no character produce no key-typed event, so the flag is raised only for real
          // characters; otherwise it would swallow some later, unrelated keystroke.
          suppressNextKey = ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED;
        }
        return;
    }
  }


  public final void keyReleased(final KeyEvent ke) {
    // N/A
  }


  public final void keyTyped(final KeyEvent ke) {
    // Swallows the typed character paired with a key press that keyPressed refused, then lowers
    // the flag so later keys are handled normally.
    if (suppressNextKey) {
      ke.consume();
      suppressNextKey = false;
    }
  }


  /**
   * Returns the trimmed text with one leading "<" removed, or, for a comment, wrapped back into
   * "!--...--". A trailing ">" is left for the caller to strip.
   */
  private String getTagText() {

    String tagTextWithoutLtAndGt = textArea.getText().trim();
    if (isComment) {
      tagTextWithoutLtAndGt = "!--" + tagTextWithoutLtAndGt + "--";
    } else if (tagTextWithoutLtAndGt.startsWith("<")) {
      tagTextWithoutLtAndGt = tagTextWithoutLtAndGt.substring(1);
    }
    return tagTextWithoutLtAndGt;
  }


  // Implementation of ActionListener interface

  public final void actionPerformed(final ActionEvent ae) {
    // Only a dialog opened through editExisting applies changes; both paths end by disposing the
    // dialog.
    if (applyChanges) {
      //get the tag text without lt or gt
      String tagTextWithoutLtAndGt = getTagText();
      //strip out the trailing > sign
      if (!tagTextWithoutLtAndGt.isEmpty() && tagTextWithoutLtAndGt.charAt(tagTextWithoutLtAndGt.length() - 1) == '>') {
        tagTextWithoutLtAndGt = tagTextWithoutLtAndGt.substring(0, tagTextWithoutLtAndGt.length() - 1);
      }

      //get the attributes of the element at the caret
      final MutableAttributeSet currentAttributes = AttributeCopier.copy(
      	((EditorCaret) editorPane.getCaret()).getStartElement().getAttributes());

      String tagTitle;
      String tagNameWithException;
      // String.valueOf turns a missing ID into "null", so only an existing ID containing "Script"
      // takes the script path; every other tag takes the next value of the shared CustomTagIds
      // counter, which is then advanced.
      if(String.valueOf(currentAttributes.getAttribute(HTML.Attribute.ID)).contains("Script")){
        tagTitle = "elJavaScriptTag" + ClipboardConverter.nextTagId();
        tagNameWithException = getTagName("Script");
      }else{
        tagTitle = "elCustomTag" + CustomTagIds.counter;
        CustomTagIds.counter++;
        tagNameWithException = getTagName(tagTextWithoutLtAndGt);
      }

      // The new set starts with ID, SRC and the custom-tag marker, then receives every attribute
      // of the old element. Keys named "id" or "src" in any case are rewritten with the new title
      // and tag name, so a script placeholder ends up with SRC "Script".
      final MutableAttributeSet newTagAtrributes = new AttributeSetImpl();
      newTagAtrributes.addAttribute(HTML.Attribute.ID, tagTitle);
      newTagAtrributes.addAttribute(HTML.Attribute.SRC, getTagName(tagTextWithoutLtAndGt));
      newTagAtrributes.addAttribute("isELJCustomTag", "true");
      Object key;
      for (final Enumeration e = currentAttributes.getAttributeNames(); e.hasMoreElements();) {
        key = e.nextElement();
        if("id".equalsIgnoreCase(key.toString())){
          newTagAtrributes.addAttribute(key, tagTitle);
        }else if("src".equalsIgnoreCase(key.toString())){
          newTagAtrributes.addAttribute(key, tagNameWithException);
        }else{
          newTagAtrributes.addAttribute(key, currentAttributes.getAttribute(key));
        }
      }

      ((EditorDocument) editorPane.getStyledDocument()).setCharacterAttributes(editorPane.getSelectionStart(), 1,
                                                                                 newTagAtrributes, true);
      // The text is stored under the same title just written as the element's ID, which is how
      // editExisting finds it again.
      commandHandler.getCustomTagController().getCustomTags().put(tagTitle, tagTextWithoutLtAndGt);
    }
    dispose();
  }


  /**
   * Returns a short name from the first token, split on whitespace and ">": "foo a=1" gives "foo",
   * "{WCM}" gives "WCM", any other "{" token gives "{%}", "%..." gives "{%}" only when the whole
   * text ends in "%}%", and "!", "#" and "?" tokens reduce to that one character. Empty input
   * gives "".
   */
  public static String getTagName(String s){
    final StringTokenizer stringtokenizer = new StringTokenizer(s, " \t\n\r\f>");
    String tagName;
    if(stringtokenizer.hasMoreTokens())
        tagName = stringtokenizer.nextToken();
    else
        tagName = "";
    if(tagName.isEmpty()){
        tagName = "";
    }else{
        switch(tagName.charAt(0)){
        default:
               break;

        case 123: // '{'
               if(!tagName.startsWith("{WCM") && !tagName.startsWith("{VIP")){
                   if(!tagName.startsWith("{/WCM") && !tagName.startsWith("{/VIP")){
                       tagName = "{%}";
                   }else
                   if(tagName.endsWith("}"))
                       tagName = tagName.substring(1, tagName.length() - 1);
                   else
                       tagName = tagName.substring(1);
               }else
               if(tagName.endsWith("}"))
                   tagName = tagName.substring(1, tagName.length() - 1);
               else
                   tagName = tagName.substring(1);
               break;

        case 33: // '!'
               tagName = "!";
               break;

        case 37: // '%'
               if(s.endsWith("%}%")) tagName = "{%}";
               else tagName = "%";
               break;

        case 35: // '#'
               tagName = "#";
               break;

        case 63: // '?'
               tagName = "?";
               break;
        }
    }

    return tagName;
  }


  /**
   * @see javax.swing.JDialog#setVisible(boolean)
   */
  public void setVisible(boolean visible)
  {
    // Brings the dialog forward before the superclass call, since for a modal dialog that call
    // does not return until the dialog closes.
    if (visible)
    {
      SwingUtil.bringToFront(this);
    }
    super.setVisible(visible);
  }


  // Instance variables

  private boolean suppressNextKey;
  /**
   * Stays true for dialogs made by editExisting; show() clears it so OK does not touch the
   * document.
   */
  private boolean applyChanges = true;
  /**
   * Its OK listeners include this dialog and, for show(), the broadcasting listener.
   */
  private final OkCancelDialog buttonBar = new OkCancelDialog(CustomTagDialog.this);
  public final JTextArea textArea;
  private final EditorPane editorPane;
  private final EditorCommandHandler commandHandler;
  /**
   * Set only in the constructor, when the initial text was an "!--...--" comment; it changes the
   * key limits and how getTagText rebuilds the text.
   */
  private boolean isComment;

}
