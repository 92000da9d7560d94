/*
 * Provides a dialog for viewing and rewriting the raw source of a custom (non-HTML) tag, which the
 * editor holds as one document character. The constructor turns the stored tag text into an
 * editable form. The key listener blocks edits that would remove its delimiters, and getEditedTag
 * turns the text back into stored form. editTag opens the dialog on the character at the
 * selection; on save, actionPerformed gives that character a fresh ID and SRC and records the new
 * text in the controller's custom tag map under that ID. newTag skips the document update and
 * instead broadcasts the new tag as an encoded text event.
 */
package com.lorvoria.editlive.java2.editor.customtags;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.DialogLayoutUtils;
import com.lorvoria.tidy.Lexer;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CustomTagEditor extends JDialog implements KeyListener, ActionListener {
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    /**
     * Set by check when a key press is blocked, so that keyTyped also swallows the KEY_TYPED event
     * that follows; Swing text areas insert characters from the typed event, so consuming the
     * press alone would not stop the insertion.
     */
    private boolean bConsume;
    private final JTextArea txtTag;
    private final HTMLPane htmlPane;
    private final EditorCommandHandler edCommand;
    
    /**
     * True when the stored tag was an HTML comment; the text area then holds only the comment body
     * and getEditedTag adds the markers back.
     */
    private boolean _isCommentTag;
    /**
     * Cleared for dialogs opened by newTag, which have no pane or command handler, so that
     * actionPerformed only disposes.
     */
    private boolean _applyChanges = true;
    
    private final OkCancelDialogHelper helper = new OkCancelDialogHelper(this);
    
    private CustomTagEditor(java.awt.Frame parent, EditorCommandHandler edCommand, HTMLPane htmlPane, String t) {
        super(parent);
        setTitle(Languages.getString(60));
        this.edCommand = edCommand;
        this.htmlPane = htmlPane;
        
        String tag = t;
        if (tag == null) {
            tag = "";
        }
        
        // Tags in {% / {WCM / {/WCM form are shown unchanged
        if (tag.trim().startsWith("{%") ||
            tag.trim().startsWith("{WCM") ||
            tag.trim().startsWith("{/WCM")) {
        }
        else if (tag.trim().endsWith("%}%")) {
            // Text whose trimmed form ends in "%}%" loses its first and last characters; for
            // example "%a%}%" becomes "a%}".
            tag = tag.substring(1, tag.length() - 1);
        }
        // Detect Comments
        else if (tag.startsWith("!--")) {
            // A stored comment such as "!-- note --" becomes " note " with the flag set;
            // getEditedTag later trims it and wraps it back.
            tag = tag.substring("!--".length());
            if (tag.endsWith("--")) {
                tag = tag.substring(0, tag.length() - 2);
            }
            
            _isCommentTag = true;
            
        } else {
            // Other tags are stored without angle brackets, so "div" is shown as "<div>"; check
            // keeps these two delimiters in place.
            tag = new StringBuffer().append('<').append(tag).append('>').toString();
        }
        
        txtTag = JComponentFactory.createTextArea(10, 40);
        
        txtTag.setText(tag);
        txtTag.setName("editor");
        if (tag.startsWith("<!--")) { // place the caret after the comment opener
            txtTag.setCaretPosition(4);
        }
        txtTag.addKeyListener(this);
        
        JPanel buttonPanel = helper.createButtonPanel();
        helper.addDialogSaveListener(this);
        
        JCheckBox wrap = new JCheckBox(Languages.getString(262));
        wrap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox check = (JCheckBox) e.getSource();
                boolean wrap = check.isSelected();
                txtTag.setWrapStyleWord(wrap);
                txtTag.setLineWrap(wrap);
            }
        });
        
        // Comment bodies start with wrapping on, and the checkbox is ticked to match.
        if (_isCommentTag) {
            wrap.setSelected(true);
            txtTag.setWrapStyleWord(true);
            txtTag.setLineWrap(true);
        }
        
        getContentPane().setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        // The text area takes the full first row and absorbs all extra space; the checkbox and the
        // button panel share the next row at their natural sizes.
        gbc.gridwidth  = GridBagConstraints.REMAINDER;
        gbc.anchor     = GridBagConstraints.LINE_END;
        gbc.fill       = GridBagConstraints.BOTH;
        gbc.insets.top = 20;
        gbc.insets.left= 20;
        gbc.insets.right = 20;
        gbc.weighty = 1;
        gbc.weightx = 1;
        getContentPane().add(new JScrollPane(txtTag), gbc);
        
        gbc.gridwidth  = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 14;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;
        gbc.weighty = 0;
        gbc.weightx = 0;
        getContentPane().add(wrap, gbc);

        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 14;
        gbc.insets.right = 20;
        DialogLayoutUtils.layoutButtonPanel(getContentPane(), buttonPanel, gbc);
        
        pack();
        JComponentFactory.positionDialog(this);
    }
    
    /**
     * Shows a new, blank tag editor.
     */
    public static void newTag(final Frame parent,
            final EditorCommandHandler edCommand, String template) {
        // No pane or command handler is passed, so this dialog must never run the document update
        // in actionPerformed; clearing _applyChanges ensures that.
        final CustomTagEditor editor = new CustomTagEditor(parent, null, null, template);
        editor._applyChanges = false;
        editor.helper.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String tag = editor.getEditedTag();
                // getEditedTag has already removed a leading '<'; dropping a trailing '>' here
                // means the tag is rewrapped in exactly one pair, e.g. text "<br>" gives "br" and
                // then "<br>".
                if (tag.length() > 0 && tag.charAt(tag.length()-1) == '>') {
                    tag = tag.substring(0, tag.length()-1);
                }
                // The rewrapped tag is URL-encoded with the handler's charset before it is
                // broadcast to the handler's listeners.
                edCommand.broadcastEvent(new TextEvent(parent,
                        82, URLUtils.encode(new StringBuffer().append('<').
                        append(tag).append('>').toString(),
                        edCommand.getCharset()), 2));
            }
        });
        editor.show();
    }
    
    /**
     * Shows an editor for editing the currently selected tag.
     */
    public static void editTag(EditorCommandHandler edCommand, HTMLPane htmlPane) {
        HTMLDocument doc = (HTMLDocument) htmlPane.getDocument();
        AttributeSet attr
                = doc.getCharacterElement(htmlPane.getSelectionStart()).
                getAttributes();
        // The ID of the character at the selection start is the key into the custom tag map;
        // without an ID no dialog opens, though the document is still marked dirty and focus goes
        // back to the pane.
        String sId = (String) attr.getAttribute(HTML.Attribute.ID);
        if (sId != null) {
            String tag = edCommand.getCustomTagController().
                    getCustomTags().get(sId);
            Frame parent = JOptionPane.getFrameForComponent(htmlPane);
            CustomTagEditor editor = new CustomTagEditor(parent, edCommand,
                    htmlPane, tag);
            editor.show();
        }
        edCommand.setIsDirty(true);
        htmlPane.requestFocus();
    }
    
    /**
     * Clears any leftover block before each new press, so an earlier blocked key cannot suppress a
     * later allowed one.
     */
    public void keyPressed(KeyEvent e) {
        bConsume = false;
        check(e);
    }
    
    public void keyReleased(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
        if (bConsume) {
            e.consume();
            bConsume = false;
        }
    }
    
    /**
     * For a plain tag such as "<abc>" (length 5, limits 0 and 0), backspace is refused with the
     * caret at 0, 1 or 5, delete at 0 or from 4 on, and typing at 0 or 5, so neither bracket can
     * be removed and nothing can be typed outside them. Comment bodies use -1, which only stops
     * backspace at 0 and delete at the end. Selections use the bounds without the one-character
     * margin.
     */
    private void check(KeyEvent e) {
        // Blocks key presses that would edit the tag delimiters
        int minLeft  = 0;
        int minRight = 0;
        
        if (_isCommentTag) {
            minLeft  = -1;
            minRight = -1;
        }
        else if (txtTag.getText().startsWith("<!--")) {
            minLeft  = 3;
            minRight = 2;
        }
        
        int start = txtTag.getSelectionStart();
        int end   = txtTag.getSelectionEnd();
        
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (start == end) {
                if (start <= minLeft+1 || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);
                    e.consume();
                    bConsume = true;
                }
            }
            else {
                if (start <= minLeft || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);
                    e.consume();
                    bConsume = true;
                }
            }
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            if (start == end) {
                if (start <= minLeft || end >= txtTag.getText().length() - minRight - 1) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);
                    e.consume();
                }
            }
            else {
                if (start <= minLeft || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);
                    e.consume();
                }
            }
        } else {
            // Navigation keys from Page Up through Down arrow, and Ctrl+A with no other modifier,
            // are never blocked, so the user can move and select anywhere.
            if ((e.getKeyCode() < KeyEvent.VK_PAGE_UP ||
                    e.getKeyCode() > KeyEvent.VK_DOWN) &&
                    (e.getModifiers() != KeyEvent.CTRL_MASK ||
                    e.getKeyCode() != KeyEvent.VK_A)) {
                if (start <= minLeft || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);
                    e.consume();
                    bConsume = true;
                }
            }
        }
    }
    
    /**
     * Returns the text in stored form: comments regain "!--" and "--" around the trimmed body, and
     * other tags lose a leading '<'. Any trailing '>' is left for callers to remove.
     */
    protected String getEditedTag() {
        String newTag = txtTag.getText().trim();
        if (_isCommentTag) {
            newTag = new StringBuffer().append("!--").append(newTag).append("--").toString();
        } else {
            if (newTag.startsWith("<")) {
                newTag = newTag.substring(1);
            }
        }
        return newTag;
    }
    
    public void actionPerformed(ActionEvent e) {
        if (_applyChanges) {
            // Strip the tag delimiters and store the edited tag
            String newTag = getEditedTag();
            
            if (newTag.length() > 0 && newTag.charAt(newTag.length()-1) == '>') {
                newTag = newTag.substring(0, newTag.length()-1);
            }
            
            // The element at the caret's dot is treated as the tag's character; its attributes are
            // copied so the replacement set keeps every attribute it had.
            MutableAttributeSet attr = asf.clone(((ECaret) htmlPane.getCaret()).
                    getDotElement().getAttributes());
            
            String newId;
            String src;
            
            // Special handling for JavaScript tags
            if (String.valueOf(attr.getAttribute(HTML.Attribute.ID)).contains("Script")) {
                newId = new StringBuffer().append("elJavaScriptTag").
                        append(Filter.getNextJSID()).toString();
                src = getCustomTagName("Script");
            } else {
                newId = new StringBuffer().append("elCustomTag").
                        append(Lexer.nextCustomID).toString();
                // The shared counter is advanced after use so the next custom tag gets a different
                // ID.
                Lexer.nextCustomID++;
                src = getCustomTagName(newTag);
            }
            
            {
                MutableAttributeSet newAttr = asf.ordered();
                newAttr.addAttribute(HTML.Attribute.ID, newId);
                newAttr.addAttribute(HTML.Attribute.SRC, getCustomTagName(newTag));
                newAttr.addAttribute("isELJCustomTag", "true");
                
                // While the old attributes are copied, any id or src key (matched
                // case-insensitively) is replaced by the new values; for a script tag, src becomes
                // "Script", because getCustomTagName("Script") returns its single token unchanged.
                for (Enumeration enumerator = attr.getAttributeNames(); enumerator.
                hasMoreElements();) {
                    Object name = enumerator.nextElement();
                    if (name.toString().equalsIgnoreCase("id")) {
                        newAttr.addAttribute(name, newId);
                    } else if (name.toString().equalsIgnoreCase("src")) {
                        newAttr.addAttribute(name, src);
                    } else {
                        newAttr.addAttribute(name, attr.getAttribute(name));
                    }
                }
                // Selects exactly the tag's character so that setCharacterAttributes, with replace
                // set to true, swaps its whole attribute set for newAttr.
                htmlPane.setSelectionEnd(htmlPane.getSelectionStart() + 1);
                LorvoriaHTMLDocument doc
                        = (LorvoriaHTMLDocument) htmlPane.getStyledDocument();
                doc.setCharacterAttributes(htmlPane.getSelectionStart(), 1,
                        newAttr,
                        true);
                // The edited text is stored under the new ID, which is what editTag looks up the
                // next time this character is opened.
                edCommand.getCustomTagController().getCustomTags().
                        put(newId, newTag);
            }
        }
        dispose();
    }
    
    /**
     * Derives a short tag name from the first token, split on whitespace and '>': "?php x" gives
     * "?", "%@ page" gives "%" ("{%}" if the whole text ends in "%}%"), "!DOCTYPE" gives "!",
     * "#include" gives "#", "{WCM:a}" gives "WCM:a", "{/VIP" gives "/VIP", and any other '{' token
     * gives "{%}". Ordinary tags keep the token, so "div class=x" gives "div", and blank input
     * gives "".
     */
    public static String getCustomTagName(String tagContent) {
        StringTokenizer st = new StringTokenizer(tagContent, " \t\n\r\f>");
        String tagName = "";
        if (st.hasMoreTokens()) {
            tagName = st.nextToken();
        }
        
        if (tagName.length()>0) {
            switch (tagName.charAt(0)) {
                case '?':
                    tagName = "?";
                    break;
                case '%':
                    tagName = (tagContent.endsWith("%}%"))? "{%}" : "%";
                    break;
                case '!':
                    tagName = "!";
                    break;
                case '{':
                    // WCM / VIP tags
                    if (tagName.startsWith("{WCM") || tagName.startsWith("{VIP")) {
                        tagName = (tagName.endsWith("}"))? tagName.substring(1, tagName.length() - 1) : tagName.substring(1);
                        break;
                    } else if (tagName.startsWith("{/WCM") || tagName.startsWith("{/VIP")) {
                        tagName = (tagName.endsWith("}"))? tagName.substring(1, tagName.length() - 1) : tagName.substring(1);
                        break;
                    } else {
                        tagName = "{%}";
                        break;
                    }
                case '#':
                    tagName = "#";
                    break;
            }
        } else {
            tagName = "";
        }
        
        return tagName;
    }
}
